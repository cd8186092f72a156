/*
 * Adapter that shows each circle's name with a checkbox whose state comes from checklist at the
 * same position. The constructor does not set checklist, so it must be assigned, with at least as
 * many entries as list, before the rows are drawn. A holder kept in each row's tag saves repeated
 * view lookups.
 */
package com.solrarex.mycircle.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrarex.mycircle.entity.CircleBean;

import java.util.List;

/**
 * Circle rows with a checkbox; checklist holds 1 (checked) or 0 per row of list, and the
 * activity toggles it on row clicks.
 */
public class SelectCircleAdapter extends BaseAdapter {
	List<CircleBean> list;
	Context context;
	/**
	 * 1 means checked; any other value shows the box unchecked.
	 */
	public List<Integer> checklist;

	public SelectCircleAdapter(List<CircleBean> list, Context context) {
		this.list = list;
		this.context = context;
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_circle_item, parent, false);
			holder.tv_circlename = (TextView) convertView
					.findViewById(R.id.tv_circlename);
			holder.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_selectcircle);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its Holder in the tag, so no lookup is needed.
			holder = (Holder) convertView.getTag();
		}
		holder.tv_circlename.setText(list.get(position).getCircle_name());
		// For example, with checklist [1, 0], the first row is checked and the second is not.
		holder.cb_select.setChecked(checklist.get(position) == 1);
		return convertView;
	}

}
