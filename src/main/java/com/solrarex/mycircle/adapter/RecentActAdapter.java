/*
 * Lists TimelineBean entries, one row per bean, reusing rows through a ViewHolder kept in each
 * view's tag. Each row shows an all-day label or the formatted start time, then the title and
 * address.
 */
package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.List;

/**
 * 最近活动列表的数据适配器
 * 
 * 
 */
public class RecentActAdapter extends BaseAdapter {
	public Context context; //上下文
	public List<TimelineBean> list; //最近活动列表

	public RecentActAdapter(List<TimelineBean> list, Context context) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, and getItemId always 0; getView reads beans straight from list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final TimelineBean subject = list.get(position); //该位置路程Bean
		ViewHolder holder;
		
		// A recycled row already holds its ViewHolder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recent_act_item, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_recent_actitem_time); //开始时间
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_recent_actitem_title); //行程名
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_recent_actitem_content); //路程描述
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//判断活动是否全天
		String starttime;
		// Both times are parsed as integers, so non-numeric text throws. For example, start 1000
		// and end 87340 give a difference of 86340, which shows "全天" (all day); an end of 87339
		// falls through to the formatted start time.
		if(Integer.parseInt(subject.getF_subject_end_time()) - Integer.parseInt(subject.getF_subject_start_time()) >= 86340) {
			starttime = "全天"; 
		} else {
			starttime = TimeUtil.formatToMinute(subject.getF_subject_start_time());
		}
		holder.tv_time.setText(starttime);
		holder.tv_title.setText(subject.getF_title() + "");
		holder.tv_content.setText(subject.getF_subject_addr() + "");
		return convertView;
	}

	class ViewHolder { //内部类持有者
		public TextView tv_time;
		public TextView tv_title;
		public TextView tv_content;
	}

}
