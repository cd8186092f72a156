/*
 * Shared base for the two detail screens. A subclass fills subject in load(), and the main-thread
 * handler dispatches on message codes 0 to 5, passing any other code to handle(). Each network
 * call runs on a new Thread that writes a shared field (result or more_list) and then posts a
 * code; the handler reads that field on the main thread. initComm must run after uid and sid are
 * set and before showComments or loadMore, since it creates the footer views and the adapter they
 * use. favor and delete open pd through showProgress, and cases 2 and 3 dismiss it.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.CommentListAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.ImageBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论详情和活动详情共用的部分：加载结果、图片、评论及翻页、收藏、删除、发表情
 */
public abstract class SubjectDetailActivity extends YouMengBaseActivity {
	protected Button btn_favor;
	protected TextView tv_comm_count, tv_load;
	/**
	 * Three fixed slots; the subclass must bind all three views before showPhotos, which touches
	 * every index.
	 */
	protected ImageView[] iv_photo = new ImageView[3];
	protected CommentList lv_comm;
	protected ProgressBar pb, pb_load;
	protected ProgressDialog pd;
	protected View footView;
	/**
	 * Each activity has its own loader, and only setBg uses it.
	 */
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	protected CommentListAdapter comm_adapter;
	protected SubjectBean subject;
	/**
	 * The adapter holds this same list object (see initComm), so every change is made in place
	 * with clear, addAll and notify; assigning a new list here would leave the adapter showing the
	 * old one.
	 */
	protected List<CommentBean> comm_list = new ArrayList<CommentBean>();
	/**
	 * Written by the loadMore thread just before it posts code 1, and read only by case 1.
	 */
	private List<CommentBean> more_list;
	/**
	 * result holds the reply of the last favor, delete or face request; the handler treats the
	 * exact string "ok" as success.
	 */
	protected String uid, sid, cid, result;
	/**
	 * Picks which request favor() sends and which text the button shows; it flips only after an
	 * "ok" reply.
	 */
	protected boolean favored;
	/**
	 * Also the end-of-list test: a page shorter than this removes the footer.
	 */
	protected int limit = 10; //每页评论数
	/** "主题"或"活动"，用于提示；删除时的类型 0讨论 1活动 */
	private final String kind;
	/**
	 * Passed unchanged as the last argument of delSubject.
	 */
	private final int del_type;

	protected SubjectDetailActivity(String kind, int del_type) {
		this.kind = kind;
		this.del_type = del_type;
	}

	/** 加载详情，完成后发消息0 */
	protected abstract void load();

	/**
	 * Called only from case 0, on the main thread, after pb is hidden and only when subject is
	 * non-null.
	 */
	protected abstract void show();

