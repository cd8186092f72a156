/*
 * Builds one ViewPager page per PhotoBean in list, showing the large photo, the poster's avatar,
 * the texts and counts, a like grid and a comment list. The grid and list come from faceMap and
 * commMap, which are keyed by page position. Taps are either posted to the PhotoDetailActivity
 * handler as Messages with fixed what codes, or open FutuActivity, PhotoCommActivity or
 * UserProfileActivity. When a page's photo is shown, activity.pic_finish[position] is set to true.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page and picks up
 * new map contents.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrarex.mycircle.activity.CommentList;
import com.solrarex.mycircle.activity.FutuActivity;
import com.solrarex.mycircle.activity.MyGridView;
import com.solrarex.mycircle.activity.PhotoCommActivity;
import com.solrarex.mycircle.activity.PhotoDetailActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.activity.UserProfileActivity;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.FaceBean;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.CreatBmp;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 图片详情ViewPager的Adapter
 *
 */
public class PhotoDetailAdapter extends PagerAdapter {
	public Context context;
	public PhotoDetailActivity activity; //PhotoDetailActivity
	public List<PhotoBean> list; //图片列表
	/**
	 * Only read when loadMore passes it on to PhotoCommActivity.
	 */
	public boolean isManager = false;
	/**
	 * Keyed by page position; a position with no entry, or an empty list, gets no like grid.
	 */
	public HashMap<Integer, List<FaceBean>> faceMap = new HashMap<Integer, List<FaceBean>>();//表情MAP
	/**
	 * Keyed by page position; a position with no entry, or an empty list, gets no comment list.
	 */
	public HashMap<Integer, List<CommentBean>> commMap = new HashMap<Integer, List<CommentBean>>();//评论MAP
	
	/**
	 * One loader is shared by every page, for both photos and avatars.
	 */
	AsyncBitmapLoader asynLoader; //异步加载类
	/**
	 * Read once in the constructor and used to build the photo cache path.
	 */
	private String sdpath; //当前SD卡路径
	private String uid; //用户ID

	public PhotoDetailAdapter(Context context, List<PhotoBean> list, PhotoDetailActivity activity, String uid) {
		this.context = context;
		this.list = list;
		this.activity = activity;
		this.uid = uid;
		asynLoader = new AsyncBitmapLoader();
		sdpath = Environment.getExternalStorageDirectory().toString();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page View itself as its key, so a plain identity check is
		// enough.
		return arg0 == (View) arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.photo_detail_item, null);
		
