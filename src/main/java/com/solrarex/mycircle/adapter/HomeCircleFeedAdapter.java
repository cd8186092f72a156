package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrarex.mycircle.activity.Home2Activity;
import com.solrarex.mycircle.activity.HomeActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.TimeUtil;

/**
 * Not a list adapter. It builds one standalone row view per CircleBean for the caller to place.
 */
public class HomeCircleFeedAdapter {
	View item;
	LinearLayout ll;
	public HomeActivity activity;
	public Context context;
	private AsyncBitmapLoader asyncLoader = null;
	private boolean isManager = false;
	
	public HomeCircleFeedAdapter(Context context, HomeActivity activity,LinearLayout ll)
	{
		this.context = context;
		this.activity = activity;
		this.ll = ll;
		asyncLoader = new AsyncBitmapLoader();
	}

	public View getView(final CircleBean circleBean) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.home_list_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_homelist_item);
		final TextView tv_feed = (TextView) view.findViewById(R.id.tv_homelist_item_feedcount);
		TextView tv_text1 = (TextView) view.findViewById(R.id.tv_homelist_item_text1);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_homelist_item_time);
		TextView tv_text2 = (TextView) view.findViewById(R.id.tv_homelist_item_text2);
		Bitmap logo_bitmap = asyncLoader.loadBitmap(null, null, iv, circleBean.getF_avatar_url(), new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(Activity activity, TextView tv,ImageView iv, Bitmap bitmap) {
				if(bitmap!=null)
					iv.setImageDrawable(new BitmapDrawable(bitmap));	
			}
		});
		if(logo_bitmap!=null)
        {
			iv.setImageDrawable(new BitmapDrawable(logo_bitmap));
        }
		// Zero or negative counts leave the badge in whatever state the layout declares.
		if(circleBean.getFeed_count() >0)
		{
			tv_feed.setVisibility(View.VISIBLE);
			int count = circleBean.getFeed_count();
			
			if(count > 99)
			{
				tv_feed.setText("99+");
			}
			else
				tv_feed.setText(count+"");
		}
		tv_text1.setText(circleBean.getCircle_name() + "");
		String time = TimeUtil.formatRecent(circleBean.getLatest_subject_time());
		tv_time.setText(time);
		tv_text2.setText(circleBean.getLatest_subject_content() + "");
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,Home2Activity.class);
				intent.putExtra("circle", circleBean);
				//判断是否有邀请好友权限
				intent.putExtra("hideInvite", 
						hideInvite(circleBean.getUser_member_type(),circleBean.getF_privacy_join()));
				// hideInvite runs first as an argument of the previous putExtra and may set
				// isManager, so this line must stay after it.
				intent.putExtra("isManager", isManager);

				activity.startActivity(intent);
				activity.restartRefresh = false;
				// The badge is cleared on screen at once. The bean's count is unchanged, so a
				// rebuilt row shows it again.
				tv_feed.setText("0");
				tv_feed.setVisibility(View.GONE);
			}
			
		});
		return view;
	}
	//判断用户是否有邀请好友的权限
	private boolean hideInvite(String f_user_menber_type, 
			int f_privacy_join) {
		// A null type gives false, and "manager" gives true. "member" gives false only when
		// f_privacy_join is 2, true otherwise. Any other type gives false.
		boolean isHideInvite = false;
		if(f_user_menber_type == null)
		{
			isHideInvite = false;
		}
		else 
			if(f_user_menber_type.equals("manager"))
		{
			isHideInvite = true;
			// Nothing here sets isManager back to false, so once set it stays true for later
			// clicks through this adapter.
			isManager = true;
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
}
