/*
 * Builds one timeline entry view per call from a TimelineBean and appends it to the LinearLayout
 * given at construction, so a caller fills a feed by calling getView once per bean, in order.
 * getView inflates time_line_item and fills in the author, circle, up to three photos and up to
 * two comment previews, then shows or hides layout sections by subject type "0" (discussion), "1"
 * (activity) or "2" (notice). Images come through one shared AsyncBitmapLoader: a bitmap returned
 * at once is applied directly, and a callback applies one that arrives later. Taps lead to
 * startDetail for the subject and to startProfile for avatars, and each starts another Activity
 * with Intent extras.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrarex.mycircle.activity.ActivityDetailActivity;
import com.solrarex.mycircle.activity.DiscussDetailActivity;
import com.solrarex.mycircle.activity.FutuActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.activity.UserProfileActivity;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.StringUtil;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.List;

/**
 * TimeLineList适配器
 * 
 */
public class TimeLineListAdapter {
	/**
	 * Source of the Intents for the photo viewer and the detail screens; startProfile starts from
	 * context instead.
	 */
	public Activity activity;
	public boolean showFace = false;
	public Context context;
	/**
	 * Container that getView appends every inflated item to, in call order.
	 */
	LinearLayout ll;
	/**
	 * Holds only the most recently inflated row; each getView call overwrites it.
	 */
	View item;
	/**
	 * Must be set before getView is called; when true, each row hides its "from" label and circle
	 * name.
	 */
	public boolean isSingleCircle;// 是否单圈子进入的
	int count;
	/**
	 * Read only by startDetail, which passes it as the "type" extra for activity subjects; it
	 * stays 0 when the three-argument constructor is used.
	 */
	public int type;
	public boolean isStop;

	/**
	 * One loader per adapter, shared by the avatar, photo and comment images of every row.
	 */
	private AsyncBitmapLoader asyncLoader = null;

	/**
	 * Leaves type at its default of 0.
	 */
	public TimeLineListAdapter(Context context, Activity activity, LinearLayout ll) {
		this.activity = activity;
		this.context = context;
		this.ll = ll;
		asyncLoader = new AsyncBitmapLoader();
	}

	public TimeLineListAdapter(Context context, Activity activity, LinearLayout ll, int type) {
		this.activity = activity;
		this.context = context;
		this.ll = ll;
		this.type = type;
		asyncLoader = new AsyncBitmapLoader();
	}

