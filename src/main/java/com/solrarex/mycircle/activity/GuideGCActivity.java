/*
 * Shows a semi-transparent guide overlay that keeps the screen on. A tap plays an exit animation
 * and closes it about a second later, and destroying the activity records that the guide was seen.
 */
package com.solrarex.mycircle.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.solrarex.mycircle.util.MyPreferences;

public class GuideGCActivity extends YouMengBaseActivity {
	RelativeLayout rlt_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidegc);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Plain assignment replaces every existing window flag with this single one rather than
		// adding it.
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;// 保持屏幕高亮
		wl.alpha = 0.7f;// 透明度，0.0f完全透明
		window.setAttributes(wl);

		rlt_guide = (RelativeLayout) findViewById(R.id.rlt_guide);
		rlt_guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation intAnimation = AnimationUtils.loadAnimation(
						GuideGCActivity.this, R.anim.guide_out);
				rlt_guide.startAnimation(intAnimation);
				// Finishing is delayed on a background thread so the exit animation can play
				// first; each tap starts another such thread.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						finish();
					};
				}.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Recorded on destroy, so leaving by any route, not just the tap, marks the guide as seen.
		MyPreferences.setGCGuided(this);

		super.onDestroy();
	}
}
