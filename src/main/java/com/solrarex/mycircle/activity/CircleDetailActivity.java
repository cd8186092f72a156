/*
 * Shows one circle's details and the actions the current user may take in it. onCreate fills the
 * name and id from the intent, then fetches the full CircleBean on a worker thread. Message 0
 * returns control to the UI thread, where init() fills in the rest and picks visible rows by the
 * user's member type and the circle's join privacy. The flags set there (isManager, hideInvite)
 * are later forwarded to the member list. The invite screen can hand back an updated circle
 * through onActivityResult.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.TimeUtil;

/**
 * 
 *圈子详情页面
 */
public class CircleDetailActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_manager;
	private ImageView iv_avatar, iv_arrows;
	private TextView tv_nav_cname, tv_cname, tv_c_user, tv_btime, tv_cid,
			tv_introduce, tv_circlesize;
	private FrameLayout fl_menber, fl_join, fl_invate, fl_share, fl_leave;
	private LinearLayout ll_setting;
	private RelativeLayout rl_introduce;
	private String cid, cname, btime, introduce, uid,menbertype;
	private CircleBean circle;
	private ProgressDialog pd;
	private int privacy_join;
	AsyncBitmapLoader asyncLoader;
	
	/**
	 * Both are set only in init(), so they stay false if the detail fetch fails. They are
	 * forwarded to the member list.
	 */
	private boolean isManager = false,hideInvite = false;

	/**
	 * These values are compared with getUser_member_type() in init() to choose which bottom rows
	 * appear.
	 */
	public static final String TYPE_GUEST = "guest";// 用户与圈子无关系
	public static final String TYPE_UNCONFIRM = "unconfirm";// 用户关注了圈子，但还没确认加入
	public static final String TYPE_MENBER = "member";
	public static final String TYPE_MANAGER = "manager";

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// A null circle means the fetch gave nothing; init() is skipped, so the bottom
				// panel and the introduce row stay inactive.
				if (circle != null) {

					init();
				} else {
					Toast.makeText(CircleDetailActivity.this,
							"当前网络不可用，请检查您的网络设置", 1000).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_detail);

		uid = DBUtil.getUid();
		btn_back = (Button) this.findViewById(R.id.btn_circle_back);
		btn_back.setOnClickListener(this);
		btn_manager = (Button) this.findViewById(R.id.btn_circle_manager);

		iv_avatar = (ImageView) this.findViewById(R.id.iv_circle_avatar);
		iv_arrows = (ImageView) this.findViewById(R.id.iv_circle_introduce);

		tv_nav_cname = (TextView) this.findViewById(R.id.tv_circle_title);

		tv_cname = (TextView) this.findViewById(R.id.tv_circle_name);
		tv_c_user = (TextView) this.findViewById(R.id.tv_circle_uname);
		tv_btime = (TextView) this.findViewById(R.id.tv_circle_btime);
		tv_cid = (TextView) this.findViewById(R.id.tv_circle_cid);
		tv_introduce = (TextView) this.findViewById(R.id.tv_circle_introduce);
		tv_circlesize = (TextView) this.findViewById(R.id.tv_cd_size);
		fl_menber = (FrameLayout) this.findViewById(R.id.fl_cd_cmenber);
		fl_join = (FrameLayout) this.findViewById(R.id.fl_cd_join);
		fl_invate = (FrameLayout) this.findViewById(R.id.fl_cd_invate);
		fl_share = (FrameLayout) this.findViewById(R.id.fl_cd_share);
		fl_leave = (FrameLayout) this.findViewById(R.id.fl_cd_leave);
		ll_setting = (LinearLayout) this.findViewById(R.id.ll_cd_setting);
		rl_introduce = (RelativeLayout) this
				.findViewById(R.id.rl_circle_introduce);

		fl_menber.setOnClickListener(this);
		fl_join.setOnClickListener(this);
		fl_invate.setOnClickListener(this);
		fl_share.setOnClickListener(this);
		fl_leave.setOnClickListener(this);

		// 获取传递过来的圈子ID
		cid = this.getIntent().getStringExtra("cid");
		cname = this.getIntent().getStringExtra("cname");
		// Concatenating with "" shows "null" instead of throwing when the extra is missing.
		tv_cid.setText(cid + "");
		tv_nav_cname.setText(cname);
		tv_cname.setText(cname);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在获取资料，请稍后...");
		pd.show();

		// The network call runs off the UI thread. The circle field is written before message 0 is
		// sent, so the handler sees the result.
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						CircleDetailActivity.this);
				circle = get.getCircleDetail(uid, cid);
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * Must run only after circle is non-null, since every branch dereferences it.
	 */
	private void init() {

		if (circle.getCreateUser() != null) {
			tv_c_user.setText(circle.getCreateUser().getF_user_name());
			// The user counts as manager for the member list only when their id matches the
			// creator id. This is separate from the member-type check below.
			if (uid.equals(circle.getF_create_user_id())) {
				isManager = true;
			}
		}
		btime = circle.getF_create_time();
		menbertype = circle.getUser_member_type();
		introduce = circle.getF_introduce();

		if (btime != null) {
			btime = TimeUtil.fromate_normalDate(btime);
			tv_btime.setText("创建于" + btime);
		}
		
		// The service can send the literal text "null", so that is treated the same as empty. The
		// arrow only appears for real text.
		if (introduce != null && !introduce.equals("null")
				&& !introduce.equals("")) {
			tv_introduce.setText(introduce);
			iv_arrows.setVisibility(View.VISIBLE);
		}
		// The introduce row becomes clickable only after data has loaded, so onClick never opens
		// the introduce screen with an unset introduce.
		rl_introduce.setOnClickListener(this);

		//获取圈子logo
		asyncLoader = new AsyncBitmapLoader();
		String imageURL = circle.getF_avatar_url();
		if(imageURL!=null && !imageURL.equals("")){
			// A non-null return is set at once. The callback also sets the bitmap on the view it
			// is handed.
			Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_avatar, imageURL, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(Activity activity, TextView tagView,
						ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			if(bmp!=null){
				iv_avatar.setImageBitmap(bmp);
			}
		}

		// 显示底部设置面板
		ll_setting.setVisibility(View.VISIBLE);

		// For example, a user size of 25 is shown as "25人".
		tv_circlesize.setText(circle.getF_circle_user_size() + "人");
		fl_share.setVisibility(View.GONE);
		
		int f_privacy_join = circle.getF_privacy_join();
		// Guests and unconfirmed users see the join row. Privacy 1 needs a member's invite and
		// privacy 2 the owner's invite; both grey out the text and make the row unclickable. Any
		// other privacy value leaves the join row active.
		if (menbertype.equals(TYPE_GUEST) || menbertype.equals(TYPE_UNCONFIRM)) {
			TextView tv_join = (TextView) findViewById(R.id.tv_cd_join);
			ImageView iv_attention = (ImageView) findViewById(R.id.iv_join_attenion);
			
			if (f_privacy_join == 1) {
				iv_attention.setVisibility(View.VISIBLE);
				tv_join.setText("圈子成员邀请方可申请加入");
				tv_join.setTextColor(Color.rgb(206, 206, 206));
				fl_join.setClickable(false);

			} else if (f_privacy_join == 2) {
				iv_attention.setVisibility(View.VISIBLE);
				tv_join.setText("圈主邀请方可申请加入");
				tv_join.setTextColor(Color.rgb(206, 206, 206));
				fl_join.setClickable(false);
			}
			fl_join.setVisibility(View.VISIBLE);
			fl_join.setBackgroundResource(R.drawable.btn_profile_selector);
			fl_share.setVisibility(View.GONE);
		}else if(menbertype.equals(TYPE_MANAGER)){
			hideInvite = true;
			fl_menber.setVisibility(View.VISIBLE);
			fl_invate.setVisibility(View.VISIBLE);
			fl_invate.setBackgroundResource(R.drawable.bg_item_bottom_selector);
			
		}else if(menbertype.equals(TYPE_MENBER)){
			fl_menber.setVisibility(View.VISIBLE);
			// With owner-only invites, a plain member sees only the member list row, so it takes
			// the single-item background and invite stays hidden.
			if (f_privacy_join == 2) {// 圈主邀请方可加入
				fl_menber
						.setBackgroundResource(R.drawable.btn_profile_selector);
			} else {
				fl_invate.setVisibility(View.VISIBLE);
				fl_invate
						.setBackgroundResource(R.drawable.bg_item_bottom_selector);
				hideInvite = true;
			}
		}

	}

	@Override
	public void onClick(View v) {

		if (v == btn_back) {
			this.finish();

		} else if (v == fl_menber) {// 成员列表
			gotoMenberList();
		} else if (v == fl_join) {// 我要加入
			Intent intent = new Intent(this, JoinArgumentActivity.class);
			intent.putExtra("circleid", cid);
			// The join screen gets the circle's join demand text to display.
			intent.putExtra("content", circle.getF_privacy_join_demand());
			startActivity(intent);
		} else if (v == fl_invate) {// 邀请好友
			Intent intent = new Intent(this, FriendInviteActivity.class);
			intent.putExtra("circle", circle);
			// Request code 1 is matched in onActivityResult to take back a possibly changed
			// circle.
			startActivityForResult(intent, 1);
		} else if (v == rl_introduce) {
			Intent intent = new Intent(this, CircleIntroduceActivity.class);
			intent.putExtra("introduce", introduce);
			startActivity(intent);

		}
	}

	private void gotoMenberList() {
		Intent intent = new Intent(this, MenberListActivity.class);
		intent.putExtra("circleid", cid);
		intent.putExtra("cname", cname);
		intent.putExtra("hideInvite", hideInvite);
		intent.putExtra("isManager",isManager);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result replaces the circle; the views are not refreshed here.
		if(requestCode==1){
			if(data!=null){
				circle = (CircleBean) data.getSerializableExtra("circle");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
