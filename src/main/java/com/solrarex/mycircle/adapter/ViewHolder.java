/*
 * Holds a single ImageView reference in a package-private field.
 */
package com.solrarex.mycircle.adapter;

import android.widget.ImageView;

class ViewHolder {
	ImageView iv;
}
