package com.solrarex.mycircle.util;

import android.content.Context;

/**
 * Flags kept in the app's "USER" preferences.
 */
public class MyPreferences {

	/** Remembers that the square (广场) guide has been shown. */
	public static void setGCGuided(Context context) {
		// commit() writes at once, so the flag is stored before this returns.
		context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
				.putBoolean("gc_guided", true).commit();
	}
}
