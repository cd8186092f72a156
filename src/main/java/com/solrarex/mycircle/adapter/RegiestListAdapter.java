/*
 * Builds one list row per UserBean, showing an avatar, a Chinese name, an English name, a company
 * and a registration badge. Each getView call inflates a fresh row, fills it from the bean at that
 * position, and hands the avatar URL to AsyncBitmapLoader. A bitmap returned at once is set
 * directly, and one delivered later goes through the callback. getItem and getItemId return null
 * and 0 for every position, so callers must read the backing list themselves.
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

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.activity.RegiestListActivity;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

public class RegiestListAdapter extends BaseAdapter {
	List<UserBean> list;
	Context context;

	AsyncBitmapLoader asyncLoader;

	public RegiestListActivity activity;

	public RegiestListAdapter(List<UserBean> list, Context context) {
		this.list = list;
		this.context = context;
		asyncLoader = new AsyncBitmapLoader();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		View item = LayoutInflater.from(context).inflate(
				R.layout.regist_list_item, null);
		ImageView iv_avatar = (ImageView) item
				.findViewById(R.id.iv_avatar_regist);
		TextView tv_name_ch = (TextView) item
				.findViewById(R.id.tv_regist_name_ch);
		TextView tv_name_en = (TextView) item
				.findViewById(R.id.tv_regist_name_en);
		TextView tv_company = (TextView) item
				.findViewById(R.id.tv_regist_company);
		TextView tv_isRegistration = (TextView) item
				.findViewById(R.id.tv_registration);

		String imageURL = list.get(position).getF_avatar_url();
		list.get(position).getF_avatar_big();
		// A null or empty URL skips loading and leaves the layout's default image.
		if (imageURL != null && !imageURL.equals("")) {
			// A non-null return is applied right away; the callback sets any bitmap it receives on
			// the ImageView it is given.
			Bitmap bmp = asyncLoader
					.loadBitmap(null, null, iv_avatar, imageURL,
							new AsyncBitmapLoader.ImageCallBack() {
								@Override
								public void imageLoad(Activity activity,
										TextView tv, ImageView iv_msg_state,
										Bitmap bitmap) {
									iv_msg_state.setImageBitmap(bitmap);
								}
							});

			if (bmp != null) {
				iv_avatar.setImageBitmap(bmp);
			}
		}
		// Appending "" turns a null name into the text "null" rather than throwing.
		String name =list.get(position).getF_user_name()
				+ "";
		list.get(position).getF_user_id();
		tv_name_ch.setText(name);

		String name_en = list.get(position).getF_user_name_en()
				+ "";
		// Only an empty string is skipped; a null English name has already become "null" here.
		if (!name_en.equals("")) {
			// Wraps in full-width parentheses, e.g. "Tom" becomes "（Tom）".
			name_en = "（" + name_en + "）";
			tv_name_en.setText(name_en);
		}

		String company = list.get(position).getF_company_name();
		// A null company leaves the layout's default text in place.
		if (company != null) {
			tv_company.setText(company);
		}

		// Only the value 1 shows the badge; any other value hides it without keeping its space.
		if (list.get(position).getRegistration() == 1) {
			tv_isRegistration.setVisibility(View.VISIBLE);
		} else {
			tv_isRegistration.setVisibility(View.GONE);
		}

		return item;
	}

}
