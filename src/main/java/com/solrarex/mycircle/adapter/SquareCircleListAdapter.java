/*
 * Builds rows for a list of circles, each showing a name, an introduction and an avatar loaded
 * through AsyncBitmapLoader. The type passed to the constructor picks which extra fields are
 * filled. Type 0 shows the distance and a recent-time text from the location update time, and type
 * 1 shows the member count. getItem and getItemId return null and 0, so the public list is the
 * only way to reach the data.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.List;

/**
 * 圈子广场适配器
 */
public class SquareCircleListAdapter extends BaseAdapter {
	public List<CircleBean> list;
	AsyncBitmapLoader asyncLoader;
	public Context context;
	/**
	 * The -1 default is always replaced by the constructor; values other than 0 or 1 leave text3
	 * and text4 at their layout defaults.
	 */
	private int type = -1;

	public SquareCircleListAdapter(List<CircleBean> list, Context context, int type) {
		this.list = list;
		this.context = context;
		this.type = type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleBean mCircle = list.get(position);
		// convertView is ignored, so a new row is inflated on every call.
		View item = LayoutInflater.from(context).inflate(R.layout.square_circle_list_item, null);
		ImageView iv_avatar = (ImageView) item.findViewById(R.id.iv_squarecircle_item);
		TextView tv_text1 = (TextView) item.findViewById(R.id.tv_squarecircle_item_text1);
		TextView tv_text2 = (TextView) item.findViewById(R.id.tv_squarecircle_item_text2);
		TextView tv_text3 = (TextView) item.findViewById(R.id.tv_squarecircle_item_text3);
		TextView tv_text4 = (TextView) item.findViewById(R.id.tv_squarecircle_item_text4);

		// Appending "" shows a null field as the text "null".
		tv_text1.setText(mCircle.getCircle_name() + "");
		tv_text2.setText(mCircle.getF_introduce() + "");
		// 如果是附近的圈子
		if (type == 0) {
			String time = mCircle.getF_zuobiao_update_time();
			// The raw update time is passed through TimeUtil.formatRecent before display.
			time = TimeUtil.formatRecent(time);
			tv_text4.setText(time + "");
			tv_text3.setText(mCircle.getF_nearby_distance() + "");
		} else if (type == 1) {
			// Adds a 人 suffix, e.g. 12 members shows "12人".
			tv_text3.setText(mCircle.getF_circle_user_size() + "人");
		}

		// The URL is passed without a null or empty check.
		Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_avatar, mCircle.getF_avatar_url(), new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(Activity activity, TextView iv_text, ImageView iv_msg_state, Bitmap bitmap) {
				// A null bitmap is ignored, so the layout's default image stays.
				if (bitmap != null) {
					iv_msg_state.setImageDrawable(new BitmapDrawable(bitmap));
				}
			}
		});
		if (bmp != null) {
			iv_avatar.setImageDrawable(new BitmapDrawable(bmp));
		}
		return item;
	}
}
