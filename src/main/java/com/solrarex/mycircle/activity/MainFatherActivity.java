package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the main tab screens. A screen hides its top bar fl_navibar when it opens the search
 * page with request code 101; the bar is shown again when the search page returns.
 */
public class MainFatherActivity extends YouMengBaseActivity {

	protected FrameLayout fl_navibar;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shown again whatever the result code, so a cancelled search restores the bar too.
		// Screens without the bar leave fl_navibar null.
		if (requestCode == 101 && fl_navibar != null) {
			fl_navibar.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
