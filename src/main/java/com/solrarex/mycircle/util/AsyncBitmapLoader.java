package com.solrarex.mycircle.util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Loads images by URL. A cached image (memory, then the file cache
 * <sdcard>/MyCircle/user/data/.img/Cache/<last part of the url>) is returned at once; otherwise
 * loadBitmap returns null, downloads in the background (showing the percentage in the progress
 * view when an activity and a view are given), stores the file and hands the bitmap, or null
 * when the download failed, to the callback on the main thread.
 */
public class AsyncBitmapLoader {

	public interface ImageCallBack {
		void imageLoad(Activity activity, TextView textView, ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Static, so all loader instances share one cache. Soft references let the VM drop bitmaps
	 * under memory pressure, which the null check on ref.get() covers.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public Bitmap loadBitmap(final Activity activity, final TextView progressView,
			final ImageView imageView, final String url, final ImageCallBack callBack) {
		if (url == null || url.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			Bitmap bitmap = ref == null ? null : ref.get();
			// A recycled bitmap cannot be drawn, so it counts as a miss.
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		// Only the last url segment names the file, so two urls ending in the same name share one
		// cache file.
		final File file = new File(Environment.getExternalStorageDirectory(),
				"MyCircle/user/data/.img/Cache/" + url.substring(url.lastIndexOf("/") + 1));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A file that does not decode falls through to a new download, which overwrites it.
			if (bitmap != null) {
				putCache(url, bitmap);
				return bitmap;
			}
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bitmap bitmap = new GetDataFromService(activity).getBitmap(activity,
						activity == null ? null : progressView, url);
				if (bitmap != null) {
					putCache(url, bitmap);
					try {
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						// Anything not ending in .png is stored as JPEG, at full quality.
						bitmap.compress(url.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
								: Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				main.post(new Runnable() {
					public void run() {
						if (callBack != null) {
							callBack.imageLoad(activity, progressView, imageView, bitmap);
						}
					}
				});
			}
		}.start();
		return null;
	}

	private static void putCache(String url, Bitmap bitmap) {
		synchronized (imageCache) {
			imageCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}
}
