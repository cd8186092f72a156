/*
 * Inflates the home list row layout into this LinearLayout and exposes its image and four text
 * views as public fields, so callers set the row's content on them directly.
 */
package com.solrarex.mycircle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;

public class HomeListItemView extends LinearLayout {

	public TextView tv_feed;
	public TextView tv_text1;
	public TextView tv_text2;
	public TextView tv_time;
	public ImageView iv;

	public HomeListItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children here, which the findViewById
		// lookups below rely on.
		inflater.inflate(R.layout.home_list_item, this);
		iv = (ImageView) findViewById(R.id.iv_homelist_item);
		tv_feed = (TextView) findViewById(R.id.tv_homelist_item_feedcount);
		tv_text1 = (TextView) findViewById(R.id.tv_homelist_item_text1);
		tv_time = (TextView) findViewById(R.id.tv_homelist_item_time);
		tv_text2 = (TextView) findViewById(R.id.tv_homelist_item_text2);
	}

}
