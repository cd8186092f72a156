/*
 * Shows the photos in ApplicationCfg's photo list page by page in a ViewPager, and loads each
 * selected page's faces and comments on a worker thread. All results and events pass through
 * handler by message code. Code 3 stores a page's data in the adapter's faceMap and commMap, keyed
 * by page. Face sends and comment deletes store their reply in result and report through codes 7
 * and 8, which reload the current page on success. current tracks the selected page, and the title
 * shows it, for example "3/10".
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.PhotoDetailAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.FaceBean;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.List;

/**
 * 图片详情：按页显示相册图片（ApplicationCfg.photo_list）及其表情、评论
 */
public class PhotoDetailActivity extends YouMengBaseActivity implements View.OnClickListener {
	/**
	 * One flag per page, indexed like list; saving a picture is refused until its page's flag is
	 * true.
	 */
	public boolean[] pic_finish; //各页大图是否已加载
	private ViewPager vp;
	private PhotoDetailAdapter adapter;
	private List<PhotoBean> list;
	private Button btn_back, btn_album, btn_left, btn_right;
	private TextView tv_title;
	/**
	 * result holds the reply of the latest face send or comment delete; a worker writes it and
	 * handler reads it under codes 7 and 8.
	 */
	private String uid, sid, result;
	private boolean isManager, isfromAlbum;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_detail);
		ApplicationCfg appCfg = (ApplicationCfg) getApplication();
		uid = appCfg.getUid();
		list = appCfg.getPhoto_list();
		Intent data = getIntent();
		current = data.getIntExtra("photoIndex", 0);
		isManager = data.getBooleanExtra("isManager", false);
		isfromAlbum = data.getBooleanExtra("isfromAlbum", false);
		sid = data.getStringExtra("subjectid"); //从消息进入时传入

		btn_back = (Button) findViewById(R.id.btn_pdetail_back);
		btn_album = (Button) findViewById(R.id.btn_pdetail_album);
		btn_left = (Button) findViewById(R.id.btn_pdetail_left);
		btn_right = (Button) findViewById(R.id.btn_pdetail_right);
		tv_title = (TextView) findViewById(R.id.tv_pdetail_title);
		vp = (ViewPager) findViewById(R.id.vp_pdetail);
		for (View v : new View[] { btn_back, btn_album, btn_left, btn_right }) {
			v.setOnClickListener(this);
		}

		// Sized before the adapter is built, so every page has a flag, all false at first.
		pic_finish = new boolean[list.size()];
		adapter = new PhotoDetailAdapter(this, list, this, uid);
		adapter.isManager = isManager;
		vp.setAdapter(adapter);
		// Set before the listener is registered, so no page-change callback fires here; the first
		// page is loaded by the explicit load(current) below.
		vp.setCurrentItem(current);
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				// For example, position 2 of 10 photos shows "3/10".
				tv_title.setText((current + 1) + "/" + list.size());
				load(position);
			}
		});
		tv_title.setText((current + 1) + "/" + list.size());
		load(current);
	}

	/** 加载第position页图片的表情和评论 */
	private void load(final int position) {
		// position must be a valid index into list.
		final PhotoBean photo = list.get(position);
		new Thread() {
			public void run() {
				GetDataFromService service = new GetDataFromService(PhotoDetailActivity.this);
				List<FaceBean> faces = service.getPicFace("0", photo.getF_subject_id(), uid, photo.getF_picture_id());
				List<CommentBean> comms = service.getPicComm("0", photo.getF_subject_id(), uid, photo.getF_picture_id());
				// Both lists travel in obj, with arg1 set to the requested page, so a late reply
				// is still stored under the page it belongs to.
				handler.obtainMessage(3, position, 0, new Object[] { faces, comms }).sendToTarget();
			}
		}.start();
	}

	/**
	 * 0 大图加载完成; 1 点击评论(position); 2 表情按钮(obj=按钮); 3 表情/评论已加载(arg1=页);
	 * 4 评论按钮; 5 选中表情(arg1=表情ID); 6 更多(position); 7 表情发送结果; 8 删除评论结果
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Each code acts on the page selected when the message is handled, not when it was
			// sent.
			final PhotoBean photo = list.get(current);
			switch (msg.what) {
			case 1:
				// Finds the comment by row position within the current page's comment list.
				commorcopy(adapter.commMap.get(current).get(msg.getData().getInt("position")), photo);
				break;
			case 2:
				SubjectDetailActivity.showFacePopup(PhotoDetailActivity.this, (View) msg.obj, handler, 5);
				break;
			case 3:
				Object[] data = (Object[]) msg.obj;
				adapter.faceMap.put(msg.arg1, (List<FaceBean>) data[0]);
				adapter.commMap.put(msg.arg1, (List<CommentBean>) data[1]);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				Intent intent = new Intent(PhotoDetailActivity.this, SendCommActivity.class);
				intent.putExtra("subjectid", photo.getF_subject_id());
				intent.putExtra("circleid", photo.getF_circle_id());
				intent.putExtra("pid", photo.getF_picture_id());
				startActivityForResult(intent, 3);
				break;
			case 5:
				final int fid = msg.arg1;
				new Thread() {
					public void run() {
						// Sends the chosen face id fid for the current picture; the reply goes to
						// result and is reported by code 7.
						result = new GetDataFromService(PhotoDetailActivity.this).sendComm(photo.getF_circle_id(), uid,
								photo.getF_subject_id(), null, fid, 19, null, photo.getF_picture_id());
						handler.sendEmptyMessage(7);
					}
				}.start();
				break;
			case 6:
				final int position = msg.getData().getInt("position");
				new AlertDialog.Builder(PhotoDetailActivity.this).setItems(new CharSequence[] { "保存图片", "取消" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Saves only when the big image of that page has finished loading;
								// otherwise a toast says it is still loading.
								if (which == 0 && pic_finish[position]) {
									new CreatBmp().doSave(list.get(position).getF_pic_url_big(), PhotoDetailActivity.this);
								} else if (which == 0) {
									Toast.makeText(PhotoDetailActivity.this, "图片尚未加载完成", 1000).show();
								}
							}
						}).show();
				break;
			case 7:
				if ("ok".equals(result)) {
					Toast.makeText(PhotoDetailActivity.this, "表情发送成功!", 1000).show();
					load(current);
				} else {
					// Any reply other than "ok" is shown to the user as the toast text.
					Toast.makeText(PhotoDetailActivity.this, result, 1000).show();
				}
				break;
			case 8:
				if ("ok".equals(result)) {
					Toast.makeText(PhotoDetailActivity.this, "评论删除成功!", 1000).show();
					load(current);
				} else {
					Toast.makeText(PhotoDetailActivity.this, "删除失败,请重试!", 1000).show();
				}
				break;
			}
		}
	};

	/** 评论操作：回复、复制、删除（管理员）、取消 */
	private void commorcopy(final CommentBean comm, final PhotoBean photo) {
		// Only managers get the delete entry. For other users index 2 is cancel, which is why the
		// delete branch also checks isManager.
		CharSequence[] items = isManager ? new CharSequence[] { "回复", "复制", "删除", "取消" }
				: new CharSequence[] { "回复", "复制", "取消" };
		new AlertDialog.Builder(this).setTitle("回复功能").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(PhotoDetailActivity.this, CommCommActivity.class);
					intent.putExtra("reply_id", comm.getF_comment_id());
					intent.putExtra("reply_name", comm.getF_pub_user_name());
					intent.putExtra("subjectid", photo.getF_subject_id());
					intent.putExtra("circleid", photo.getF_circle_id());
					intent.putExtra("pid", photo.getF_picture_id());
					// Request code 4; a result code of 3 from the reply screen reloads the current
					// page in onActivityResult.
					startActivityForResult(intent, 4);
				} else if (which == 1) {
					((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(comm.getF_content());
				} else if (which == 2 && isManager) {
					new AlertDialog.Builder(PhotoDetailActivity.this).setTitle("提示").setMessage("确定删除此评论？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int w) {
									new Thread() {
										public void run() {
											result = new GetDataFromService(PhotoDetailActivity.this).delComm(comm.getF_comment_id(), uid);
											handler.sendEmptyMessage(8);
										}
									}.start();
								}
							}).setNegativeButton("取消", null).show();
				}
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_left && current > 0) {
			vp.setCurrentItem(current - 1);
		} else if (v == btn_right && current < list.size() - 1) {
			vp.setCurrentItem(current + 1);
		} else if (v == btn_album) {
			if (isfromAlbum) {
				finish(); //从相册进入，返回相册
				return;
			}
			Intent intent = new Intent(this, ActivityAlbumActivity.class);
			// Uses the subject id from the intent when one was given, otherwise the current
			// photo's subject.
			intent.putExtra("subjectid", sid != null ? sid : list.get(current).getF_subject_id());
			intent.putExtra("isManager", isManager);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: 评论(SendCommActivity)或回复(CommCommActivity)成功，刷新当前页
		if (resultCode == 3) {
			load(current);
		}
	}
}
