/*
 * Builds grid cells that pair a user's avatar with a small face icon for each FaceBean in the
 * shared list. getView reuses a recycled cell through GridHolder and picks the icon from the
 * numeric face id via getFace. The avatar comes from the bean, or, when the bean has none, from
 * AsyncBitmapLoader, whose callback draws only if the ImageView's tag still holds the same URL.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.FaceBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

public class FacelistAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	public List<FaceBean> faceList;
	private AsyncBitmapLoader asyncLoad;
	public FacelistAdapter(Context context,List<FaceBean> faceList)
	{
		this.context = context;
		this.faceList = faceList;
		asyncLoad = new AsyncBitmapLoader();
	}
	@Override
	public int getCount()
	{
		return faceList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int pos)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) 
	{
		GridHolder holder = null;
		if (convertView == null){ 
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.face_item, null); 
            
            holder = new GridHolder(); 
            holder.iv_avatar = (ImageView) convertView .findViewById(R.id.iv_face_avatar);
            holder.iv_face = (ImageView) convertView .findViewById(R.id.iv_faceitem); 
            convertView.setTag(holder); 
        }else{ 
            holder = (GridHolder) convertView.getTag(); 
        } 
		final String avatar_url = faceList.get(position).getAvatar();
		// Tagging the avatar view with its URL lets the async callback tell whether this recycled
		// cell still shows the same row when the download finishes.
		holder.iv_avatar.setTag(avatar_url);
		// Integer.parseInt throws NumberFormatException on a null or non-numeric face id, so every
		// bean here needs a numeric id string.
		int face_id =Integer.parseInt(faceList.get(position).getFaceId());
		
		Bitmap facebmp = getFace(face_id);
		Bitmap avatarbmp = faceList.get(position).getBmp_avatar();
		Log.d("url", avatar_url+"");
		if(avatarbmp == null)
		{
			avatarbmp = asyncLoad.loadBitmap(null, null, holder.iv_avatar, avatar_url, new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(Activity activity, TextView tv, ImageView iv,Bitmap bitmap) {
					// The tag is compared by reference, so it matches only the very String
					// instance stored on the view above, not an equal copy.
					if(iv.getTag() == avatar_url)
						iv.setImageBitmap(bitmap);
					
				}
			});
		}
		if(avatarbmp!=null)
		{
			holder.iv_avatar.setImageBitmap(avatarbmp);
		}
		else
		{
			// Clearing the image on a miss stops a reused cell from showing the previous row's
			// avatar while the download is pending.
			holder.iv_avatar.setImageBitmap(null);
		}
		
		holder.iv_face.setImageBitmap(facebmp);
		return convertView;
	}
	 private class GridHolder  
	    { 
	    	ImageView iv_face;
	        ImageView iv_avatar;
	    } 
	/**
	 * 获取facebean中的图标
	 * @param face_id
	 * @return
	 */
	private Bitmap getFace(int face_id)
	{
		// Ids 1 to 6 each map to one drawable, and any other id returns null, which leaves iv_face
		// empty; every call decodes the resource anew.
		switch (face_id) {
		case 1:
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_se);
		case 2:
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_aixin);
		case 3:
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_zan);
		case 4:
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_hua);
		case 5:
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_shiwang);
		case 6:
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face_weixiao);
		}
		return null;
	}
}
