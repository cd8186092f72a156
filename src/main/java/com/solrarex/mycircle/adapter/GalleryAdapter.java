/*
 * Shows up to four photo URLs as gallery cells. Each getView inflates a new cell with a frame
 * image and a default background. The background is then replaced by the downloaded bitmap, either
 * at once or through the loader's callback.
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

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private List<String> url_list;
	private Context context;
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();

	public GalleryAdapter(List<String> url_list, Context context) {
		this.url_list = url_list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Caps the cell count at four: a list of 7 URLs shows 4 cells and a list of 2 shows 2.
		return ( url_list.size() <= 4 ? url_list.size(): 4);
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
	public View getView(int pos, View view, ViewGroup group) {
		// The recycled view is ignored, so each call inflates a new cell, and a late callback can
		// never land on a reused cell.
		View photoView = LayoutInflater.from(context).inflate(
				R.layout.photo_item, null);
		ImageView iv_gly_photo = (ImageView) photoView
				.findViewById(R.id.iv_gly_photo);
		iv_gly_photo.setImageResource(R.drawable.bg_detail_imgframe);
		iv_gly_photo.setBackgroundResource(R.drawable.bg_detail_defau);
		Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_gly_photo,
				url_list.get(pos), new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(Activity activity, TextView tv,
							ImageView iv, Bitmap bitmap) {
						// The photo goes into the background so the frame drawable set as the
						// image stays drawn on top of it.
						iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
		if (bmp != null) {
			iv_gly_photo.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
		return photoView;

	}
}