	/** 评论列表的"更多"和适配器；uid、sid 先取好 */
	protected void initComm() {
		// Inflated without a parent; showComments adds it to lv_comm only when more comments
		// remain, and case 1 takes it off again.
		footView = getLayoutInflater().inflate(R.layout.comm_footview, null);
		tv_load = (TextView) footView.findViewById(R.id.tv_footview_loadmore);
		pb_load = (ProgressBar) footView.findViewById(R.id.pb_footview_loadmore);
		comm_adapter = new CommentListAdapter(this, this);
		// The adapter keeps a reference to comm_list, but uid and sid are copied now, so later
		// changes to those two fields do not reach it; cid is filled in later by showComments.
		comm_adapter.comm_list = comm_list;
		comm_adapter.uid = uid;
		comm_adapter.sid = sid;
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the activity, the
	 * main thread, so every case below may touch views even though the requests run on worker
	 * threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //详情
				pb.setVisibility(View.GONE);
				if (subject != null) {
					show();
				} else {
					// If subject is still null after load(), show() is not called and only this
					// toast appears.
					Toast.makeText(SubjectDetailActivity.this, "加载失败," + kind + "可能已被删除", 1000).show();
				}
				break;
			case 1: //更多评论
				tv_load.setVisibility(View.VISIBLE);
				pb_load.setVisibility(View.GONE);
				// Example with limit 10: a reply of 7 comments is appended and, as 7 < 10, the
				// footer is removed. A reply of exactly 10 keeps the footer, so a further tap may
				// fetch an empty page, and that page then removes it.
				comm_list.addAll(more_list);
				if (more_list.size() < limit) {
					lv_comm.removeFooterView(footView);
				}
				comm_adapter.notifyDataSetChanged();
				break;
			case 2: //收藏/取消收藏
				pd.dismiss();
				if ("ok".equals(result)) {
					// On failure favored is left as it was, so the button text still matches the
					// last confirmed state.
					favored = !favored;
					btn_favor.setText(favored ? "取消收藏" : "收藏");
					Toast.makeText(SubjectDetailActivity.this, favored ? "收藏成功!" : "已取消收藏!", 1000).show();
				} else {
					Toast.makeText(SubjectDetailActivity.this, "操作失败,请重试", 1000).show();
				}
				break;
			case 3: //删除
				pd.dismiss();
				if ("ok".equals(result)) {
					Toast.makeText(SubjectDetailActivity.this, "删除成功!", 1000).show();
					// Closes the detail screen once the subject is gone.
					finish();
				} else {
					Toast.makeText(SubjectDetailActivity.this, "删除失败,请重试!", 1000).show();
				}
				break;
			case 4: //表情发送结果
				if ("ok".equals(result)) {
					Toast.makeText(SubjectDetailActivity.this, "表情发送成功!", 1000).show();
					// Reloads the whole detail so the new face appears; load() ends by posting
					// code 0, which calls show() again.
					load();
				} else {
					// Any other reply string is shown to the user as the toast text.
					Toast.makeText(SubjectDetailActivity.this, result, 1000).show();
				}
				break;
			case 5: //选中了表情, arg1 为表情ID
				// Code 5 arrives from showFacePopup when the subclass passes this handler with
				// code 5; arg1 carries the face ID.
				sendFace(msg.arg1);
				break;
			default:
				// Subclass codes must avoid 0 to 5, which the cases above already use.
				handle(msg);
			}
		}
	};

	/** 子类自己的消息 */
	protected void handle(Message msg) {
	}

	/** 图片（最多3张），点击查看大图 */
	protected void showPhotos() {
		// Needs subject loaded. The four URL arrays are parallel: index i in each belongs to image
		// i.
		List<ImageBean> imgs = subject.getImgList();
		final String[] url_small = new String[imgs.size()], url_big = new String[imgs.size()],
				url_ori = new String[imgs.size()], url_ori_down = new String[imgs.size()];
		for (int i = 0; i < imgs.size(); i++) {
			url_small[i] = imgs.get(i).getF_pic_url();
			url_big[i] = imgs.get(i).getF_pic_url_big();
			url_ori[i] = imgs.get(i).getF_pic_url_ori();
			url_ori_down[i] = imgs.get(i).getF_pic_url_ori_down();
		}
		// Example: with 2 images, slots 0 and 1 get pictures and listeners and slot 2 is hidden.
		// With more than 3 images only 3 slots show, but the arrays passed to the viewer hold
		// every URL.
		for (int i = 0; i < iv_photo.length; i++) {
			iv_photo[i].setVisibility(i < imgs.size() ? View.VISIBLE : View.GONE);
			if (i >= imgs.size()) {
				continue;
			}
			// A final copy of i for the listener; the viewer opens at this position.
			final int index = i;
			setBg(iv_photo[i], url_small[i]);
			iv_photo[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SubjectDetailActivity.this, FutuActivity.class);
					intent.putExtra(FutuActivity.FUTU_INDEX, index);
					intent.putExtra("url_big", url_big);
					intent.putExtra("url_small", url_small);
					intent.putExtra("url_original", url_ori);
					intent.putExtra("url_original_down", url_ori_down);
					startActivity(intent);
				}
			});
		}
	}

	/** 第一页评论；count 为评论总数，empty 在没有评论时显示 */
	protected void showComments(String count, View empty) {
		// cid is refreshed from the loaded subject each time comments are shown; it is copied to
		// the adapter and read by sendFace.
		cid = subject.getF_circle_id();
		comm_adapter.cid = cid;
		comm_list.clear();
		comm_list.addAll(subject.getCommList());
		tv_comm_count.setText("评论 " + count);
		empty.setVisibility(comm_list.isEmpty() ? View.VISIBLE : View.GONE);
		// Removing first keeps a reload from adding a second footer; removing a footer that is not
		// attached does nothing.
		lv_comm.removeFooterView(footView);
		// count must be a decimal integer string, or parseInt throws NumberFormatException.
		// Example: count "25" with 10 comments loaded adds the footer, while "10" with 10 loaded
		// leaves it off.
		if (Integer.parseInt(count) > comm_list.size()) {
			lv_comm.addFooterView(footView);
		}
		// Setting the adapter after the footer change lets ListView wrap it together with the
		// current footer set.
		lv_comm.setAdapter(comm_adapter);
	}

	/**
	 * A bitmap returned at once is applied directly, and the callback applies one that arrives
	 * later; a null bitmap leaves the old background.
	 */
	protected void setBg(ImageView iv, String url) {
		Bitmap bmp = asyncLoader.loadBitmap(null, null, iv, url, new AsyncBitmapLoader.ImageCallBack() {
			public void imageLoad(Activity activity, TextView tv, ImageView imageView, Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		});
		if (bmp != null) {
			iv.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
	}

	/**
	 * The request is chosen from favored before any reply arrives; case 2 flips favored only on
	 * "ok".
	 */
	protected void favor() {
		showProgress(favored ? "正在取消收藏..." : "正在收藏...");
		new Thread() {
			public void run() {
				GetDataFromService service = new GetDataFromService(SubjectDetailActivity.this);
				result = favored ? service.cancleCollect(sid, uid) : service.collectSub(sid, uid);
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * Nothing is sent until the user confirms; the negative button only closes the dialog.
	 */
	protected void delete() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除此" + kind + "？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showProgress("正在删除...");
						new Thread() {
							public void run() {
								// Case 3 reads result once this thread posts.
								result = new GetDataFromService(SubjectDetailActivity.this).delSubject(sid, uid, 0, del_type);
								handler.sendEmptyMessage(3);
							}
						}.start();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 点了"更多"：下一页评论 */
	protected void loadMore() {
		// The footer shows a spinner while the page loads; case 1 swaps the text back.
		tv_load.setVisibility(View.GONE);
		pb_load.setVisibility(View.VISIBLE);
		// The id of the last loaded comment is the paging cursor, so comm_list must not be empty
		// here, or get throws IndexOutOfBoundsException.
		final String lid = comm_list.get(comm_list.size() - 1).getF_comment_id();
		new Thread() {
			public void run() {
				more_list = new GetDataFromService(SubjectDetailActivity.this).getComment(uid, sid, lid, limit);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Creates a new dialog on each call and stores it in pd so that cases 2 and 3 can dismiss it.
	 */
	protected void showProgress(String text) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(text);
		pd.show();
	}

	/**
	 * No progress dialog is shown here; case 4 reports the result.
	 */
	private void sendFace(final int fid) {
		new Thread() {
			public void run() {
				// Sends cid, uid, sid and the face ID fid; case 4 reads result.
				result = new GetDataFromService(SubjectDetailActivity.this).sendComm(cid, uid, sid, null, fid, 2, null, null);
				handler.sendEmptyMessage(4);
			}
		}.start();
	}

	/**
	 * 表情弹出框(face_popup)，显示在anchor下方；选中的表情ID(1色 2爱心 3赞 4花 5失望 6微笑)作为arg1随消息what发给handler
	 */
	static void showFacePopup(Activity activity, View anchor, final Handler handler, final int what) {
		// Static, so any screen can open the popup with its own handler and message code.
		View view = activity.getLayoutInflater().inflate(R.layout.face_popup, null);
		// The last argument, true, makes the popup focusable so it takes touches.
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow closes on an outside touch only when it has a background, hence the
		// transparent ColorDrawable.
		pop.setBackgroundDrawable(new ColorDrawable(0)); //点击外部关闭
		int[] ids = { R.id.ib_pop_face_se, R.id.ib_pop_face_aixin, R.id.ib_pop_face_zan,
				R.id.ib_pop_face_hua, R.id.ib_pop_face_shiwang, R.id.ib_pop_face_weixiao };
		for (int i = 0; i < ids.length; i++) {
			// IDs follow the array order, 1 for the first button up to 6 for the last; reordering
			// ids changes which ID each button sends.
			final int fid = i + 1;
			view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
					// Closes the popup first, then posts what with the face ID in arg1 and 0 in
					// arg2.
					handler.obtainMessage(what, fid, 0).sendToTarget();
				}
			});
		}
		pop.showAsDropDown(anchor);
	}
}
