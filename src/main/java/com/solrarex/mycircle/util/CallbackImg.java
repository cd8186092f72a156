package com.solrarex.mycircle.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback of AsyncImage: shows the loaded picture in its ImageView (called on the main thread).
 */
public class CallbackImg {

	private ImageView imageView;

	public CallbackImg(ImageView imageView) {
		this.imageView = imageView;
	}

	public void imageLoaded(Bitmap bitmap) {
		// A failed download leaves the ImageView's current picture as it is.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
