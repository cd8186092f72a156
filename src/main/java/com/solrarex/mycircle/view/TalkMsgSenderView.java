/*
 * Renders one chat message sent by the current user. The constructor inflates the send layout and
 * caches its time, content, avatar and fail-icon views, and init fills them from a message. The
 * time view is made visible when the message time is more than 60 past the previous entry in list,
 * so list must be set before init is called with position above 0. Clicking the avatar opens the
 * author's profile.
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
import com.solrarex.mycircle.util.TimeUtil;

import java.util.List;

public class TalkMsgSenderView extends LinearLayout {
	public Context context;
	private AsyncBitmapLoader bmpLoader;
	public List<CommentBean> list;
	/**
	 * Package-visible; each init replaces it, and the avatar listener reads it when clicked.
	 */
	UserBean user;

	public TextView tv_time;
	public TextView tv_content;
	public ImageView iv_avatar;
	public ImageView iv_sendfail;

	public TalkMsgSenderView(Context context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.talk_item_send, this);
		tv_time = (TextView) findViewById(R.id.tv_talksend_time);
		tv_content = (TextView) findViewById(R.id.tv_talksend_msgcontent);
		iv_avatar = (ImageView) findViewById(R.id.iv_talksend_avatar);
		iv_sendfail = (ImageView) findViewById(R.id.iv_talksend_fail);

		bmpLoader = new AsyncBitmapLoader();
	}

	public void init(CommentBean comm, int position) {
		String time=comm.getF_pub_time();
		// Failures in formatting, parsing or the list lookup are caught and printed, so the
		// content and avatar below are still set.
		try {
			time=TimeUtil.formate_talktime(time);
			tv_time.setText(time);
			int time_curr=Integer.parseInt(comm.getF_pub_time());
			int time_befor=0;
			// At position 0 the previous time counts as 0, so a time of 61 gives 61 and shows the
			// header, while a time of 60 would not.
			if(position>0){
				time_befor=Integer.parseInt(list.get(position-1).getF_pub_time());
			}
			// Only the visible case is set; otherwise visibility stays as it was before.
			if(time_curr-time_befor>60){
				tv_time.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_content.setText(comm.getF_content() + "");
		user=comm.getUser();
		// 根据头像地址取得Bitmap
		Bitmap bmp = bmpLoader.loadBitmap(null, null,iv_avatar, user.getF_avatar_url(),new AsyncBitmapLoader.ImageCallBack() {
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
			iv_avatar.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
		
		// The fail icon is shown for an unsent message and hidden otherwise.
		if (!comm.isSended()){
			iv_sendfail.setVisibility(View.VISIBLE);
		} else {
			iv_sendfail.setVisibility(View.GONE);
		}
		
		iv_avatar.setOnClickListener(new OnClickListener() {
			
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
