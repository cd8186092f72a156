/*
 * Pages through a circle's members into list. Each page is fetched on a worker thread that stores
 * the response in map and sends message 0. handler then appends the page, advances page, and shows
 * a loading footer while hasnextpage is above 0. onScroll asks for the next page when the end of
 * the list is reached and no request is pending, which isWaitForData tracks. Message 3 opens a
 * row's menu: view profile, and for a manager, remove the member. Removal runs on a worker and
 * reports through message 2. Results from the invite and profile pages update circle and a
 * member's follow flag.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.CircleMenberAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子成员列表：分页加载、搜索、邀请，圈主可移除成员
 */
public class MenberListActivity extends YouMengBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private Button btn_back, btn_invite;
	private ListView lv;
	private ProgressBar pb;
	private EditText et_search;
	private View footView;
	private CircleMenberAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is changed on the main thread and followed by
	 * notifyDataSetChanged.
	 */
	private List<UserBean> list = new ArrayList<UserBean>();
	private HashMap<String, Object> map;
	private CircleBean circle;
	private ProgressDialog pd;
	private String uid, cid, cname, removeResult;
	// hideInvite 由调用方按"是否有邀请好友权限"算出，为true时显示邀请按钮
	private boolean isManager, hideInvite, isWaitForData;
	/**
	 * page is the next page to request: it starts at 1 and rises after each page that loads.
	 * removeIndex is the list position of the member being removed.
	 */
	private int page = 1, hasnextpage, removeIndex;

	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 成员列表
				pb.setVisibility(View.GONE);
				// Cleared before the checks below, so a failed load still lets a later scroll try
				// again.
				isWaitForData = false;
				if (map == null) {
					Toast.makeText(MenberListActivity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
					break;
				}
				List<UserBean> l = (List<UserBean>) map.get("list");
				if (l == null) {
					Toast.makeText(MenberListActivity.this, "获取成员列表失败", 1000).show();
					break;
				}
				circle = (CircleBean) map.get("circle");
				// A first page replaces the list; later pages are appended.
				if (page == 1) {
					list.clear();
				}
				list.addAll(l);
				page++;
				// Expects an Integer under "hasnextpage" whenever "list" is present.
				hasnextpage = (Integer) map.get("hasnextpage");
				// Removing the footer before adding it again keeps at most one footer, and none
				// once hasnextpage is 0. It is added as not selectable.
				lv.removeFooterView(footView);
				if (hasnextpage > 0) {
					lv.addFooterView(footView, null, false);
				}
				adapter.notifyDataSetChanged();
				// The invite button appears only once circle is known, because the invite page is
				// opened with that circle.
				if (hideInvite && circle != null) {
					btn_invite.setVisibility(View.VISIBLE);
				}
				break;
			case 2:// 移除成员
				pd.dismiss();
				if ("ok".equals(removeResult)) {
					// removeIndex was stored when the removal was confirmed, so the same row that
					// was chosen is dropped.
					list.remove(removeIndex);
					adapter.notifyDataSetChanged();
					Toast.makeText(MenberListActivity.this, "已将该成员移出圈子", 1000).show();
				} else {
					Toast.makeText(MenberListActivity.this, "移除失败，请重试", 1000).show();
				}
				break;
			case 3:// 行上的更多按钮
				showMore(msg.getData().getInt("location"));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_menber_list);
		uid = DBUtil.getUid();
		cid = getIntent().getStringExtra("circleid");
		cname = getIntent().getStringExtra("cname");
		hideInvite = getIntent().getBooleanExtra("hideInvite", false);
		isManager = getIntent().getBooleanExtra("isManager", false);

		btn_back = (Button) findViewById(R.id.btn_menber_back);
		btn_invite = (Button) findViewById(R.id.btn_menber_invite);
		((TextView) findViewById(R.id.tv_menber_title)).setText(cname);
		lv = (ListView) findViewById(R.id.lv_menbertlist);
		pb = (ProgressBar) findViewById(R.id.pb_loadmenberlist);
		View searchBar = getLayoutInflater().inflate(R.layout.menber_search, null);
		et_search = (EditText) searchBar.findViewById(R.id.et_menber_serach);
		footView = getLayoutInflater().inflate(R.layout.list_loding_footview, null);
		btn_back.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
		et_search.setOnClickListener(this);

		// The header shifts the adapter positions, so onItemClick subtracts the header count. For
		// example, with one header, position 3 is list index 2; footer positions fall past
		// list.size() and are ignored.
		lv.addHeaderView(searchBar, null, false);
		adapter = new CircleMenberAdapter(list, this, this);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int i = position - lv.getHeaderViewsCount();
				if (i >= 0 && i < list.size()) {
					openProfile(i);
				}
			}
		});
		loadList();
	}

	private void loadList() {
		// Set before the thread starts, so onScroll cannot start a second request for the same
		// page.
		isWaitForData = true;
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(MenberListActivity.this);
				// page is read when the thread runs; handler advances it only after a list
				// arrives.
				map = get.getMenberList(page, uid, cid);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void openProfile(int i) {
		UserBean user = list.get(i);
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("target_uid", user.getF_user_id());
		intent.putExtra("circleid", cid);
		intent.putExtra("cname", user.getF_company_name());
		intent.putExtra("uname", user.getF_user_name());
		intent.putExtra("avatar_big", user.getF_avatar_big());
		intent.putExtra("avatar", user.getF_avatar_url());
		intent.putExtra("index", i);
		// Request code 5: the profile page returns "index" and "follow", which onActivityResult
		// applies to this row.
		startActivityForResult(intent, 5);
	}

	/** 更多：查看资料；圈主对圈主以外的成员还可移出圈子 */
	private void showMore(final int location) {
		final UserBean user = list.get(location);
		// Removal is offered only to a manager, never for the manager's own row, and never for the
		// circle creator. While circle is still null, only the self check applies.
		final boolean canRemove = isManager && !user.getF_user_id().equals(uid)
				&& (circle == null || !user.getF_user_id().equals(circle.getF_create_user_id()));
		// The second entry exists only when canRemove is true, so the else branch below can only
		// be reached then.
		String[] items = canRemove ? new String[] { "查看资料", "移出圈子" } : new String[] { "查看资料" };
		new AlertDialog.Builder(this).setTitle(user.getF_user_name())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							openProfile(location);
						} else {
							confirmRemove(location);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void confirmRemove(final int location) {
		final UserBean user = list.get(location);
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确定将" + user.getF_user_name() + "移出圈子？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the worker starts so handler message 2 removes this row.
						removeIndex = location;
						// A new dialog is built for each removal and kept in pd so handler can
						// dismiss it.
						pd = new ProgressDialog(MenberListActivity.this);
						pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pd.setMessage("正在移除...");
						pd.show();
						new Thread() {
							public void run() {
								GetDataFromService get = new GetDataFromService(MenberListActivity.this);
								removeResult = get.removeMenber(uid, cid, user.getF_user_id());
								handler.sendEmptyMessage(2);
							}
						}.start();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_invite) {// 邀请好友
			Intent intent = new Intent(this, FriendInviteActivity.class);
			intent.putExtra("circle", circle);
			// Request code 1: the invite page may return an updated circle, which onActivityResult
			// keeps.
			startActivityForResult(intent, 1);
		} else if (v == et_search) {// 圈内搜索
			Intent intent = new Intent(this, SearchMenberActivity.class);
			intent.putExtra("circleid", cid);
			startActivity(intent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 加载中的底栏露出时取下一页
		if (hasnextpage > 0 && !isWaitForData && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadList();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without a circle keeps the current one.
		if (requestCode == 1 && data != null && data.getSerializableExtra("circle") != null) {
			circle = (CircleBean) data.getSerializableExtra("circle");
		} else if (requestCode == 5 && data != null) {// 资料页返回特别关注状态
			int index = data.getIntExtra("index", -1);
			// Indexes outside the current list are ignored.
			if (index >= 0 && index < list.size()) {
				// The boolean "follow" is stored as 1 or 0.
				list.get(index).setF_special_follow(data.getBooleanExtra("follow", false) ? 1 : 0);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
