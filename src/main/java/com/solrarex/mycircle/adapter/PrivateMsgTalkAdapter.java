package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.view.TalkMsgItemView;

import java.util.List;

/**
 * Chat rows of a private conversation; each row is a TalkMsgItemView, which picks the sender or
 * receiver side per message.
 */
public class PrivateMsgTalkAdapter extends BaseAdapter {

	public List<CommentBean> list;
	Context context;

	public PrivateMsgTalkAdapter(List<CommentBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Unlike MyCircleListAdapter, list must be non-null.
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
		// A recycled view of another type is not reused; a new item view is made instead.
		TalkMsgItemView item = convertView instanceof TalkMsgItemView ? (TalkMsgItemView) convertView
				: new TalkMsgItemView(context);
		// init reads the previous message's time from list.
		item.list = list;
		item.init(list.get(position), position);
		return item;
	}

}
