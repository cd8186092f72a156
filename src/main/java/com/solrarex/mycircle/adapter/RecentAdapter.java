/*
 * Shows one row per CommentBean: the related user's avatar, Chinese and English names, a
 * contact-type label and the formatted time. getView inflates a fresh row on every call and
 * ignores convertView. Tapping a row's arrow stores the position in FriendsActivity.selectindex,
 * then posts message 3 to that activity's handler.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.FriendsActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

/**
 * 最近联系人列表的数据适配器
 * 
 * 
 */
public class RecentAdapter extends BaseAdapter {

	Context context; //上下文
	FriendsActivity activity; //FriendsActivity
	public List<CommentBean> list; //联系记录列表
	AsyncBitmapLoader asyncLoader; //异步加载类

	public RecentAdapter(List<CommentBean> list, Context context, FriendsActivity activity) {
		super();
		this.list = list;
		this.context = context;
		this.activity = activity;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		
		View item = LayoutInflater.from(context).inflate(R.layout.recent_contacts_item, null);
		ImageView iv_avatar = (ImageView) item.findViewById(R.id.iv_avatar_recent); //头像
		ImageView iv_arrows = (ImageView) item.findViewById(R.id.iv_recent_arrows);
		TextView tv_name_ch = (TextView) item.findViewById(R.id.tv_recent_name_ch); //中文名
		TextView tv_name_en = (TextView) item.findViewById(R.id.tv_recent_name_en); //英文名
		TextView tv_type = (TextView) item.findViewById(R.id.tv_recent_type); //类型
		TextView tv_time = (TextView) item.findViewById(R.id.tv_recent_time); //时间
		
		//设置头像
		Bitmap bmp;
		String imageURL = list.get(position).getUser().getF_avatar_url();
		// A null or empty URL skips loading, so the avatar keeps whatever the layout defines.
		if (imageURL != null && !imageURL.equals("")) {
			bmp = asyncLoader.loadBitmap(null, null, iv_avatar, imageURL, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(Activity activity, TextView textView,
						ImageView imageView, Bitmap bmp) {
					// Applies whatever bitmap the loader hands back to the view it was given.
					imageView.setImageBitmap(bmp);
				}
			});
			if (bmp != null) {
				iv_avatar.setImageBitmap(bmp);
			}
		}
		
		tv_name_ch.setText(list.get(position).getUser().getF_user_name() + "");
		String name_en = list.get(position).getUser().getF_user_name_en() + "";
		if (!name_en.equals("")) {
			// The English name is wrapped in full-width parentheses, so "Tom" becomes "（Tom）".
			name_en = "（" + name_en + "）"; 
			tv_name_en.setText(name_en);
		}
		//设置类型
		String type = list.get(position).getF_comment_type();
		// Codes "12", "11" and "13" map to SMS, phone and mail labels. Any other code, or null,
		// leaves tv_type as inflated.
		if (type != null) {
			if (type.equals("12")) {
				tv_type.setText("短信");
			} else if(type.equals("11")) {
				tv_type.setText("电话");
			} else if (type.equals("13")) {
				tv_type.setText("邮件");
			}
		}
		
		tv_time.setText(list.get(position).getF_pub_time_formated());
		
		//查看详情
		iv_arrows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectindex is set before the message is sent, so the handler can read which row
				// was chosen.
				activity.selectindex = position; //设置选中位置
				activity.handler.sendEmptyMessage(3);
			}
		});
		
		return item;

	}
	
}
