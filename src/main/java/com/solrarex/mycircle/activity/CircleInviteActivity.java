/*
 * Shows a pending circle invitation from another user and lets the user view the circle, join it
 * or ignore the invite. The intent supplies the inviter's name, avatar, time, message, circle id,
 * the invite's list position and its commid. A worker thread then loads the circle details, and
 * init() fills the stats and creator line once they arrive. Ignoring broadcasts the list position
 * so the to-do entry can be removed, tells the service on another thread, and closes at once.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.TimeUtil;

public class CircleInviteActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_join, btn_gocircledetail, btn_ignore;
	private TextView tv_cname, tv_uname, tv_time, tv_circle, tv_content, tv_feed, tv_creatInf, tv_introduce;
	private ImageView iv_avatar, iv_logo;
	private String target_uid, uname, cname, time, avatar_url, content, cid, uid,commid;
	private ProgressDialog pd;
	private AsyncBitmapLoader asyncLoader;
	private Bitmap bmp_avatar,bmp_logo;
	private CircleBean circle;
	/**
	 * This is the invite's index in the calling list, or -1 when not supplied. It is sent back in
	 * the ignore broadcast and to the join screen.
	 */
	private int position;
	
	/**
	 * If the fetch returns null, only the dialog is dismissed. The stats stay empty and the join
	 * button does nothing, because onClick checks circle.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				if (circle != null) {
					init();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_invite);

		Intent intent = getIntent();
		target_uid = intent.getStringExtra("target_uid");
		uname = intent.getStringExtra("uname");
		cname = intent.getStringExtra("cname");
		time = intent.getStringExtra("time");
		avatar_url = intent.getStringExtra("avatar");
		content = intent.getStringExtra("content");
		cid = intent.getStringExtra("circleid");
		position = intent.getIntExtra("position", -1);
		commid = intent.getStringExtra("commid");
		

		uid = DBUtil.getUid();

		btn_back = (Button) this.findViewById(R.id.btn_cja_back);
		btn_join = (Button) this.findViewById(R.id.btn_cja_join);
		btn_ignore = (Button) this.findViewById(R.id.btn_cja_ignore);
		btn_gocircledetail = (Button) this
				.findViewById(R.id.btn_cja_gocircledetail);

		tv_uname = (TextView) this.findViewById(R.id.tv_cja_name);
		tv_circle = (TextView) this.findViewById(R.id.tv_cja_circle);
		tv_time = (TextView) this.findViewById(R.id.tv_cja_date);
		tv_content = (TextView) this.findViewById(R.id.tv_cja_content);
		tv_cname = (TextView) this.findViewById(R.id.tv_cja_cname);
		tv_feed = (TextView) this.findViewById(R.id.tv_cja_feed);
		tv_creatInf = (TextView) this.findViewById(R.id.tv_cja_creatinf);
		tv_introduce = (TextView) this.findViewById(R.id.tv_cja_cintroduce);

		iv_avatar = (ImageView) this.findViewById(R.id.iv_cja_headimg);
		iv_logo = (ImageView) this.findViewById(R.id.iv_cja_circlelogo);
		
		asyncLoader =new AsyncBitmapLoader();
		// The inviter's avatar loads straight from the intent URL, before the circle fetch. A
		// non-null immediate return is shown right away.
		bmp_avatar = asyncLoader.loadBitmap(null, null, iv_avatar, avatar_url, new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(Activity activity, TextView tagView,
					ImageView imageView, Bitmap bitmap) {
				if(bitmap!=null){
					imageView.setImageDrawable(new BitmapDrawable(bitmap));
				}				
			}
		} );
		
		if(bmp_avatar!=null){
			iv_avatar.setImageDrawable(new BitmapDrawable(bmp_avatar));
		}
		tv_uname.setText(uname);
		tv_circle.setText(cname);
		tv_cname.setText(cname);
		tv_time.setText(time);
		// An empty or missing invite message hides its view instead of leaving a blank line.
		if(content!=null && !content.equals("")){
			tv_content.setText(content);
		}else{
			tv_content.setVisibility(View.GONE);
		}
		
		

		btn_back.setOnClickListener(this);
		btn_ignore.setOnClickListener(this);
		btn_gocircledetail.setOnClickListener(this);
		btn_join.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在获取中...");
		pd.show();

		// Fetches the circle details for the current uid. The circle field is written before
		// message 0 is posted.
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						CircleInviteActivity.this);
				circle = get.getCircleDetail(uid, cid);
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {

		if (v == btn_back) {
			this.finish();
		} else if (v == btn_gocircledetail) {// 查看圈子
			Intent intent = new Intent(this, CircleDetailActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("cname", cname);
			startActivity(intent);
		} else if(v==btn_ignore){//忽略
			this.ignore();
		} else if (v == btn_join && circle != null) {// 加入
			Intent intent = new Intent(this, JoinArgumentActivity.class);
			intent.putExtra("circleid", cid);
			intent.putExtra("content", circle.getF_privacy_join_demand());
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	/**
	 * Runs only with a non-null circle. It builds the stats line, for example sizes 12, 3 and 5
	 * give "12 成员 | 3 分享 | 5 活动".
	 */
	private void init() {

		bmp_logo = asyncLoader.loadBitmap(null, null, iv_logo, circle.getF_avatar_url(), new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(Activity activity, TextView tagView,
					ImageView imageView, Bitmap bitmap) {
				if(bitmap!=null){
					imageView.setImageDrawable(new BitmapDrawable(bitmap));
				}
				
			}
		} );
		
		if(bmp_logo!=null){
			iv_logo.setImageDrawable(new BitmapDrawable(bmp_logo));
		}
		
		String circle_feed = "";		
		circle_feed += circle.getF_circle_user_size() + " 成员 | ";
		circle_feed += circle.getF_circle_share_size() + " 分享 | ";
		circle_feed += circle.getF_circle_act_size() + " 活动";
		tv_feed.setText(circle_feed);
		
		String circle_createInfo = "";
		String ctime = circle.getF_create_time();
		
		// The raw creation time is reformatted before it goes into "<creator> 创建于 <time>".
		ctime = TimeUtil.fromate_CricleCreateDate(ctime);
		
		circle_createInfo +=circle.getCreateUser().getF_user_name()+" 创建于 "+ctime;
		tv_creatInf.setText(circle_createInfo);
		tv_introduce.setText(circle.getF_introduce());
	}
	
	/**
	 * The broadcast goes first with the stored position, so a listener can drop that entry. The
	 * service call then runs on its own thread, and the screen finishes without waiting for its
	 * result.
	 */
	private void ignore(){
		
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.setAction("com.solrarex.mycircle.removetodo");
		sendBroadcast(intent);
		
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(
						CircleInviteActivity.this);
				get.ignoreInvite(uid, commid);
			};
		}.start();
		
		this.finish();
	}
}
