/*
 * Lets the user tick any of their stored circles and returns the chosen ids and a label to the
 * calling screen. In invite mode, circles with join privacy 2 are dropped first. checklist holds
 * one 0/1 flag per remaining circle, in list order. It starts from the ids in curr_cid, is shared
 * with the adapter for drawing and is toggled by taps. OK turns it into the result.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择圈子界面
 */
public class SelectCircleActivity extends YouMengBaseActivity implements
		OnClickListener {
	private List<CircleBean> list;
	private List<CircleBean> selectlist;
	private ListView lv_selectcircle;
	private Button btn_ok, btn_back;
	private SelectCircleAdapter adapter;
	private boolean isInvite = false;
	public List<Integer> checklist;
	private ApplicationCfg appCfg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_circle);
		Intent intent = getIntent();
		String curr_cid = intent.getStringExtra("curr_cid");
		isInvite = intent.getBooleanExtra("isinvite", false);
		lv_selectcircle = (ListView) findViewById(R.id.lv_selectcircle_circle);
		btn_ok = (Button) findViewById(R.id.btn_selectcircle_publish);
		btn_back = (Button) findViewById(R.id.btn_selectcircle_back);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		appCfg = (ApplicationCfg) getApplication();
		list = DBUtil.getCircleList();
		//私密圈子不在邀请时显示
		if(isInvite&&list!=null){
		for (int i=0;i<list.size();i++) {
			if(list.get(i).getF_privacy_join()==2){
				list.remove(i);
				// Stepping i back rechecks this index, since remove shifted the next circle into
				// it.
				i--;
			}
			}
		}
		checklist = new ArrayList<Integer>();
		// Ids arrive joined by "%7C", the percent-encoded "|". For example, "12%7C30%7C" yields 12
		// and 30, because split drops the trailing empty piece, so those two circles start ticked.
		String[] curr_cids=curr_cid.split("%7C");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				int flag = 0;
				for (int j = 0; j < curr_cids.length; j++) {
					if(list.get(i).getCircl_id().equals(curr_cids[j])){
						flag =1;
					}
				}
				checklist.add(flag);
			}

			adapter = new SelectCircleAdapter(list, this);
			adapter.checklist = checklist;
			lv_selectcircle.setAdapter(adapter);

			lv_selectcircle.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {

					if (checklist.get(pos) == 0) {
						checklist.set(pos, 1);
					} else {
						checklist.set(pos, 0);
					}
					adapter.checklist = checklist;
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			btn_ok.setClickable(false);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btn_ok) {
			// 获取选择的圈子id
			String cids = "";
			String cnames = "";
			int count = 0;
			for (int i = 0; i < checklist.size(); i++) {
				if (checklist.get(i) == 1) {
					// Each chosen id gets a trailing "%7C", matching the form curr_cid arrives in.
					cids += list.get(i).getCircl_id() + "%7C";
					count++;
					cnames += list.get(i).getCircle_name() + "%7C";
				}
			}
			Intent intent = new Intent();
			intent.putExtra("cids", cids);
			String[] cn=cnames.split("%7C");
			// Two or more names become a count label and one stays as its name. With none chosen,
			// cnames "" splits to one empty piece, so the label is "".
			if(cn.length>1){
				cnames=cn.length+"个圈子";
			}else{
				cnames=cn[0];
			}
			intent.putExtra("cname", cnames);
			setResult(2, intent);
			this.finish();
		} else if (v == btn_back) {
			this.finish();
		}
	}

}
