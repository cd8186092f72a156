/*
 * Adapter over a list of CalendarDayBean for a grid. getView reuses convertView and sets text,
 * colour, background and dot on every call, since a recycled cell still carries the previous day's
 * state. Background priority is selected, then today, then weekend or workday by column.
 */
package com.solrarex.mycircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CalendarDayBean;

import java.util.List;

/**
 * Day cells of the month grid (42 cells, Sunday first). Days of the previous and next month are
 * grey, today and the selected day get their own background, and days with activities a dot.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Public so callers can replace it; it must not be null, since getCount does not check.
	 */
	public List<CalendarDayBean> list;
	Context context;

	public CalendarAdapter(List<CalendarDayBean> list, Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_item, parent, false);
		}
		CalendarDayBean cdb = list.get(position);
		TextView tv_day = (TextView) convertView
				.findViewById(R.id.tv_calendar_itemday);
		ImageView iv_dot = (ImageView) convertView
				.findViewById(R.id.iv_calendar_itemdot);
		// Concatenating "" turns the int into text; setText(int) would read it as a string
		// resource ID.
		tv_day.setText(cdb.getDay() + "");
		tv_day.setTextColor(context.getResources().getColor(
				cdb.whichMonth == 0 ? R.color.calendar_black_text
						: R.color.calendar_gay_title));
		if (cdb.isSelected) {
			convertView.setBackgroundResource(R.color.calendar_choicebg);
		} else if (cdb.isToday) {
			convertView.setBackgroundResource(R.color.calendar_today_bg);
		} else {
			// The column is position % 7, and columns 0 and 6 use the weekend colour; for example,
			// position 13 gives 6.
			convertView.setBackgroundResource(position % 7 == 0
					|| position % 7 == 6 ? R.color.calendar_weekendbg
					: R.color.calendar_workdaybg);
		}
		// INVISIBLE keeps the dot's space so day numbers stay aligned; a null or empty actList
		// hides it.
		iv_dot.setVisibility(cdb.getActList() != null
				&& cdb.getActList().size() > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

}
