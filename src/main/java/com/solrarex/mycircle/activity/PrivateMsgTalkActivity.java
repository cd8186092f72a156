/*
 * Runs a private message conversation with one other user as a scrolling list. Cached messages are
 * read from DBUtil on one thread while another fetches the newest page from GetDataFromService;
 * both results reach handler message 0, which replaces the list. Scrolling to the top fetches an
 * older page (message 1, prepended), and a daemon timer fetches newly received messages (message
 * 2, appended and saved). Sent messages join the list before the request, and a failed send leaves
 * the entry open to resend or delete on tap.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.PrivateMsgTalkAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.StringUtil;
import com.solrarex.mycircle.view.TalkLoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrivateMsgTalkActivity extends YouMengBaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	public static final String MSG_TYPE_SEND = "send";
	public static final String MSG_TYPE_RECEIVE = "receive";
	public static final String MSG_TYPE_ALL = "all";
	public static boolean isOpenTalk = false;

	private Button btn_back;
	private TextView btn_send;
	private EditText et_msg;
	private TextView tv_title;
	private TalkLoadingView loadingFootView;
	private TalkLoadingView loadingHeadView;
	private ListView lv;
	private PrivateMsgTalkAdapter adapter;
	private GetDataFromService get = new GetDataFromService(this);
	private UserBean user;
	private String uid;
	private String dialog_id;
	/**
	 * Comment id used as the starting point for polling; recomputed from the newest list entry on
	 * each timer tick.
	 */
	private String lscore = "0";
	public List<CommentBean> list = new ArrayList<CommentBean>();
	/**
	 * Set when the cache thread starts and cleared by handler message 0; loadFirst waits one
	 * second while it is set.
	 */
	private boolean cacheLoading = false;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Replaces the whole list with list_load, whether it came from the cache or the
			// network; a null list_load means the fetch failed, so the network is checked and a
			// retry view is shown.
			case 0:
				if (list_load != null) {
					if (list_load.size() > 0) {
						list.clear();
						list.addAll(list_load);
						adapter.list = list;
						// The first entry's hasnextpage tells whether older pages exist; the
						// header is removed before being added so it never appears twice.
						hasnextpage = list_load.get(0).getHasnextpage();
						try {
							lv.removeFooterView(loadingFootView);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (hasnextpage > 0) {
							try {
								lv.removeHeaderView(loadingHeadView);
								lv.addHeaderView(loadingHeadView, null, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						adapter.notifyDataSetChanged();
						lv.setSelection(list.size() - 1);
					}
				} else {
					HttpUtil.checkNetWork(PrivateMsgTalkActivity.this, true);
					reload();
				}
				cacheLoading = false;
				break;
			// Older page: prepend it, then select position list_load.size() so the view stays near
			// where the new page meets the messages already shown.
			case 1:
				if (list_load == null) {
					reload();
					break;
				}
				list.addAll(0, list_load);
				adapter.list = list;
				adapter.notifyDataSetChanged();
				hasnextpage = list_load.size() > 0 ? list_load.get(0)
						.getHasnextpage() : 0;
				lv.setSelection(list_load.size());
				// Once no older pages remain the header is dropped, which also changes the
				// position offset used in onItemClick.
				if (hasnextpage <= 0) {
					lv.removeHeaderView(loadingHeadView);
				}
				try {
					lv.removeFooterView(loadingFootView);
				} catch (Exception e) {
				}
				break;
			// With the header present the last message sits at position list.size(), otherwise at
			// list.size() - 1.
			case 2:
				if (list_load_refresh == null || list_load_refresh.size() <= 0)
					break;
				list.addAll(list_load_refresh);
				DBUtil.savePrivateMsg(uid, subjectUser.getF_user_id(),
						list_load_refresh, false);
				adapter.list = list;
				adapter.notifyDataSetChanged();
				if (hasnextpage > 0) {
					lv.smoothScrollToPosition(list.size());
					lv.setSelection(list.size());
				} else {
					lv.smoothScrollToPosition(list.size() - 1);
					lv.setSelection(list.size() - 1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private UserBean subjectUser;
	private int hasnextpage = 0;
	private int firstvisibleItem = -1;
	/**
	 * Prevents a second older-page request while one is in flight; reset by the worker thread
	 * after posting message 1.
	 */
	private boolean isWaitForData = false;
	public List<CommentBean> list_load;
	public List<CommentBean> list_load_refresh;
	private String msgtype = MSG_TYPE_ALL;
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_msg);
		uid = DBUtil.getUid();
		dialog_id = this.getIntent().getStringExtra("dialog_id");
		user = (UserBean) this.getIntent().getSerializableExtra("user");
		subjectUser = (UserBean) this.getIntent().getSerializableExtra(
				"subjectUser");
		createView();
		adapter = new PrivateMsgTalkAdapter(list, this);
		lv.addFooterView(loadingFootView, null, false);
		lv.setAdapter(adapter);
		loadFromCache();
		loadFirst();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				final int location;
				int headView;
				// Adapter positions include the header while hasnextpage > 0, so one is
				// subtracted. Example: with the header shown, tapping position 3 selects list
				// index 2.
				if (hasnextpage > 0) {
					headView = 1;
				} else {
					headView = 0;
				}
				location = position - headView;
				if (location < 0 || location > list.size())
					return;
				// Only entries whose send failed (isSended false) get the resend/delete dialog.
				if (list.get(location).isSended())
					return;
				final CharSequence[] items = { "重新发送", "删除", "取消" };
				new AlertDialog.Builder(PrivateMsgTalkActivity.this)
						.setTitle("选择要进行操作")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									reSend(location);
								} else if (which == 1) {
									list.remove(location);
									adapter.list = list;
									adapter.notifyDataSetChanged();
								}
							}
						}).show();
			}
		});
	}

	protected void onStart() {
		super.onStart();
		isOpenTalk = true;
	}

	protected void onStop() {
		super.onStop();
		isOpenTalk = false;
	};

	private void createView() {
		btn_back = (Button) this.findViewById(R.id.btn_privatemsg_back);
		btn_send = (TextView) this.findViewById(R.id.btn_privatemsg_send);
		et_msg = (EditText) this.findViewById(R.id.et_privatemsg);
		tv_title = (TextView) this.findViewById(R.id.tv_privatemsg_title);
		loadingFootView = new TalkLoadingView(this);
		loadingHeadView = new TalkLoadingView(this);
		tv_title.requestFocus();
		lv = (ListView) this.findViewById(R.id.lv_privatemsg);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		lv.setOnScrollListener(this);
		tv_title.setText(subjectUser.getF_user_name());
		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action 1 is ACTION_UP; returning false keeps the list's own scrolling and clicks
				// working.
				if (event.getAction() == 1) {
					hintKeyboard();
				}
				return false;
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstvisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// An older page is requested only when scrolling stops with the first row at the top, no
		// request is pending and more pages exist.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& firstvisibleItem == 0 && !isWaitForData && hasnextpage > 0) {
			isWaitForData = true;
			loadMoreOld();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_privatemsg_back:
			this.finish();
			break;
		case R.id.btn_privatemsg_send:
			sendMsg(et_msg.getText().toString());
		default:
		}
	}

	/**
	 * The old entry is removed and its text goes out again as a new entry at the end.
	 */
	private void reSend(int position) {
		String content = list.get(position).getF_content();
		list.remove(position);
		sendMsg(content);
	}

	private void sendMsg(final String msgcontent) {
		// An empty string is ignored silently; text of only spaces and newlines shows a toast.
		if (msgcontent == null || msgcontent.equals("")) {
		} else {
			if (msgcontent.replaceAll(" ", "").replace("\n", "").equals("")) {
				Toast.makeText(this, "私信内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				final CommentBean comm = new CommentBean();
				comm.setF_content(msgcontent);
				comm.setF_pub_time((new Date().getTime() / 1000) + "");
				comm.setUser(user);
				comm.setPrev_user(subjectUser);
				// Marked as sent before the request so the pending entry is not offered for
				// resend; onPostExecute sets it false when no comment id comes back.
				comm.setSended(true);
				list.add(comm);
				adapter.notifyDataSetChanged();
				et_msg.setText("");
				if (hasnextpage > 0) {
					lv.smoothScrollToPosition(list.size());
				} else {
					lv.smoothScrollToPosition(list.size() - 1);
				}
				// Entry captured before the request; onPostExecute updates that same entry.
				new AsyncTask<String, String, String>() {
					String resultcommid = null;

					@Override
					protected String doInBackground(String... params) {
						GetDataFromService get = new GetDataFromService(
								PrivateMsgTalkActivity.this);
						resultcommid = get.sendMessage(DBUtil.getUid(),
								subjectUser.getF_user_id(), 4,
								StringUtil.toUTF8(msgcontent));
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						if (resultcommid == null) {
							comm.setSended(false);
							adapter.list = list;
							adapter.notifyDataSetChanged();
						} else {
							// On success the server's comment id is stored on the entry, so the
							// polling timer can use it as lscore, and the entry is saved to the
							// cache.
							comm.setF_comment_id(resultcommid);
							List<CommentBean> savelist = new ArrayList<CommentBean>();
							savelist.add(comm);
							DBUtil.savePrivateMsg(uid,
									subjectUser.getF_user_id(), savelist, false);
						}
						super.onPostExecute(result);
					}
				}.execute((String) null);
			}
		}
	}

	private void loadFirst() {
		new Thread() {
			@Override
			public void run() {
				// Gives the cache read a one-second head start so it shows first; the network
				// result then replaces it through message 0.
				if (cacheLoading) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				list_load = get.getPrivateMsgTalk(uid, dialog_id, lscore,
						PrivateMsgTalkActivity.MSG_TYPE_ALL);
				// Only a non-empty network page is saved; otherwise the footer spinner is removed
				// on the UI thread since nothing more is coming.
				if (list_load != null && list_load.size() > 0) {
					DBUtil.savePrivateMsg(uid, subjectUser.getF_user_id(),
							list_load, true);
				} else {
					PrivateMsgTalkActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								lv.removeFooterView(loadingFootView);
							} catch (Exception e) {
							}
						}
					});
				}
				handler.sendEmptyMessage(0);
				try {
					// poll every 3 seconds for newly received messages
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							int i = list.size();
							if (list.size() > 0) {
								// Locally sent entries get an id only after the server replies, so
								// this walks back from the newest entry while the id just read is
								// null, stopping at index 1. Example: ids [a, b, null] read null
								// at index 2, then b at index 1, so lscore is b.
								do {
									lscore = list.get(i - 1).getF_comment_id();
									i--;
								} while (list.get(i).getF_comment_id() == null
										&& i > 1);
							} else {
								lscore = "0";
							}
							list_load_refresh = get.getPrivateMsgTalk(uid,
									dialog_id, lscore,
									PrivateMsgTalkActivity.MSG_TYPE_RECEIVE);
							// Message 2 is posted even for a null or empty fetch; the handler
							// ignores both.
							handler.sendEmptyMessage(2);
						}
					}, 3000, 3000);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private void loadFromCache() {
		new Thread() {
			@Override
			public void run() {
				cacheLoading = true;
				list_load = DBUtil.getPrivateMsg(uid,
						subjectUser.getF_user_id(), page);
				// Message 0 is sent only for a non-empty cache, so an empty cache neither clears
				// the list nor triggers the failure path.
				if (list_load != null && list_load.size() > 0) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void loadMoreOld() {
		loadingHeadView.pb.setVisibility(View.VISIBLE);
		loadingHeadView.tv.setText("正在加载数据...");
		new Thread() {
			@Override
			public void run() {
				String fscore;
				// The oldest shown comment id anchors the older-page request; with no messages the
				// fetch starts from "0".
				if (list == null || list.size() == 0) {
					fscore = "0";
				} else {
					fscore = list.get(0).getF_comment_id();
				}

				list_load = get.getPrivateMsgTalk(uid, dialog_id, fscore,
						PrivateMsgTalkActivity.MSG_TYPE_ALL);
				handler.sendEmptyMessage(1);
				isWaitForData = false;
			}
		}.start();
	}

	private void reload() {
		// With no messages the retry goes on the footer, otherwise on the header; each tap acts
		// only while the progress bar is hidden, so repeated taps do not start parallel loads.
		if (list == null || list.size() == 0) {
			loadingFootView.tv.setText("加载失败，点击重试");
			loadingFootView.pb.setVisibility(View.GONE);
			loadingFootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingFootView.pb.getVisibility() == View.GONE) {
						loadingFootView.pb.setVisibility(View.VISIBLE);
						loadingFootView.tv.setText("正在加载数据...");
						loadMoreOld();
					}
				}
			});
		} else {
			loadingHeadView.tv.setText("加载失败，点击重试");
			loadingHeadView.pb.setVisibility(View.GONE);
			loadingHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingHeadView.pb.getVisibility() == View.GONE) {
						loadingHeadView.pb.setVisibility(View.VISIBLE);
						loadingHeadView.tv.setText("正在加载数据...");
						loadMoreOld();
					}
				}
			});
		}
	}
	/**
	 * A daemon timer cannot keep the process alive; onDestroy cancels it, which stops the polling
	 * task.
	 */
	public Timer timer = new Timer(true);

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hintKeyboard();
		}
		return super.onTouchEvent(event);
	}

	public void hintKeyboard() {
		System.out.println("down");
		// Hiding needs the focused view's window token; with no focus or no token nothing is done.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
