/*
 * Detail screen for one activity subject, built on the inherited SubjectDetailActivity state (uid,
 * sid, cid, subject, handler, result and others). It first shows the fields passed in from the
 * list screen. load then fetches the subject and the first photo page on a worker thread and posts
 * message 0; show fills every view and setButtons picks what the registration button does.
 * Registration, check-in and cancelling a registration run through regist, which posts 6, and
 * handle reloads after one of three exact success strings. Photo upload is a chain of results:
 * gallery (0) or camera (1), then rotate (2), then upload (5), and a successful upload can check
 * the user in.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.FacelistAdapter;
import com.solrarex.mycircle.adapter.GalleryAdapter;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动详情：活动信息、图片、相册、表情、评论；报名/取消报名、签到(可拍照)、报名名单、
 * 取消活动(发起人)、删除、收藏、评论、发表情
 */
public class ActivityDetailActivity extends SubjectDetailActivity implements View.OnClickListener {
	private Button btn_back, btn_manager, btn_face, btn_comm, btn_registration, btn_regiest, btn_camera, btn_showall;
	private TextView tv_uname, tv_cname, tv_pubtime, tv_title, tv_time, tv_addr, tv_registed, tv_content,
			tv_pic_count, tv_nophoto, tv_face_count;
	private ImageView iv_avatar;
	private Gallery gl_photo;
	private MyGridView gd_face;
	private View ll_hint;
	private ApplicationCfg appCfg;
	private List<PhotoBean> photo_list;
	/**
	 * cancelled is set only when the cancel screen returns result 6; expired and the two role
	 * flags are recomputed in every show.
	 */
	private boolean cancelled, expired, isOwner, isManager;
	/** 报名按钮当前对应的regist类型：3报名 5签到 6取消报名，0不可点 */
	private int regist_type;

