/*
 * Lists circles with their name and a feed count badge, plus a clean button on the circle whose id
 * is "0". Each getView inflates a new row. Every row's button shares one listener that sends
 * message code 6 to Home2Activity's handler.
 */
package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrarex.mycircle.activity.Home2Activity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CircleBean;

import java.util.List;

public class HomeCircleAdapter extends BaseAdapter {
	public Context context;
	public Home2Activity activity;
	public List<CircleBean> list;
	
	public HomeCircleAdapter(List<CircleBean> list,Context context,Home2Activity activity)
	{
		this.list = list;
		this.context = context;
		this.activity = activity;
	}
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		CircleBean circle = list.get(pos);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.home_circle_item, null);
		TextView tv_name = (TextView) ll.findViewById(R.id.tv_homecirclepopitem_cname);
		TextView tv_feid = (TextView) ll.findViewById(R.id.tv_homecirclepopitem_feid);
		Button btn_clean = (Button) ll.findViewById(R.id.btn_cleanFeed);
		tv_name.setText(circle.getCircle_name());
		
		// Counts above 99 are capped in the text, so 150 shows "99+" and 42 shows "42".
		String feidcount = circle.getFeed_count() > 99 ? "99+":circle.getFeed_count()+"";
		tv_feid.setText(feidcount);
		// Zero or negative counts hide the badge. Otherwise, the circle with id "0" swaps its
		// badge for the clean button, and other rows keep the layout's default button visibility.
		if(circle.getFeed_count() <=0)
		{
			tv_feid.setVisibility(View.INVISIBLE);
		}
		else
			if(circle.getCircl_id().equals("0"))
			{
				btn_clean.setVisibility(View.VISIBLE);
				tv_feid.setVisibility(View.GONE);
			}
		// The listener is attached to every row's button, whether or not that button is visible.
		btn_clean.setOnClickListener(btn_cleanListener);
		return ll;
	}
	//清除所有圈子的系统消息、评论、通知圈子 通知提醒数量
	private android.view.View.OnClickListener btn_cleanListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			// Only the code 6 is sent and the clicked row is not passed, so the handler in
			// Home2Activity decides what gets cleared.
			activity.handler.sendEmptyMessage(6);
		}
		
	};

}
