/*
 * Shows one photo at full size and, when opened from a subject, a swipeable pager of the shared
 * photo list with the poster's name, time and remark. The intent supplies the photo URL, its
 * index, the sid and flags that choose which controls appear. Once the main image is on screen,
 * message 0 starts a background timer thread that hides the nav bar and remark box after about 3.5
 * seconds. Tapping the photo toggles that hidden state. The isFull, isClose and hasRemark flags
 * are shared between the UI thread and the timer thread; the timer only changes views by posting
 * handler messages.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.ImgPagerAdapter;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

/**
 * @ClassName: ShowPhotoActivity
 * @Description: 查看大图
 */
public class ShowPhotoActivity extends YouMengBaseActivity implements
		View.OnClickListener {

	private Button btn_back;
	private ImageView iv_photo;
	private TextView tv_loadphoto;
	private String img_url;
	private AsyncBitmapLoader asyncLoader;
	private Bitmap bmp;
	private FrameLayout fl_nav;
	private RelativeLayout rl_remak;
	private TextView tv_photo_name, tv_photo_publishdate, tv_photo_remark;
	private ImageView iv_avatar;
	private ViewPager vp_bigphoto;
	private ApplicationCfg appCfg;
	private List<PhotoBean> photoList;
	private ImgPagerAdapter vp_adapter;
	private String sid;
	private ImageButton btn_showThumb;
	/**
	 * Index into photoList; -1 when the intent carries no "photoIndex".
	 */
	private int photoIndex;
	/**
	 * True while the nav bar and remark box are hidden; the timer thread only posts its hide
	 * message while this is false.
	 */
	private boolean isFull = false;
	/**
	 * Ends the timer thread's loop at its next check; set in onStop and onDestroy.
	 */
	private boolean isClose = false;
	/**
	 * Set once showRemark has filled the remark box, so fullScreen only toggles that box after it
	 * has content.
	 */
	private boolean hasRemark = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showphoto);

		appCfg = (ApplicationCfg) getApplication();
		sid = getIntent().getStringExtra("sid");
		// The list comes from the application object, so the launching screen must fill it before
		// starting this activity.
		photoList = appCfg.getPhoto_list();

		btn_back = (Button) findViewById(R.id.btn_tl_browse_back);
		btn_back.setOnClickListener(this);
		fl_nav = (FrameLayout) findViewById(R.id.fl_tl_browse_nav);
		rl_remak = (RelativeLayout) findViewById(R.id.rl_photo_remark);
		tv_photo_name = (TextView) findViewById(R.id.tv_photo_name);
		tv_photo_publishdate = (TextView) findViewById(R.id.tv_photo_publishdate);
		tv_photo_remark = (TextView) findViewById(R.id.tv_photo_remark);
		iv_avatar = (ImageView) findViewById(R.id.iv_photo_avatar);
		iv_photo = (ImageView) findViewById(R.id.iv_tl_bigphoto);
		iv_photo.setOnClickListener(this);
		tv_loadphoto = (TextView) findViewById(R.id.tv_loadphoto);
		vp_bigphoto = (ViewPager) findViewById(R.id.vp_bigphoto);

		/* 设置背景透明度 */
		btn_back.getBackground().setAlpha(180);
		fl_nav.getBackground().setAlpha(180);

		/* 获取照片索引 */
		photoIndex = getIntent().getIntExtra("photoIndex", -1);

		/* 获取照片地址，并加载照片 */
		if (getIntent().hasExtra("url")) {
			img_url = getIntent().getStringExtra("url");
			loadImg();
		}

		/* 从专题进入时，显示缩略图按钮和viewpager */
		if (getIntent().hasExtra("isfromsubject")) {
			btn_showThumb = (ImageButton) findViewById(R.id.btn_showthumb);
			btn_showThumb.setOnClickListener(this);
			btn_showThumb.setVisibility(View.VISIBLE);
			/* 设置并加载viewpager */
			vp_adapter = new ImgPagerAdapter(this, photoList, this);
			vp_bigphoto.setAdapter(vp_adapter);
			// Opens the pager at the photo that was tapped; photoIndex must be a valid position
			// here, because showRemark reads that list entry.
			vp_bigphoto.setCurrentItem(photoIndex);
			vp_bigphoto.setClickable(true);

			/* 显示备注内容 */
			showRemark(photoIndex);
			/* 为page添加监听，在滑动时改变备注内容。 */
			vp_bigphoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageSelected(int arg0) {
					// Keeps the name, time, remark and avatar in step with the page the user
					// swiped to.
					showRemark(arg0);
				}

				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}

	}

	/**
	 * @Title: showRemark
	 * @Description: 在view上显示备注内容
	 * @param index
	 * @return void
	 */
	private void showRemark(int index) {
		// index must lie within photoList, or get throws IndexOutOfBoundsException.
		PhotoBean photo = photoList.get(index);

		hasRemark = true;
		/* 显示右下角备注框 */
		if (!isFull) {
			rl_remak.setVisibility(View.VISIBLE);
		} else {
			rl_remak.setVisibility(View.INVISIBLE);
		}
		tv_photo_name
				.setText(new StringBuilder().append(
						photo.getUserBean().getF_user_name()).toString());

		// The photo's time comes already formatted for display (f_pub_time_formated).
		String time = photo.getF_pub_time();

		tv_photo_publishdate.setText(new StringBuilder().append(time)
				.toString());

		String remarkcontent = photo.getF_introduce();

		/* 如果没有备注，则隐藏备注textview。并调节position */
		if (remarkcontent == null || remarkcontent.equals("")) {
			tv_photo_remark.setVisibility(View.GONE);
			/* 调节名字的位置 */
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			int screen_w = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			// Pixel margins chosen by display width; for example, a 480-pixel-wide screen with no
			// remark gets left 76 and top 30, moving the name down into the space the hidden
			// remark leaves.
			if (screen_w <= 320) {
				lp.setMargins(56, 20, 0, 0);
			} else {
				lp.setMargins(76, 30, 0, 0);
			}
			tv_photo_name.setLayoutParams(lp);
		} else {
			tv_photo_remark.setText(photo.getF_introduce());
			tv_photo_remark.setVisibility(View.VISIBLE);
			/* 调节名字的位置 */
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			int screen_w = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			if (screen_w <= 320) {
				lp.setMargins(56, 5, 0, 0);
			} else {
				lp.setMargins(76, 7, 0, 0);
			}
			tv_photo_name.setLayoutParams(lp);
		}

		// A non-null return is shown at once; otherwise the callback sets the avatar when the
		// loader calls it.
		asyncLoader = new AsyncBitmapLoader();
		Bitmap bmp = asyncLoader.loadBitmap(ShowPhotoActivity.this,
				tv_loadphoto, iv_avatar, photo.getUserBean().getF_avatar_url(),
				new AsyncBitmapLoader.ImageCallBack() {

					public void imageLoad(Activity activity,
							TextView tv_state, ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		if (bmp != null)
			iv_avatar.setImageBitmap(bmp);
	}

	/**
	 * @Title: loadImg
	 * @Description: 加载大图
	 * @return void
	 */
	private void loadImg() {
		asyncLoader = new AsyncBitmapLoader();
		// Both paths, the immediate return and the callback, swap the loading text for the image
		// and post message 0, so the hide timer starts only after the photo is visible.
		bmp = asyncLoader.loadBitmap(ShowPhotoActivity.this, tv_loadphoto,
				iv_photo, img_url, new AsyncBitmapLoader.ImageCallBack() {

					public void imageLoad(Activity activity, TextView tv_state,
							ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						tv_loadphoto.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(0);
					}
				});
		if (bmp != null) {
			iv_photo.setImageBitmap(bmp);
			iv_photo.setVisibility(View.VISIBLE);
			tv_loadphoto.setVisibility(View.GONE);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * btn_showThumb stays null unless the activity was opened with "isfromsubject", so the
	 * thumbnail branch can only match then.
	 */
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == iv_photo) {
			fullScreen();
		} else if (v == btn_showThumb) {
			/* 判断是否是从相册按进来的 */
			if (getIntent().getBooleanExtra("isfromAlbum", false)) {
				// Opened from the album, finishing returns to it rather than stacking a second
				// album screen.
				finish();
			} else {
				Intent intent = new Intent(ShowPhotoActivity.this,
						ActivityAlbumActivity.class);
				intent.putExtra("isFromBig", true);
				intent.putExtra("sid", sid);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* 从相册返回时，切换到所选的图片 */
		if (requestCode == 1 && data != null) {
			// Clearing both flags lets a new timer loop run and brings the bars back before
			// switching photos.
			isClose = false;
			isFull = false;
			img_url = data.getStringExtra("url");
			photoIndex = data.getIntExtra("photoIndex", -1);
			iv_photo.setVisibility(View.GONE);
			tv_loadphoto.setVisibility(View.VISIBLE);
			vp_bigphoto.setCurrentItem(photoIndex);
			// Message 0 hides the loading text again and starts a fresh timer thread, now that
			// isClose is false.
			handler.sendEmptyMessage(0);
			showRemark(photoIndex);
		}
	}

	@Override
	protected void onDestroy() {
		isClose = true;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Stops the timer loop; setting isFull also keeps the thread from posting a hide message
		// while it winds down.
		isClose = true;
		isFull = true;
		super.onStop();
	}

	/**
	 * Created on the UI thread, so its messages run there; the timer thread uses it to change
	 * views it must not touch directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each message 0 creates and starts a new FullScreenThread and keeps a reference only
			// to the newest one.
			case 0:// 开启全屏定时器
				tv_loadphoto.setVisibility(View.GONE);
				fullScreenThread = null;
				fullScreenThread = new FullScreenThread();
				fullScreenThread.start();
				break;
			case 1:// 全屏操作
				fl_nav.setVisibility(View.GONE);
				rl_remak.setVisibility(View.GONE);
				isFull = true;
				break;
			case 2:
				fullScreen();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	FullScreenThread fullScreenThread;

	/**
	 * Sleeps in 500 ms steps while the bars stay visible; after seven steps (3.5 s) with isFull
	 * still false it posts message 1. Once the bars are hidden, each pass sleeps 500 ms and posts
	 * nothing.
	 */
	class FullScreenThread extends Thread {
		@Override
		public void run() {
			// Stops only through isClose.
			while (!isClose) {
				try {
					Thread.sleep(500);
					if (!isFull) {
						Thread.sleep(500);
						if (!isFull) {
							Thread.sleep(500);
							if (!isFull) {
								Thread.sleep(500);
								if (!isFull) {
									Thread.sleep(500);
									if (!isFull) {
										Thread.sleep(500);
										if (!isFull) {
											Thread.sleep(500);
										}
									}
								}
							}
						}
					}
				} catch (InterruptedException e) {
					// An interrupt cuts the wait short, so the check below can post the hide
					// message early.
					e.printStackTrace();
				}
				// Checked again so a tap that hid the bars during the wait does not trigger a
				// second hide.
				if (!isFull) {
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Toggles between hidden and shown bars. After the user shows them again, the still-running
	 * timer hides them after another 3.5 s.
	 */
	private void fullScreen() {
		if (isFull) {// 如果是全屏
			fl_nav.setVisibility(View.VISIBLE);
			isFull = false;
			/* 显示右下角备注框 */
			if (hasRemark) {
				rl_remak.setVisibility(View.VISIBLE);
			}
		} else {// 如果不是全屏
			fl_nav.setVisibility(View.GONE);
			isFull = true;
			/* 隐藏右下角备注框 */
			if (hasRemark) {
				rl_remak.setVisibility(View.GONE);
			}
		}
	}
}
