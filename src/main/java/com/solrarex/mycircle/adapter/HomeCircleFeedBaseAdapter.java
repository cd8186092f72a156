/*
 * Renders the user's circles as list rows showing an avatar, an unread feed badge, the name, the
 * relative time of the latest subject and its content. getView reuses rows through ViewHolder and
 * tags the avatar view with its URL, so late async loads paint only rows that still show that
 * circle. Tapping a row opens Home2Activity with the circle, an invite flag from hideInvite and a
 * manager flag that is true when the circle's creator equals uid. The tap then clears
 * HomeActivity's refresh flag and zeroes the row's badge.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.Home2Activity;
import com.solrarex.mycircle.activity.HomeActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.List;

public class HomeCircleFeedBaseAdapter extends BaseAdapter 
{
	public HomeActivity activity;
	public Context context;
	public List<CircleBean> list;
	private AsyncBitmapLoader asyncLoader = null;
	/**
	 * Compared with each circle's creator id to decide the isManager extra.
	 */
	private String uid;
	public HomeCircleFeedBaseAdapter(Context context, HomeActivity activity, List<CircleBean> list,String uid)
	{
		this.context = context;
		this.activity = activity;
		this.list = list;
		this.uid = uid;
		asyncLoader = new AsyncBitmapLoader();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view ;
		// The bean is final so the click listener set below captures this row's circle; a reused
		// view gets a new listener on each call.
		final CircleBean circleBean = list.get(position);
		final ViewHolder holder;
        if (convertView == null)
        {
        	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	view = layoutInflater .inflate(R.layout.home_list_item, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.iv_homelist_item);
            holder.tv_feed = (TextView) view.findViewById(R.id.tv_homelist_item_feedcount);
            holder.tv_text1 = (TextView) view.findViewById(R.id.tv_homelist_item_text1);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_homelist_item_time);
            holder.tv_text2 = (TextView) view.findViewById(R.id.tv_homelist_item_text2);
            view.setTag(holder);
        } else 
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        
        final String avatarUrl = circleBean.getF_avatar_url();
        holder.iv.setTag(avatarUrl);
        Bitmap logo_bitmap = asyncLoader.loadBitmap(null, null, holder.iv, avatarUrl, new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(Activity activity, TextView tv,ImageView iv, Bitmap bitmap) {
				// Paints only when a bitmap arrived and the view's tag is still the very URL
				// instance set above, which guards against recycled rows.
				if(bitmap!=null && iv.getTag() == avatarUrl)
					iv.setImageDrawable(new BitmapDrawable(bitmap));	
			}
		});
		if(logo_bitmap!=null)
        {
			holder.iv.setImageDrawable(new BitmapDrawable(logo_bitmap));
        }
		else
		{
			// Clearing the image on a miss keeps a reused row from showing another circle's avatar
			// while it loads.
			holder.iv.setImageDrawable(null);
		}
		if(circleBean.getFeed_count() >0)
		{
			holder.tv_feed.setVisibility(View.VISIBLE);
			int count = circleBean.getFeed_count();
			
			// Counts above 99 show as "99+", so 120 displays "99+" and 7 displays "7".
			if(count > 99)
			{
				holder.tv_feed.setText("99+");
			}
			else
				holder.tv_feed.setText(count+"");
		}
		else {
			// The text is reset as well as hidden, so a reused row does not keep an older count.
			holder.tv_feed.setText("0");
			holder.tv_feed.setVisibility(View.GONE);
		}
		holder.tv_text1.setText(circleBean.getCircle_name() + "");
		String time = "";
		
		// If formatRecent throws, the trace is printed and the time view is left blank instead of
		// failing the row.
		try {
			time = TimeUtil.formatRecent(circleBean.getLatest_subject_time());
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tv_time.setText(time);
		holder.tv_text2.setText(circleBean.getLatest_subject_content() + "");
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,Home2Activity.class);
				intent.putExtra("circle", circleBean);
				//判断是否有邀请好友权限
				intent.putExtra("hideInvite", 
						hideInvite(circleBean.getUser_member_type(),circleBean.getF_privacy_join()));
				// equals is called on the creator id, so every circle needs a non-null creator id
				// for the tap to work.
				if(circleBean.getF_create_user_id().equals(uid))
				{
					intent.putExtra("isManager", true);
				}
				else
					intent.putExtra("isManager", false);
				activity.startActivity(intent);
				activity.refresh = false;
				// Only the view is cleared; circleBean keeps its count, so the badge reappears if
				// this row is rendered again from the same list.
				holder.tv_feed.setText("0");
				holder.tv_feed.setVisibility(View.GONE);
			}
			
		});
		return view;
	}
	//判断用户是否有邀请好友的权限
	private boolean hideInvite(String f_user_menber_type, 
			int f_privacy_join) {
		// The result means hide: a null type gives false, "manager" gives true, "member" gives
		// false only when privacy join is 2 (true otherwise), and any other type gives false.
		boolean isHideInvite = false;
		if(f_user_menber_type == null)
		{
			isHideInvite = false;
		}
		else 
			if(f_user_menber_type.equals("manager"))
		{
			isHideInvite = true;
		}
		else if(f_user_menber_type.equals("member"))
		{
			if(f_privacy_join == 2)
			{
				isHideInvite = false;
			}
			else
			{
				isHideInvite = true;
			}
		}
		return isHideInvite;
	}

	static class ViewHolder
	{
		ImageView iv;
		TextView tv_feed; 
		TextView tv_text1;
		TextView tv_time;
		TextView tv_text2;
	}
}
