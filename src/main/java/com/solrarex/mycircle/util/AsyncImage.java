package com.solrarex.mycircle.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Loads a picture by URL through the shared image cache: returns it at once when cached,
 * otherwise returns null and passes it to the CallbackImg when the download ends.
 */
public class AsyncImage {

	public Bitmap LoadImage(String url, final CallbackImg callback) {
		// No activity or views are passed, so no progress is shown. callback must not be null,
		// because the wrapper calls it without a check.
		return new AsyncBitmapLoader().loadBitmap(null, null, null, url,
				new AsyncBitmapLoader.ImageCallBack() {
					public void imageLoad(Activity activity, TextView textView,
							ImageView imageView, Bitmap bitmap) {
						callback.imageLoaded(bitmap);
					}
				});
	}
}
