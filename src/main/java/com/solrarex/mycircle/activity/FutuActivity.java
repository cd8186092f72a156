/*
 * Shows a swipeable gallery of photos whose URL arrays arrive as intent extras, opening at the
 * page index passed in. setList builds one PhotoBean per big-size URL and fills the other sizes
 * from the same index. It must run before the adapter is created, because the adapter is handed
 * that list. A page listener keeps position in step with the pager, so the original-image button
 * opens the photo on screen, and changeDot marks that page among three dots.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.FutuAdapter;
import com.solrarex.mycircle.entity.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class FutuActivity extends YouMengBaseActivity implements
		OnClickListener {
	/**
	 * Intent extra key for the starting page; when it is absent the gallery opens at page 0.
	 */
	public static final String FUTU_INDEX = "selected_index";

	private ViewPager vp;
	private LinearLayout ll_dot;
	/**
	 * Exactly three dots; changeDot indexes this array directly, and setList shows at most three
	 * of them.
	 */
	private ImageView[] iv_dot = new ImageView[3];
	private TextView btn_oriimg;
	private List<PhotoBean> list = new ArrayList<PhotoBean>();
	private int currIndex = 0;
	/**
	 * Page currently on screen, updated by the listener; onClick reads it to pick the photo.
	 */
	private int position = 0;

	private String[] url_big;
	private String[] url_small;
	private String[] url_ori;
	private String[] url_ori_down;
	private FutuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.futu);
		vp = (ViewPager) findViewById(R.id.vp_futu);
		ll_dot = (LinearLayout) findViewById(R.id.ll_futu_dot);
		iv_dot[0] = (ImageView) findViewById(R.id.iv_futu_dotleft);
		iv_dot[1] = (ImageView) findViewById(R.id.iv_futu_dotcenter);
		iv_dot[2] = (ImageView) findViewById(R.id.iv_futu_dotlright);
		btn_oriimg = (TextView) findViewById(R.id.btn_futu_ori);
		currIndex = getIntent().getIntExtra(FUTU_INDEX, 0);
		url_big = getIntent().getStringArrayExtra("url_big");
		url_small = getIntent().getStringArrayExtra("url_small");
		url_ori = getIntent().getStringArrayExtra("url_original");
		url_ori_down = getIntent().getStringArrayExtra("url_original_down");
		// With zero or one photo the whole dot row is hidden, since there is nothing to page
		// between.
		if (url_big == null || url_big.length <= 1) {
			ll_dot.setVisibility(View.GONE);
		}
		setList();
		btn_oriimg.setOnClickListener(this);

		adapter = new FutuAdapter(this, list, this);
		vp.setAdapter(adapter);
		// The listener is attached only after this jump, so the starting page's dot and position
		// are set by hand on the next two lines.
		vp.setCurrentItem(currIndex, true);
		changeDot(currIndex);
		position = currIndex;
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeDot(position);
				FutuActivity.this.position = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * The count of big URLs alone sets the page count. For example, 5 big and 2 small URLs give
	 * five beans, the last three with no small URL. The original-image button becomes visible if
	 * any index has an original URL.
	 */
	private void setList() {
		for (int i = 0; url_big != null && i < url_big.length; i++) {
			PhotoBean photo = new PhotoBean();
			if (url_big != null && i < url_big.length) {
				photo.setF_pic_url_big(url_big[i]);
				if (i < iv_dot.length) {
					iv_dot[i].setVisibility(View.VISIBLE);
				}
			}
			if (url_small != null && i < url_small.length) {
				photo.setF_pic_url_small(url_small[i]);
			}
			if (url_ori != null && i < url_ori.length) {
				photo.setF_pic_url(url_ori[i]);
				btn_oriimg.setVisibility(View.VISIBLE);
			}
			if (url_ori_down != null && i < url_ori_down.length) {
				photo.setF_pic_url_ori_down(url_ori_down[i]);
			}
			list.add(photo);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_oriimg) {
			Intent intent = new Intent(FutuActivity.this,
					PhotoOriActivity.class);
			// Passes the shown photo's original and download URLs under the same extra keys this
			// activity reads, then finishes so the gallery is replaced.
			intent.putExtra("url_original", list.get(position).getF_pic_url());
			intent.putExtra("url_original_down", list.get(position)
					.getF_pic_url_ori_down());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Only indices 0 to 2 can light a dot; selecting page 4 leaves all three unchecked, while page
	 * 1 checks the center one.
	 */
	private void changeDot(int selected) {
		for (int i = 0; i < 3; i++) {
			if (i == selected) {
				iv_dot[i].setImageResource(R.drawable.ic_dot_checked);
			} else {
				iv_dot[i].setImageResource(R.drawable.ic_dot);
			}
		}
	}

	@Override
	protected void onDestroy() {
		adapter = null;
		super.onDestroy();
	}
}
