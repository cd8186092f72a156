/*
 * Builds one row per MessageBean for a list of comments and circle events. Every row shows the
 * name, stype, scontent and time. The comment ctype then decides which extra lines appear and what
 * they say. The cases run from comment and reply text, face icons, sign-up and check-in notes, and
 * circle join answers to leaving a circle. ctype 100 adds a photo with an asynchronously loaded
 * thumbnail that opens FutuActivity when tapped. ctype values outside these branches show only the
 * four base fields.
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

import com.solrarex.mycircle.activity.FutuActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.MessageBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	public List<MessageBean> list;
	public Context context;

	public MessageListAdapter(Context context, List<MessageBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View arg1, ViewGroup arg2) {
		// Each call inflates a fresh message_list_item row and does not reuse arg1. A null entry
		// in the list returns that row with no text set.
		View item = LayoutInflater.from(context).inflate(
				R.layout.message_list_item, null);

		final MessageBean message = list.get(i);
		TextView tv_name = (TextView) item.findViewById(R.id.tv_msgitem_name);
		TextView tv_msgtype = (TextView) item.findViewById(R.id.tv_msgitem_type);
		TextView tv_myc = (TextView) item.findViewById(R.id.tv_msgitem_myc);
		TextView tv_time = (TextView) item.findViewById(R.id.tv_msgitem_time);
		TextView tv_commtype1 = (TextView) item
				.findViewById(R.id.tv_msgitem_commtype1);
		TextView tv_commtype2 = (TextView) item
				.findViewById(R.id.tv_msgitem_commtype2);
		TextView tv_ccontent = (TextView) item
				.findViewById(R.id.tv_msgitem_commcontent);

		if (message != null) {
			// Appending "" turns a null field into the text "null" rather than throwing, e.g. a
			// missing name shows "null".
			tv_name.setText(message.getName() + ""); // 用户名字
			tv_msgtype.setText(message.getStype() + ""); // 留言类型
			tv_myc.setText(message.getScontent() + ""); // 留言内容
			tv_time.setText(message.getTime() + ""); // 留言时间
			int comment_type = message.getCtype(); // 操作类型

			if (comment_type == 0) { // 发表了评论
				tv_commtype1.setVisibility(View.VISIBLE);
				tv_commtype1.setText("发表了评论");
				tv_ccontent.setVisibility(View.VISIBLE);
				tv_ccontent.setText(message.getCcontent() + ""); // 评论内容

			} else if (comment_type == 1) { // 回复了评论
				tv_commtype1.setVisibility(View.VISIBLE);
				tv_ccontent.setVisibility(View.VISIBLE);
				// For a reply, the first line shows the previous user's name in place of a fixed
				// phrase.
				tv_commtype1.setText(message.getPrev_user());
				tv_ccontent.setText(message.getCcontent() + ""); // 评论内容

			} else if (comment_type == 2) {// 发了表情
				tv_commtype2.setVisibility(View.VISIBLE);
				tv_commtype2.setText("发了表情");
				ImageView iv_face = (ImageView) item
						.findViewById(R.id.iv_msgitem_face);
				iv_face.setVisibility(View.VISIBLE);
				// faceid must parse as an integer, or parseInt throws NumberFormatException; ids 1
				// to 6 pick the icon.
				iv_face.setImageResource(setface(Integer
						.parseInt(message.getFaceid())));

			} else if (comment_type == 3) {// 进行了报名
				tv_commtype2.setVisibility(View.VISIBLE);
				tv_commtype2.setText("进行了报名");

			}
			else if (comment_type == 6) {// 取消了报名
				tv_commtype2.setVisibility(View.VISIBLE);
				tv_commtype2.setText("取消了报名");
				// Only a cancellation is coloured red; the other commtype2 notes keep the layout's
				// colour.
				tv_commtype2.setTextColor(Color.RED);

			} else if (comment_type == 5) { // 进行了签到
				tv_commtype2.setText("进行了签到");
				tv_commtype2.setVisibility(View.VISIBLE);

			} else if (comment_type == 8) { // 同意加圈
				tv_commtype1.setText("同意加圈");
				tv_commtype1.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the hidden view's space in the layout, unlike GONE. The comment
				// line appears only when ccontent is non-empty.
				tv_myc.setVisibility(View.INVISIBLE);
				if (message.getCcontent() != null
						&& !message.getCcontent().equals("")) {
					tv_ccontent.setVisibility(View.VISIBLE);
					tv_ccontent.setText(message.getCcontent() + ""); // 评论内容
				}

			} else if (comment_type == 9) { // 拒绝加圈
				tv_commtype1.setText("拒绝加圈");
				tv_commtype1.setVisibility(View.VISIBLE);
				tv_myc.setVisibility(View.INVISIBLE);
				if (message.getCcontent() != null
						&& !message.getCcontent().equals("")) {
					tv_ccontent.setVisibility(View.VISIBLE);
					tv_ccontent.setText(message.getCcontent() + ""); // 评论内容
				}
			}
			else if (comment_type == 10)
			{
				// For leaving, ccontent holds the text shown after the phrase, and both the
				// message content and its type are hidden.
				tv_commtype1.setText("退出了 "+message.getCcontent());
				tv_commtype1.setVisibility(View.VISIBLE);
				tv_myc.setVisibility(View.INVISIBLE);
				tv_msgtype.setVisibility(View.INVISIBLE);

			}
			else if (comment_type == 100) { // 表示添加照片
				tv_commtype1.setVisibility(View.VISIBLE);
				tv_commtype1.setText("添加了照片:");
				RelativeLayout rl_pic = (RelativeLayout) item
						.findViewById(R.id.rl_msgitem_pic);
				ImageView iv_pic = (ImageView) item
						.findViewById(R.id.iv_msgitem_pic);
				TextView tv_pic = (TextView) item
						.findViewById(R.id.tv_msgitem_pic);

				// The caption here comes from f_content, while MessageAdapter uses pic_content.
				tv_pic.setText(message.getF_content() + "");

				/**
				 * 异步下载图片
				 */
				AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
				// A new loader is created for each photo row here, whereas MessageAdapter shares
				// one across all rows.
				String pic_url = message.getF_pic_url_small();
				Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_pic, pic_url,
						new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(Activity activity,
									TextView textView, ImageView imageView,
									Bitmap bitmap) {
								imageView.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							}
						});
				// A bitmap returned directly is applied at once; otherwise the callback sets
				// whatever bitmap it receives as the background.
				if (bmp != null) {
					iv_pic.setBackgroundDrawable(new BitmapDrawable(bmp));
				}

				rl_pic.setVisibility(View.VISIBLE);
				final String pic_url_big = message.getF_pic_url();
				iv_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only the large photo URL is passed; unlike MessageAdapter, nothing is
						// stored in the Application object here.
						Intent intent = new Intent(context, FutuActivity.class);
						intent.putExtra("url_big", pic_url_big);
						context.startActivity(intent);
					}
				});

			}

		}
		return item;
	}

	/**
	 * Same id-to-drawable mapping as MessageAdapter.setface: ids 1 to 6 give one icon each, and
	 * any other id gives -1.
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
