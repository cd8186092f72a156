/*
 * Backs a list of expandable activity rows using a reused Holder per row view. Checking a row's
 * checkbox shows its lower panel and switches to the expanded background. Unchecking hides the
 * panel and restores the plain background. Expansion state is kept per position in checkflag, 0
 * for collapsed and 1 for expanded, so a recycled view is redrawn from the position it now shows
 * and not from its previous row. The row count is fixed at 10, and getView does not read the
 * subject list.
 */
package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.activity.Home2Activity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.SubjectBean;

import java.util.ArrayList;
import java.util.List;

public class ActNowListAdapter extends BaseAdapter {

	public Home2Activity activity;
	/**
	 * One entry per row position, 0 for collapsed and 1 for expanded. It grows on demand in
	 * getView.
	 */
	List<Integer> checkflag = new ArrayList<Integer>();//check状态集合
	List<SubjectBean> list;
	List<Holder> viewlist = new ArrayList<Holder>();
	Context context;
	/**
	 * This field is reassigned on every getView call, so the checkbox listener captures the local
	 * copy h instead of this field.
	 */
	Holder holder;
	View view;
	public ActNowListAdapter(List<SubjectBean> list,
			Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A constant 10 rows is reported whatever the size of list.
		return 10;
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.actvity_float, null);
			holder = new Holder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_act_float_exp);
			holder.tv_act_title = (TextView) convertView.findViewById(R.id.tv_flaot_circlename);
			holder.tv_act_time = (TextView) convertView.findViewById(R.id.tv_flaot_activitytime);
			holder.tv_pic_s_count = (TextView) convertView.findViewById(R.id.tv_pic_s_count);
			holder.tv_face_s_count = (TextView) convertView.findViewById(R.id.tv_face_s_count);
			holder.tv_comm_s_count = (TextView) convertView.findViewById(R.id.tv_comm_s_count);
			holder.btn_regist = (Button) convertView.findViewById(R.id.btn_home_regist);
			holder.btn_registed = (Button) convertView.findViewById(R.id.btn_float_registed);
			holder.btn_enrolled = (Button) convertView.findViewById(R.id.btn_float_enrolled);
			holder.btn_face = (Button) convertView.findViewById(R.id.btn_act_face);
			holder.btn_comm = (Button) convertView.findViewById(R.id.btn_act_comm);
			holder.btn_cam = (Button) convertView.findViewById(R.id.btn_act_cam);
			holder.btn_close = (Button) convertView.findViewById(R.id.btn_act_close);
			holder.rl_down = (RelativeLayout) convertView.findViewById(R.id.rl_activity_float_down);
			// item is the row's own root view, whose background follows the checked state.
			holder.item = convertView;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();			
		}
			// checkflag is grown with unchecked entries up to this position before it is read.
			while (checkflag.size() <= position) {
				checkflag.add(0);
			}
			final Holder h = holder;
			// The old listener is detached before setChecked. Otherwise restoring this row's state
			// would fire the previous row's listener and write into another position's flag.
			h.cb.setOnCheckedChangeListener(null);
			// Both branches set the checkbox, panel visibility and background, because a recycled
			// view still carries the last row's look.
			if(checkflag.get(position) == 0){
				holder.cb.setChecked(false);
				holder.rl_down.setVisibility(View.GONE);
				holder.item.setBackgroundResource(R.drawable.bg_activity_float);
			}
			else{
				holder.cb.setChecked(true);
				holder.rl_down.setVisibility(View.VISIBLE);
				holder.item.setBackgroundResource(R.drawable.bg_activity_float_exp);
			}
			// The listener is replaced on every bind so the position captured matches the row's
			// current position. It uses this row's own holder, captured at bind time.
			h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean b) {
					if(b){
						// The flag is recorded first, so scrolling away and back restores this row
						// expanded.
						checkflag.set(position, 1);
						Toast.makeText(context, "isChecked" + position, 1000).show();	
						h.rl_down.setVisibility(View.VISIBLE);
						h.item.setBackgroundResource(R.drawable.bg_activity_float_exp);
					}
					else{
						checkflag.set(position, 0);
						Toast.makeText(context, "unChecked" + position, 1000).show();
						h.rl_down.setVisibility(View.GONE);
						h.item.setBackgroundResource(R.drawable.bg_activity_float);
					}
				}
			});
		return convertView;
	}

	/**
	 * Caches a row's child views after the first inflate. Only cb, rl_down and item are read by
	 * this adapter.
	 */
	class Holder {
		CheckBox cb;
		TextView tv_act_title;
		TextView tv_act_time;
		TextView tv_pic_s_count;
		TextView tv_face_s_count;
		TextView tv_comm_s_count;
		Button btn_regist;
		Button btn_registed;
		Button btn_enrolled;
		Button btn_face;
		Button btn_comm;
		Button btn_cam;
		Button btn_close;
		View item;
		RelativeLayout rl_down;
	}

}
