/*
 * Searches the members of one circle by keyword and shows them in a list that loads further pages
 * when scrolled to its end. search runs the first query on a worker thread, stores the result in
 * list and posts message 0. loadMore fetches the next page into list2 and posts message 1. handler
 * applies both results to the views on the main thread. Requests page by the page counter with
 * limit 10; page is reset to 1 per search and raised after each non-empty page. Tapping a row
 * opens that member's profile.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.CircleMenberAdapter;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.StringUtil;

import java.util.List;

/**
 * 圈子内部搜索类
 */
public class SearchMenberActivity extends YouMengBaseActivity implements
		OnClickListener, OnScrollListener {

	private ListView lv;
	private MultiAutoCompleteTextView mactv;
	private TextView tv_null;
	/**
	 * list holds all rows for the current query and is what the adapter was built with; list2
	 * holds only the last page fetched by loadMore.
	 */
	private List<UserBean> list, list2;
	private View loading_footview;
	private CircleMenberAdapter adapter;
	private boolean isWaitForData = false;
	private String lid = "0";
	private int page = 1, limit = 10;
	private String cid, uid;
	private ProgressDialog pd;
	private Button btn_search;
	private RelativeLayout rl;
	private String keyword;
	private LinearLayout ll_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serach_circle);
		uid = DBUtil.getUid();
		Intent intent = getIntent();
		// Id of the circle whose members are searched, sent with every request.
		cid = intent.getStringExtra("circleid");
		mactv = (MultiAutoCompleteTextView) findViewById(R.id.mactv_circle_seaerch);
		btn_search = (Button) findViewById(R.id.btn_cSearch);
		rl = (RelativeLayout) findViewById(R.id.rl_csearch);
		tv_null = (TextView) findViewById(R.id.tv_csearch_null);
		lv = (ListView) findViewById(R.id.lv_csearch);
		loading_footview = getLayoutInflater().inflate(
				R.layout.list_loding_footview, null);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);

		btn_search.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
		lv.setOnScrollListener(this);

		// 回车搜索
		mactv.setOnKeyListener(onKey);
		// The tapped row index is used directly on list, the list the adapter was built with and
		// to which later pages are appended.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UserBean user = list.get(arg2);
				Intent intent = new Intent(SearchMenberActivity.this,
						UserProfileActivity.class);
				// Passes the tapped member's ids, names and avatar fields on to the profile
				// screen.
				intent.putExtra("target_uid", user.getF_user_id());
				intent.putExtra("circleid", user.getF_circle_id());
				intent.putExtra("cname", user.getF_company_name());
				intent.putExtra("uname", user.getF_user_name());
				intent.putExtra("avatar_big", user.getF_avatar_big());
				intent.putExtra("avatar", user.getF_avatar_url());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		lastVisibleIndex = arg1 + arg2 - 1;
	}

	private int lastVisibleIndex;

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// True only when the footer, at position adapter.getCount(), is the last visible row. For
		// example, with 10 members, first visible 4 and 7 visible gives 4 + 7 - 1 = 10. The footer
		// exists only while more pages remain, so loading stops once it is removed.
		if (arg1 == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			if (!isWaitForData) {
				loadMore();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_search) {
			search();
		}
		if (v == ll_search) {
			finish();
		}

	}

	private void search() {
		page = 1;
		keyword = mactv.getText().toString();
		// Nothing is sent for empty input, so no dialog appears and list keeps its earlier rows.
		if (keyword != null && !keyword.equals("")) {
			keyword = StringUtil.toUTF8(keyword);
			pd = new ProgressDialog(SearchMenberActivity.this);
			pd.setMessage("正在查找...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			new Thread() {
				public void run() {
					GetDataFromService gds = new GetDataFromService(
							SearchMenberActivity.this);
					// page is 1 here because search just reset it.
					list = gds.searchUser(uid, keyword, cid, limit, page);
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * Built on the main thread, so results posted from the worker threads are applied to the views
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取搜索结果
			case 0:
				// 取消进度条
				pd.dismiss();
				// Null means the request failed and the network state is checked; an empty list
				// shows the no-result text instead.
				if (list == null) {
					HttpUtil.checkNetWork(SearchMenberActivity.this, true);
				} else {
					rl.setVisibility(View.VISIBLE);
					if (list.size() == 0) {
						tv_null.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					} else {
						page++;
						// 列表对象
						adapter = new CircleMenberAdapter(list,
								SearchMenberActivity.this, null);
						try {
							// Clearing the footer first keeps a new search from stacking a second
							// one.
							lv.removeFooterView(loading_footview);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The more-pages flag comes from the first bean of the page. When it is
						// above zero, a non-selectable footer is added, and that footer also
						// serves as the load-more trigger.
						if (list.get(0).getHasnextpage() > 0) {
							lv.addFooterView(loading_footview, null, false);
						}
						lv.setAdapter(adapter);
						tv_null.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}

				}
				break;

			case 1:
				isWaitForData = false;
				if (list2 == null) {
					HttpUtil.checkNetWork(SearchMenberActivity.this, true);
				} else {
					if (list2.size() > 0) {
						// page advances only for a non-empty page, so an empty reply leaves the
						// same page number to be requested again.
						page++;
						list.addAll(list2);
						if (list2.get(0).getHasnextpage() == 0) {
							lv.removeFooterView(loading_footview);// 去掉footerview
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	// 回车搜索事件监听
	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean b = false;
			// Action 1 is ACTION_UP, so the search runs once per Enter press; returning true keeps
			// Enter out of the text field.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == 1)) {
				search();
				// 隐藏软键盘
				if (keyword != null && !keyword.equals("")) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
				}
				b = true;
			}
			return b;
		}
	};

	private void loadMore() {
		new Thread() {
			public void run() {
				// onScrollStateChanged skips loadMore while this is set; handler clears it when
				// message 1 arrives.
				isWaitForData = true;
				try {
					GetDataFromService gds = new GetDataFromService(
							SearchMenberActivity.this);
					lid = list.get(list.size() - 1).getF_user_id();
					// page is the number after the last page shown, for example 2 after the first
					// results.
					list2 = gds.searchUser(uid, keyword, cid, limit, page);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

}
