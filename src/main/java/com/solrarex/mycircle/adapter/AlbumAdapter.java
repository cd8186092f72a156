/*
 * Shows one photo per URL string, inflating a fresh item view on every getView call and filling
 * its ImageView through AsyncBitmapLoader. If the loader returns a bitmap right away, it is set at
 * once. Otherwise the callback sets it as the image's background when loading completes.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.ActivityAlbumActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

//相册适配器，适配外部传递过来的数据源和加载图片（异步）
public class AlbumAdapter extends BaseAdapter{
	
	public ActivityAlbumActivity activity;
	public Context context;
	public List<String> list;
	/**
	 * A single loader is created in the constructor and shared by all rows.
	 */
	private AsyncBitmapLoader asyncLoader = null;

	public AlbumAdapter(ActivityAlbumActivity activity,Context context,List<String> list){
		this.activity = activity;
		this.context = context;
		this.list = list;
		asyncLoader = new AsyncBitmapLoader();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every call inflates a new item.
		View photo_item = LayoutInflater.from(context).inflate(R.layout.photo_item, null);
		ImageView iv = (ImageView)photo_item.findViewById(R.id.iv_gly_photo);
		String img_url = list.get(position);
		// No activity or text view is passed; the callback only uses the ImageView it receives.
		Bitmap bmp = asyncLoader.loadBitmap(null, null, iv, img_url, new AsyncBitmapLoader.ImageCallBack() {
			@SuppressWarnings("deprecation")
			@Override
			public void imageLoad(final Activity activity, final TextView  textView, final ImageView imageView, final Bitmap bmp) {
				imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		});
		
		// A non-null return means the bitmap is already available, so it is shown without waiting
		// for the callback.
		if(bmp != null)
			iv.setBackgroundDrawable(new BitmapDrawable(bmp));
		
		return photo_item;
	}

}
