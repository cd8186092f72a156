package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.MessagesAcivity;
import com.solrarex.mycircle.activity.PrivateMsgTalkActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.List;

/**
 * 私信列表适配器
 * 
 */
public class PrivateMessageListAdapter extends BaseAdapter {
	public Context context; //上下文
	public MessagesAcivity activity; //MessagesAcivity
	public List<CommentBean> list; //私信列表
	public String uid; //当前用户ID
	private AsyncBitmapLoader asyncLoader = null; //异步加载类

	public PrivateMessageListAdapter(Context context, MessagesAcivity activity, List<CommentBean> list) {
		this.context = context;
		this.activity = activity;
		this.list = list;
		// uid is read once here, while the click handler reads DBUtil.getUid() again on each tap.
		this.uid = DBUtil.getUid();
		this.asyncLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentBean comm = list.get(position); //该位置对象数据
		UserBean user = comm.getPrev_user();
		final ViewHolder holder; //节点持有者
		
		// Recycled rows reuse the ViewHolder stored as the tag, so every field must be set on each
		// bind.
		if (convertView == null) {
			final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.home_list_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_homelist_item); //图像
			holder.tv_feed = (TextView) convertView.findViewById(R.id.tv_homelist_item_feedcount); //未读信息条数
			holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_homelist_item_text1); //标题
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_homelist_item_time); //产生时间
			holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_homelist_item_text2); //最后一条私信
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row shows prev_user unless that is the current user, in which case it shows the
		// other party from getUser().
		if (user != null && user.getF_user_id().equals(uid)) user = comm.getUser(); //选择对方用户
			
		// With no user, the avatar and title keep whatever the recycled row last showed.
		if (user != null) {
			final String avatarUrl = user.getF_avatar_url();
			holder.iv.setTag(avatarUrl);
			Bitmap bitmap = asyncLoader.loadBitmap(null, null, holder.iv, avatarUrl, new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(Activity activity, TextView textView,
						ImageView imageView, Bitmap bmp) {
					if(bmp != null && imageView.getTag() == avatarUrl) {
						imageView.setImageDrawable(new BitmapDrawable(bmp));
					}
				}
			});
			if(bitmap != null) {
				holder.iv.setImageDrawable(new BitmapDrawable(bitmap));
			} else {
				holder.iv.setImageDrawable(null);
			}
			holder.tv_text1.setText(user.getF_user_name() + "");
		}
		
		//设置信息条数
		int count = comm.getF_message_count();
		if (count > 0) {
			holder.tv_feed.setVisibility(View.VISIBLE);
			// Counts above 99 are capped; for example, 150 shows "99+".
			if(count > 99) {
				holder.tv_feed.setText("99+");
			} else {
				holder.tv_feed.setText(count + "");
			}
		} else {
			holder.tv_feed.setVisibility(View.GONE);
		}
		
		String time = "";
		// A formatting failure leaves the time text empty.
		try {
			time = TimeUtil.formatRecent(comm.getF_pub_time());
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tv_time.setText(time + "");
		holder.tv_text2.setText(comm.getF_content() + "");
		
		//节点短按响应
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//更新私信列表
				DBUtil.updatePrivatemsgList(comm.getF_comment_id(),
						DBUtil.getUid());
				Intent intent = new Intent(context, PrivateMsgTalkActivity.class);
				intent.putExtra("dialog_id", comm.getDialog_id());
				
				UserBean userb = comm.getUser();
				UserBean usera = comm.getPrev_user();
				// If either user is null, the tap does nothing. Otherwise the current user goes in
				// "user" and the other party in "subjectUser".
				if (usera!=null&&userb!=null) {
					if (usera.getF_user_id().equals(DBUtil.getUid())) { //自己为usera
						intent.putExtra("user", usera);
						intent.putExtra("subjectUser", userb);
					} else {
						intent.putExtra("user", userb);
						intent.putExtra("subjectUser", usera);
					}
					// Message 3 reports the unread count only while the badge is still visible, so
					// a repeat tap does not report it again.
					if(holder.tv_feed.getVisibility() != View.GONE) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("count", comm.getF_message_count());
						msg.setData(data);
						msg.what = 3;
						activity.handler.sendMessage(msg);
					}
					holder.tv_feed.setText("0");
					holder.tv_feed.setVisibility(View.GONE);
					context.startActivity(intent);
				}
			}
		});
		
		//长按删除项
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				activity.showDelDialog(position);
				return false;
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv_feed;
		TextView tv_text1;
		TextView tv_time;
		TextView tv_text2;
	}
}
