/*
 * Shows a paged list of users fetched by GetDataFromService.getregistedlist, using the sid from
 * the Intent and the uid from ApplicationCfg, and opens UserProfileActivity for a tapped user. A
 * worker thread requests the first page with lid "0", stores it in list and posts message 0. The
 * Handler then builds the adapter on the UI thread. Scrolling onto the loading footer requests the
 * next page, using the last loaded user's id as lid, stores it in listload and posts message 1,
 * which appends it to list. Worker threads write both list fields and the Handler reads them.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solrarex.mycircle.adapter.RegiestListAdapter;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.List;

public class RegiestListActivity extends YouMengBaseActivity implements View.OnClickListener, android.widget.AbsListView.OnScrollListener{
	private Button btn_back,btn_manage;
	private ListView lv_regist;
	private RegiestListAdapter adapter;
	private ProgressBar pb_load;
	private ApplicationCfg appCfg;
	private String uid,sid;
	private int lastVisibleIndex;
	private LinearLayout ll_loading;
	private View footView;
	/**
	 * Backs the adapter. The first load replaces it, and each later page is added to that same
	 * instance, so the adapter built in message 0 keeps seeing every appended row.
	 */
	private List<UserBean> list=new ArrayList<UserBean>();
	private List<UserBean> listload=new ArrayList<UserBean>();
	private int page = 1,hasnextpage = 0;
	/**
	 * Stops a second page request from starting while one is already running.
	 */
	private boolean isWaitForData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_list);
		btn_back = (Button)findViewById(R.id.btn_registlsit_back);
		btn_back.setOnClickListener(this);
		btn_manage = (Button)findViewById(R.id.btn_registlsit_manager);
		lv_regist = (ListView)findViewById(R.id.lv_registlist);
		pb_load = (ProgressBar)findViewById(R.id.pb_loadregistlist);
		footView = LayoutInflater.from(this).inflate(R.layout.list_loding_footview, null);
		ll_loading = (LinearLayout)footView.findViewById(R.id.ll_timeline_loading);
		appCfg = (ApplicationCfg)getApplication();
		uid = appCfg.getUid();
		sid = getIntent().getStringExtra("sid");
		new Thread(){
			public void run() {
				GetDataFromService get = new GetDataFromService(RegiestListActivity.this);
				list = get.getregistedlist(sid, uid, "0");
				handler.sendEmptyMessage(0);
			};
		}.start();
		
		lv_regist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the loading footer has no user behind it
				if(arg2 >= list.size()){
					return;
				}
				startProfile(list.get(arg2).getF_user_id(),"", "",list.get(arg2).getF_user_name(),
						list.get(arg2).getF_avatar_big(), list.get(arg2).getF_avatar_url());
			}
		});
		lv_regist.setOnScrollListener(this);
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb_load.setVisibility(View.GONE);
				// A null or empty first page only hides the spinner, and no adapter is created.
				if(list != null && list.size() > 0){
					adapter = new RegiestListAdapter(list, RegiestListActivity.this);
					adapter.activity = RegiestListActivity.this;
					// A first page of 10 or more rows is treated as full, so more may follow and
					// the loading footer is attached. It is attached before setAdapter because
					// older ListView versions require that order.
					if(list.size() >= 10){
						lv_regist.addFooterView(footView);
					}
					lv_regist.setAdapter(adapter);
				}
				break;
			case 1:
				if(listload != null && listload.size() > 0){
					for (UserBean userBean : listload) {
						list.add(userBean);
					}
					adapter.notifyDataSetChanged();
				}
				// A page shorter than 10 rows, including an empty one, is treated as the last, so
				// the footer is removed.
				if(listload != null && listload.size() < 10){
					lv_regist.removeFooterView(footView);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}
	}

	private void startProfile(String target_uid, String cid,String cname,
			String uname, String avatar_big, String avatar) {
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("target_uid", target_uid);
		intent.putExtra("circleid", cid);
		intent.putExtra("cname", cname);
		intent.putExtra("uname", uname);
		intent.putExtra("avatar",avatar);
		intent.putExtra("avatar_big", avatar_big);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible row. For example, a first visible row of 5 with 6 rows
		// visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ll_loading.setVisibility(View.VISIBLE);
		// A load starts only when scrolling has stopped and the last visible position equals
		// adapter.getCount(), one past the adapter's final row, which is where the footer sits.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& lastVisibleIndex == adapter.getCount() && !isWaitForData){
			new Thread() {
				public void run() {
					isWaitForData = true;
					try {
						GetDataFromService get = new GetDataFromService(RegiestListActivity.this);
						// The id of the last loaded user is the cursor for the next page.
						String lid = list.get(list.size() - 1).getF_user_id();
						listload = get.getregistedlist(sid, uid, lid);
						isWaitForData = false;
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		
	}
}
