/*
 * Shows a paged, pull-to-refresh list of circles fetched from the server. The list is filtered by
 * the trade types stored on the device and sorted either by activity score or by member count, as
 * chosen in the radio group. Every fetch runs getHotCircles on a worker thread, which leaves its
 * results in listload and hasnextpage. The thread then sends message 0 (refresh: replace the list
 * and adapter) or message 1 (load more: append) to the handler on the main thread. page is reset
 * by refresh and advanced after every non-null result. The footer is removed before each refresh
 * because message 0 adds it again.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.activity.TimeLineListView.OnRefreshListener;
import com.solrarex.mycircle.adapter.SquareCircleListAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.FilterBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广场圈子列表
 */
public class HotCircleListActivity extends YouMengBaseActivity implements
		OnClickListener, OnScrollListener {
	public TextView tv_titile;
	public Button btn_back;
	public TimeLineListView lv;
	public ProgressBar pb;
	public View footview;	//加载更多的footview
	public SquareCircleListAdapter adapter;

	/**
	 * Page to request next: refresh sets it to 1, and each non-null result advances it, so the
	 * next load-more fetches the following page.
	 */
	public int page = 1;	//当前页码
	/**
	 * Set from each server response; above zero means more pages exist, so the footer is shown and
	 * scrolling to the end loads again.
	 */
	public int hasnextpage = 0;//是否有下一页
	public  List<CircleBean> list = new ArrayList<CircleBean>();
	/**
	 * Overwritten by every worker-thread fetch and read by the handler on the main thread; null
	 * signals a failed fetch.
	 */
	public List<CircleBean> listload = new ArrayList<CircleBean>();	//加载更多时装载的数据
	/**
	 * Set in onScroll and compared with adapter.getCount() to detect that the user has reached the
	 * last item.
	 */
	private int lastVisibleIndex;	//最后的可视项索引
	public String uid;
	public String trade_type;
	//控件
	public RadioGroup rg;
	public RadioButton rb_left;
	public RadioButton rb_right;
	//服务器key常量
	private final  String TYPE_ACTIVITY = "f_activity_score";
	private final  String TYPE_USIZE = "f_circle_user_size";
	/**
	 * Sent to the server as the sort key; the radio listener swaps it between the two constants
	 * above.
	 */
	private  String order = TYPE_ACTIVITY;	//默认参照指标	按活跃度降序排列
	/**
	 * 改变UI的handler
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refresh result: the list and adapter are both rebuilt, so the rows of an earlier
			// page set are dropped rather than appended to.
			case 0:	//下拉刷新
				pb.setVisibility(View.GONE);
				lv.onRefreshComplete();
				if (listload!=null) {
					page++;
					list  = new ArrayList<CircleBean>();
					list.addAll(listload);
					adapter = new SquareCircleListAdapter(list, HotCircleListActivity.this, 1);
					if (hasnextpage>0) {
						// The footer is added before setAdapter below, an order that older
						// ListView versions require for footers.
						lv.addFooterView(footview);
					} else {
						Toast.makeText(HotCircleListActivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
					}						
					lv.setAdapter(adapter);
				} else {
					// A null result is handed to HttpUtil.checkNetWork; the list shown before the
					// refresh stays as it was.
					HttpUtil.checkNetWork(HotCircleListActivity.this, true);
				}
				break;
			case 1:	//加载更多
				// Cleared even when the fetch returned null, so a later scroll to the end can
				// retry.
				isWaitForData = false;
				if (listload!=null) {
					page++;				
					list.addAll(listload);
					//updata  list 						
					adapter.list = list;
					adapter.notifyDataSetChanged();
					if (hasnextpage<=0) {
						lv.removeFooterView(footview);
						Toast.makeText(HotCircleListActivity.this, "加载完毕", Toast.LENGTH_SHORT).show();	
					}						
				}			
				break;
			default:
				break;
			}
		
			super.handleMessage(msg);
		};
	};
	/**
	 * initView(初始化控件)
	 */
	public void initView() {
		// Must run after setContentView; uid and trade_type have to be set before the first
		// refresh reads them.
		uid = DBUtil.getUid();
		tv_titile = (TextView) findViewById(R.id.tv_squarecirclelist_title);
		btn_back = (Button) findViewById(R.id.btn_squarecirclelist_back);
		lv = (TimeLineListView) findViewById(R.id.lv_squarecirclelist);
		pb = (ProgressBar) findViewById(R.id.pb_squarecirclelist);
		footview = LayoutInflater.from(HotCircleListActivity.this).inflate(R.layout.list_loding_footview, null);
		rg = (RadioGroup) findViewById(R.id.rg_squarecirclelist);
		rb_left = (RadioButton) findViewById(R.id.rb_squarecirclelist_left);
		rb_right = (RadioButton) findViewById(R.id.rb_squarecirclelist_right);
		//获取行业筛选条件
		getTradeType();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square_circle_list);
		initView();
		//去除titlebar
		tv_titile.setVisibility(View.GONE);
		rg.setVisibility(View.VISIBLE);
		rg.setOnCheckedChangeListener(checkedChangeListener);
		// The footer is removed first because the refresh handler adds it again whenever more
		// pages exist, which avoids a second copy.
		lv.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (hasnextpage >0) {
					lv.removeFooterView(footview);
				}
				refresh();
			}
		});
		//滚动监听
		lv.setOnScrollListener(this);
		
		btn_back.setOnClickListener(this);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list's refresh header, so data rows sit at position-1;
				// positions past list.size(), such as the footer, are ignored.
				if (position < 1 || position > list.size()) {
					return;
				}
				Intent intent = new Intent(HotCircleListActivity.this,CircleDetailActivity.class);
				intent.putExtra("cid", list.get(position-1).getCircl_id());
				intent.putExtra("cname", list.get(position-1).getCircle_name());
				startActivity(intent);
			}
		});
		// The fetch starts before the adapter exists, but its message is handled on the main
		// thread only after onCreate returns. That handler then replaces this empty first adapter.
		refresh();
		//adapter初始化(第一次)
		adapter = new SquareCircleListAdapter(list, this, 1);
		lv.setAdapter(adapter);
	}
	/**
	 * 刷新 (下拉刷新)
	 * refresh()
	 */
	private void refresh() {
		// Reset on the calling thread before the worker starts, so the worker requests page 1.
		page = 1;
		new Thread() {

			@Override
			public void run() {
				getHotCircles();
				handler.sendEmptyMessage(0);
			}

		}.start();
	}
	
	
	/** 
	 * 获取热门圈子列表
	 * getHotCircles()
	 */
	private void getHotCircles() {
		// Runs on a worker thread and blocks on the network; its two results are read by the
		// handler only after the matching message is sent.
		GetDataFromService get = new GetDataFromService(this);
		HashMap<String, Object> map = get.getHotCircles(uid, trade_type, page, order);
		listload = (List<CircleBean>) map.get("list");
		hasnextpage = (Integer)map.get("hasnextpage");
	}


	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}

	}
	/**
	 * 获取行业筛选条件(设备保存trade_type)
	 * getTradeType()
	 */
	private void getTradeType() {
		// Joins the stored filter ids with a UTF-8-encoded "|", for example ids a, b, c give a +
		// sep + b + sep + c. When more than six filters are stored, trade_type is left unset.
		List<FilterBean> filterlist = DBUtil.getTradeList(this);
		if (filterlist != null && filterlist.size()<=6) {
			int i = 0;
			for (FilterBean filter : filterlist) {
				if (i == 0) {
					trade_type = filter.getId();
				} else {
					trade_type += StringUtil.toUTF8("|") + filter.getId();
				}
				i++;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Subtracting 2 skips the header row and the footer row. Example: first=5 and visible=8
		// give 11, which equals getCount() when 11 circles are loaded, so the end has been
		// reached.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
		lv.setFirstItemIndex(firstVisibleItem);
	}
	/**
	 * Set on the main thread when a load-more starts and cleared by handler message 1, so only one
	 * load-more runs at a time.
	 */
	private boolean isWaitForData = false;
	@Override
	  public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Load-more fires only when scrolling has stopped with the last data row visible.
	    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE	
	        && lastVisibleIndex == adapter.getCount()) {
	      // 防止重复加载
	      if (isWaitForData) {
	        return;
	      }
	      isWaitForData = true;
	      new Thread() {

	        @Override
	        public void run() {
	          getHotCircles();
	          handler.sendEmptyMessage(1);
	        }

	      }.start();
	     }
	  }
	/**
	 * 监听 rb 排序选择
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The selected button turns white and the other takes the muted color. The chosen key
			// goes into order, and the list reloads from page 1 with the progress bar shown.
			if (checkedId == R.id.rb_squarecirclelist_left) {
				//按活跃度排序
				rb_left.setTextColor(Color.WHITE);
				rb_right.setTextColor(Color.rgb(151, 185, 206));
				order = TYPE_ACTIVITY;
			} else if (checkedId == R.id.rb_squarecirclelist_right) {
				//按成员数降序排列
				rb_right.setTextColor(Color.WHITE);
				rb_left.setTextColor(Color.rgb(151, 185, 206));
				order = TYPE_USIZE;
			}
			pb.setVisibility(View.VISIBLE);
			if (hasnextpage >0) {
				lv.removeFooterView(footview);
			}
			refresh();
			
		}
	};


}
