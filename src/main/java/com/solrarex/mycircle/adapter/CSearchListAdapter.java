/*
 * Lists circle search results, showing each circle's name and, when the creator is known, a line
 * with the creator's user name and the circle id. A new row is inflated on every call.
 */
package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CircleBean;

import java.util.List;

public class CSearchListAdapter extends BaseAdapter {

	List<CircleBean> list;
	Context context;

	public CSearchListAdapter(List<CircleBean> list, Context context) {
		this.list = list;
		this.context = context;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int idx, View convertView, ViewGroup parent) {

		CircleBean cir = list.get(idx);
		View item = LayoutInflater.from(context).inflate(
				R.layout.csearch_item, null);
		TextView tv_cname = (TextView) item
				.findViewById(R.id.tv_csearch_circlename);
		TextView tv_cinfo = (TextView) item.findViewById(R.id.tv_csearch_info);

		tv_cname.setText(cir.getCircle_name());
		// Without a creator, the info line keeps its layout text. With one, it reads "圈主:" + user
		// name + " 圈号:" + circle id.
		if (cir.getCreateUser() != null) {
			String cinfo = "圈主:" + cir.getCreateUser().getF_user_name() + " 圈号:"
					+ cir.getCircl_id();
			tv_cinfo.setText(cinfo);
		}
		return item;
	}

}
