/*
 * Shows the circles held in the application object's other-circle list, with a back button that
 * finishes the screen; row clicks do nothing.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.solrarex.mycircle.entity.CircleBean;

import java.util.List;

public class OtherCircleActivity extends Activity implements View.OnClickListener {
	private ApplicationCfg appCfg;
	private Button btn_back;
	private ListView lv_otherCircle;
	private List<CircleBean> list;
	private OthercirclelistAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, so it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_circle);

		btn_back = (Button) findViewById(R.id.btn_othercircle_back);
		btn_back.setOnClickListener(this);
		lv_otherCircle = (ListView) findViewById(R.id.lv_other_circle);
		appCfg = (ApplicationCfg) getApplication();
		list = appCfg.getOther_circle_list();
		// The adapter is set only for a non-empty list, so a null or empty list leaves the
		// ListView with no adapter and no rows.
		if(list != null && list.size() > 0) {
			adapter = new OthercirclelistAdapter(this, list);
			lv_otherCircle.setAdapter(adapter);
		}

		lv_otherCircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}
}
