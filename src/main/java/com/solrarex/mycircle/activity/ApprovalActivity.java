/*
 * Review screen for one request to join a circle. Name, circle, time, message and avatar come from
 * intent extras. A worker thread loads the applicant's profile and posts message 0, which adds
 * system fields and this circle's custom fields as text rows. Allow or refuse sends approval on
 * another thread and posts message 1. Ignore calls ignoreInvite and closes right away. A result of
 * 0, and ignore in every case, broadcasts "com.solrarex.mycircle.removetodo" with the item's
 * position so the to-do list drops it.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.SystemFieldsBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.HashMap;
import java.util.List;

/**
 * 审核加入圈子的申请：查看申请人资料，同意/拒绝/忽略
 */
public class ApprovalActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_allow, btn_refuse, btn_ignore;
	private LinearLayout ll_system, ll_custom;
	private TextView tv_custom;
	private String uid, target_uid, cid, commid;
	/**
	 * position is the item's index in the caller's to-do list (-1 if absent); auth is 1 for allow
	 * and 0 for refuse; a result of 0 means the approval succeeded.
	 */
	private int position, auth, result;
	private HashMap<String, Object> map;
	private ProgressDialog pd;

	/**
	 * Runs on the main thread and closes the shared progress dialog for both message kinds.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:// 申请人资料
				// A null map means the profile request returned nothing, which is shown as a
				// network problem.
				if (map == null) {
					Toast.makeText(ApprovalActivity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
				} else if (map.get("resultcode") != null && (Integer) map.get("resultcode") == 0) {
					List<SystemFieldsBean> sys = (List<SystemFieldsBean>) map.get("system_fields");
					if (sys != null) {
						for (SystemFieldsBean sf : sys) {
							addRows(ll_system, sf.getList());
						}
					}
					List<CircleBean> cus = (List<CircleBean>) map.get("custom_fields");
					if (cus != null) {
						for (CircleBean c : cus) {
							// With no circle id, custom fields from every circle are shown;
							// otherwise only the matching circle's fields are shown.
							if (cid == null || cid.equals(c.getCircl_id())) {
								addRows(ll_custom, c.getCategories());
							}
						}
					}
					// The custom-fields heading appears only when at least one row was added.
					if (ll_custom.getChildCount() > 0) {
						tv_custom.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 1:// 审核结果
				// On failure the screen stays open, so the user can press allow or refuse again.
				if (result == 0) {
					Toast.makeText(ApprovalActivity.this, auth == 1 ? "已同意该申请" : "已拒绝该申请", 1000).show();
					removeTodo();
					finish();
				} else {
					Toast.makeText(ApprovalActivity.this, "操作失败，请重试", 1000).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.approval);
		uid = DBUtil.getUid();
		Intent intent = getIntent();
		target_uid = intent.getStringExtra("target_uid");
		cid = intent.getStringExtra("circleid");
		commid = intent.getStringExtra("commid");
		position = intent.getIntExtra("position", -1);
		String content = intent.getStringExtra("content");

		btn_back = (Button) findViewById(R.id.btn_approval_back);
		btn_allow = (Button) findViewById(R.id.btn_allow);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);
		btn_ignore = (Button) findViewById(R.id.btn_approval_ignore);
		ll_system = (LinearLayout) findViewById(R.id.ll_system_filed);
		ll_custom = (LinearLayout) findViewById(R.id.lv_approval_cinfo);
		tv_custom = (TextView) findViewById(R.id.tv_app_custom_fields);
		((TextView) findViewById(R.id.tv_approval_name)).setText(intent.getStringExtra("uname"));
		((TextView) findViewById(R.id.tv_approval_from)).setText("申请加入 " + intent.getStringExtra("cname"));
		((TextView) findViewById(R.id.tv_approval_date)).setText(intent.getStringExtra("time"));
		// 申请附言
		if (content != null && !content.equals("")) {
			((TextView) findViewById(R.id.tv_joincomm)).setText(content);
		} else {
			findViewById(R.id.ll_joinMark).setVisibility(View.GONE);
		}
		ImageView iv_avatar = (ImageView) findViewById(R.id.iv_approval_headimg);
		// Both the bitmap returned here and the one passed to the callback are applied, but only
		// when non-null.
		Bitmap bmp = new AsyncBitmapLoader().loadBitmap(null, null, iv_avatar, intent.getStringExtra("avatar"),
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(Activity activity, TextView tagView, ImageView imageView, Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bmp != null) {
			iv_avatar.setImageBitmap(bmp);
		}
		btn_back.setOnClickListener(this);
		btn_allow.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		btn_ignore.setOnClickListener(this);

		// One dialog serves both the profile load and the submit; only its message changes.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在获取资料，请稍后...");
		pd.show();
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(ApprovalActivity.this);
				// map is written on the worker thread before message 0 is posted.
				map = get.getUserProfile(uid, target_uid, cid, "&include_basic_info=1");
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/** 每个有值的资料项一行："名称：值" */
	private void addRows(LinearLayout ll, List<CategoriesBean> items) {
		if (items == null) {
			return;
		}
		for (CategoriesBean cb : items) {
			// Null or empty values get no row.
			if (cb.getValue() != null && !cb.getValue().equals("")) {
				TextView tv = new TextView(this);
				tv.setText(cb.getName() + "：" + cb.getValue());
				ll.addView(tv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_ignore) {// 忽略
			// The item is removed and the screen closed without waiting for the server, and the
			// ignore call's result is never checked.
			removeTodo();
			new Thread() {
				public void run() {
					new GetDataFromService(ApprovalActivity.this).ignoreInvite(uid, commid);
				}
			}.start();
			finish();
		} else {// 同意 1 / 拒绝 0
			// Every click other than back and ignore lands here, and only btn_allow counts as
			// allow.
			auth = v == btn_allow ? 1 : 0;
			pd.setMessage("正在提交...");
			pd.show();
			new Thread() {
				public void run() {
					GetDataFromService get = new GetDataFromService(ApprovalActivity.this);
					result = get.approval(uid, cid, auth, "", target_uid, commid);
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	/** 通知待办列表移除这一项 */
	private void removeTodo() {
		Intent intent = new Intent();
		// The receiver uses this index to know which to-do entry to remove.
		intent.putExtra("position", position);
		intent.setAction("com.solrarex.mycircle.removetodo");
		sendBroadcast(intent);
	}
}