		TextView btn_face = (TextView)view.findViewById(R.id.btn_pdetail_face);
		TextView btn_comm = (TextView)view.findViewById(R.id.btn_pdetail_comm);
		TextView btn_other = (TextView)view.findViewById(R.id.btn_pdetail_other);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_pdetail);
		ImageView iv_avatar = (ImageView)view.findViewById(R.id.iv_pdetail_avatar);
		CheckBox cb = (CheckBox)view.findViewById(R.id.cb_pdetail_expansion); //展开/收起
		
		TextView tv_uname = (TextView)view.findViewById(R.id.tv_pdetail_name);
		TextView tv_time = (TextView)view.findViewById(R.id.tv_pdetail_publishdate);
		TextView tv_remark = (TextView)view.findViewById(R.id.tv_pdetail_remark);
		TextView tv_faceount = (TextView)view.findViewById(R.id.tv_pdetail_fcount);
		TextView tv_comm = (TextView)view.findViewById(R.id.tv_pdetail_ccount);
		TextView tv_progress = (TextView)view.findViewById(R.id.tv_pdetail_prog);
		MyGridView gd_face = (MyGridView)view.findViewById(R.id.gd_pdetail_face);
		CommentList lv_comm = (CommentList)view.findViewById(R.id.lv_pdetail_comm);
		
		RelativeLayout rl_face = (RelativeLayout)view.findViewById(R.id.rl_pdetail_face);
		RelativeLayout rl_comm = (RelativeLayout)view.findViewById(R.id.rl_pdetail_comm);
		LinearLayout ll_anchor = (LinearLayout)view.findViewById(R.id.ll_pdetail_anchor);
		
		// Either lookup may return null when the maps hold nothing for this position yet.
		final List<FaceBean> face_list = faceMap.get(position);
		final List<CommentBean> comm_list = commMap.get(position);
		final PhotoBean photo = list.get(position); //当前图片
		final UserBean user = photo.getUserBean();
		
		// 获取大图
		String url_m = photo.getF_pic_url_big();
		Bitmap bmp = null;
		// The cache file name is the URL text after its last '/'. For example, ".../p/123.jpg"
		// maps to Cache/123.jpg; a URL with no '/' uses the whole URL as the name.
		String bitmapName = sdpath + "/" + "MyCircle/user/data/.img/Cache/"
				+ url_m.substring(url_m.lastIndexOf("/") + 1);
		File file = new File(bitmapName);
		if (file.exists()) {
			bmp = BitmapFactory.decodeFile(bitmapName);
			if (bmp != null) {
				// The cached image is passed through CreatBmp before it is shown, the same step
				// the async path uses. pic_finish must have at least getCount() entries.
				bmp = CreatBmp.creatbmp(bmp);
				tv_progress.setVisibility(View.INVISIBLE);
				iv.setBackgroundDrawable(new BitmapDrawable(bmp));
				activity.pic_finish[position] = true;
			}
		}
		
		// Also reached when the cache file exists but fails to decode.
		if(bmp == null) {
			asynLoader.loadBitmap(activity, tv_progress, iv, url_m, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad (Activity activity, TextView textView,
						ImageView imageView, Bitmap bmp) {
					if (bmp != null) {
						Bitmap bitmap2 = CreatBmp.creatbmp(bmp);
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap2));
						// Qualified with PhotoDetailAdapter.this because the callback's own
						// activity parameter hides the field. Setting pic_finish before sending
						// message 0 lets the handler see the page as finished.
						PhotoDetailAdapter.this.activity.pic_finish[position] = true;
						PhotoDetailAdapter.this.activity.handler.sendEmptyMessage(0);
					}
				}
			});
		}
		
		//获取用户头像
		String avatar_url = user.getF_avatar_url();
		// A non-null return is applied at once; otherwise the callback sets the avatar if it is
		// called with a bitmap.
		Bitmap bmp_avatar = asynLoader.loadBitmap(null, null, iv_avatar, avatar_url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(Activity activity, TextView textView,
					ImageView imageView, Bitmap bmp) {
				if (bmp != null) {
					imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}
		});
		if (bmp_avatar != null) {
			iv_avatar.setBackgroundDrawable(new BitmapDrawable(bmp_avatar));
		}
		
		//设置节点基本内容
		tv_uname.setText(photo.getUserBean().getF_user_name()+"");
		tv_time.setText(photo.getF_pub_time()+"");
		
		tv_remark.setText(photo.getF_introduce()+"");
		
		// The counts are strings, so a non-numeric value makes parseInt throw
		// NumberFormatException. A count of 9 shows the expand checkbox; a count of 8 or less
		// leaves it hidden.
		if (Integer.parseInt(photo.getF_face_count())>0) {
			
			if (Integer.parseInt(photo.getF_face_count())>8) {
				
				cb.setVisibility(View.VISIBLE);
			}
			rl_face.setVisibility(View.VISIBLE);
			tv_faceount.setText(photo.getF_face_count());
		}
		
		if (Integer.parseInt(photo.getF_comment_count())>0) {
			rl_comm.setVisibility(View.VISIBLE);
			tv_comm.setText(photo.getF_comment_count());
		}
		
		//设置点赞列表
		if (face_list != null && face_list.size() > 0) {
			FacelistAdapter face_adapter = new FacelistAdapter(context, face_list);
			gd_face.setSelector(R.drawable.transparentbg);
			gd_face.setAdapter(face_adapter);
			rl_face.setVisibility(View.VISIBLE);
			tv_faceount.setText(face_list.size()+"");
		}
		
		//设置评论列表
		if (comm_list != null && comm_list.size() > 0 ) {
			// The adapter receives the comment list and the photo, user, circle and subject ids,
			// presumably for its own row actions.
			CommentListAdapter comm_adapter = new CommentListAdapter(context, activity); //评论列表数据适配器
			comm_adapter.comm_list = comm_list;
			comm_adapter.pid = photo.getF_picture_id();
			comm_adapter.uid = uid;
			comm_adapter.cid = photo.getF_circle_id();
			comm_adapter.sid = photo.getF_subject_id();
			
			// With more than two comments the anchor layout is hidden.
			if(comm_list.size()>2){
				ll_anchor.setVisibility(View.GONE);
			}
			rl_comm.setVisibility(View.VISIBLE);
			// Shown count = loaded comments + the first comment's getHasnextpage. For example, 10
			// comments with 1 gives 11, which is over 10 and adds the footer; 10 with 0 gives 10,
			// so no footer.
			int comm_count = comm_list.size()+comm_list.get(0).getHasnextpage();
			tv_comm.setText(comm_count + "");
			
			if (comm_count > 10) {
				LinearLayout footView = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.comm_footview, null);
				// The tag carries the page position, because the single loadMore listener is
				// shared by all pages.
				footView.setTag(position);
				footView.setOnClickListener(loadMore);
				lv_comm.addFooterView(footView);
			}
			lv_comm.setAdapter(comm_adapter);
		}
		
		//评论列表项点击事件
		lv_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions at or past the number of comments are ignored, so a row after the
				// comments, such as the footer, posts nothing.
				if (arg2<comm_list.size()) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("position", arg2);
					message.what = 1;
					message.setData(data);
					activity.handler.sendMessage(message);
				}
			}
		});
		
		//设置预览-详细页图片部按钮响应
		btn_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("position", position);
				// Sends what 6 with the page position in the Bundle; the activity handler decides
				// what to do with it.
				message.what = 6;
				message.setData(data);
				activity.handler.sendMessage(message);
			}
		});
		
		//设置预览-详细页各图片点击查看大图
		iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              	Intent intent = new Intent(activity,FutuActivity.class);	
               	// Each URL is wrapped in a one-element array under its own key.
               	intent.putExtra("url_big", new String[]{photo.getF_pic_url_big()});
				intent.putExtra("url_original", new String[]{photo.getF_pic_url()});
				intent.putExtra("url_original_down", new String[]{photo.getF_pic_url_ori_down()});
            	activity.startActivity(intent);
            }
        });
		
		//查看用户详细资料点击响应
		iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startProfile(user.getF_user_id(), photo.getF_circle_id(), user.getF_company_name(), user.getF_user_name(), user.getF_avatar_big(), user.getF_avatar_url());
            }
        });
		// These listeners are shared fields, so the handler receives only the clicked view, or
		// nothing, rather than a position.
		btn_face.setOnClickListener(faceClick);
		btn_comm.setOnClickListener(commClick);
		
		((ViewPager) container).addView(view, 0);
		return view;
	}
	
	//显示点赞图标响应
	private View.OnClickListener faceClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// The clicked view travels in msg.obj with what 2.
			msg.obj = v;
			msg.what = 2;
			activity.handler.sendMessage(msg);
		}
	};
	
	//显示评论图标响应
	private View.OnClickListener commClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Posts what 4 with no data.
			activity.handler.sendEmptyMessage(4);
		}
	};
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the View that instantiateItem returned as this page's key.
		container.removeView((View) object);
	}

	//查看更多评论响应
	private View.OnClickListener loadMore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the position stored by instantiateItem, then the current commMap entry at
			// click time. lid is the id of the last loaded comment.
			int position = (Integer) v.getTag();
			PhotoBean photo = list.get(position);
			List<CommentBean> comm_list = commMap.get(position);
			Intent intent = new Intent(context, PhotoCommActivity.class);
			intent.putExtra("circleid", photo.getF_circle_id());
			intent.putExtra("pid", photo.getF_picture_id());
			intent.putExtra("subjectid", photo.getF_subject_id());
			intent.putExtra("uid", uid);
			intent.putExtra("isManager", isManager);
			intent.putExtra("lid", comm_list.get(comm_list.size()-1).getF_comment_id());
			activity.startActivity(intent);
		}
	};
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; // 有该标志的功能是，调用notifyDataSetChanged()时，重新为每个图片加载，可用于更新。
	}
	
	/**
	 * 查看详细资料
	 * */
	private void startProfile(String target_uid, String cid, String cname,String uname,String avatar_big,String avatar) {
		// Started from the adapter's context rather than the activity, carrying the user, circle
		// and avatar fields taken from the page's bean.
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("target_uid", target_uid);
		intent.putExtra("circleid", cid);
		intent.putExtra("cname", cname);
		intent.putExtra("uname", uname);
		intent.putExtra("avatar_big", avatar_big);
		intent.putExtra("avatar", avatar);
		context.startActivity(intent);
	}
}
