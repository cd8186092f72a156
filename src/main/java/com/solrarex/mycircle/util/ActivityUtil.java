package com.solrarex.mycircle.util;

import java.io.File;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helpers for screens: the app folders on the SD card, MIME types of upload files and list sizing.
 */
public class ActivityUtil {

	/** Creates <sdcard>/MyCircle/user/data/.img/photo/ and .img/Cache/ (pictures, image cache). */
	public static void CreatePath() {
		File data = new File(Environment.getExternalStorageDirectory(), "MyCircle/user/data");
		new File(data, ".img/photo").mkdirs();
		new File(data, ".img/Cache").mkdirs();
	}

	/** Content type of a file by its extension, a generic one when the extension is unknown. */
	public static String getMIMEType(File file) {
		String name = file.getName().toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		if (ext.equals("png") || ext.equals("gif") || ext.equals("bmp"))
			return "image/" + ext;
		return "*/*";
	}

	/**
	 * Sets each list's height to the sum of its rows and dividers, for lists inside a ScrollView
	 * that would otherwise show one row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView a, ListView b, ListView c) {
		for (ListView lv : new ListView[] { a, b, c }) {
			// Any of the three lists may be null or have no adapter; it is then skipped.
			ListAdapter adapter = lv == null ? null : lv.getAdapter();
			if (adapter == null)
				continue;
			int height = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView makes the adapter build a fresh row; measure(0, 0) is an
				// unspecified spec, so each row reports its natural height.
				View item = adapter.getView(i, null, lv);
				item.measure(0, 0);
				height += item.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// Dividers sit only between rows: 3 rows of 50 px with 2 px dividers give 150 + 2 * 2
			// = 154. An empty list gets 0.
			params.height = height + lv.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
			lv.setLayoutParams(params);
		}
	}
}
