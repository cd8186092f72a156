package com.solrarex.mycircle.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.Toast;

/**
 * Picture helpers: scaling, rotating, reading and saving bitmaps. Pictures to upload are saved
 * under <sdcard>/MyCircle/user/data/.img/photo/, pictures the user keeps under DCIM/MyCircle/.
 */
public class CreatBmp {

	/** Longest side of a picture that is shown and uploaded. */
	private static final int MAX_SIDE = 640;

	/**
	 * Saves bmp as JPEG to <sdcard>/MyCircle/user/data/.img/photo/fileName. Returns 0 when saved,
	 * 1 when the SD card is not available, 2 when the file cannot be created, 3 when it was not
	 * written.
	 */
	public static int SaveImage(Context context, Bitmap bmp, String fileName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 1;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "MyCircle/user/data/.img/photo");
		File file = new File(dir, fileName);
		try {
			dir.mkdirs();
			// createNewFile returns false for a file that already exists; that file is then
			// overwritten below.
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		// A null bitmap or a failed write removes the empty or partial file.
		if (bmp == null || !writeJpeg(bmp, file)) {
			file.delete();
			return 3;
		}
		return 0;
	}

	/** The picture scaled down to fit MAX_SIDE, or null for null. */
	public static Bitmap creatbmp(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		// A picture that already fits is returned as the same object, not a copy.
		if (w <= MAX_SIDE && h <= MAX_SIDE) {
			return bmp;
		}
		// 1280x960 gives scale 0.5 and 640x480. Math.max(1, ...) keeps a very thin side from
		// becoming 0.
		float scale = (float) MAX_SIDE / Math.max(w, h);
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (w * scale)),
				Math.max(1, (int) (h * scale)), true);
	}

	/** Decodes the file at path, sampled down so that it fits maxWidth x maxHeight. */
	public Bitmap fitMaxBitMap(Context context, String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Power-of-two sampling: a 3000x2000 file limited to 640x640 goes through 1, 2, 4 and 8
		// and decodes at 375x250.
		while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** A new bitmap turned by degrees (clockwise). */
	public static Bitmap rotation(Bitmap bmp, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Returns a new bitmap; the input is not recycled.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	public static byte[] readStream(InputStream in, Context context) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// Closes the caller's stream once it has been read to the end.
		in.close();
		return out.toByteArray();
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		if (opts == null) {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/** Turns bmp upright as the EXIF orientation of the file at path says. */
	public static Bitmap rotateBitmap(Bitmap bmp, String path) {
		if (bmp == null) {
			return null;
		}
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degrees == 0 ? bmp : rotation(bmp, degrees);
	}

	/** Downloads the picture at url into the gallery folder and tells the user the outcome. */
	public void doSave(final String url, final Activity activity) {
		new Thread() {
			public void run() {
				boolean saved = false;
				try {
					// Named after the url's last segment; an existing gallery file with that name
					// is overwritten.
					File file = galleryFile(url.substring(url.lastIndexOf("/") + 1));
					if (file != null) {
						byte[] bytes = readStream(new URL(url).openStream(), activity);
						FileOutputStream out = new FileOutputStream(file);
						out.write(bytes);
						out.close();
						saved = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String msg = saved ? "图片已保存到图库" : "保存失败,请检查是否插入SD卡";
				// activity must not be null. The toast is shown on the main thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/** Saves bmp into the gallery folder; false when there is no bitmap or no SD card. */
	public static boolean dosave(Bitmap bmp) {
		if (bmp == null) {
			return false;
		}
		File file = galleryFile(null);
		return file != null && writeJpeg(bmp, file);
	}

	/** A file in DCIM/MyCircle named name (or the current time), or null without SD card. */
	private static File galleryFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"MyCircle");
		dir.mkdirs();
		if (name == null || name.length() == 0) {
			name = String.valueOf(System.currentTimeMillis());
		}
		// A name without a dot gets ".jpg", so a time name becomes "<millis>.jpg".
		return new File(dir, name.indexOf('.') < 0 ? name + ".jpg" : name);
	}

	private static boolean writeJpeg(Bitmap bmp, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90 here, while the image cache stores at 100.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Counts as written only if compress reported success and the file exists.
			return ok && file.exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
