/*
 * Shows an industry list fetched from a service and lets the user pick from it, in one of two
 * modes chosen by the FLAG extra. onCreate starts loadData, whose worker thread stores the service
 * map in getTradeType and posts message 1; handleMessage then refills filterList, which the
 * adapter shares, on the UI thread. In CREATE_CIRCLE mode the finish button returns the first
 * selected bean through setResult. In the other mode it posts message 2, which shows a progress
 * dialog and starts commitTrade; that thread stores the reply in commitFilterResult and posts
 * message 3 to report it. Worker threads and the UI thread share data only through fields written
 * before the matching message is sent.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.FilterBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterActivity extends YouMengBaseActivity implements OnClickListener, Callback, Runnable {
	/**
	 * Intent extra key read in onCreate; the value CREATE_CIRCLE selects single-choice mode, and
	 * any other value, including a missing extra, selects multi-choice mode.
	 */
	public static String FLAG = "flag";
	// 请求码 标记从那里跳转过来的
	public static int CREATE_CIRCLE = 1; // 从创建圈子跳转
	public static int GC = 2;
	private Button btn_filter_back, btn_filter_finish;
	private TextView tv_home_title; // 标题

	private ListView lv_filter;

	private ProgressDialog dialog;

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread even for messages 1 and 3 sent from worker threads.
	 */
	Handler mHandler = new Handler(this);

	private FilterAdapter adapter;

	/**
	 * The adapter holds this same instance, so handleMessage clears and refills it in place
	 * instead of replacing it.
	 */
	private List<FilterBean> filterList = new ArrayList<FilterBean>();
	/**
	 * Written by the commit thread and read in message 3; only the exact success text closes the
	 * screen, and any other non-empty text is just shown.
	 */
	private String commitFilterResult = ""; // 提交返回的值
	int requestType = 0;
	/**
	 * Snapshot of the selection taken when finish is pressed; getSelectTradeToStr reads it later
	 * on the commit thread.
	 */
	ArrayList<FilterBean> selectTradeList;// 选择的行业
	private boolean isLoadBanner = false; // 是否加载成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter);
		tv_home_title = (TextView) findViewById(R.id.tv_home_title);
		lv_filter = (ListView) findViewById(R.id.lv_filter);

		btn_filter_back = (Button) findViewById(R.id.btn_filter_back);
		btn_filter_finish = (Button) findViewById(R.id.btn_filter_finish);

		btn_filter_back.setOnClickListener(this); // 返回按钮
		btn_filter_finish.setOnClickListener(this); // 完成按钮

		// A missing extra gives 0, which falls into multi-choice mode.
		requestType = getIntent().getIntExtra(FLAG, 0);
		if (requestType == CREATE_CIRCLE) {
			btn_filter_finish.setText("确定");
			tv_home_title.setText("行业选择");
		}

		// The load result is posted as a message, so it is handled only after onCreate returns and
		// the adapter below already exists.
		loadData();

		adapter = new FilterAdapter(FilterActivity.this, filterList);
		lv_filter.setAdapter(adapter);
		lv_filter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single choice: tapping an unselected row selects it and clears every other row,
				// while tapping the selected row returns when the loop reaches it, so the
				// selection can't be emptied by tapping.
				if (requestType == CREATE_CIRCLE) {
					for (int i = 0; i < filterList.size(); i++) {
						if (i == position) {
							if (!filterList.get(i).getIsSelect()) {
								filterList.get(i).setIsSelect(true);
							} else {
								return;
							}
						} else {
							filterList.get(i).setIsSelect(false);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// Multi choice allows at most 6 rows: with 6 selected, tapping a 7th shows a
					// toast and is rejected, while tapping one of the 6 deselects it and leaves 5.
					ArrayList<FilterBean> list = getSelectTrade();
					if (list != null && list.size() >= 6) {
						if (!filterList.get(position).getIsSelect()) {
							Toast.makeText(FilterActivity.this, "行业不能超过6个", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					try {
						filterList.get(position).setIsSelect(!filterList.get(position).getIsSelect());
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	void loadData() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Builds a new list of the selected rows in display order; it is empty, not null, when nothing
	 * is selected.
	 */
	ArrayList<FilterBean> getSelectTrade() {
		ArrayList<FilterBean> list = new ArrayList<FilterBean>();
		for (int i = 0; i < filterList.size(); i++) {
			if (filterList.get(i).getIsSelect()) {
				list.add(filterList.get(i));
			}
		}
		return list;
	}

	/**
	 * Joins ids with "|" and no trailing separator, e.g. ids 3, 7 and 9 give "3|7|9"; a null or
	 * empty selection gives "".
	 */
	String getSelectTradeToStr() {
		if (selectTradeList == null || selectTradeList.size() == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("");
		for (int i = 0; i < selectTradeList.size(); i++) {
			if (i == selectTradeList.size() - 1) {
				sb.append(selectTradeList.get(i).getId());
			} else {
				sb.append(selectTradeList.get(i).getId());
				sb.append("|");
			}
		}
		Log.e("result", sb.toString());
		return sb.toString();
	}

	/**
	 * Service reply stored by run(); message 1 reads its "result" Integer code and its "info" list
	 * of FilterBean.
	 */
	private Map<String, Object> getTradeType;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_filter_finish:
			selectTradeList = getSelectTrade();
			if (requestType == CREATE_CIRCLE) {
				if (selectTradeList == null || selectTradeList.size() == 0) {
					Toast.makeText(FilterActivity.this, "请选择行业", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// Only the first selected row is returned to the caller.
					intent.putExtra("result", selectTradeList.get(0));
					setResult(CREATE_CIRCLE, intent);
					finish();
				}
			} else {
				// The selection is saved through DBUtil in the same click, before the upload
				// started by message 2 reports back and whatever its outcome.
				mHandler.sendEmptyMessage(2);
				DBUtil.putTradeList(FilterActivity.this, selectTradeList);
			}
			break;
		case R.id.btn_filter_back:
			finish();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// A null map or a missing "result" is reported as a network error; code 0 is success,
			// -13 a failed login check, and any other code a generic failure.
			if (getTradeType != null && getTradeType.get("result") != null) {
				int result = (Integer) getTradeType.get("result");
				if (result == 0) {
					isLoadBanner = true;
					if (filterList != null) {
						filterList.clear();
					} else {
						filterList = new ArrayList<FilterBean>();
					}
					List<FilterBean> list = (List<FilterBean>) getTradeType.get("info");
					// Single mode clears all server flags, then marks the caller's bean or the
					// first row; multi mode keeps the server flags unless all of them are set.
					if (requestType == CREATE_CIRCLE) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setIsSelect(false);
						}
						list = containsIsSelect(list);
					} else {
						list = containsIsAllSelect(list);
					}
					if (list != null) {
						filterList.addAll(list);
					}
					adapter.notifyDataSetChanged();
				} else if (result == -13) {
					isLoadBanner = false;
					Toast.makeText(this, "登录信息校验失败", Toast.LENGTH_SHORT).show();
				} else {
					isLoadBanner = false;
					Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(FilterActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				isLoadBanner = false;
			}
			break;
		case 2:
			dialog = new ProgressDialog(FilterActivity.this);
			dialog.setMessage("正在提交中...");
			dialog.setCancelable(false);
			dialog.show();
			commitTrade();
			break;
		case 3:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Null or empty reply text means the request failed and is shown as a network error.
			if (commitFilterResult != null && !commitFilterResult.equals("")) {
				Toast.makeText(FilterActivity.this, commitFilterResult, Toast.LENGTH_SHORT).show();
				if (commitFilterResult.equals("提交成功")) {
					finish();
				}
			} else {
				Toast.makeText(FilterActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return false;
	}

	/**
	 * The map holds one entry, so a row is marked only when both its id and its name equal those
	 * of the "bean" extra; with no extra the first row is marked, and an empty list stays
	 * unmarked.
	 */
	List<FilterBean> containsIsSelect(List<FilterBean> list) {
		if (getIntent().getSerializableExtra("bean") != null) {
			FilterBean tradebean = (FilterBean) getIntent().getSerializableExtra("bean");
			if (tradebean != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(tradebean.getId(), tradebean.getIndustryName());
				for (int i = 0; i < list.size(); i++) {
					if (map.containsKey(list.get(i).getId()) && map.containsValue(list.get(i).getIndustryName())) {

						list.get(i).setIsSelect(true);
					}
				}
			}else {
				if(list.size()>0){
					list.get(0).setIsSelect(true);
				}
			}
		}else{
			if(list.size()>0){
				list.get(0).setIsSelect(true);
			}
		}
		return list;
	}

	/**
	 * 提交所选的行业
	 */
	void commitTrade() {
		// The network call runs off the main thread; the UI work it needs is deferred to message
		// 3.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(FilterActivity.this);
				String tradelist = getSelectTradeToStr();
				// The reply is stored before message 3 is sent, so the handler sees it.
				commitFilterResult = get.commitTrade(tradelist);
				mHandler.sendEmptyMessage(3);
			}
		});
		thread.start();
	}

	/**
	 * If every row is flagged selected, all flags are cleared, otherwise the list is returned
	 * unchanged; an empty list matches a count of 0 and is returned as is.
	 */
	List<FilterBean> containsIsAllSelect(List<FilterBean> list) {
		int selectCount = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIsSelect()) {
				selectCount++;
			}
		}
		if (list.size() == selectCount) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setIsSelect(false);
			}
			return list;
		}
		return list;
	}

	@Override
	public void run() {
		// Worker body started by loadData; the result reaches the UI thread only through
		// getTradeType and message 1.
		GetDataFromService get = new GetDataFromService(FilterActivity.this);
		getTradeType = get.getTradeType();
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Caches a row's two child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_industryname;
		ImageView img_isselect;
	}

	/**
	 * Renders the activity's filterList, showing the check image only for rows whose isSelect flag
	 * is set.
	 */
	private class FilterAdapter extends BaseAdapter {

		private Context context;
		private List<FilterBean> list;

		public FilterAdapter(Context context, List<FilterBean> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise its holder
			// comes from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
				holder.tv_industryname = (TextView) convertView.findViewById(R.id.tv_industryname);
				holder.img_isselect = (ImageView) convertView.findViewById(R.id.img_isselect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_industryname.setText(list.get(position).getIndustryName());
			// Both branches set visibility because a recycled row keeps the state of the row it
			// last showed.
			if (list.get(position).getIsSelect()) {
				holder.img_isselect.setVisibility(View.VISIBLE);
			} else {
				holder.img_isselect.setVisibility(View.GONE);
			}

			return convertView;
		}

	}
}
