/*
 * Lists the cities inside one region bean passed by the "bean" extra. Tapping a city returns that
 * city to the caller with result code 12 and closes. The back button closes with no result.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.CityAdapter;
import com.solrarex.mycircle.entity.CityBean;

import java.io.Serializable;

public class CityListActivity extends YouMengBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lv_citylist;

	private Button btn_discuss_back;
	private CityBean bean;
	private TextView tv_publish_discuss_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);

		lv_citylist = (ListView) findViewById(R.id.lv_citylist);
		btn_discuss_back = (Button) findViewById(R.id.btn_discuss_back);
		btn_discuss_back.setOnClickListener(this);

		bean = (CityBean) getIntent().getSerializableExtra("bean");
		tv_publish_discuss_title = (TextView) findViewById(R.id.tv_publish_discuss_title);
		// The adapter and item listener are attached only for a non-empty list, so onItemClick can
		// never run against a null bean.
		if (bean != null && bean.getCityList() != null
				&& bean.getCityList().size() != 0) {
			tv_publish_discuss_title.setText(bean.getName());
			lv_citylist.setAdapter(new CityAdapter(this, bean.getCityList(), false));
			lv_citylist.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		// The position indexes the same list given to the adapter, so the tapped row maps straight
		// to its city.
		intent.putExtra("bean", (Serializable) bean.getCityList().get(position));
		setResult(12, intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		// The button is matched by id instead of by reference. It is the only view registered with
		// this listener.
		if (v.getId() == R.id.btn_discuss_back) {
			finish();
		}
	}
}
