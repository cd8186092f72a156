/*
 * Adapter that shows the name of each circle in the given list. It keeps the caller's list object
 * without copying it, so later changes to that list appear after notifyDataSetChanged.
 */
package com.solrarex.mycircle.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrarex.mycircle.entity.CircleBean;

import java.util.List;

/**
 * Rows of OtherCircleActivity: one circle name each.
 */
public class OthercirclelistAdapter extends BaseAdapter {
	Context context;
	List<CircleBean> list;

	public OthercirclelistAdapter(Context context, List<CircleBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// Reuses convertView when one is given; a new row is inflated against parent but not
		// attached to it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.other_circle_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_otherciecleitem_name))
				.setText(list.get(position).getCircle_name());
		return convertView;
	}

}
