/*
 * Renders a list of comments with avatar, name, filtered content, formatted time and, for replies,
 * the name of the user being replied to. The owner must assign comm_list before the list asks for
 * its count, and sets cid, sid and pid for the click handlers. Avatars are cached per row position
 * in itemCache, filled either by the loader's immediate result or by its callback. Tapping an
 * avatar opens UserProfileActivity, and the reply button opens CommCommActivity for result with
 * request code 4.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.CommCommActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.activity.UserProfileActivity;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.StringUtil;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 评论列表适配器，包含头像和名字、内容的一些处理，（优化）图片缓存
 */
public class CommentListAdapter extends BaseAdapter {
	/**
	 * The constructor does not assign this field; getCount reads it directly.
	 */
	public List<CommentBean> comm_list;// 评论列表
	Context context;// 上下文对象
	public String uid;
	public String pid;
	public String sid;
	/**
	 * cid goes to both the profile and reply screens; sid and pid are only sent with replies.
	 */
	public String cid;
	/**
	 * Keyed by row position, not by URL, so a cached bitmap belongs to whatever comment sat at
	 * that index when it was stored.
	 */
	HashMap<Integer, Bitmap> itemCache = new HashMap<Integer, Bitmap>();
	private LayoutInflater mInflater;
	private AsyncBitmapLoader asyncLoader;
	private Activity activity;

	public CommentListAdapter(Context c, Activity activity) {
		this.context = c;
		this.activity = activity;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return comm_list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentBean comm = comm_list.get(position);// 评论项
		View item = mInflater.inflate(R.layout.discuss_item, null);
		final ImageView iv_avatar = (ImageView) item
				.findViewById(R.id.iv_comment_head);// 头像
		TextView tv_name = (TextView) item
				.findViewById(R.id.tv_comment_item_name);// 评论人名字
		TextView tv_content = (TextView) item
				.findViewById(R.id.tv_discuss_item_comment_text);
		TextView tv_date = (TextView) item.findViewById(R.id.tv_comment_time);
		TextView tv_comm = (TextView) item.findViewById(R.id.tv_comment_item_comm);
		TextView tv_prevname = (TextView) item.findViewById(R.id.tv_comment_item_prevname);
		if (comm != null) {// 有评论数据
			String avatar_url = comm.getF_avatar_url();// 头像url
			String name = comm.getF_pub_user_name();// 评论人名字
			String content = comm.getF_content();// 评论内容
			// The content is passed through StringUtil.stringFilter, then StringUtil.ToDBC, before
			// display.
			content = StringUtil.ToDBC(StringUtil.stringFilter(content));// 过滤后的评论内容
			String date = comm.getF_pub_time();// 评论时间
			date = TimeUtil.formatDate(date);// 格式化后的时间
			tv_name.setText("" + name);
			tv_content.setText("" + content);
			tv_date.setText("" + date);
			/**缓存头像*/
			if (avatar_url != null) {
				// A cache hit skips the loader entirely. A miss starts the load, and the result is
				// cached from whichever path delivers it.
				if(itemCache.get(position) == null){
					Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_avatar,
							avatar_url, new AsyncBitmapLoader.ImageCallBack() {
								@Override
								public void imageLoad(final Activity activity,
										final TextView textView,
										final ImageView imageView, final Bitmap bmp) {
									imageView.setImageBitmap(bmp);
									// A load that finishes later still fills the cache, so the
									// next getView for this position shows it directly.
									itemCache.put(position, bmp);
								}
							});
					if(bmp != null){
						iv_avatar.setImageBitmap(bmp);
						itemCache.put(position, bmp);
					}
				}
				else{
					iv_avatar.setImageBitmap(itemCache.get(position));
				}
			}
					
			iv_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startProfile(comm.getF_user_id(), cid, comm.getF_company_name(),
							comm.getF_pub_user_name(), comm.getF_avatar_big(), comm.getF_avatar_url());
				}
			});//跳转用户详情
			
			// Only replies show the reply label and previous user's name. The row is inflated
			// fresh, so otherwise both keep their layout visibility.
			if(comm.getPrev_user() != null){
				tv_comm.setVisibility(View.VISIBLE);
				tv_prevname.setVisibility(View.VISIBLE);
				tv_prevname.setText(comm.getPrev_user().getF_user_name());
			}

		}
		
		/**回复*/
		TextView btn_comm = (TextView) item.findViewById(R.id.btn_commcomm);
		btn_comm.setOnClickListener(new View.OnClickListener() {//回复评论的评论
			
			@Override
			public void onClick(View v) {
				Log.e("position", "click");
				Intent intent = new Intent(activity, CommCommActivity.class);
				intent.putExtra("reply_id", comm.getF_comment_id());
				intent.putExtra("reply_name", comm.getF_pub_user_name());
				intent.putExtra("subjectid", sid);
				intent.putExtra("circleid", cid);
				intent.putExtra("pid", pid);
				// Request code 4 lets the hosting activity recognise the result from the reply
				// screen.
				activity.startActivityForResult(intent, 4);
			}
		});
		return item;
	}
	
	/**
	 * Packs the user and circle details into extras and starts the profile screen from the
	 * adapter's context.
	 */
	private void startProfile(String target_uid, String cid, String cname, String uname, 
			String avatar, String avatar_big){
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("target_uid", target_uid);
		intent.putExtra("circleid", cid);
		intent.putExtra("cname", cname);
		intent.putExtra("uname", uname);
		intent.putExtra("avatar", avatar);
		intent.putExtra("avatar_big", avatar_big);
		context.startActivity(intent);
	}

}
