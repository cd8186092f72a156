/*
 * Shows a discussion or notice, using SubjectDetailActivity for comments, photos, faces,
 * favourites and deletion. onCreate binds the layout's views, including fields the superclass
 * reads such as btn_favor, tv_comm_count, iv_photo, lv_comm and pb. It shows the name, circle and
 * content passed in the intent right away, then calls load. load fetches the full subject on a
 * worker thread and signals handler; show then fills every view from subject. Until subject is
 * loaded, only the back button works. A result code of 3 from a comment screen reloads the whole
 * subject.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.FacelistAdapter;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.TimeUtil;

/**
 * 讨论/公告详情：内容、图片、表情、评论；评论、发表情、收藏、删除
 */
public class DiscussDetailActivity extends SubjectDetailActivity implements View.OnClickListener {
	private Button btn_back, btn_delete, btn_face, btn_comm;
	private TextView tv_title, tv_uname, tv_cname, tv_time, tv_content, tv_face_count, tv_null;
	private ImageView iv_avatar;
	private MyGridView gd_face;

	public DiscussDetailActivity() {
		super("主题", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discuss_detail);
		// This uid is sent with the detail request and is compared with the publisher in show to
		// decide whether deletion is allowed.
		uid = ((ApplicationCfg) getApplication()).getUid();
		Intent data = getIntent();
		sid = data.getStringExtra("subjectid");

		btn_back = (Button) findViewById(R.id.btn_discuss_back);
		btn_delete = (Button) findViewById(R.id.btn_discuss_manager);
		btn_face = (Button) findViewById(R.id.btn_discuss_detail_face);
		btn_comm = (Button) findViewById(R.id.btn_discuss_detail_comm);
		btn_favor = (Button) findViewById(R.id.btn_discuss_other);
		tv_title = (TextView) findViewById(R.id.tv_discuss_title);
		tv_uname = (TextView) findViewById(R.id.tv_discuss_hostname);
		tv_cname = (TextView) findViewById(R.id.tv_discuss_circlename);
		tv_time = (TextView) findViewById(R.id.tv_discuss_publishdate);
		tv_content = (TextView) findViewById(R.id.tv_discuss_content);
		tv_face_count = (TextView) findViewById(R.id.tv_discuss_face_count);
		tv_comm_count = (TextView) findViewById(R.id.tv_discuss_comm_count);
		tv_null = (TextView) findViewById(R.id.tv_dicsuss_null);
		iv_avatar = (ImageView) findViewById(R.id.iv_discuss_headimg);
		iv_photo[0] = (ImageView) findViewById(R.id.iv_discuss_photo1);
		iv_photo[1] = (ImageView) findViewById(R.id.iv_discuss_photo2);
		iv_photo[2] = (ImageView) findViewById(R.id.iv_discuss_photo3);
		gd_face = (MyGridView) findViewById(R.id.gd_face);
		lv_comm = (CommentList) findViewById(R.id.lv_discuss_comm);
		pb = (ProgressBar) findViewById(R.id.pb_dis_detail);
		initComm();

		// Any type other than "notice", including a missing one, gets the discussion title.
		tv_title.setText("notice".equals(data.getStringExtra("type")) ? "公告详情" : "讨论详情");
		// 列表页带来的内容先显示，详情加载后再刷新
		tv_uname.setText(data.getStringExtra("uname"));
		tv_cname.setText(data.getStringExtra("circlename"));
		tv_content.setText(data.getStringExtra("content"));

		// Every view in this array, tv_load included, must already be non-null here, or
		// setOnClickListener would throw.
		for (View v : new View[] { btn_back, btn_delete, btn_face, btn_comm, btn_favor, tv_load }) {
			v.setOnClickListener(this);
		}
		load();
	}

	protected void load() {
		// The progress bar is shown before the request starts.
		pb.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// subject is replaced on each call, so a reload after commenting refreshes every
				// field; limit is read when the thread runs, not when load is called.
				subject = new GetDataFromService(DiscussDetailActivity.this).getSubject(uid, sid, "50", "" + limit, "3");
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	protected void show() {
		// show expects subject, its user bean and its circle bean to be non-null.
		tv_uname.setText(subject.getUserBean().getF_user_name());
		tv_cname.setText(subject.getCircleBean().getCircle_name());
		tv_time.setText(TimeUtil.formatDate(subject.getF_pub_time()));
		tv_content.setText(subject.getF_content());
		setBg(iv_avatar, subject.getUserBean().getF_avatar_url());

		showPhotos();

		tv_face_count.setText("表情 " + subject.getF_face_count());
		gd_face.setAdapter(new FacelistAdapter(this, subject.getFacelist()));

		showComments(subject.getF_comment_count(), tv_null);

		// The favourite state is on only when the service flag is exactly 1, and the button text
		// follows it.
		favored = subject.getF_subject_favored() == 1;
		btn_favor.setText(favored ? "取消收藏" : "收藏");
		// 发表人或圈主可删除
		boolean canDelete = uid != null && uid.equals(subject.getF_pub_user_id())
				|| CircleDetailActivity.TYPE_MANAGER.equals(subject.getCircleBean().getUser_member_type());
		btn_delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (subject == null) {
			return; //详情未加载
		} else if (v == btn_comm) {
			Intent intent = new Intent(this, SendCommActivity.class);
			intent.putExtra("subjectid", sid);
			intent.putExtra("circleid", subject.getF_circle_id());
			// onActivityResult reacts to result code 3 whatever the request code, so this request
			// code 3 is not checked there.
			startActivityForResult(intent, 3);
		} else if (v == btn_face) {
			// 5 is the message code given to the face popup for the chosen face.
			showFacePopup(this, v, handler, 5);
		} else if (v == btn_favor) {
			favor();
		} else if (v == btn_delete) {
			delete();
		} else if (v == tv_load) {
			loadMore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: 评论(SendCommActivity)或回复(CommCommActivity, requestCode 4)成功，重新加载
		if (resultCode == 3) {
			load();
		}
	}
}
