/*
 * Lists cities by name for a selector, reusing row views through ViewHolder. When isShowArr is
 * set, each row shows an arrow except for a fixed set of names, which always hide it. When the
 * flag is off, no row shows the arrow.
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
import com.solrarex.mycircle.entity.CityBean;

import java.util.List;

public class CityAdapter extends BaseAdapter{

	private Context context;
	private List<CityBean> list;
	/**
	 * This is fixed at construction and applies to every row.
	 */
	private boolean isShowArr;//是否显示三角号
	
	public CityAdapter(Context context, List<CityBean> list, boolean isShowArr){
		this.context = context;
		this.list = list;
		this.isShowArr = isShowArr;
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder tag;
		// The first use inflates the row and stores its views in the tag. Later uses read the tag
		// back.
		if(convertView == null){
			tag = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_selector_item, null);
			tag.tv_cityname = (TextView) convertView.findViewById(R.id.tv_cityname);
			tag.img_arr = (ImageView) convertView.findViewById(R.id.img_arr);
			convertView.setTag(tag);
		}
		else{
			tag = (ViewHolder) convertView.getTag();			
		}
		
		tag.tv_cityname.setText(list.get(position).getName());
		// Every branch sets the arrow's visibility explicitly, because a recycled row keeps the
		// last row's state. For example, "北京市" hides the arrow and any name not listed shows it.
		if(isShowArr)
		{
			CityBean cityBean = list.get(position);
			if(cityBean.getName().equals("北京市") || cityBean.getName().equals("上海市") || cityBean.getName().equals("天津市")
					|| cityBean.getName().equals("重庆市") || cityBean.getName().equals("香港") || cityBean.getName().equals("澳门"))
				tag.img_arr.setVisibility(View.INVISIBLE);
			else
				tag.img_arr.setVisibility(View.VISIBLE);
		}
		else
			tag.img_arr.setVisibility(View.INVISIBLE);
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_cityname;
		ImageView img_arr;
		
	}
	
}
