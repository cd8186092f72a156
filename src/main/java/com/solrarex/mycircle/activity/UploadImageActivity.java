/*
 * Publishes a picture passed in through the application object, along with a caption of up to 20
 * characters. upload starts at once in onCreate: it saves the bitmap to a file on external
 * storage, then retries the image upload until the server returns an address, which it stores in
 * result. pubPic runs when the finish button is pressed and waits on a worker thread until result
 * is set, imgFailed is set or the screen is cancelled; it then retries publishing until that
 * succeeds and posts message 0, which closes the screen with result code 5. The back key and
 * onDestroy set cancle and clear uploadfail, which stops both loops.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.StringUtil;

import java.io.File;
import java.util.Date;

public class UploadImageActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	private String sid;
	byte[] img_content;
	private String uid;
	private String cid;
	private ImageView iv_img;
	private ImageView iv_progress;
	Button btn_back;
	Button btn_upload;
	private EditText et_content;
	private TextView tv_content_length;
	private int length = 20;
	private String content;
	Bitmap bmp;
	private ProgressBar pb;
	private String imgurl;
	private String sdPath;
	private ProgressDialog pd;
	private volatile String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_img);
		iv_img = (ImageView) this.findViewById(R.id.iv_upload);
		iv_progress = (ImageView) this.findViewById(R.id.iv_uploadprogress);
		pb = (ProgressBar) this.findViewById(R.id.pb_uploadImg);
		btn_back = (Button) this.findViewById(R.id.btn_upimg_back);
		btn_upload = (Button) this.findViewById(R.id.btn_upimg_finish);
		et_content = (EditText) this.findViewById(R.id.et_upimg_content);
		tv_content_length = (TextView) this
				.findViewById(R.id.tv_upimg_input_count);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stores the remaining allowance, for example 20 - 3 = 17 after three characters;
				// afterTextChanged then displays it.
				length = 20 - et_content.getText().length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				tv_content_length.setText(length + "");
			}

			@Override
			public void afterTextChanged(Editable s) {
				tv_content_length.setText(length + "");
			}
		});
		btn_back.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		this.getContentResolver();
		Intent intent = this.getIntent();
		sid = intent.getStringExtra("subjectid");
		uid = intent.getStringExtra("uid");
		cid = intent.getStringExtra("circleid");
		Log.e("cid1", cid);
		if (intent.getIntExtra("type", 0) == 0) {
			ApplicationCfg app = (ApplicationCfg) this.getApplication();
			bmp = app.getBitmap();
			// Taking the bitmap and clearing it on the application object leaves this screen as
			// its only holder, and onDestroy recycles it.
			app.setBitmap(null);
		} else {
			ApplicationCfg app = (ApplicationCfg) this.getApplication();
			bmp = app.getBitmap();
			app.setBitmap(null);
		}
		if (bmp != null) {
			upload();
		} else {
			// With no bitmap, pubPic stops waiting and only dismisses its dialog.
			imgFailed = true;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				if (!cancle) {
					Toast.makeText(UploadImageActivity.this, "上传成功", 1000)
							.show();
				}
				Intent intent = new Intent();
				intent.putExtra("result", "ok");
				// Code 5 with extra result=ok tells the caller that publishing finished.
				UploadImageActivity.this.setResult(5, intent);
				finish();
				break;
			case 1:
				iv_progress.setVisibility(View.GONE);
				break;
			// Message 2 closes the progress dialog when there is no image to publish.
			case 2:
				pd.dismiss();
				break;
			}
			super.handleMessage(msg);
		};
	};

	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Shows a toast for flag values 1 to 3 from CreatBmp.SaveImage; any other value
				// shows nothing.
				Toast.makeText(UploadImageActivity.this, "sd不可用", 0).show();
			} else if (msg.what == 2) {
				Toast.makeText(UploadImageActivity.this, "创建文件失败", 0).show();
			} else if (msg.what == 3) {
				Toast.makeText(UploadImageActivity.this, "文件不存在", 0).show();
			}
		};
	};

	// 圆角
	Shape shape = new Shape() {
		/* 这里就是复写draw方法，并在里面画图，Canvas就是画布 */
		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(Color.BLACK);
			// 内部透明
			paint.setAlpha(40); // 0-255透明度
			final RectF rect = new RectF(0, 0, 200, 200);
			canvas.drawRoundRect(rect, 1, 1, paint);
		}

	};

	/**
	 * 保存图片并上传，直到服务器返回图片地址
	 */
	private void upload() {
		ShapeDrawable sd = new ShapeDrawable(shape);
		iv_progress.setBackgroundDrawable(sd);

		iv_img.setBackgroundDrawable(new BitmapDrawable(bmp));
		new Thread() {
			public void run() {
				// Uses whole seconds since the epoch, so 5000 ms gives "5.jpeg".
				String filename = String.valueOf(new Date().getTime() / 1000)
						+ ".jpeg";
				int flag = CreatBmp.SaveImage(UploadImageActivity.this, bmp,
						filename);
				handler2.sendEmptyMessage(flag);
				sdPath = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdPath + "/MyCircle/user/data/.img/photo/"
						+ filename);
				if (file.exists()) {
					GetDataFromService get = new GetDataFromService(
							UploadImageActivity.this);

					// Retries until the server returns a non-empty address other than "error",
					// or until the screen is closed.
					do {
						result = get.upload_img(pb, iv_progress,
								UploadImageActivity.this, sid, file, uid, cid,
								null, "0");
					} while (!cancle && (result == null || result.equals("error")||result.equals("")));
					if (cancle) {
						return;
					}
					// Percent-encodes slashes, so "a/b.jpeg" becomes "a%2Fb.jpeg" before pubPic
					// sends it.
					result = result.replace("/", "%2F");
					handler.sendEmptyMessage(1);
				} else {
					// A file that does not exist after saving ends the wait in pubPic.
					imgFailed = true;
				}
			}
		}.start();
	}

	private boolean uploadfail = true;
	private volatile boolean cancle = false;
	private volatile boolean imgFailed = false;

	/**
	 * 把图片信息上传
	 */
	private void pubPic() {
		content = et_content.getText().toString();
		content = StringUtil.toUTF8(content);
		// pd is first created here, so handler messages 0 and 2 must come only from this thread.
		pd = new ProgressDialog(UploadImageActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在上传...");
		pd.show();

		new Thread() {
			public void run() {
				// 等待图片上传返回地址
				while ((result == null || result.equals("")) && !imgFailed && !cancle) {

				}
				if (imgFailed) {
					handler.sendEmptyMessage(2);
					return;
				}
				while (uploadfail&&!cancle) {
					GetDataFromService get = new GetDataFromService(
							UploadImageActivity.this);
					Log.e("cid1", cid);
					String pubResult = get.pubPic(uid, sid, cid, result, content);
					Log.e("result", String.valueOf(pubResult));
					if (pubResult == null || pubResult.equals("error")
							|| pubResult.equals("")) {
						uploadfail = true;
					} else {
						// Replaces the image address with the publish response, so result is not
						// empty once the loop exits.
						result = pubResult;
						uploadfail = false;
					}
				}
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_upload) {
			pubPic();
		} else if (v == btn_back) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Clearing uploadfail and setting cancle lets both worker loops exit on their next
			// check.
			uploadfail = false;
			cancle = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		uploadfail = false;
		cancle = true;
		// Recycling is guarded because a recycled bitmap cannot be recycled again or drawn.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		super.onDestroy();
	}
}
