/*
 * Lists the comments on one photo, identified by the circle, photo, subject, user and "lid" extras
 * of the starting intent. load fetches a page on a worker thread into list2, and `handler` message
 * 0 appends it to list, which the CommentListAdapter shows; the same step adds or removes a "load
 * more" footer. Tapping the footer sets lid to the id of the last loaded comment and fetches the
 * next page. Tapping a comment offers reply and copy, and delete for managers. A delete runs on a
 * worker thread, and message 1 reloads from the first page after success.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.CommentListAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片评论
 */
public class PhotoCommActivity extends YouMengBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private TextView tv_titile, tv_load;
	private Button btn_back;
	private CommentList lv;
	private CommentListAdapter adapter;
	private ProgressBar pb, pb_load;
	private ProgressDialog pd;
	private ScrollView sv;
	private View footView; 
	private ApplicationCfg appCfg;
	/**
	 * lid is the paging cursor. It starts as the intent's "lid" extra, moves to the last loaded
	 * comment's id for each further page, and is reset after a delete.
	 */
	private String cid, pid, sid, uid, lid, delresult;
	private boolean isManager = false, hasfootView = false;
	/**
	 * The page size. A fetched page shorter than this means there is nothing more, and the footer
	 * is removed.
	 */
	private int limit = 10;

	/**
	 * list holds every loaded comment and is the adapter's comm_list. list2 holds only the last
	 * fetched page and is replaced by each load.
	 */
	List<CommentBean> list = new ArrayList<CommentBean>();
	List<CommentBean> list2 = new ArrayList<CommentBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages_list);

		Intent data = getIntent();
		cid = data.getStringExtra("circleid");
		pid = data.getStringExtra("pid");
		sid = data.getStringExtra("subjectid");
		uid = data.getStringExtra("uid");
		lid = data.getStringExtra("lid");
		isManager = data.getBooleanExtra("isManager", false);

		btn_back = (Button) findViewById(R.id.btn_msg_back);
		tv_titile = (TextView) findViewById(R.id.tv_msg_title);
		tv_titile.setVisibility(View.VISIBLE);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_feed);
		rg.setVisibility(View.GONE);
		ImageButton ib = (ImageButton) findViewById(R.id.btn_msg_refresh);
		ib.setVisibility(View.GONE);
		pb = (ProgressBar) findViewById(R.id.pb_msg_feed);
		footView = getLayoutInflater().inflate(R.layout.comm_footview, null);
		tv_load = (TextView) footView.findViewById(R.id.tv_footview_loadmore);
		pb_load = (ProgressBar) footView.findViewById(R.id.pb_footview_loadmore);
		sv = (ScrollView) findViewById(R.id.sv_pcomm);
		lv = (CommentList) findViewById(R.id.lv_photo_comm);
		lv.setVisibility(View.VISIBLE);

		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_titile.setOnClickListener(this);
		tv_load.setOnClickListener(this);
		lv.setOnItemClickListener(onItemClickListener);

		tv_titile.setText("图片评论");
		load();

	}

	// 回复对话框
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			commorcopy(position);

		}

	};

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == tv_titile) {
			// Posted so the scroll runs after the pending layout.
			sv.post((new Runnable() {
				@Override
				public void run() {
					sv.fullScroll(ScrollView.FOCUS_UP);
				}
			}));
		} else if (v == tv_load) {
			// The next page starts after the last comment shown. The footer is added only after a
			// non-empty page, so list has items when this runs.
			lid = list.get(list.size() - 1).getF_comment_id();
			tv_load.setVisibility(View.GONE);
			pb_load.setVisibility(View.VISIBLE);
			load();

		}

	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 0 ends a load: the spinners are hidden. A null page is treated as a network
			// failure, gets a toast and stops here. An empty page adds nothing but still reaches
			// the footer and adapter steps.
			switch (msg.what) {
			case 0:
				pb.setVisibility(View.INVISIBLE);
				tv_load.setVisibility(View.VISIBLE);
				pb_load.setVisibility(View.GONE);
				if (list2 != null && list2.size() > 0) {
					list.addAll(list2);
				} else if (list2 == null) {
					Toast.makeText(PhotoCommActivity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
					break;
				}

				// The footer is added once, when the first comment of a page reports a next page;
				// hasfootView stops a second add.
				if (list2.size() > 0 && list2.get(0).getHasnextpage() > 0 && !hasfootView) {
					lv.addFooterView(footView);
					hasfootView = true;
				}
				// For example, a page of 7 comments is below the limit of 10, so the footer is
				// removed.
				if (list2.size() < limit && hasfootView) {
					lv.removeFooterView(footView);
				}

				// The adapter is created on the first page only; later pages reuse it and refresh
				// it with notifyDataSetChanged.
				if (adapter == null) {
					adapter = new CommentListAdapter(PhotoCommActivity.this, PhotoCommActivity.this);
					adapter.cid = cid;
					adapter.pid = pid;
					adapter.sid = sid;
					adapter.uid = uid;
					adapter.comm_list = list;
					lv.setAdapter(adapter);
				} else {
					adapter.comm_list = list;
					adapter.notifyDataSetChanged();
				}

				break;
			// Case 1 ends a delete. On "ok" the list is cleared, lid goes back to the intent's
			// value and loading starts from the first page again.
			case 1:
				pd.dismiss();
				if (delresult.equals("ok")) {
					Toast.makeText(PhotoCommActivity.this, "评论删除成功!", 1000).show();
					list.clear();
					lid = getIntent().getStringExtra("lid");
					load();
				} else {
					Toast.makeText(PhotoCommActivity.this, "删除失败,请重试!", 1000).show();
				}
				break;
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void load() {
		new Thread() {
			@Override
			public void run() {
				GetDataFromService service = new GetDataFromService(PhotoCommActivity.this);
				list2 = service.getPicComm(lid, sid, uid, pid);
				handler.sendEmptyMessage(0);
			}

		}.start();
	}

	/**
	 * The menu index picks the action: 0 reply, 1 copy, 2 delete. For non-managers index 2 is
	 * "取消", so the isManager check makes it do nothing. The last item always does nothing.
	 */
	private void commorcopy(final int position) {
		CharSequence[] items = null;
		if (isManager) {
			items = new CharSequence[] { "回复", "复制", "删除", "取消" };
		} else {
			items = new CharSequence[] { "回复", "复制", "取消" };
		}
		new AlertDialog.Builder(this).setTitle("回复功能").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					// Uses the text-only android.text.ClipboardManager to copy the comment's
					// content.
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					clip.setText(list.get(position).getF_content());
				} else if (which == 0) {
					Intent intent = new Intent(PhotoCommActivity.this, CommCommActivity.class);
					intent.putExtra("reply_id", list.get(position).getF_comment_id());
					intent.putExtra("reply_name", list.get(position).getF_pub_user_name());
					intent.putExtra("subjectid", sid);
					intent.putExtra("circleid", cid);
					intent.putExtra("pid", pid);
					startActivityForResult(intent, 4);
				} else if (which == 2) {
					if (isManager) {
						deleteComm(position);
					}
				}
			}
		}).show();

	}

	/**
	 * The progress dialog is created here but shown only after "确定" calls doDeleteComm; "取消" just
	 * closes the prompt.
	 */
	private void deleteComm(final int position) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除此评论？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd.setMessage("正在删除评论...");
						doDeleteComm(position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void doDeleteComm(final int position) {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				// The comment id is read on the worker thread by the position captured when the
				// item was tapped.
				String commid = list.get(position).getF_comment_id();
				GetDataFromService service = new GetDataFromService(PhotoCommActivity.this);
				delresult = service.delComm(commid, uid);
				handler.sendEmptyMessage(1);

			}

		}.start();
	}

}
