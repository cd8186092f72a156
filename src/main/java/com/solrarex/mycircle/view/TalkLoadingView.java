/*
 * Inflates the talk loading layout into this LinearLayout and exposes its text and progress bar as
 * public fields for callers to update.
 */
package com.solrarex.mycircle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;

public class TalkLoadingView extends LinearLayout {
	public TextView tv;
	public ProgressBar pb;

	public TalkLoadingView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The lookups below work only because inflate attaches the layout under this view.
		inflater.inflate(R.layout.talk_loading, this);
		tv = (TextView) findViewById(R.id.tv_talk_loading);
		pb = (ProgressBar) findViewById(R.id.pb_talk_loading);
	}

}
