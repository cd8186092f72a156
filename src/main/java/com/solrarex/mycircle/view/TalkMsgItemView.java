/*
 * Renders one chat message row whose layout holds both a sender half and a receiver half, showing
 * one and hiding the other. The constructor inflates the layout, caches its widgets and reads the
 * current user's id once. init compares the message author's id with that id to pick the half,
 * then fills in the time, content and avatar. The time header shows only when the message time is
 * more than 60 past the previous entry in list. Clicking the avatar opens the author's profile.
 */
package com.solrarex.mycircle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.activity.UserProfileActivity;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.List;

public class TalkMsgItemView extends LinearLayout {
	public Context context;
	private AsyncBitmapLoader bmpLoader;
	/**
	 * Author of the message last passed to init; the avatar click listener reads this field when
	 * clicked, not when it was set.
	 */
	private UserBean user;

	public TextView tv_receiver_time;
	public TextView tv_receiver_content;
	public ImageView iv_receiver_avatar;
	public LinearLayout ll_receiver;

	public TextView tv_sender_time;
	public TextView tv_sender_content;
	public ImageView iv_sender_avatar;
	public ImageView iv_sender_sendfail;
	public LinearLayout ll_sender;
	/**
	 * Message list this row belongs to; init reads the entry before position from it, so it must
	 * be assigned before init is called with position above 0.
	 */
	public List<CommentBean> list;
	private String uid;

	public TalkMsgItemView(Context context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.talk_msg_item, this);
		tv_receiver_time = (TextView) findViewById(R.id.tv_talkresaver_time);
		tv_receiver_content = (TextView) findViewById(R.id.tv_talkresaver_msgcontent);
		iv_receiver_avatar = (ImageView) findViewById(R.id.iv_talkresaver_avatar);
		ll_receiver = (LinearLayout) findViewById(R.id.ll_talknsgitem_receiver);

		tv_sender_time = (TextView) findViewById(R.id.tv_talksend_time);
		tv_sender_content = (TextView) findViewById(R.id.tv_talksend_msgcontent);
		iv_sender_avatar = (ImageView) findViewById(R.id.iv_talksend_avatar);
		iv_sender_sendfail = (ImageView) findViewById(R.id.iv_talksend_fail);
		ll_sender = (LinearLayout) findViewById(R.id.ll_talknsgitem_sender);

		bmpLoader = new AsyncBitmapLoader();
		// Read once here, so every later init compares authors against the id that was current at
		// construction.
		uid = DBUtil.getUid();
	}

	public void init(CommentBean comm, int position) {
		// A message whose author id equals the stored uid goes in the sender half; every other
		// message goes in the receiver half.
		if(comm.getUser().getF_user_id().equals(uid)){
			ll_sender.setVisibility(View.VISIBLE);
			ll_receiver.setVisibility(View.GONE);
			String time=comm.getF_pub_time();
			// Any failure here, such as a non-numeric time or a null list, is caught and only
			// printed, leaving the time view's text or visibility as it was.
			try {
				time=TimeUtil.formate_talktime(time);
				tv_sender_time.setText(time);
				int time_curr=Integer.parseInt(comm.getF_pub_time());
				int time_befor=0;
				// At position 0 the previous time stays 0. Example: previous 1000 and current 1061
				// differ by 61, so the header shows; a current time of 1060 differs by 60 and
				// hides it.
				if(position>0){
					time_befor=Integer.parseInt(list.get(position-1).getF_pub_time());
				}
				if(time_curr-time_befor>60){
					tv_sender_time.setVisibility(View.VISIBLE);
				}else{
					tv_sender_time.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_sender_content.setText(comm.getF_content() + "");
			user=comm.getUser();
			// 根据头像地址取得Bitmap
			Bitmap bmp = bmpLoader.loadBitmap(null, null,iv_sender_avatar, user.getF_avatar_url(),new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(Activity activity,
								TextView textView, ImageView imageView,
								Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						}
					});
			if (bmp != null) {
				iv_sender_avatar.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			
			// Only the sender half has a fail icon, shown while the message is not marked sent.
			if (!comm.isSended()){
				iv_sender_sendfail.setVisibility(View.VISIBLE);
			}else{
				iv_sender_sendfail.setVisibility(View.GONE);
			}
			
			// The extras carry the author's id, company, name and both avatar addresses to the
			// profile screen.
			iv_sender_avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserProfileActivity.class);
					intent.putExtra("target_uid", user.getF_user_id());
					intent.putExtra("cname", user.getF_company_name());
					intent.putExtra("uname", user.getF_user_name());
					intent.putExtra("avatar_big", user.getF_avatar_big());
					intent.putExtra("avatar", user.getF_avatar_url());
					context.startActivity(intent);
				}
			});
			
		}else {
			ll_receiver.setVisibility(View.VISIBLE);
			ll_sender.setVisibility(View.GONE);
			// The same time-header rule as the sender half, applied to the receiver's time view.
			String time=comm.getF_pub_time();
			try {
				time=TimeUtil.formate_talktime(time);
				tv_receiver_time.setText(time);
				int time_curr=Integer.parseInt(comm.getF_pub_time());
				int time_befor=0;
				if(position>0){
					time_befor=Integer.parseInt(list.get(position-1).getF_pub_time());
				}
				if(time_curr-time_befor>60){
					tv_receiver_time.setVisibility(View.VISIBLE);
				}else{
					tv_receiver_time.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_receiver_content.setText(comm.getF_content() + "");
			user=comm.getUser();
			// 根据头像地址取得Bitmap
			Bitmap bmp = bmpLoader.loadBitmap(null, null,iv_receiver_avatar, user.getF_avatar_url(),new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(Activity activity,
								TextView textView, ImageView imageView,
								Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						}
					});
			if (bmp != null) {
				iv_receiver_avatar.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			
			iv_receiver_avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserProfileActivity.class);
					intent.putExtra("target_uid", user.getF_user_id());
					intent.putExtra("cname", user.getF_company_name());
					intent.putExtra("uname", user.getF_user_name());
					intent.putExtra("avatar_big", user.getF_avatar_big());
					intent.putExtra("avatar", user.getF_avatar_url());
					context.startActivity(intent);
				}
			});
		}

	}

}
