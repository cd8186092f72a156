/*
 * Supplies ViewPager pages that each show one PhotoBean's large picture. The picture is read from
 * an on-disk cache when a cached file exists, and otherwise it is requested through
 * AsyncBitmapLoader. The view returned by instantiateItem is also the page key, which is why
 * isViewFromObject compares by identity and destroyItem removes that same view. On every loading
 * path the page sends message 0 to the owning ShowPhotoActivity's handler, and a tap on the image
 * sends message 2.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.PhotoDetailActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.activity.ShowPhotoActivity;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.io.File;
import java.util.List;

public class ImgPagerAdapter extends PagerAdapter {
	public List<PhotoBean> list;
	public Context context;
	ShowPhotoActivity activity;
	AsyncBitmapLoader asynLoader;
	/**
	 * Root of external storage, read once at construction; instantiateItem builds every cache path
	 * under it.
	 */
	private String sdpath;
	
	public ImgPagerAdapter(Context context,
			List<PhotoBean> list, ShowPhotoActivity activity) {
		this.context = context;
		this.list = list;
		this.activity = activity;
		asynLoader = new AsyncBitmapLoader();
		sdpath = Environment.getExternalStorageDirectory().toString();
	}

	public ImgPagerAdapter(PhotoDetailActivity context,
			List<PhotoBean> list, PhotoDetailActivity photoDetailActivity) {
	}

	@Override
	public int getCount() {// 获取当前窗体界面数
		return this.list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {// 通过key对象获取和验证与当前要显示的窗体是否是原来那个
		// Identity comparison works because instantiateItem returns the inflated page itself as
		// the key.
		return arg0 == (View) arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {// 创建一个窗体
		View view = LayoutInflater.from(context).inflate(R.layout.image_page,
				null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv_page_photo);
		final TextView tv = (TextView) view.findViewById(R.id.tv_page_loadphoto);
		Bitmap bmp = null;

		// The cache file name is the text after the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; a
		// URL with no slash makes lastIndexOf return -1, so the whole URL is used as the name.
		final String img_url = list.get(position).getF_pic_url_big();
		// 本地缓存文件路径
		String bitmapName = sdpath + "/MyCircle/user/data/.img/Cache/"
				+ img_url.substring(img_url.lastIndexOf("/") + 1);
		File cacheDir = new File(bitmapName);
		// A cached file is decoded synchronously. Otherwise loadBitmap may still return a bitmap
		// directly, and the callback sets either the image or the error placeholder when it is
		// called.
		if (cacheDir.exists()) {
			bmp = BitmapFactory.decodeFile(bitmapName);
		} else {
			bmp = asynLoader.loadBitmap(activity, tv, iv, img_url,
					new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(Activity act, TextView ttTextView,
								ImageView imageView, Bitmap bitmap) {
							if (bitmap == null) {
								imageView
										.setBackgroundResource(R.drawable.egopv_error_placeholder);
							} else {
								imageView.setImageBitmap(bitmap);
								imageView.setBackgroundDrawable(null);
							}
							activity.handler.sendEmptyMessage(0);
						}
					});
		}
		// The loading text is hidden only when a bitmap is available right away; on the callback
		// path tv is left as it is.
		if (bmp == null) {
			activity.handler.sendEmptyMessage(0);
		} else {
			iv.setImageBitmap(bmp);
			iv.setBackgroundDrawable(null);
			activity.handler.sendEmptyMessage(0);
			tv.setVisibility(View.INVISIBLE);
		}

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.handler.sendEmptyMessage(2);
			}
		});
		((ViewPager) container).addView(view, 0);
		// The page was added to the container at child index 0 and is returned as its own key.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

}
