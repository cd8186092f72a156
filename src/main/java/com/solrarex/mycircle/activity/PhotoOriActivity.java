/*
 * Shows one image full-screen from the "url_original" intent extra, under a title bar with back
 * and save buttons. AsyncBitmapLoader supplies the bitmap. If it returns one directly, that bitmap
 * is shown at once; otherwise the callback later shows the bitmap or puts an error placeholder on
 * the frame. Tapping the image slides the title bar out or in, and a delayed handler message ends
 * each toggle. Saving passes the separate "url_original_down" extra to CreatBmp.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.CreatBmp;

public class PhotoOriActivity extends YouMengBaseActivity implements View.OnClickListener {

	private ImageView iv;
	/**
	 * Set by loadBitmap's return value or by the callback, so onDestroy can recycle whichever
	 * bitmap was shown.
	 */
	private Bitmap bmp_ori;
	private String url;
	private String url_download;
	private Button btn_back;
	private Button btn_save;
	private TextView tv_progress;
	private FrameLayout fl;
	private FrameLayout fl_title;
	TranslateAnimation titleAnim;
	private boolean showTitle = true;
	/**
	 * Blocks a new title toggle while one is running; cleared by handler message 0.
	 */
	private boolean animing = false;
	private AsyncBitmapLoader asyncLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ori_img);
		url = this.getIntent().getStringExtra("url_original");
		url_download = this.getIntent().getStringExtra("url_original_down");
		Log.e("url", url);
		iv = (ImageView) this.findViewById(R.id.iv_ori);
		btn_back = (Button) this.findViewById(R.id.btn_ori_back);
		btn_save = (Button) this.findViewById(R.id.btn_ori_save);
		tv_progress = (TextView) this.findViewById(R.id.tv_ori_progress);
		fl = (FrameLayout) this.findViewById(R.id.fl_ori);
		fl_title = (FrameLayout) this.findViewById(R.id.fl_ori_title);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		asyncLoader = new AsyncBitmapLoader();
		// The callback hides the progress text in both outcomes; on a null bitmap it shows the
		// error placeholder instead of an image.
		bmp_ori = asyncLoader.loadBitmap(PhotoOriActivity.this,tv_progress, iv, url,new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(Activity activity, TextView tv, ImageView imageView,
					Bitmap bitmap) {
				tv_progress.setVisibility(View.GONE);
				if(bitmap!=null){
					PhotoOriActivity.this.bmp_ori = bitmap;
					imageView.setImageDrawable(new BitmapDrawable(bitmap));
					fl.setBackgroundDrawable(null);
					
				}else{
					fl.setBackgroundResource(R.drawable.egopv_error_placeholder);
					
				}
				tv_progress.setVisibility(View.GONE);
			}
		});
		// A non-null return means the bitmap was available at once, so it is shown here without
		// waiting for the callback.
		if(bmp_ori!=null){
			iv.setImageDrawable(new BitmapDrawable(bmp_ori));
			fl.setBackgroundDrawable(null);
			tv_progress.setVisibility(View.GONE);
		}
		iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==btn_back){
			this.finish();
		}else if(v==btn_save){
			saveImg(url_download);
		}else if(v==iv){
			// Taps during the 500 ms slide are ignored so showTitle and the animation stay in
			// step.
			if(animing)
				return;
			animing = true;
			if(showTitle){
				// Hiding sets the bar GONE and slides it up 66 px; showing makes it visible first,
				// then slides it from -66 down to 0.
				titleAnim = new TranslateAnimation(0, 0, 0, -66);
				fl_title.setVisibility(View.GONE);
			}else{
				fl_title.setVisibility(View.VISIBLE);
				titleAnim = new TranslateAnimation(0, 0, -66, 0);
			}
			titleAnim.setDuration(500);
			fl_title.startAnimation(titleAnim);
			// The delay matches the animation duration, so message 0 flips showTitle just as the
			// slide finishes.
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showTitle = !showTitle;
				animing = false;
				break;
			case 1:
				Toast.makeText(PhotoOriActivity.this, result,1000).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private String result;
	@Override
	protected void onDestroy() {
		// Recycles only a bitmap that is not already recycled.
		if(bmp_ori!=null&&!bmp_ori.isRecycled()){
			bmp_ori.recycle();
		}
		super.onDestroy();
	}
	private void saveImg(final String url){
		CreatBmp creatBmp = new CreatBmp();
		creatBmp.doSave(url,this);
	}
}
