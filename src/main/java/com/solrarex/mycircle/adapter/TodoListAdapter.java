/*
 * Adapter over CommentBean to-do records. Each row shows f_title, a content line built from the
 * user name, the circle name and an optional description, and the preformatted time.
 */
package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CommentBean;

import java.util.List;

/**
 * To-do rows (join applications, circle invitations): type name, who and which circle, time.
 */
public class TodoListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Not null-checked, since getCount needs a list.
	 */
	List<CommentBean> list;

	public TodoListAdapter(Context context, List<CommentBean> list) {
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
		// Reused rows are rewritten in full below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.todo_list_item, parent, false);
		}
		CommentBean comm = list.get(position);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_todo_title);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_todo_content);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_todo_time);
		tv_title.setText(comm.getF_title());
		// f_desc is optional; the content line falls back to f_content (may be empty).
		String desc = comm.getF_desc() != null ? comm.getF_desc() : comm.getF_content();
		// getUser() and getCircle() must be non-null, or this throws NullPointerException.
		// Example: user "U", circle "C" and desc "D" give "U · C\nD".
		String content = comm.getUser().getF_user_name() + " · "
				+ comm.getCircle().getCircle_name();
		// A null or empty description leaves just the one line, e.g. "U · C".
		if (desc != null && desc.length() > 0) {
			content += "\n" + desc;
		}
		tv_content.setText(content);
		// The formatted time string is shown as is; nothing here parses it.
		tv_time.setText(comm.getF_pub_time_formated());
		return convertView;
	}

}
