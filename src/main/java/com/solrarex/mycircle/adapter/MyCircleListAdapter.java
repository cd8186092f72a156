/*
 * Adapter over a list of CircleBean; getView reuses convertView and writes the name, the count
 * text and the count visibility on each call.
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

/**
 * Circle list rows: the circle name and, unless showMenber is off, its member count.
 */
public class MyCircleListAdapter extends BaseAdapter {

	/** Callers swap this for another list (or null, shown as empty) and then notify. */
	public List<CircleBean> list;
	/**
	 * When false, the count is hidden in every row.
	 */
	public boolean showMenber = true;
	Context context;

	public MyCircleListAdapter(List<CircleBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not asked for any position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mycircle_list_item, parent, false);
		}
		CircleBean circle = list.get(position);
		TextView tv_name = (TextView) convertView
				.findViewById(R.id.tv_mycircle_name);
		TextView tv_count = (TextView) convertView
				.findViewById(R.id.tv_mycircle_menbercount);
		tv_name.setText(circle.getCircle_name());
		// Example: 12 members gives "12人".
		tv_count.setText(circle.getF_circle_user_size() + "人");
		// A count of zero or less is hidden even with showMenber on; visibility is set every time
		// because recycled rows keep the last value.
		tv_count.setVisibility(showMenber && circle.getF_circle_user_size() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