	public ActivityDetailActivity() {
		super("活动", 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		appCfg = (ApplicationCfg) getApplication();
		uid = appCfg.getUid();
		Intent data = getIntent();
		// sid comes from the "subjectid" extra and is the key for every later request.
		sid = data.getStringExtra("subjectid");

		btn_back = (Button) findViewById(R.id.btn_activity_back);
		btn_manager = (Button) findViewById(R.id.btn_activity_manager);
		btn_face = (Button) findViewById(R.id.btn_activty_detail_face);
		btn_comm = (Button) findViewById(R.id.btn_activty_detail_comm);
		btn_registration = (Button) findViewById(R.id.btn_activty_registration);
		btn_favor = (Button) findViewById(R.id.btn_activity_more);
		btn_regiest = (Button) findViewById(R.id.btn_activty_regiest);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_showall = (Button) findViewById(R.id.btn_showall);
		tv_uname = (TextView) findViewById(R.id.tv_activity_hostname);
		tv_cname = (TextView) findViewById(R.id.tv_activity_circlename);
		tv_pubtime = (TextView) findViewById(R.id.tv_activity_publishdate);
		tv_title = (TextView) findViewById(R.id.tv_activity_content);
		tv_time = (TextView) findViewById(R.id.tv_activity_activitydate);
		tv_addr = (TextView) findViewById(R.id.tv_activity_addr);
		tv_registed = (TextView) findViewById(R.id.tv_registed_count);
		tv_content = (TextView) findViewById(R.id.tv_activity_detailtext);
		tv_pic_count = (TextView) findViewById(R.id.tv_avtivity_gallary_count);
		tv_nophoto = (TextView) findViewById(R.id.tv_activity_nophoto);
		tv_face_count = (TextView) findViewById(R.id.tv_activity_face_count);
		tv_comm_count = (TextView) findViewById(R.id.tv_activity_comm_count);
		iv_avatar = (ImageView) findViewById(R.id.iv_activity_headimg);
		iv_photo[0] = (ImageView) findViewById(R.id.iv_activity_photo1);
		iv_photo[1] = (ImageView) findViewById(R.id.iv_activity_photo2);
		iv_photo[2] = (ImageView) findViewById(R.id.iv_activity_photo3);
		gl_photo = (Gallery) findViewById(R.id.gl_activity_photo);
		gd_face = (MyGridView) findViewById(R.id.gd_activity_face);
		lv_comm = (CommentList) findViewById(R.id.lv_activity_comm);
		ll_hint = findViewById(R.id.ll_acivity_hint);
		pb = (ProgressBar) findViewById(R.id.pb_act_detail);
		initComm();

		// 列表页带来的信息先显示，详情加载后再刷新
		tv_uname.setText(data.getStringExtra("uname"));
		tv_cname.setText(data.getStringExtra("circlename"));
		tv_title.setText(data.getStringExtra("title"));
		tv_time.setText(data.getStringExtra("time"));
		tv_addr.setText(data.getStringExtra("addr"));

		// Every listed view shares the single onClick below, which tells them apart by identity.
		for (View v : new View[] { btn_back, btn_manager, btn_face, btn_comm, btn_registration, btn_favor,
				btn_regiest, btn_camera, btn_showall, tv_load }) {
			v.setOnClickListener(this);
		}
		gl_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openAlbum();
			}
		});
		// Runs last, so every view is bound before results arrive.
		load();
	}

	/** 详情和相册第一页一起加载 */
	protected void load() {
		pb.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				GetDataFromService service = new GetDataFromService(ActivityDetailActivity.this);
				// Photos are fetched only when the subject loaded. On failure, subject becomes
				// null and photo_list keeps whatever an earlier load stored.
				SubjectBean s = service.getSubject(uid, sid, "50", "" + limit, "3");
				if (s != null) {
					// First page ("0") with up to 20 photos.
					photo_list = service.getPhotoGallery(uid, sid, "0", 20);
				}
				// Assigned on the worker thread before the message is posted, so the handler sees
				// the new value.
				subject = s;
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/** 6: 报名/签到/取消报名, 成功后重新加载 */
	@Override
	protected void handle(Message msg) {
		// Dismisses the progress dialog opened by showProgress in regist.
		pd.dismiss();
		Toast.makeText(this, result, 1000).show();
		// Reloads only when the server text matches one of these three strings exactly; any other
		// text is only shown.
		if (result.equals("活动报名成功!") || result.equals("签到成功") || result.equals("报名取消成功!")) {
			load();
		}
	}

	protected void show() {
		// With no publisher name, the name from the intent stays and the avatar is not loaded.
		if (subject.getUserBean().getF_user_name() != null) {
			tv_uname.setText(subject.getUserBean().getF_user_name());
			setBg(iv_avatar, subject.getUserBean().getF_avatar_url());
		}
		tv_cname.setText(subject.getCircleBean().getCircle_name());
		tv_pubtime.setText(TimeUtil.formatRecent(subject.getF_pub_time()));
		tv_title.setText(subject.getF_title());
		// Both timestamps are in seconds, and a missing or non-numeric value becomes 0.
		long start = seconds(subject.getF_subject_start_time()), end = seconds(subject.getF_subject_end_time());
		String time = subject.getF_activity_time();
		// The server's own time text wins; it is built from the timestamps only when it is empty
		// and both are positive.
		if (time.equals("") && start > 0 && end > 0) {
			time = TimeUtil.formatActivityTime(subject.getF_subject_start_time(), subject.getF_subject_end_time());
		}
		tv_time.setText(time);
		tv_addr.setText(subject.getF_subject_addr());
		tv_content.setText(subject.getF_content());
		tv_registed.setText(count(subject.getF_enroll_count()) + "人报名");

		showPhotos();

		// 相册：最新的照片缩略图
		boolean hasPhoto = photo_list != null && photo_list.size() > 0;
		List<String> thumbs = new ArrayList<String>();
		// The hasPhoto guard keeps a null photo_list from being read.
		for (int i = 0; hasPhoto && i < photo_list.size(); i++) {
			thumbs.add(photo_list.get(i).getF_pic_url_small());
		}
		gl_photo.setAdapter(new GalleryAdapter(thumbs, this));
		gl_photo.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
		tv_nophoto.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
		// For example, 20 thumbnails with a positive getNexpage on the first photo show "(20+)",
		// and no photos show "(0)".
		tv_pic_count.setText("(" + thumbs.size() + (hasPhoto && photo_list.get(0).getNexpage() > 0 ? "+" : "") + ")");

		tv_face_count.setText("表情 " + count(subject.getF_face_count()));
		gd_face.setAdapter(new FacelistAdapter(this, subject.getFacelist()));

		showComments(count(subject.getF_comment_count()), ll_hint);

		// A value of 1 means the current user has favored this subject.
		favored = subject.getF_subject_favored() == 1;
		btn_favor.setText(favored ? "取消收藏" : "收藏");
		isOwner = uid != null && uid.equals(subject.getF_pub_user_id());
		// Managers are the publisher or members whose circle member type equals
		// CircleDetailActivity.TYPE_MANAGER.
		isManager = isOwner || CircleDetailActivity.TYPE_MANAGER.equals(subject.getCircleBean().getUser_member_type());
		// Seconds, to match the timestamps parsed by seconds().
		long now = new Date().getTime() / 1000;
		// An end of 0 (no time given) never counts as expired.
		expired = end > 0 && end < now;
		// A start of 0 counts as started. With start 1000 and now 2000, started is true.
		setButtons(start <= now);
	}

	/** 按报名/签到状态、发起人、已取消、已结束设置按钮 */
	private void setButtons(boolean started) {
		// The branches are checked in priority order: cancelled, checked in, ended, not enrolled
		// (3), started (5), otherwise enrolled but not started (6). For example, an enrolled user
		// before the start with no end yet gets "取消报名" and type 6.
		regist_type = 0;
		if (cancelled) {
			btn_registration.setText("已取消");
		} else if (subject.getActive_checkin() == 1) {
			btn_registration.setText("已签到");
		} else if (expired) {
			btn_registration.setText("已结束");
		} else if (subject.getActive_enrolled() == 0) {
			btn_registration.setText("报名");
			regist_type = 3;
		} else if (started) {
			btn_registration.setText("签到");
			regist_type = 5;
		} else {
			btn_registration.setText("取消报名");
			regist_type = 6;
		}
		// Every state that has no action leaves the button disabled.
		btn_registration.setEnabled(regist_type != 0);
		// The camera stays available after the activity ends; only a cancelled activity hides it.
		btn_camera.setVisibility(cancelled ? View.GONE : View.VISIBLE);
		btn_manager.setVisibility(isManager ? View.VISIBLE : View.GONE);
	}

	private static String count(String s) {
		// Turns a null or empty server count into "0" for display.
		return s == null || s.equals("") ? "0" : s;
	}

	/** 时间戳(秒)；没有时间的活动视为不过期、已开始 */
	private static long seconds(String s) {
		// Long.parseLong also throws NumberFormatException for null, so null gives 0 as well.
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (subject == null) {
			// Every button except back does nothing until a load succeeds, and again after a
			// failed reload sets subject to null.
			return; //详情未加载
		} else if (v == btn_registration) {
			regist(regist_type);
		} else if (v == btn_regiest) {
			Intent intent = new Intent(this, RegiestListActivity.class);
			intent.putExtra("sid", sid);
			startActivity(intent);
		} else if (v == btn_comm) {
			Intent intent = new Intent(this, SendCommActivity.class);
			intent.putExtra("subjectid", sid);
			intent.putExtra("circleid", cid);
			// Request 3; a result code of 3 from it triggers a reload in onActivityResult.
			startActivityForResult(intent, 3);
		} else if (v == btn_face) {
			showFacePopup(this, v, handler, 5);
		} else if (v == btn_favor) {
			favor();
		} else if (v == btn_manager) {
			manage();
		} else if (v == btn_camera) {
			takePhoto();
		} else if (v == btn_showall) {
			openAlbum();
		} else if (v == tv_load) {
			loadMore();
		}
	}

	/** 3报名 5签到 6取消报名 */
	private void regist(final int type) {
		// Type 0 means no action. The button is disabled in that state, but onActivityResult also
		// calls in here.
		if (type == 0) {
			return;
		}
		showProgress(type == 3 ? "正在报名..." : type == 5 ? "正在签到..." : "正在取消报名...");
		new Thread() {
			public void run() {
				// The inherited result field is written on the worker thread before message 6 is
				// posted.
				result = new GetDataFromService(ActivityDetailActivity.this).regist(cid, type, sid, uid);
				handler.sendEmptyMessage(6);
			}
		}.start();
	}

	/** 发起人可取消活动(未取消、未结束)；发起人或圈主可删除 */
	private void manage() {
		final boolean canCancel = isOwner && !cancelled && !expired;
		// With canCancel, index 0 cancels and index 1 deletes; without it, the single index 0
		// deletes.
		CharSequence[] items = canCancel ? new CharSequence[] { "取消活动", "删除活动" } : new CharSequence[] { "删除活动" };
		new AlertDialog.Builder(this).setTitle("管理").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Every choice other than cancel goes to delete, including index 0 when canCancel
				// is false.
				if (canCancel && which == 0) {
					Intent intent = new Intent(ActivityDetailActivity.this, CancleActActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("subjectid", sid);
					// Request 6; the cancel screen answering 6 marks the activity cancelled
					// without a reload.
					startActivityForResult(intent, 6);
				} else {
					delete();
				}
			}
		}).show();
	}

	/** 相册页从ApplicationCfg取第一页照片 */
	private void openAlbum() {
		if (photo_list == null || photo_list.isEmpty()) {
			Toast.makeText(this, "还没有照片", 1000).show();
			return;
		}
		// A new ArrayList is stored, so a later reload here replaces photo_list without changing
		// the list the album reads.
		appCfg.setPhoto_list(new ArrayList<PhotoBean>(photo_list));
		Intent intent = new Intent(this, ActivityAlbumActivity.class);
		intent.putExtra("subjectid", sid);
		intent.putExtra("isManager", isManager);
		startActivity(intent);
	}

	/** 拍照或从相册选图 → ImageRoateActivity(2) → UploadImageActivity(5) */
	private void takePhoto() {
		CharSequence[] items = { "相册", "拍照" };
		new AlertDialog.Builder(this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 1) {
					File dir = new File(Environment.getExternalStorageDirectory(), "MyCircle/user/data/.img/photo");
					dir.mkdirs();
					// Named by the current second, for example 1400000000.jpeg, so two shots in
					// the same second share a file.
					String picpath = new File(dir, new Date().getTime() / 1000 + ".jpeg").getPath();
					// 相机返回时本页可能已被重建，路径存入SharedPreferences
					getSharedPreferences("IMG", Activity.MODE_PRIVATE).edit().putString("path", picpath).commit();
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes to this file, so the path is read back
					// from preferences rather than from the result intent.
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picpath)));
					startActivityForResult(camera, 1);
				} else {
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					// Only JPEG images are offered by the picker.
					getImage.setType("image/jpeg");
					startActivityForResult(getImage, 0);
				}
			}
		}).show();
	}

	private void rotate(String path) {
		Intent intent = new Intent(this, ImageRoateActivity.class);
		intent.putExtra("picPath", path);
		// Request 2; a RESULT_OK answer continues to the upload screen.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode is not checked here; a null data intent or data URI stops the chain. The
		// MediaStore DATA column is queried to turn the picked URI into a file path.
		if (requestCode == 0 && data != null && data.getData() != null) { //相册
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
			if (cursor != null) {
				// An empty cursor skips the rotate step but is still closed.
				if (cursor.moveToFirst()) {
					rotate(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
				}
				cursor.close();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) { //拍照
			// Falls back to an empty path if nothing was stored.
			rotate(getSharedPreferences("IMG", Activity.MODE_PRIVATE).getString("path", ""));
		} else if (requestCode == 2 && resultCode == RESULT_OK) { //图片在ApplicationCfg.bitmap中
			Intent intent = new Intent(this, UploadImageActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("subjectid", sid);
			intent.putExtra("circleid", cid);
			intent.putExtra("uid", uid);
			// Request 5; the upload screen answering 5 means the photo was published.
			startActivityForResult(intent, 5);
		} else if (requestCode == 5 && resultCode == 5) {
			// 照片已发表；已报名且活动已开始未签到的，拍照即签到
			if (regist_type == 5) {
				// handle reloads after "签到成功", so no separate load is needed on this path.
				regist(5);
			} else {
				load();
			}
		} else if (requestCode == 6 && resultCode == 6) { //活动已取消
			cancelled = true;
			// cancelled is checked first in setButtons, so the started argument has no effect
			// here.
			setButtons(false);
		} else if (resultCode == 3) { //评论(3)或回复(CommCommActivity, 4)成功
			load();
		}
	}
}
