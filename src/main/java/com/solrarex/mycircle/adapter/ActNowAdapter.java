/*
 * Pages a list of SubjectBean entries through a ViewPager, inflating one card per subject with its
 * title, time and an "n/total" indicator. The card's buttons do no work themselves: each one puts
 * the subject id, the circle id where needed and the page index into a Bundle, then posts a
 * Message to the Home2Activity handler. The enroll button sends what 2, close sends 4 and camera
 * sends 5. Tapping the card itself opens ActivityDetailActivity for that subject.
 */
package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrarex.mycircle.activity.ActivityDetailActivity;
import com.solrarex.mycircle.activity.Home2Activity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.SubjectBean;

import java.util.List;

public class ActNowAdapter extends PagerAdapter{
	
	private Context context;
	private List<SubjectBean> list;
	/**
	 * The handler of this activity receives every button Message, and the activity starts the
	 * detail screen.
	 */
	private Home2Activity activity;
	
	public ActNowAdapter(List<SubjectBean> list, Context context, Home2Activity a){
		this.list = list;
		this.context = context;
		this.activity = a;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated card itself as the page key, so identity comparison
		// is enough.
		return view == (View)object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and recreate every page on
		// notifyDataSetChanged. Each card's captured position and subject are therefore rebuilt
		// from the current list.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(View container, final int position) {//实例化最新活动界面对象
		final SubjectBean subject = this.list.get(position);
		View item = LayoutInflater.from(context).inflate(R.layout.activity_now_item, null);
		TextView tv_name = (TextView)item.findViewById(R.id.tv_actnow_name);//活动标题
		TextView tv_time = (TextView)item.findViewById(R.id.tv_actnow_time);//活动时间
		TextView tv_index = (TextView)item.findViewById(R.id.tv_actnow_currIndex);//活动指示
		Button btn_close = (Button) item.findViewById(R.id.btn_actnow_close);//关闭
		Button btn_camera = (Button) item.findViewById(R.id.btn_actnow_camera);//照相并签到
		Button btn_enroll = (Button) item.findViewById(R.id.btn_actnow_enroll);//报名
		
		tv_name.setText(subject.getF_title());//活动题目
		// Concatenating with "" turns the time value into a String for setText.
		tv_time.setText("" + subject.getF_activity_time());//活动时间
		// With a single subject the indicator is hidden. Otherwise it is one-based, so position 0
		// of 3 reads "1/3".
		if(list.size() == 1)
			tv_index.setVisibility(View.GONE);
		else
			tv_index.setText(new StringBuilder().append((position + 1)).append("/").append(list.size()).toString());
		// When active_checkin is 1, the camera button replaces the enroll button. For any other
		// value, the visibility from the layout stays.
		if(subject.getActive_checkin() == 1){
			btn_camera.setVisibility(View.VISIBLE);
			btn_enroll.setVisibility(View.GONE);
		}
		
		/**快速报名按钮*/
		btn_enroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("subjectid", subject.getF_subject_id());
				data.putString("circleid", subject.getF_circle_id());
				// index is the page position captured when this card was built, so the handler can
				// tell which page sent the message.
				data.putInt("index", position);
				Message msg = new Message();
				msg.setData(data);
				msg.what = 2;
				activity.handler.sendMessage(msg);				
			}
		});
		
		/**关闭活动*/
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("subjectid", subject.getF_subject_id());
				data.putInt("index", position);
				Message msg = new Message();
				msg.setData(data);
				// what 4 carries no circle id, unlike enroll and camera.
				msg.what = 4;
				activity.handler.sendMessage(msg);
			}
		});
		
		/**拍照并签到*/
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("subjectid", subject.getF_subject_id());
				data.putString("circleid", subject.getF_circle_id());
				data.putInt("index", position);
				Message msg = new Message();
				msg.setData(data);
				msg.what = 5;
				activity.handler.sendMessage(msg);							
			}
		});
		
		
		/**跳转到活动详情*/
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityDetailActivity.class);
				intent.putExtra("subjectid", subject.getF_subject_id());
				intent.putExtra("title", subject.getF_title());
				intent.putExtra("time", subject.getF_activity_time());
				activity.startActivity(intent);				
			}
		});
		

		((ViewPager) container).addView(item, 0);
		return item;
	}
	

}
