/*
 * Shows members in three tabs: all friends, followed users and recent contacts, picked by a radio
 * group that sets currType. Starting up or switching tabs reads that tab's cached rows from DBUtil
 * on a worker thread and posts message 0 so the handler draws them. loadList then fetches the
 * first page from GetDataFromService and posts 0 again. Scrolling to the end starts a background
 * load-more that stores its result in a matching Async field, and handler message 1, 4 or 5 merges
 * it on the main thread. The row lists, page and currType are shared by those threads and the
 * handler.
 */
package com.solrarex.mycircle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.activity.TimeLineListView.OnRefreshListener;
import com.solrarex.mycircle.adapter.CircleMenberAdapter;
import com.solrarex.mycircle.adapter.RecentAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnScrollListener to detect the end of the list for load-more; the OnClickListener
 * method is empty.
 */
public class FriendsActivity extends MainFatherActivity implements OnScrollListener,
		OnClickListener {
	private TimeLineListView lv_friends;
	private ApplicationCfg appCfg;
	private ProgressBar pb_load;
	/**
	 * Followed users: loadList or the cache read replaces this reference, and handler message 4
	 * appends to it.
	 */
	private List<UserBean> list = new ArrayList<UserBean>();
	private List<CommentBean> recentlist = new ArrayList<CommentBean>();
	private List<UserBean> allfriendList = new ArrayList<UserBean>();
	private CircleMenberAdapter adapter;
	private RecentAdapter recentAdapter;
	private CircleMenberAdapter allFriendAdapter;
	private LinearLayout ll_loading;
	/**
	 * Set on every scroll and compared with the current adapter's count to decide when the last
	 * row has been reached.
	 */
	private int lastVisibleIndex;
	private String uid;
	private HashMap<String, Object> map;
	private View searchbar;
	private String cid;
	private String cname;
	private List<UserBean> followListAsync;
	private List<UserBean> allfriendListAsync;
	private List<CommentBean> recentlistAsync;
	/**
	 * Next page number for follow and all-friends requests. Tab changes, refresh, the broadcast
	 * and fill_list reset it to 1, and the handler advances it after rows arrive.
	 */
	private int page = 1;
	private View footView;
	private static final int TYPE_RECENT = 0;
	private static final int TYPE_FOLLOW = 1;
	private static final int TYPE_ALL = 2;
	/**
	 * Starts as TYPE_ALL (2), matching rb_left, which onCreate colours white as the selected tab.
	 */
	private int currType = 2;
	/**
	 * Set by the load-more thread while it runs, so a scroll-idle event during that time does not
	 * start another load.
	 */
	private boolean isWaitForData = false;
	/**
	 * Page-size threshold: the recent and follow tabs show the loading footer at LIMIT rows or
	 * more, and all friends at 2 * LIMIT.
	 */
	private static final int LIMIT = 10;
	private boolean waitFlag = true;

	private RadioGroup rg_type;
	private RadioButton rb_left, rb_center, rb_right;
	/**
	 * Index into recentlist that gotoProfile reads when message 3 arrives.
	 */
	public int selectindex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_friends);
		lv_friends = (TimeLineListView) findViewById(R.id.lv_friendlist);
		lv_friends.setOnScrollListener(this);
		appCfg = (ApplicationCfg) getApplication();
		pb_load = (ProgressBar) findViewById(R.id.pb_loadfriendlist);
		// Added below as a list header, so item positions do not equal row indexes; the click
		// handler maps them.
		searchbar = LayoutInflater.from(this).inflate(R.layout.search_bar, null);
		((TextView) searchbar.findViewById(R.id.tv_circle_serach)).setText("搜索圈友");
		footView = LayoutInflater.from(this).inflate(R.layout.list_loding_footview, null);
		ll_loading = (LinearLayout) footView.findViewById(R.id.ll_timeline_loading);
		fl_navibar = (FrameLayout) findViewById(R.id.fl_friends_nav);
		rg_type = (RadioGroup) findViewById(R.id.rg_friend);
		rb_left = (RadioButton) findViewById(R.id.rb_friend_left);
		rb_left.setTextColor(Color.WHITE);
		rb_center = (RadioButton) findViewById(R.id.rb_friend_center);
		rb_right = (RadioButton) findViewById(R.id.rb_friend_right);

		rg_type.setOnCheckedChangeListener(typeChangeListener);

		
		lv_friends.addHeaderView(searchbar);
		// Must be read before LoadListFromeCache, whose worker thread queries the cache and
		// service by this id.
		uid = appCfg.getUid();
		LoadListFromeCache();
		lv_friends.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions above 1 map to rows by subtracting 2, so position 2 is row 0 and
				// position 5 is row 3. Positions 0 and 1 open member search instead.
				if (arg2 > 1) {
					Intent intent = new Intent(FriendsActivity.this, UserProfileActivity.class);
					intent.putExtra("circleid", cid);
					intent.putExtra("cname", "");
					// On the recent tab the profile extras are filled, but the row's comment type
					// goes to doCall, which may open SMS, dialer or mail and reports the contact.
					// Only the follow and all tabs start the profile intent.
					if (currType == TYPE_RECENT && recentlist != null) {
						intent.putExtra("target_uid", recentlist.get(arg2 - 2).getUser()
								.getF_user_id());
						intent.putExtra("uname", recentlist.get(arg2 - 2).getUser()
								.getF_user_name());
						intent.putExtra("avatar_big", recentlist.get(arg2 - 2).getUser()
								.getF_avatar_big());
						intent.putExtra("avatar", recentlist.get(arg2 - 2).getUser()
								.getF_avatar_url());
						doCall(recentlist.get(arg2 - 2).getF_comment_type(), arg2 - 2);
					} else if (currType == TYPE_FOLLOW && list != null) {
						intent.putExtra("target_uid", list.get(arg2 - 2).getF_user_id());
						intent.putExtra("uname", list.get(arg2 - 2).getF_user_name());
						intent.putExtra("avatar_big", list.get(arg2 - 2).getF_avatar_big());
						intent.putExtra("avatar", list.get(arg2 - 2).getF_avatar_url());
						intent.putExtra("index", arg2 - 2);
						intent.putExtra("cname", list.get(arg2 - 2).getF_company_name());
						// Request code 5 makes onActivityResult read back the index and follow
						// extras for this row.
						startActivityForResult(intent, 5);
					} else if (currType == TYPE_ALL && allfriendList != null) {
						intent.putExtra("target_uid", allfriendList.get(arg2 - 2).getF_user_id());
						intent.putExtra("cname", allfriendList.get(arg2 - 2).getF_company_name());
						intent.putExtra("uname", allfriendList.get(arg2 - 2).getF_user_name());
						intent.putExtra("avatar_big", allfriendList.get(arg2 - 2)
								.getF_avatar_big());
						intent.putExtra("avatar", allfriendList.get(arg2 - 2).getF_avatar_url());
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(FriendsActivity.this, SearchMenberActivity.class);
					// onActivityResult acts only on request code 5, so this result goes straight
					// to the superclass.
					startActivityForResult(intent, 101);
					fl_navibar.setVisibility(View.GONE);
				}

			}
		});
		lv_friends.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts paging and drops the footer; fill_list adds the footer back if
				// the new list fills a page.
				page = 1;
				try {
					lv_friends.removeFooterView(footView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadList();

			}
		});
		// Registered once, until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrarex.mycircle.refresh.firend");
		registerReceiver(refreshBR, filter);
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread. Code 0
	 * redraws the whole tab, 1, 4 and 5 merge load-more results for recent, follow and all, 2
	 * shows a toast, and 3 opens a profile.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null or empty list hides the ListView. Otherwise fill_list rebuilds the adapter
			// and resets page to 1, and the follow and all branches then raise it to 2 so the next
			// load-more asks for page 2.
			case 0:
				lv_friends.onRefreshComplete();
				if (currType == TYPE_RECENT) {
					if (recentlist == null) {
						lv_friends.setVisibility(View.GONE);
					} else {
						if (recentlist.size() == 0) {
							lv_friends.setVisibility(View.GONE);
						} else {
							fill_list();
							lv_friends.setVisibility(View.VISIBLE);
						}
					}
				} else if (currType == TYPE_FOLLOW) {
					if (list == null) {
						lv_friends.setVisibility(View.GONE);
					} else {
						if (list.size() == 0) {
							lv_friends.setVisibility(View.GONE);
						} else {
							fill_list();
							page++;
							lv_friends.setVisibility(View.VISIBLE);
						}
					}
				} else if (currType == TYPE_ALL) {
					if (allfriendList == null || allfriendList.size() <= 0) {
						lv_friends.setVisibility(View.GONE);
					} else {
						lv_friends.setVisibility(View.VISIBLE);
						fill_list();
						page++;
					}
				}

				break;
			case 1:
				ll_loading.setVisibility(View.GONE);
				// Recent rows page by comment id rather than page number, so page is not touched
				// here.
				if (recentlistAsync != null && recentlistAsync.size() > 0) {
					recentlist.addAll(recentlistAsync);
					recentAdapter.list = recentlist;
					recentAdapter.notifyDataSetChanged();
				}
				// A short or missing batch means no more rows. For example, 7 rows against LIMIT
				// 10 removes the footer and shows the finished toast.
				if (recentlistAsync == null || recentlistAsync.size() < LIMIT) {
					lv_friends.removeFooterView(footView);
					Toast.makeText(FriendsActivity.this, "加载完毕", 1000).show();
				}
				break;
			case 2:
				Toast.makeText(FriendsActivity.this, "加载完毕", 1000).show();
				break;
			case 3:
				gotoProfile();
				break;
			case 4:
				ll_loading.setVisibility(View.GONE);
				if (followListAsync != null && followListAsync.size() > 0) {
					list.addAll(followListAsync);
					adapter.list = list;
					adapter.notifyDataSetChanged();
					page++;
				}
				// Same end rule as recent, but page advances only when rows were added.
				if (followListAsync == null || followListAsync.size() < LIMIT) {
					lv_friends.removeFooterView(footView);
					Toast.makeText(FriendsActivity.this, "加载完毕", 1000).show();
				}
				break;
			case 5:
				ll_loading.setVisibility(View.GONE);
				if (allfriendListAsync != null && allfriendListAsync.size() > 0) {
					allfriendList.addAll(allfriendListAsync);
					allFriendAdapter.list = allfriendList;
					allFriendAdapter.notifyDataSetChanged();
					page++;
				}
				// All-friends pages count as full at 2 * LIMIT, which is 20 rows, so a batch of 19
				// ends paging.
				if (allfriendListAsync == null || allfriendListAsync.size() < 2 * LIMIT) {
					lv_friends.removeFooterView(footView);
					Toast.makeText(FriendsActivity.this, "加载完毕", 1000).show();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Opens the profile for recentlist[selectindex] with request code 5, so onActivityResult gets
	 * the index extra back.
	 */
	private void gotoProfile() {
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("circleid", cid);
		intent.putExtra("cname", recentlist.get(selectindex).getUser().getF_company_name());
		intent.putExtra("target_uid", recentlist.get(selectindex).getUser().getF_user_id());
		intent.putExtra("uname", recentlist.get(selectindex).getUser().getF_user_name());
		intent.putExtra("avatar", recentlist.get(selectindex).getUser().getF_avatar_big());
		intent.putExtra("index", selectindex - 1);
		startActivityForResult(intent, 5);

	}

	/**
	 * Rebuilds the adapter for the current tab over the shared list and adds the footer only when
	 * at least one full page is shown. Removing the footer first keeps it from being attached
	 * twice, and the try blocks swallow any exception from footer changes.
	 */
	private void fill_list() {
		page = 1;
		try {
			lv_friends.removeFooterView(footView);
		} catch (Exception e) {

		}
		if (currType == TYPE_RECENT) {
			recentAdapter = new RecentAdapter(recentlist, this, this);
			try {
				if (recentlist.size() >= LIMIT) {
					lv_friends.addFooterView(footView);
				}
			} catch (Exception e) {
			}
			lv_friends.setAdapter(recentAdapter);
		} else if (currType == TYPE_FOLLOW) {
			try {
				lv_friends.removeFooterView(footView);
			} catch (Exception e) {
			}
			adapter = new CircleMenberAdapter(list, this, null);
			lv_friends.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			try {
				if (list.size() >= LIMIT) {
					lv_friends.addFooterView(footView);
				}
			} catch (Exception e) {
			}

		} else if (currType == TYPE_ALL) {
			try {
				lv_friends.removeFooterView(footView);
			} catch (Exception e) {
			}
			allFriendAdapter = new CircleMenberAdapter(allfriendList, this, null);
			try {
				if (allfriendList.size() >= 2 * LIMIT) {
					lv_friends.addFooterView(footView);
				}
			} catch (Exception e) {

			}
			lv_friends.setAdapter(allFriendAdapter);
			allFriendAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Reaches the adapter count when the final rows are on screen. For example, first 8 and
		// visible 7 give 12, which matches an adapter of 12 rows.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 3;
		lv_friends.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Shows the loading footer on every scroll-state change; the handler's merge messages hide
		// it again.
		ll_loading.setVisibility(View.VISIBLE);
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// adapterExists is checked first because getcount dereferences the current tab's
			// adapter.
			if (adapterExists() && lastVisibleIndex == getcount()) {
				if (!isWaitForData) {
					// Network work runs off the main thread. The load methods only store results
					// and post a message, so the flag clears before the handler merges the rows.
					new Thread() {

						public void run() {
							isWaitForData = true;
							if (currType == TYPE_RECENT) {
								loadMoreRecent();
							} else if (currType == TYPE_FOLLOW) {
								loadMoreFollow();
							} else if (currType == TYPE_ALL) {
								loadMoreFriend();
							}
							isWaitForData = false;
						};
					}.start();
				}

			}
		}

	}

	/**
	 * Only call this after adapterExists has returned true. A null adapter for the current tab
	 * would throw here.
	 */
	private int getcount() {
		int count = 0;
		if (currType == TYPE_RECENT) {
			count = recentAdapter.getCount();
		} else if (currType == TYPE_FOLLOW) {
			count = adapter.getCount();
		} else if (currType == TYPE_ALL) {
			count = allFriendAdapter.getCount();
		}
		return count;
	}

	/**
	 * Returns true when the adapter for the current tab exists. The order
	 * of the checks matters. For the follow and all tabs, a null adapter falls through to the
	 * final else and returns false.
	 */
	private boolean adapterExists() {
		boolean r = true;
		if (currType == TYPE_RECENT && recentAdapter != null) {
			r = true;
		} else if (currType == TYPE_RECENT && recentAdapter == null) {
			r = false;
		} else if (currType == TYPE_FOLLOW && adapter != null) {
			r = true;
		} else if (currType == TYPE_ALL && allFriendAdapter != null) {
			r = true;
		} else {
			r = false;
		}
		return r;
	}

	private void loadMoreRecent() {
		try {
			GetDataFromService get = new GetDataFromService(this);
			// Uses the id of the last shown comment as the cursor. An empty recentlist makes
			// get(-1) throw, which the catch absorbs, so no message is posted.
			recentlistAsync = get.getRecent(uid, recentlist.get(recentlist.size() - 1)
					.getF_comment_id());
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMoreFollow() {
		try {
			GetDataFromService get = new GetDataFromService(this);
			// Any exception is swallowed silently, so no message 4 is posted and the footer stays
			// visible.
			followListAsync = get.getFollowList(uid, page);
			handler.sendEmptyMessage(4);
		} catch (Exception e) {

		}
	}

	private void loadMoreFriend() {
		try {
			GetDataFromService get = new GetDataFromService(this);
			allfriendListAsync = get.getAllFriends(uid, page);
			handler.sendEmptyMessage(5);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the first page for the current tab on a worker thread and hides the progress bar
	 * afterwards in every branch.
	 */
	private void loadList() {

		new Thread() {

			public void run() {
				GetDataFromService get = new GetDataFromService(FriendsActivity.this);
				if (currType == TYPE_FOLLOW) {
					// A null or empty follow result keeps the existing list and posts nothing.
					List<UserBean> list2 = get.getFollowList(uid, page);
					if (list2 != null && list2.size() > 0) {
						list = list2;
						handler.sendEmptyMessage(0);
					}

				} else if (currType == TYPE_RECENT) {

					// The result is assigned even if null, and message 0 then hides the list. The
					// first request passes "0" where load-more passes the last comment id.
					recentlist = get.getRecent(uid, "0");
					handler.sendEmptyMessage(0);

				} else if (currType == TYPE_ALL) {
					List<UserBean> list3 = get.getAllFriends(uid, page);
					// Any non-null result, even an empty one, replaces the list and is written to
					// the DBUtil cache before drawing.
					if (list3 != null) {
						allfriendList = list3;
						DBUtil.saveAllFriend(uid, allfriendList);
						handler.sendEmptyMessage(0);
					}
				}
				hidePb();

			};
		}.start();
	}

	/**
	 * Called from worker threads, so the view change is posted to the UI thread.
	 */
	private void hidePb() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pb_load.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Shows cached rows right away, then loadList fetches fresh ones. A missing cache is replaced
	 * with an empty list, so the handler and the load-more code never see null here. The network
	 * load starts once the cache is read, so the fresh list is the one that stays.
	 */
	private void LoadListFromeCache() {
		// When the cache is empty the bar stays up until loadList calls hidePb.
		pb_load.setVisibility(View.VISIBLE);
		new Thread() {

			public void run() {

				if (currType == TYPE_FOLLOW) {
					list = DBUtil.getFollowList(uid);
					if (list == null || list.size() == 0) {
						list = new ArrayList<UserBean>();
					} else {
						hidePb();
					}
				} else if (currType == TYPE_RECENT) {
					recentlist = DBUtil.getRecentList(uid);
					if (recentlist == null || recentlist.size() == 0) {
						recentlist = new ArrayList<CommentBean>();
					} else {
						hidePb();
					}
				} else if (currType == TYPE_ALL) {
					allfriendList = DBUtil.getAllFriend(uid);
					if (allfriendList == null || allfriendList.size() == 0) {
						allfriendList = new ArrayList<UserBean>();
					} else {
						hidePb();
					}
				}
				// Message 0 draws the cached rows before loadList starts the network request.
				handler.sendEmptyMessage(0);
				loadList();
			};
		}.start();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 && data != null) {
			// Defaults are -1 and false when the profile screen returns no extras.
			int index = data.getIntExtra("index", -1);
			boolean follow = data.getBooleanExtra("follow", false);
			if (currType == TYPE_FOLLOW) {
				// An unfollow on the follow tab removes the returned row; for example, index 3
				// with follow false drops row 3 before the adapter refreshes.
				if (!follow) {
					list.remove(index);
				}
				adapter.list = list;
				adapter.notifyDataSetChanged();
			} else if (currType == 100) {// 特别关注

				// Flips the special-follow flag on the returned row to match the follow result.
				UserBean ub = list.get(index);
				if (follow) {
					ub.setF_special_follow(1);
				} else {
					ub.setF_special_follow(0);
				}
				list.set(index, ub);

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens SMS, dialer or mail for the recent contact at location according to the type code. It
	 * then reports the action with GetDataFromService.call on a new thread, even when type is null
	 * or unmatched.
	 */
	private void doCall(final String type, int location) {
		if (type != null) {
			if (type.equals("12")) {// send msg
				String num = recentlist.get(location).getUser().getF_mobile_num();
				Uri uri = Uri.parse("smsto:" + num);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "");
				// Opens an SMS compose screen addressed to the contact's mobile number with an
				// empty body.
				startActivityForResult(it, 0);
			} else if (type.equals("11")) {
				String num = recentlist.get(location).getUser().getF_mobile_num();
				// Opens the dialer with the number filled in; the user still places the call.
				Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
						+ num));
				startActivity(myIntentDial);
			} else if (type.equals("13")) {// 发送邮件
				String num = recentlist.get(location).getUser().getF_email();
				String[] address = { num };
				// Sends the contact's email address as the recipient.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, address);
				i.setType("plain/text");
				startActivityForResult(i, 1);
			}
		}
		final String target_uid = recentlist.get(location).getUser().getF_user_id();
		new Thread() {

			public void run() {
				GetDataFromService get = new GetDataFromService(FriendsActivity.this);
				get.call(type, uid, target_uid);
			}
		}.start();
	}

	private OnCheckedChangeListener typeChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each tab starts paging again; the checked button turns white and the others take the
			// muted blue.
			page = 1;
			if (checkedId == R.id.rb_friend_left) {
				currType = TYPE_ALL;
				rb_left.setTextColor(Color.WHITE);
				rb_center.setTextColor(Color.rgb(151, 185, 206));
				rb_right.setTextColor(Color.rgb(151, 185, 206));
			} else if (checkedId == R.id.rb_friend_center) {
				currType = TYPE_FOLLOW;
				rb_left.setTextColor(Color.rgb(151, 185, 206));
				rb_center.setTextColor(Color.WHITE);
				rb_right.setTextColor(Color.rgb(151, 185, 206));
			} else if (checkedId == R.id.rb_friend_right) {
				currType = TYPE_RECENT;
				rb_left.setTextColor(Color.rgb(151, 185, 206));
				rb_center.setTextColor(Color.rgb(151, 185, 206));
				rb_right.setTextColor(Color.WHITE);
			}
			// The cache read comes first; the network load it starts then replaces the tab's list.
			LoadListFromeCache();
		}
	};
	private BroadcastReceiver refreshBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A broadcast with the action registered in onCreate reloads the current tab from page
			// 1 without reading the cache.
			page = 1;
			loadList();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshBR);
		super.onDestroy();
	}
}
