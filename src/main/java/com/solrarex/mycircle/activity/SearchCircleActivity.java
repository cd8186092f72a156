/*
 * Shows a default list of circles and lets the user search them by keyword, loading further pages
 * as the list is scrolled to its end. Each fetch runs on a worker thread. The first page is stored
 * in list and announced with message 0. A further page is stored in list2 and announced with
 * message 1. handler then updates the views on the main thread. Until a keyword search is made,
 * firstInit keeps the default listing, paged by the id of the last circle shown. After a search,
 * results are paged by the page counter, which each search resets to 1.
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

import com.solrarex.mycircle.adapter.CSearchListAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.StringUtil;

import java.util.List;

/**
 * 查找圈子界面
 */
public class SearchCircleActivity extends YouMengBaseActivity implements
		OnClickListener, OnScrollListener {
	/**
	 * list holds every row loaded for the current query and grows as pages arrive; list2 holds
	 * only the latest page fetched by loadMore.
	 */
	private List<CircleBean> list, list2;
	/** The list the current adapter was built with, so row positions match what is shown. */
	private List<CircleBean> shownList;
	private MultiAutoCompleteTextView mactv;
	private Button btn_search;
	private ProgressDialog pd;
	private String keyword, uid;
	private CSearchListAdapter adapter;
	private RelativeLayout rl;
	private TextView tv_null;
	private ListView lv;
	private boolean isWaitForData = false;
	private boolean firstInit = true;
	private String lid = "0";
	private int limit = 10;
	int page = 1;
	private ApplicationCfg appCfg;
	private LinearLayout ll_search;
	private View loading_footview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serach_circle);
		appCfg = (ApplicationCfg) getApplication();
		uid = DBUtil.getUid();
		mactv = (MultiAutoCompleteTextView) findViewById(R.id.mactv_circle_seaerch);
		btn_search = (Button) findViewById(R.id.btn_cSearch);
		rl = (RelativeLayout) findViewById(R.id.rl_csearch);
		tv_null = (TextView) findViewById(R.id.tv_csearch_null);
		lv = (ListView) findViewById(R.id.lv_csearch);
		ll_search=(LinearLayout)findViewById(R.id.ll_search);
		loading_footview=getLayoutInflater().inflate(R.layout.list_loding_footview, null);
		
		btn_search.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		// 列表项点击事件-跳转到 CircleDetailActivity
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SearchCircleActivity.this,
						CircleDetailActivity.class);
				// Rows are read from the list the adapter was built with, so a later search that
				// fails and leaves list null does not change which circle a tap opens.
				intent.putExtra("cid", shownList.get(arg2).getCircl_id());
				intent.putExtra("cname", shownList.get(arg2).getCircle_name());
				// 启动活动
				startActivity(intent);
			}
		});
		// 取消分割线
		lv.setDividerHeight(0);
		// 滚动事件监听
		lv.setOnScrollListener(this);
		// 回车搜索
		mactv.setOnKeyListener(onKey);

		// A caller can have the results area shown right away, instead of only once the first
		// results arrive.
		if (getIntent().getBooleanExtra("isWhiteBg", false)) {
			rl.setVisibility(View.VISIBLE);
		}
		// firstInit is still true here, so this first fetch loads the default circle listing
		// rather than a keyword search.
		dosearch();
	}

	
	
	@Override
	public void onClick(View v) {
		if (v == btn_search) {
			search();
		}
		if (v==ll_search) {
			finish();
		}

	}

	private void search() {
		page = 1;
		keyword = mactv.getText().toString();
		// Empty input starts no request and leaves firstInit and the shown results unchanged.
		if (keyword != null && !keyword.equals("")) {
			firstInit = false;
			keyword = StringUtil.toUTF8(keyword);
			dosearch();
		}
	}

	private void dosearch() {
		pd = new ProgressDialog(SearchCircleActivity.this);
		pd.setMessage("正在查找...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		new Thread() {
			public void run() {
				GetDataFromService gds = new GetDataFromService(
						SearchCircleActivity.this);
				if (firstInit) {
					list = gds.findCircle(uid, "0");
				} else {
					list = gds.searchCircle(uid, keyword, page);
				}

				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Created in a field initializer on the main thread, so messages posted from the worker
	 * threads are handled where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取搜索结果
			case 0:
				// 取消进度条
				pd.dismiss();
				// A null result is treated as a failed request and handed to
				// HttpUtil.checkNetWork; an empty list means nothing matched.
				if (list==null) {
					HttpUtil.checkNetWork(SearchCircleActivity.this, true);
				} else {
					rl.setVisibility(View.VISIBLE);
					if (list.size() == 0) {
						tv_null.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					} else {
						// After page 1 is shown, page becomes 2, which is the page loadMore asks
						// for next.
						page++;
						// 列表对象
						adapter = new CSearchListAdapter(list,
								SearchCircleActivity.this);
						shownList = list;
						
						try {
							// The old footer is removed first so a repeated search does not leave
							// a stale footer or add a second one.
							lv.removeFooterView(loading_footview);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The more-pages flag is read from the first bean of the page. The footer,
						// added only when the flag is above zero, is not selectable.
						if(list.get(0).getHasnextpage()>0){
							lv.addFooterView(loading_footview, null, false);
						}
						lv.setAdapter(adapter);
						tv_null.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}

				}

				break;

			// Appends the page to list. shownList refers to that same list, so taps on the new
			// rows open the right circle.
			case 1:
				isWaitForData = false;
				if (list2==null) {
					HttpUtil.checkNetWork(SearchCircleActivity.this, true);
				} else {
					if (list2.size() > 0) {
						page++;
						list.addAll(list2);
						// Dropping the footer on the last page also stops onScrollStateChanged
						// from starting more loads.
						if(list2.get(0).getHasnextpage()==0){
							lv.removeFooterView(loading_footview);//去掉footerview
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

	private int lastVisibleIndex;

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		lastVisibleIndex = arg1 + arg2 - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// The footer sits at position adapter.getCount(), so this holds only when the footer is
		// the last visible row. For example, with 10 circles, first visible 3 and 8 rows visible
		// gives 3 + 8 - 1 = 10. Without a footer the highest position is getCount() - 1, so no
		// load starts.
		if (arg1 == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
			if (!isWaitForData) {
				loadMore();
			}
		}
	}

	private void loadMore() {
		// 启动加载线程
		new Thread() {
			public void run() {
				isWaitForData = true;
				try {
					// 调用工具类 GetDataFromService
					GetDataFromService gds = new GetDataFromService(
							SearchCircleActivity.this);
					// The default listing pages by the last circle's id; keyword search pages by
					// page instead.
					lid = list.get(list.size() - 1).getCircl_id();
					// 获取数据
					if (firstInit) {
						list2 = gds.findCircle(uid, lid);
					} else {
						//前端做转码，此处不再转
						list2 = gds.searchCircle(uid, keyword, page);
					}

					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 回车搜索事件监听
	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean b = false;
			// Action 1 is KeyEvent.ACTION_UP, so one press of Enter starts one search rather than
			// one on key down and another on key up.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == 1)) {
				search();
				// 隐藏软键盘
				if (keyword != null && !keyword.equals("")) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
				// Returning true consumes the Enter key so it does not reach the text field.
				b = true;
			}
			return b;
		}
	};
}