	/**
	 * Inflates a new view on every call without reusing one, binds the bean to it, appends it to
	 * ll and returns it, so calling twice with the same bean adds two rows. getCircle(),
	 * getF_pic_url_small() and getF_subject_type() must be non-null because they are dereferenced
	 * without checks; getUser() may be null.
	 */
	public View getView(final TimelineBean timelineBean) {

		item = LayoutInflater.from(context).inflate(R.layout.time_line_item, null);

		RelativeLayout rl_comm_float = (RelativeLayout) item.findViewById(R.id.rl_tl_comm);
		RelativeLayout rl_timeline_ntt = (RelativeLayout) item.findViewById(R.id.rl_timeline_ntt);
		FrameLayout fl_tl_morecomm = (FrameLayout) item.findViewById(R.id.fl_tl_morecomm);
		ImageView iv_comm_splitline1 = (ImageView) item.findViewById(R.id.iv_comm_splitline1);
		ImageView iv_comm_splitline2 = (ImageView) item.findViewById(R.id.iv_comm_splitline2);
		TextView tv_facecount = (TextView) item.findViewById(R.id.tv_tl_facecount);
		TextView tv_hostname = (TextView) item.findViewById(R.id.tv_timeline_hostname);
		TextView tv_publish_date = (TextView) item.findViewById(R.id.tv_timeline_publishdate);
		TextView tv_circlename = (TextView) item.findViewById(R.id.tv_timeline_circlename);
		TextView tv_content = (TextView) item.findViewById(R.id.tv_timeline_mainmsgcontent);
		TextView tv_activityname = (TextView) item.findViewById(R.id.tv_timeline_activityname);
		TextView tv_activitydate = (TextView) item.findViewById(R.id.tv_timeline_activitydate);
		TextView tv_activity_addr = (TextView) item.findViewById(R.id.tv_timeline_activity_addr);
		TextView tv_timeline_from = (TextView) item.findViewById(R.id.tv_timeline_from);
		TextView tv_timeline_circlename = (TextView) item.findViewById(R.id.tv_timeline_circlename);
		TextView tv_timeline_coment_totle = (TextView) item.findViewById(R.id.tv_timeline_coment_totle);// 评论总数
		TextView tv_timeline_comment_name1 = (TextView) item.findViewById(R.id.tv_time_comment_name1);
		TextView tv_timeline_comment_name2 = (TextView) item.findViewById(R.id.tv_time_comment_name2);
		TextView tv_comment_text1 = (TextView) item.findViewById(R.id.tv_comment_text1);
		TextView tv_comment_text2 = (TextView) item.findViewById(R.id.tv_comment_text2);
		TextView tv_comment_time1 = (TextView) item.findViewById(R.id.tv_comment_time1);
		TextView tv_comment_time2 = (TextView) item.findViewById(R.id.tv_comment_time2);
		TextView tv_timeline_actacount = (TextView) item.findViewById(R.id.tv_timeline_actacount);
		TextView tv_comm_more = (TextView) item.findViewById(R.id.tv_comment_more);
		ImageView iv_regiest_mark = (ImageView) item.findViewById(R.id.iv_regiest_mark);

		ImageView iv_timeline_headimg = (ImageView) item.findViewById(R.id.iv_timeline_headimg);

		ImageView iv_comment_head1 = (ImageView) item.findViewById(R.id.iv_comment_head1);
		ImageView iv_comment_head2 = (ImageView) item.findViewById(R.id.iv_comment_head2);

		ImageView iv_timeline_photo1 = (ImageView) item.findViewById(R.id.iv_timeline_photo1);
		ImageView iv_timeline_photo2 = (ImageView) item.findViewById(R.id.iv_timeline_photo2);
		ImageView iv_timeline_photo3 = (ImageView) item.findViewById(R.id.iv_timeline_photo3);

		ImageView iv_act_now = (ImageView) item.findViewById(R.id.iv_timeline_actgoing);//正在进行的活动

		RelativeLayout rl_discuss = (RelativeLayout) item.findViewById(R.id.rl_timeline_discuss);
		RelativeLayout rl_activity = (RelativeLayout) item.findViewById(R.id.rl_timeline_activity);
		RelativeLayout rl_act_time = (RelativeLayout) item.findViewById(R.id.rl_timline_acttime);

		TextView tv_act_week = (TextView) item.findViewById(R.id.tv_act_week);
		TextView tv_act_day = (TextView) item.findViewById(R.id.tv_act_day);

		UserBean userBean = timelineBean.getUser();
		CircleBean circleBean = timelineBean.getCircle();

		tv_facecount.setText(timelineBean.getF_face_count());
		if (userBean != null) {
			tv_hostname.setText(userBean.getF_user_name());
		}
		tv_publish_date.setText(timelineBean.getF_pub_time_formated());
		// An item without a circle throws a NullPointerException here.
		tv_circlename.setText(circleBean.getCircle_name());

		if (isSingleCircle) {
			tv_timeline_from.setVisibility(View.GONE);
			tv_timeline_circlename.setVisibility(View.GONE);
		}

		String timeline_smallimg = timelineBean.getF_pic_url_small();
		String timeline_bigimg = timelineBean.getF_pic_url_big();
		String timeline_oriimg = timelineBean.getF_pic_url_ori();
		String timeline_oriimg_down = timelineBean.getF_pic_download_url();
		// The picture fields are pipe-separated lists that line up by position: "s1|s2" with big
		// "b1|b2" puts s1 in photo1, and tapping it opens index 0 with both lists. The big,
		// original and download lists need at least as many entries as the small list, or the
		// lookups below go out of range. An empty small list means no photos are shown.
		if (!timeline_smallimg.equals("")) {
			// split takes a regex, so the pipe is escaped; an unescaped "|" is an empty
			// alternation and would split between every character.
			String[] imgs = timeline_smallimg.split("\\|");
			final String[] imgs_big = timeline_bigimg.split("\\|");
			final String[] imgs_ori = timeline_oriimg.split("\\|");
			final String[] imgs_ori_down = timeline_oriimg_down.split("\\|");
			int index = 0;
			// Only positions 0 to 2 have image views, so URLs after the third fall through all
			// branches and are skipped.
			for (String img_url : imgs) {

				// Final copy of the current position so the click listener opens the viewer at the
				// photo that was tapped.
				final int MOCK_INDEX = index;
				final String img_url_bigurl = imgs_big[index];
				final String img_url_ori = imgs_ori[index];
				final String img_url_oridown = imgs_ori_down[index];
				if (index == 0) {
					iv_timeline_photo1.setVisibility(View.VISIBLE);
					// When loadBitmap returns a bitmap it is set at once below; otherwise the
					// callback sets the same background when the loader calls it back.
					Bitmap photo1 = asyncLoader.loadBitmap(null, null, iv_timeline_photo1, img_url,
							new AsyncBitmapLoader.ImageCallBack() {
								@Override
								public void imageLoad(Activity activity, TextView t, ImageView imageView, Bitmap bitmap) {
									imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							});
					if (photo1 != null) {
						iv_timeline_photo1.setBackgroundDrawable(new BitmapDrawable(photo1));
					}

					final String[] ss = imgs;
					// Passes every URL list, not only this photo, so the viewer can page through
					// all of them from selected_index; "url" and "url_big" carry the same big
					// list.
					iv_timeline_photo1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, FutuActivity.class);
							intent.putExtra("selected_index", MOCK_INDEX);
							intent.putExtra("url", imgs_big);
							intent.putExtra("url_big", imgs_big);
							intent.putExtra("url_small", ss);
							intent.putExtra("url_original", imgs_ori);
							intent.putExtra("url_original_down", imgs_ori_down);
							activity.startActivity(intent);
						}
					});
					index++;
				} else if (index == 1) {
					iv_timeline_photo2.setVisibility(View.VISIBLE);
					Bitmap photo2 = asyncLoader.loadBitmap(null, null, iv_timeline_photo2, img_url,
							new AsyncBitmapLoader.ImageCallBack() {
								@Override
								public void imageLoad(Activity activity, TextView t, ImageView imageView, Bitmap bitmap) {
									imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							});
					if (photo2 != null) {
						iv_timeline_photo2.setBackgroundDrawable(new BitmapDrawable(photo2));
					}

					final String[] ss = imgs;

					iv_timeline_photo2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, FutuActivity.class);
							intent.putExtra("selected_index", MOCK_INDEX);
							intent.putExtra("url", imgs_big);
							intent.putExtra("url_big", imgs_big);
							intent.putExtra("url_small", ss);
							intent.putExtra("url_original", imgs_ori);
							intent.putExtra("url_original_down", imgs_ori_down);
							activity.startActivity(intent);
						}
					});

					index++;
				} else if (index == 2) {
					iv_timeline_photo3.setVisibility(View.VISIBLE);
					Bitmap photo3 = asyncLoader.loadBitmap(null, null, iv_timeline_photo3, img_url,
							new AsyncBitmapLoader.ImageCallBack() {
								@Override
								public void imageLoad(Activity activity, TextView t, ImageView imageView, Bitmap bitmap) {
									imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							});
					if (photo3 != null) {
						iv_timeline_photo3.setBackgroundDrawable(new BitmapDrawable(photo3));
					}
					final String[] ss = imgs;

					iv_timeline_photo3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, FutuActivity.class);
							intent.putExtra("selected_index", MOCK_INDEX);
							intent.putExtra("url", imgs_big);
							intent.putExtra("url_big", imgs_big);
							intent.putExtra("url_small", ss);
							intent.putExtra("url_original", imgs_ori);
							intent.putExtra("url_original_down", imgs_ori_down);
							activity.startActivity(intent);
						}
					});
					index++;
				}
			}
		}

		// 动态小图标的显示
		if (!timeline_smallimg.equals("")) {
			String[] imgs = timeline_smallimg.split("\\|");
			int index = 0;
			for (String img_url : imgs) {
				if (index == 0) {
					iv_timeline_photo1.setVisibility(View.VISIBLE);
					index++;
				} else if (index == 1) {
					iv_timeline_photo2.setVisibility(View.VISIBLE);
					index++;
				} else if (index == 2) {
					iv_timeline_photo2.setVisibility(View.VISIBLE);
					index++;
				}
			}
		}

		// A tap on the content text or on the whole row (446) both lead to startDetail.
		tv_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDetail(timelineBean);
			}
		});
		// The subject type is compared as a string; any value other than "0", "1" or "2" leaves
		// the layout's default visibility unchanged.
		if (timelineBean.getF_subject_type().equals("0")) {// 讨论
			rl_discuss.setVisibility(View.VISIBLE);
			rl_activity.setVisibility(View.GONE);

			String content = timelineBean.getF_content();

			// Same filtering as comment text below: stringFilter, then ToDBC on its result.
			content = StringUtil.ToDBC(StringUtil.stringFilter(content));
			tv_content.setText(content);

			// Only discussions load the author avatar; activities hide the head image and notices
			// use a fixed drawable.
			if (userBean != null) {
				// 加载头像
				Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_timeline_headimg, userBean.getF_avatar_url(),
						new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(Activity activity, TextView t, ImageView imageView, Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});
				if (bmp != null) {
					iv_timeline_headimg.setImageBitmap(bmp);
				}
			}

		} else if (timelineBean.getF_subject_type().equals("1")) {// 活动
			// A value of 1 marks the activity time as past and swaps the time block background.
			if (timelineBean.getF_activity_time_expired() == 1) {// 判断时间是否过期
				rl_act_time.setBackgroundResource(R.drawable.bg_act_expired);
			}
			// 判断是否正在活动中
			if (timelineBean.getF_act_in_happen() == 1) {
				iv_act_now.setVisibility(View.VISIBLE);
			}
			// Status "3" is checked after the in-progress flag so that a cancelled activity hides
			// the in-progress icon even when that flag is 1. The cancel image stays in place when
			// the enrolled check below makes the mark visible, because that check changes only
			// visibility.
			if (timelineBean.getF_status().equals("3")) {// 取消的
				iv_regiest_mark.setVisibility(View.VISIBLE);
				iv_regiest_mark.setImageResource(R.drawable.ic_cancel_mark);
				iv_act_now.setVisibility(View.GONE);
			}
			rl_timeline_ntt.setVisibility(View.GONE);
			rl_discuss.setVisibility(View.GONE);
			rl_activity.setVisibility(View.VISIBLE);
			tv_activityname.setText(timelineBean.getF_title());
			tv_activitydate.setText(timelineBean.getF_activity_time());

			rl_act_time.setVisibility(View.VISIBLE);
			if (timelineBean.getActive_enrolled() != 0) {// 判断是否报过名
				iv_regiest_mark.setVisibility(View.VISIBLE);
			}
			// For 5 enrollments and 2 pictures this reads " |  5 报名  |  相册 [2]".
			tv_timeline_actacount.setText(" |  " + timelineBean.getF_enroll_count() + " 报名  |  相册 [" + timelineBean.getF_pic_count() + "]");
			iv_timeline_headimg.setVisibility(View.GONE);

			tv_activity_addr.setText((timelineBean.getF_subject_addr()));
			tv_publish_date.setVisibility(View.GONE);
			tv_hostname.setVisibility(View.GONE);

			// Day of week and day of month both come from the subject start time, through
			// TimeUtil.
			tv_act_week.setText(TimeUtil.formate_week(timelineBean.getF_subject_start_time()));
			tv_act_day.setText(TimeUtil.formate_day(timelineBean.getF_subject_start_time()));

		} else if (timelineBean.getF_subject_type().equals("2")) {// 通知
			// Notices show a fixed head image; the head click handler below ignores type "2", so
			// it opens no profile.
			iv_timeline_headimg.setImageResource(R.drawable.ic_notice_head);

			rl_discuss.setVisibility(View.VISIBLE);
			rl_activity.setVisibility(View.GONE);
			tv_hostname.setVisibility(View.INVISIBLE);
			// Looked up only here because only notices show the host circle name in place of the
			// host user name.
			TextView tv_hostCircle = (TextView) item.findViewById(R.id.tv_timeline_hostcircle);

			tv_hostCircle.setText(timelineBean.getCircle().getCircle_name());
			tv_hostCircle.setVisibility(View.VISIBLE);

			String content = (timelineBean.getF_content());

			content = StringUtil.ToDBC(StringUtil.stringFilter(content));
			tv_content.setText(content);

			// Notice text is drawn in opaque dark orange to set it apart from discussion text.
			tv_content.setTextColor(Color.argb(255, 140, 53, 0));

		}

		// Set for every subject type, even though activities show no comment previews.
		tv_timeline_coment_totle.setText(timelineBean.getF_comment_count());

		List<CommentBean> commentList = timelineBean.getComment();
		// Previews are shown only when the list is non-empty and the subject is not an activity.
		if (commentList != null && commentList.size() > 0) {
			if (!timelineBean.getF_subject_type().equals("1")) {
				// Uses the reported total, not the list size, so the "more" row can appear with
				// only two comments loaded; a total of 5 gives "查看全部的5个评论". A total that is not a
				// decimal integer string throws NumberFormatException.
				if (Integer.parseInt(timelineBean.getF_comment_count()) > 2) {
					iv_comm_splitline2.setVisibility(View.VISIBLE);
					fl_tl_morecomm.setVisibility(View.VISIBLE);
					tv_comm_more.setText("查看全部的" + timelineBean.getF_comment_count() + "个评论");
				}

				rl_comm_float.setVisibility(View.VISIBLE);
				// Only indexes 0 and 1 have views; later comments are read but not shown.
				for (int i = 0; i < commentList.size(); i++) {

					String com_avatar_url = commentList.get(i).getF_avatar_url();

					final String com_avatar_big = commentList.get(i).getF_avatar_big();

					final String com_time = commentList.get(i).getF_pub_time_formated();

					final String commname = commentList.get(i).getF_pub_user_name();

					String com_username = commentList.get(i).getF_pub_user_name();

					// A reply is labelled "A 回复 B", where B is the user of the comment being
					// answered.
					if (commentList.get(i).getPrev_user() != null) {
						com_username = com_username + " 回复 " + commentList.get(i).getPrev_user().getF_user_name();
					}

					// 评论用户id
					final String comm_uid = commentList.get(i).getF_user_id();
					final String comm_cid = commentList.get(i).getF_circle_id();// 评论圈子id
					final String comm_company = commentList.get(i).getF_company_name();

					String com_conent = StringUtil.ToDBC(StringUtil.stringFilter(commentList.get(i).getF_content()));// 去除html符号

					if (i == 0) {
						iv_comment_head1.setVisibility(View.VISIBLE);
						tv_timeline_comment_name1.setText(com_username);
						tv_timeline_comment_name1.setVisibility(View.VISIBLE);
						tv_comment_text1.setText(com_conent);
						tv_comment_text1.setVisibility(View.VISIBLE);
						tv_comment_time1.setText(com_time);
						tv_comment_time1.setVisibility(View.VISIBLE);
						// The avatar image loads only when a URL is present, but the click
						// listener below is attached either way.
						if (com_avatar_url != null && !com_avatar_url.equals("")) {
							iv_comment_head1.setVisibility(View.VISIBLE);
							Bitmap bmp_head1 = asyncLoader.loadBitmap(null, null, iv_comment_head1, com_avatar_url,
									new AsyncBitmapLoader.ImageCallBack() {
										@Override
										public void imageLoad(Activity activity, TextView t, ImageView imageView,
												Bitmap bitmap) {
											imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
										}
									});
							if (bmp_head1 != null) {
								iv_comment_head1.setBackgroundDrawable(new BitmapDrawable(bmp_head1));
							}
						}
						iv_comment_head1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the commenter's profile with that comment's own user,
								// circle and company, not those of the row's author.
								startProfile(comm_uid, comm_cid, comm_company, commname, com_avatar_big,
										com_avatar_url);
							}
						});
					} else if (i == 1) {
						iv_comment_head2.setVisibility(View.VISIBLE);
						tv_timeline_comment_name2.setText(com_username);
						tv_timeline_comment_name2.setVisibility(View.VISIBLE);
						tv_comment_text2.setText(com_conent);
						tv_comment_text2.setVisibility(View.VISIBLE);
						tv_comment_time2.setText(com_time);
						tv_comment_time2.setVisibility(View.VISIBLE);
						// The divider between the two comment previews appears only when a second
						// comment exists.
						iv_comm_splitline1.setVisibility(View.VISIBLE);
						if (com_avatar_url != null && !com_avatar_url.equals("")) {
							iv_comment_head2.setVisibility(View.VISIBLE);
							Bitmap bmp_head2 = asyncLoader.loadBitmap(null, null, iv_comment_head2, com_avatar_url,
									new AsyncBitmapLoader.ImageCallBack() {
										@Override
										public void imageLoad(Activity activity, TextView t, ImageView imageView,
												Bitmap bitmap) {
											imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
										}
									});
							if (bmp_head2 != null) {
								iv_comment_head2.setBackgroundDrawable(new BitmapDrawable(bmp_head2));
							}
						}
						iv_comment_head2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startProfile(comm_uid, comm_cid, comm_company, commname, com_avatar_big,
										com_avatar_url);
							}
						});
					}
				}
			}
		}
		// A head tap opens the author's profile using this row's circle id; notices and rows
		// without a user do nothing.
		iv_timeline_headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!timelineBean.getF_subject_type().equals("2") && userBean != null) {
					startProfile(userBean.getF_user_id(), circleBean.getCircl_id(), userBean.getF_company_name(),
							userBean.getF_user_name(),
							userBean.getF_avatar_big(), userBean.getF_avatar_url());
				}
			}
		});

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDetail(timelineBean);
			}
		});

		// The view already has ll as its parent, so a caller must not add the returned view to
		// another layout, since Android rejects a child that already has a parent.
		ll.addView(item);
		return item;
	}

	/**
	 * Chooses the target screen by subject type: "0" and "2" both open DiscussDetailActivity, told
	 * apart by the "type" extra "discuss" or "notice", and "1" opens ActivityDetailActivity. The
	 * local type hides the field, so the activity branch reads this.type to pass the adapter's
	 * int.
	 */
	private void startDetail(TimelineBean timelineBean) {

		final String sid = timelineBean.getF_subject_id();
		final String type = timelineBean.getF_subject_type();

		// Left empty when the item has no user, so the detail screen still gets a non-null name.
		String uname = "";
		if (timelineBean.getUser() != null) {
			uname = timelineBean.getUser().getF_user_name();
		}
		// Like getView, this needs a non-null circle.
		String circlename = timelineBean.getCircle().getCircle_name();
		if (type.equals("0")) {// 讨论
			String content = timelineBean.getF_content();
			Intent intent = new Intent(activity, DiscussDetailActivity.class);

			intent.putExtra("subjectid", sid);
			intent.putExtra("type", "discuss");
			intent.putExtra("uname", uname);
			intent.putExtra("circlename", circlename);
			intent.putExtra("content", content);
			activity.startActivity(intent);

		} else if (type.equals("1")) {
			Intent intent = new Intent(activity, ActivityDetailActivity.class);
			String title = timelineBean.getF_title();
			String time = timelineBean.getF_activity_time();
			String addr = timelineBean.getF_subject_addr();

			intent.putExtra("subjectid", sid);
			intent.putExtra("type", this.type);
			intent.putExtra("uname", uname);
			intent.putExtra("circlename", circlename);
			intent.putExtra("title", title);
			intent.putExtra("time", time);
			intent.putExtra("addr", addr);
			activity.startActivity(intent);

		} else if (type.equals("2")) {
			String content = timelineBean.getF_content();
			Intent intent = new Intent(activity, DiscussDetailActivity.class);

			intent.putExtra("type", "notice");
			intent.putExtra("subjectid", sid);
			intent.putExtra("uname", uname);
			intent.putExtra("circlename", circlename);
			intent.putExtra("content", content);
			activity.startActivity(intent);
		}

	}

	/**
	 * Gathers the profile screen's inputs as String extras and starts it from context rather than
	 * activity.
	 */
	private void startProfile(String target_uid, String cid, String cname, String uname, String avatar_big,
			final String avatar) {
		Intent i = new Intent(context, UserProfileActivity.class);
		i.putExtra("target_uid", target_uid);// 用户id
		i.putExtra("circleid", cid);// 圈子id
		i.putExtra("cname", cname);

		i.putExtra("uname", uname);
		i.putExtra("avatar_big", avatar_big);
		i.putExtra("avatar", avatar);
		context.startActivity(i);
	}
}
