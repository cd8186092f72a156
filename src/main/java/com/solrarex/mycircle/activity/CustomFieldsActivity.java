/*
 * Shows a read-only list of a circle's category names and values, taken from the serializable
 * CircleBean passed under the "circle" extra. The circle name becomes the title, and the back
 * button closes the screen.
 */
package com.solrarex.mycircle.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CircleBean;

import java.util.List;

public class CustomFieldsActivity extends YouMengBaseActivity implements
		OnClickListener {
	private Button btn_back;
	private TextView tv_title;
	private LinearLayout ll_cf;
	List<CategoriesBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_fields);
		btn_back = (Button) findViewById(R.id.btn_cf_back);
		tv_title = (TextView) findViewById(R.id.tv_cf_title);
		ll_cf = (LinearLayout) findViewById(R.id.lv_cf);
		btn_back.setOnClickListener(this);
		CircleBean circle = (CircleBean) this.getIntent().getSerializableExtra(
				"circle");

		tv_title.setText(circle.getCircle_name());
		list = circle.getCategories();
		testAdapter(list);

	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		}
	}

	/**
	 * Adds one name/value row per category; a null value leaves the layout's default text. Rows
	 * get rounded top, center or bottom backgrounds by position, or the fully rounded one if they
	 * are alone, and the first row gets a 12-pixel top margin.
	 */
	private void testAdapter(List<CategoriesBean> list) {

		for (int i = 0; i < list.size(); i++) {
			View item = LayoutInflater.from(this).inflate(
					R.layout.custom_fields_item, null);
			TextView tv_name = (TextView) item
					.findViewById(R.id.tv_cf_name);
			TextView tv_value = (TextView) item
					.findViewById(R.id.tv_cf_value);
			tv_name.setText(list.get(i).getName());
			if (list.get(i).getValue() != null) {
				tv_value.setText(list.get(i).getValue());
			}
			if (list.size() == 1) {
				item.setBackgroundResource(R.drawable.btn_profile_selector);
			} else if (list.size() > 1) {
				// 上下圆边式
				if (i == 0) {
					item.setBackgroundResource(R.drawable.bg_item_top_selector);
				} else if (i == list.size() - 1) {
					item.setBackgroundResource(R.drawable.bg_item_bottom_selector);
				} else {
					item.setBackgroundResource(R.drawable.bg_item_center_selector);
				}

			}

			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 12, 0, 0);
				item.setLayoutParams(lp);
			}
			ll_cf.addView(item);
		}
	}

}
