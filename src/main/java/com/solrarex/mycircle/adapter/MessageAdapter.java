/*
 * Builds one row per MessageBean for a message feed. Each row shows the sender name, the target, a
 * relative time followed by the action, an optional face icon or text, and, for some ctype values,
 * a thumbnail with a caption. Visibility is decided by several checks in sequence, so a later
 * check can undo an earlier one. Tapping the name opens UserProfileActivity for the message's
 * user. Tapping the thumbnail or its frame places the message's photo in the ApplicationCfg photo
 * list and then opens PhotoDetailActivity. One AsyncBitmapLoader is shared by all rows.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrarex.mycircle.activity.ApplicationCfg;
import com.solrarex.mycircle.activity.MessagesAcivity;
import com.solrarex.mycircle.activity.PhotoDetailActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.activity.UserProfileActivity;
import com.solrarex.mycircle.entity.MessageBean;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Used only in the photo click handler, to reach ApplicationCfg through getApplication.
	 */
	public MessagesAcivity activity;
	public Context context;
	public List<MessageBean> list;
	/**
	 * Created once in the constructor and reused for every row's thumbnail.
	 */
	public AsyncBitmapLoader asyncLoader;

	public MessageAdapter(Context context, List<MessageBean> list) {
		this.context = context;
		this.list = list;
		asyncLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {

		// Every call inflates a new row from message_item; the recycled view argument is not
		// reused.
		View view = LayoutInflater.from(context).inflate(R.layout.message_item,
				null);

		TextView tv_name = (TextView) view.findViewById(R.id.tv_message_name); // 名字
		TextView tv_text1 = (TextView) view
				.findViewById(R.id.tv_message_text1); // 标题
		TextView tv_text2 = (TextView) view
				.findViewById(R.id.tv_message_text2); // 用户做的事件
		TextView tv_text3 = (TextView) view
				.findViewById(R.id.tv_message_text3); // 添加的内容
		TextView tv_pic = (TextView) view.findViewById(R.id.tv_message_pic); // 图片添加的内容
		ImageView iv_face = (ImageView) view.findViewById(R.id.iv_message_face); // 表情
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_message_pic); // 图片
		ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_message_arrows); // 箭头
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_message_pic);

		final MessageBean message = list.get(position);
		tv_name.setText(message.getName());
		tv_text1.setText(message.getTarget());
		int ctype = message.getCtype();
		String time = message.getTime();
		time = TimeUtil.formatRecent(time); // 转换时间格式

		// Prefixes the formatted time and adds a trailing space so the action follows it, e.g. a
		// formatted time T and action A give "于T A".
		time = "于" + time + " ";
		tv_text2.setText(time + message.getAction());
		if (message.getSid() == null || message.getCtype() == 21) // sid为空或ctype为21时，不显示箭头
			iv_arrow.setVisibility(View.GONE);

		// 显示表情
		if (setface(Integer.parseInt(message.getFaceid())) != -1) {
			// The faceid string must parse as an integer, or parseInt throws
			// NumberFormatException. Ids 1 to 6 replace the text line with the matching icon, e.g.
			// "3" shows ic_face_zan; any other id leaves the text line in place.
			tv_text3.setVisibility(View.GONE);
			iv_face.setVisibility(View.VISIBLE);
			iv_face.setBackgroundResource(setface(Integer.parseInt(message
					.getFaceid())));
		}

		// 显示内容
		if (message.getCcontent() != null && !message.getCcontent().equals("")) {
			// This runs after the face check, so non-empty ccontent hides any face icon. It does
			// not make tv_text3 visible again if the face branch hid it, and the later setText
			// near the end changes only the text, not the visibility.
			iv_face.setVisibility(View.GONE);
			tv_text3.setText(message.getCcontent());

		} else {
			tv_text3.setVisibility(View.GONE);

		}

		// 显示图片
		if (ctype == 100 || ctype == 17 || ctype == 19 || ctype == 18) {
			// The thumbnail frame appears only for ctype 100, 17, 18 or 19. For 100, the face and
			// text lines are hidden and the caption is restyled black at size 17.
			rl.setVisibility(View.VISIBLE);
			// 显示添加的新照片
			if (ctype == 100) {
				iv_face.setVisibility(View.GONE);
				tv_text3.setVisibility(View.GONE);
				tv_pic.setTextColor(Color.BLACK);
				tv_pic.setTextSize(17);

				rl.setBackgroundDrawable(null);
			}
			if (message.getPic_content() != null
					&& !message.getPic_content().equals("")) {
				tv_pic.setText(message.getPic_content());
			} else {
				// With no caption text, the frame's background is cleared as well.
				rl.setBackgroundDrawable(null);
			}

			String pic_url = message.getF_pic_url_small();
			// A bitmap returned directly is applied at once. Otherwise the callback sets it, and
			// leaves the view untouched when it receives null; both paths set the background
			// rather than the image source.
			Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_pic, pic_url,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(Activity activity,
								TextView textView, ImageView imageView,
								Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							}
						}
					});
			if (bmp != null) {
				iv_pic.setBackgroundDrawable(new BitmapDrawable(bmp));
			}

		}

		// 添加事件

		// 说明
		tv_text3.setText(message.getCcontent());
		final String pic_url_big = message.getF_pic_url();
		// Shared by the thumbnail and its frame. It passes the large URL, isFromMsg true and the
		// photo's subject id. Before starting the activity it stores a one-item list holding this
		// message's photo in ApplicationCfg, so getPhoto must not return null.
		View.OnClickListener picClick = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PhotoDetailActivity.class);
				intent.putExtra("url_big", pic_url_big);
				intent.putExtra("isFromMsg", true);
				intent.putExtra("subjectid", message.getPhoto().getF_subject_id());

				ApplicationCfg appCfg = (ApplicationCfg) activity.getApplication();
				List<PhotoBean> photo_list = new ArrayList<>();
				photo_list.add(message.getPhoto());
				appCfg.setPhoto_list(photo_list);

				context.startActivity(intent);
			}
		};

		// 跳转到用户页面
		tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the message user's id, name and both avatar URLs as extras; getUser must
				// not return null.
				Intent intent = new Intent(context, UserProfileActivity.class);
				UserBean userBean = message.getUser();
				intent.putExtra("target_uid", userBean.getF_user_id());
				intent.putExtra("uname", userBean.getF_user_name());
				intent.putExtra("avatar_big", userBean.getF_avatar_big());
				intent.putExtra("avatar", userBean.getF_avatar_url());
				context.startActivity(intent);
			}
		});

		iv_pic.setOnClickListener(picClick);
		rl.setOnClickListener(picClick);

		return view;
	}

	/**
	 * 设置表情，返回对应的表情资源id，未知时返回-1
	 */
	private int setface(int faceID) {
		int faceid = -1;
		switch (faceID) {
		case 1:
			faceid = R.drawable.ic_face_se;
			break;
		case 2:
			faceid = R.drawable.ic_face_aixin;

			break;
		case 3:
			faceid = R.drawable.ic_face_zan;

			break;
		case 4:
			faceid = R.drawable.ic_face_hua;

			break;
		case 5:
			faceid = R.drawable.ic_face_shiwang;

			break;
		case 6:
			faceid = R.drawable.ic_face_weixiao;

			break;

		default:
			break;
		}
		return faceid;
	}

}
