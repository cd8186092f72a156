/*
 * Runs a compose screen for posting text with up to three photos to a chosen circle. Typing
 * enables the publish button, and the text is kept as a per-user draft in shared preferences.
 * Gallery or camera picks go through ImageRoateActivity, and the returned bitmap fills the first
 * free slot; a background thread then uploads it while the slot's done flag is 0. Publishing
 * starts a thread that waits until all three done flags are 1, sends the text with the joined
 * picture names, and reports the result through the handler. Tapping a thumbnail opens a browse
 * view whose navigation bar a FullScreenThread hides after a few idle seconds.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 发表分享frame
public class PublishDiscussActivity extends YouMengBaseActivity implements
		OnClickListener {
	/**
	 * Application object that supplies the uid and carries the bitmap handed back from the rotate
	 * screen.
	 */
	private ApplicationCfg appCfg;
	private String uid;
	private EditText et_content;
	private Button btn_publish;
	private Button btn_cancle;
	private TextView btn_camera;
	private TextView sp_circle;
	private List<CircleBean> circlelist;
	private String cid;
	private String content;
	private String picName;
	/**
	 * Sent unchanged as the subtype of every publish request.
	 */
	private String subtype = "0";
	private byte[] img_content;
	private ImageView iv_1, iv_2, iv_3, iv_bigphoto, iv_p1, iv_p2, iv_p3;
	private int screenheight;
	private ProgressBar pb1, pb2, pb3;

	private TextView tv_title;

	private TextView tv_content_length;
	private Button btn_browse_back, btn_delete;
	private LinearLayout ll_publish;
	/**
	 * Recomputed on each text change as 200 minus the current character count.
	 */
	private int length = 200;
	/**
	 * 1 means the compose layout is showing and 2 means the browse layout is; onKeyDown uses it to
	 * decide what Back does.
	 */
	private int currView = 1;
	private LinearLayout ll_browse;
	private FrameLayout fl_browse_nav;
	/**
	 * Slot number from 1 to 3 of the photo being browsed; the delete button removes this slot.
	 */
	private int img_index;
	/**
	 * Photo bitmaps keyed by slot number 1 to 3.
	 */
	private HashMap<Integer, Bitmap> bmplist = new HashMap<Integer, Bitmap>();
	private boolean isFullScreen = false;

	private Bitmap bmp_photo;
	private ProgressDialog pd;
	/**
	 * Keeps the publish thread polling; it is set back to true on each publish click and cleared
	 * once the request has been sent.
	 */
	private boolean uploading = true;
	/**
	 * Written by the publish thread and read by the handler and by onDestroy.
	 */
	String result;
	/**
	 * Ends the FullScreenThread loop once it is true.
	 */
	private boolean isClose = false;
	/**
	 * Maps a slot to its uploaded picture name; "" marks an upload in progress, and removing the
	 * slot stops a late upload result from being recorded.
	 */
	private HashMap<Integer, String> prepareUpload = new HashMap<Integer, String>();

	String pathstr;
	String picpath;
	String sdpath;
	FullScreenThread fullScreenThread;
	Thread thread;

	/**
	 * "0" or null means no circle is chosen, and publish refuses to send; it starts from the
	 * "circleid" intent extra.
	 */
	private String curr_cid = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_discuss);
		// Read by setProgress to size the overlay on each thumbnail.
		screenheight = getWindowManager().getDefaultDisplay().getHeight();

		appCfg = (ApplicationCfg) getApplication();
		uid = appCfg.getUid();
		pd = new ProgressDialog(this);

		circlelist = DBUtil.getCircleList();
		cid = getIntent().getStringExtra("circleid");
		curr_cid = cid;

		init();
	}

	private void init() {
		sp_circle = (TextView) findViewById(R.id.sp_discuss_circle);

		tv_title = (TextView) findViewById(R.id.tv_publish_discuss_title);

		tv_title.setText("发表分享");

		et_content = (EditText) findViewById(R.id.et_discuss_content);
		btn_publish = (Button) findViewById(R.id.btn_discuss_publish);
		btn_cancle = (Button) findViewById(R.id.btn_discuss_back);
		btn_camera = (TextView) findViewById(R.id.btn_discuss_camera);

		btn_browse_back = (Button) findViewById(R.id.btn_browse_back);
		btn_delete = (Button) findViewById(R.id.btn_browse_delete);

		iv_bigphoto = (ImageView) findViewById(R.id.iv_bigphoto);
		iv_1 = (ImageView) findViewById(R.id.iv_pubdis_photo1);
		iv_2 = (ImageView) findViewById(R.id.iv_pubdis_photo2);
		iv_3 = (ImageView) findViewById(R.id.iv_pubdis_photo3);

		iv_p1 = (ImageView) findViewById(R.id.iv_pubdis_p);
		iv_p2 = (ImageView) findViewById(R.id.iv_pubdis_p2);
		iv_p3 = (ImageView) findViewById(R.id.iv_pubdis_p3);

		pb1 = (ProgressBar) findViewById(R.id.pb_pubdis_p);
		pb2 = (ProgressBar) findViewById(R.id.pb_pubdis_p2);
		pb3 = (ProgressBar) findViewById(R.id.pb_pubdis_p3);

		setProgress(iv_p1);
		setProgress(iv_p2);
		setProgress(iv_p3);

		ll_publish = (LinearLayout) findViewById(R.id.ll_publish_discuss);
		ll_browse = (LinearLayout) findViewById(R.id.ll_browse);
		fl_browse_nav = (FrameLayout) findViewById(R.id.fl_browse_nav);
		// Alpha 180 of 255 leaves the navigation bar about 70% opaque.
		fl_browse_nav.getBackground().setAlpha(180);

		btn_browse_back.getBackground().setAlpha(180);
		btn_delete.getBackground().setAlpha(180);

		et_content.setOnClickListener(this);
		iv_1.setOnClickListener(this);
		iv_2.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		iv_bigphoto.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_browse_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		// The button stays disabled until the text watcher sees at least one character.
		btn_publish.setClickable(false);
		btn_camera.setOnClickListener(this);
		sp_circle.setOnClickListener(this);

		tv_content_length = (TextView) findViewById(R.id.tv_discuss_input_count);

		et_content.addTextChangedListener(new TextWatcher() {
			private int contentcount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Example: typing one character gives contentcount 1 and length 199, and the
				// button becomes clickable with white text.
				contentcount = et_content.getText().length();
				length = 200 - contentcount;

				if (contentcount == 0) {
					btn_publish.setClickable(false);
					btn_publish.setBackgroundResource(R.drawable.bg_btn_waitpub);
					btn_publish.setTextColor(Color.argb(255, 111, 166, 152));
				} else {
					btn_publish.setClickable(true);
					btn_publish
							.setBackgroundResource(R.drawable.btn_enter_title_selector);
					btn_publish.setTextColor(Color.WHITE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Restores the draft that onDestroy saved for this uid.
		content = getSavedContent();
		et_content.setText(content);
	}

	/**
	 * Weighted length: each CJK ideograph counts 1 and every other character counts 0.6,
	 * truncated; "ab中" gives 3 - 0.4*2 = 2.2, so 2.
	 */
	private int getTextCount(String updateText) {
		ArrayList<String> urlDataList = new ArrayList<String>();

		int chinese_length = 0;
		String regexStr = "[\u4e00-\u9fa5]";

		String regexUrl = "https?:\\/\\/[a-z]*(\\.[a-zA-Z]*)*(\\/([a-zA-Z]|[0-9])*)*\\s?";

		Pattern pattern = Pattern.compile(regexStr);
		Matcher m = pattern.matcher(updateText);

		while (m.find()) {
			if (!urlDataList.contains(m.group())) {
				chinese_length += m.group().length();
			}
		}

		// When the weighted count reaches 200, each distinct URL is recounted as 15; a
		// 30-character URL first counts 18, then 18 is removed and 15 added.
		int count = (int) (updateText.length() - ((updateText.length() - chinese_length) * 0.4));
		if (count >= 200) {
			Pattern patternUrl = Pattern.compile(regexUrl);
			Matcher mUrl = patternUrl.matcher(updateText);

			while (mUrl.find()) {
				if (!urlDataList.contains(mUrl.group())) {
					urlDataList.add(mUrl.group());
				}
			}

			String strBuf = "";
			for (String url : urlDataList) {
				strBuf += url;
			}

			count = (int) (count + strBuf.length() * 0.4 - strBuf.length() + urlDataList
					.size() * 15);
		}
		return count;
	}

	/**
	 * Clicks on the text field itself fall through with no action.
	 */
	public void onClick(View v) {
		if (v != et_content) {
			if (v == sp_circle) {
				Intent intent = new Intent(PublishDiscussActivity.this,
						SelectCircleActivity.class);
				intent.putExtra("curr_cid", curr_cid);
				// Request code 3; onActivityResult reads the chosen circle's "cids" and "cname".
				startActivityForResult(intent, 3);
			} else if (v == btn_cancle) {
				// Stops any browse thread before the bitmaps are dropped and the screen closes.
				isClose = true;

				if (bmp_photo != null) {
					bmp_photo.recycle();
				}
				if (bmplist != null) {
					bmplist.clear();
				}

				finish();

			} else if (v == btn_publish) {
				uploading = true;
				publish();
			} else if (v == btn_camera) {
				final CharSequence[] items = { "相册", "拍照" };
				AlertDialog dlg_choose = new AlertDialog.Builder(this)
						.setTitle("选择图片")
						.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										sdpath = Environment
												.getExternalStorageDirectory()
												.toString();
										if (item == 1) {
											Intent getImageByCamera = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											// The file name is the current time in seconds;
											// division binds before string concatenation.
											picpath = sdpath
													+ "/MyCircle/user/data/.img/photo/"
													+ new Date().getTime()
													/ 1000 + ".jpeg";
											pathstr = picpath.toString();

											// The path is also stored in the "USER" preferences,
											// and the camera result branch reads it from there
											// rather than from the field.
											SharedPreferences sp = getSharedPreferences(
													"USER", Context.MODE_PRIVATE);
											Editor editor = sp.edit();
											editor.putString("picpath", picpath);
											editor.commit();
											getImageByCamera.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															pathstr)));
											startActivityForResult(
													getImageByCamera, 1);
										} else {
											Intent getImage = new Intent(
													Intent.ACTION_GET_CONTENT);
											getImage.addCategory(Intent.CATEGORY_OPENABLE);
											getImage.setType("image/*");
											// Request code 0; the result is resolved to a file
											// path and passed to the rotate screen.
											startActivityForResult(getImage, 0);
										}

									}
								}).create();
				dlg_choose.show();
			} else if (v == iv_1) {
				// An empty slot does not open the browse view.
				if (bmplist.get(1) != null) {
					img_index = 1;
					initBrowse();
				}
			} else if (v == iv_2) {
				if (bmplist.get(2) != null) {
					img_index = 2;
					initBrowse();
				}
			} else if (v == iv_3) {
				if (bmplist.get(3) != null) {
					img_index = 3;
					initBrowse();
				}
			} else if (v == btn_browse_back) {
				returnPublish();
			} else if (v == btn_delete) {
				// Removing the slot from prepareUpload keeps a running upload for it from storing
				// a name, and clearing its full flag lets full_iv reuse the slot.
				bmplist.remove(img_index);
				prepareUpload.remove(img_index);

				if (img_index == 1) {
					iv_1.setBackgroundResource(R.drawable.pub_photo_bg);
					pb1.setVisibility(View.GONE);
					pb1.setProgress(0);
					pb1.setPressed(false);

					setProgress(iv_p1);

					full1 = false;

				} else if (img_index == 2) {

					iv_2.setBackgroundResource(R.drawable.pub_photo_bg);
					full2 = false;

					pb2.setVisibility(View.GONE);
					pb2.setProgress(0);
					pb2.setPressed(false);
					setProgress(iv_p2);
				} else if (img_index == 3) {
					iv_3.setBackgroundResource(R.drawable.pub_photo_bg);
					full3 = false;

					pb3.setVisibility(View.GONE);
					pb3.setProgress(0);
					pb3.setPressed(false);
					setProgress(iv_p3);
				}

				returnPublish();
			} else if (v == iv_bigphoto) {
				// Each tap on the large photo toggles full screen and the navigation bar.
				if (isFullScreen) {
					// 退出全屏
					fl_browse_nav.setVisibility(View.VISIBLE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					isFullScreen = false;
				} else {
					fl_browse_nav.setVisibility(View.GONE);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					isFullScreen = true;

				}
			}
		}
	}

	public void publish() {
		if (curr_cid == null || curr_cid.equals("0")) {
			Toast.makeText(PublishDiscussActivity.this, "请选择要发表的圈子",
					1000).show();
		} else {

			content = et_content.getText().toString();
			// Rejects text made only of newlines or only of spaces; text mixing both passes this
			// check.
			if (content.replaceAll("\n", "").equals("")
					|| content.replaceAll(" ", "").equals("")) {
				Toast.makeText(PublishDiscussActivity.this, "请输入分享内容", 1000)
						.show();
			} else {

				content = StringUtil.toUTF8(content);
				// 发表文字 显示进度条
				picName = "";

				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("正在发表");
				pd.setCancelable(false);
				pd.show();

				// Polls until all three done flags are 1, then sends once; with photos pending in
				// slots 1 and 2, it keeps spinning until both upload threads set their flags back.
				new Thread() {
					public void run() {
						while (uploading) {
							if (done1 == 1 && done2 == 1 && done3 == 1) {
								// 等待图片全部上传成功
								GetDataFromService get = new GetDataFromService(
										PublishDiscussActivity.this);
								result = get.publish_discuss(content, subtype,
										uid, curr_cid, getPicname());

								// Result handling is posted to the UI thread, where the dialog and
								// toasts can be shown.
								handler.sendEmptyMessage(1);
								uploading = false;
							}
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Message 1 reports the publish result and message 4 comes from FullScreenThread to enter full
	 * screen; 0 and 2 change nothing on screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
				pd.dismiss();
				if (result.equals("ok")) {
					Toast.makeText(PublishDiscussActivity.this, "发表成功", 1000)
							.show();

					isClose = true;

					if (bmp_photo != null) {
						bmp_photo.recycle();
					}

					if (bmplist != null) {
						bmplist.clear();
					}

					// Clears the draft; onDestroy skips saving because result is "ok".
					saveContent("");
					finish();
				} else {
					Toast.makeText(PublishDiscussActivity.this, "发表失败", 1000)
							.show();
				}
				break;
			case 2:
				bmplist.size();
				break;
			case 4:
				fl_browse_nav.setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				isFullScreen = true;

				break;
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Shows the status code returned by CreatBmp.SaveImage; codes other than 1, 2 and 3 show
	 * nothing.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Toast.makeText(PublishDiscussActivity.this, "sd不可用", 0).show();
			} else if (msg.what == 2) {
				Toast.makeText(PublishDiscussActivity.this, "创建文件失败", 0).show();
			} else if (msg.what == 3) {
				Toast.makeText(PublishDiscussActivity.this, "文件不存在", 0).show();
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.getContentResolver();
		// Gallery pick: the media column for the URI gives a file path, which goes to the rotate
		// screen as request 4. Any exception is printed and no photo is added.
		if (requestCode == 0 && data != null) {
			try {
				// 获得图片的uri
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);

				// 按我个人理解 这个是获得用户选择的图片的索引值
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();

				// 最后根据索引值获取图片路径
				String path = cursor.getString(column_index);
				Intent intent = new Intent(PublishDiscussActivity.this,
						ImageRoateActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("picPath", path);

				intent.putExtras(bundle);
				startActivityForResult(intent, 4);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			try {
				super.onActivityResult(requestCode, resultCode, data);

				SharedPreferences sp = getSharedPreferences("USER",
						Context.MODE_PRIVATE);
				pathstr = sp.getString("picpath", "");
				Intent intent = new Intent(PublishDiscussActivity.this,
						ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", pathstr);

				intent.putExtras(bundle);
				startActivityForResult(intent, 4);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 3 && data != null) {
			// Circle chosen on the selection screen replaces curr_cid and its shown name.
			curr_cid = data.getStringExtra("cids");
			String cname = data.getStringExtra("cname");

			sp_circle.setText(cname);
		} else if (resultCode == RESULT_OK && requestCode == 4) {
			ApplicationCfg cfg = (ApplicationCfg) this.getApplication();
			bmp_photo = cfg.getBitmap();

			if (bmp_photo != null)
				full_iv(bmp_photo);
			
			cfg.setBitmap(null);

		}

	}

	/**
	 * Slot occupancy flags; full_iv fills slots in the order 1, 2, 3.
	 */
	private boolean full1 = false;
	private boolean full2 = false;
	private boolean full3 = false;
	/**
	 * Lets only one upload thread at a time save and upload; the other threads spin until it is
	 * cleared.
	 */
	private volatile boolean wait = false;

	/**
	 * Puts the bitmap in the first free slot; with slots 1 and 3 full it goes to 2, and with all
	 * three full it is neither shown nor uploaded.
	 */
	private void full_iv(Bitmap bmp) {

		if (!full1) {
			bmplist.put(1, bmp);
			full1 = true;

			setProgress(iv_p1);

			iv_1.setBackgroundDrawable(new BitmapDrawable(bmp));
			iv_p1.setVisibility(View.VISIBLE);
			pb1.setVisibility(View.VISIBLE);
			pb1.setPressed(true);
			pb1.setProgress(0);
			uploadimg(pb1, iv_p1, bmp, 1);
		} else {
			if (!full2) {
				bmplist.put(2, bmp);
				full2 = true;
				setProgress(iv_p2);
				iv_2.setBackgroundDrawable(new BitmapDrawable(bmp));
				iv_p2.setVisibility(View.VISIBLE);
				iv_p2.setVisibility(View.VISIBLE);
				pb2.setVisibility(View.VISIBLE);
				pb2.setPressed(true);
				pb2.setProgress(0);
				uploadimg(pb2, iv_p2, bmp, 2);
			} else {
				if (!full3) {
					bmplist.put(3, bmp);
					full3 = true;
					setProgress(iv_p3);
					iv_3.setBackgroundDrawable(new BitmapDrawable(bmp));
					iv_p3.setVisibility(View.VISIBLE);
					iv_p3.setVisibility(View.VISIBLE);
					pb3.setVisibility(View.VISIBLE);
					pb3.setPressed(true);
					pb3.setProgress(0);
					uploadimg(pb3, iv_p3, bmp, 3);
				}
			}
		}
	}

	/**
	 * A new thread starts on each open; isClose and isFullScreen are reset first so its loop runs
	 * and can hide the navigation bar.
	 */
	private void initBrowse() {
		fullScreenThread = new FullScreenThread();

		isFullScreen = false;
		isClose = false;
		ll_browse.setVisibility(View.VISIBLE);
		ll_publish.setVisibility(View.GONE);
		currView = 2;

		iv_bigphoto.setImageBitmap(bmplist.get(img_index));
		fl_browse_nav.setVisibility(View.VISIBLE);
		fullScreenThread.start();
	}

	/**
	 * Setting isFullScreen to true here keeps the browse thread from sending message 4 before it
	 * sees isClose and exits.
	 */
	private void returnPublish() {
		isClose = true;
		currView = 1;
		ll_browse.setVisibility(View.GONE);
		ll_publish.setVisibility(View.VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = true;
	}

	/**
	 * Sleeps in 500 ms steps for up to 3.5 s while the view is not full screen, then sends message
	 * 4; leaving full screen by a tap starts the countdown again.
	 */
	class FullScreenThread extends Thread {
		public void run() {
			while (!isClose) {
				try {
					Thread.sleep(500);
					if (!isFullScreen) {
						Thread.sleep(500);
						if (!isFullScreen) {
							Thread.sleep(500);
							if (!isFullScreen) {
								Thread.sleep(500);
								if (!isFullScreen) {
									Thread.sleep(500);
									if (!isFullScreen) {
										Thread.sleep(500);
										if (!isFullScreen) {
											Thread.sleep(500);
										}
									}
								}
							}
						}
					}

				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				if (!isFullScreen) {
					handler.sendEmptyMessage(4);
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in browse view returns to compose; in compose it frees the bitmaps and closes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			if (currView == 2) {
				returnPublish();
			} else if (currView == 1) {
				isClose = true;

				if (bmp_photo != null) {
					bmp_photo.recycle();
				}
				if (bmplist != null) {
					bmplist.clear();
				}

				finish();
			}
		}
		return false;
	}

	/**
	 * 0 while a slot's upload thread runs and 1 otherwise; the publish thread waits for all three
	 * to be 1.
	 */
	private volatile int done1 = 1;
	private volatile int done2 = 1;
	private volatile int done3 = 1;

	private void uploadimg(final ProgressBar pb, final ImageView iv_progress,
			final Bitmap bmp, final int curr) {

		// The flag is cleared on the calling thread before the upload thread starts, so a publish
		// right after a pick already sees it pending.
		if (curr == 1) {
			done1 = 0;
		} else if (curr == 2) {
			done2 = 0;
		} else if (curr == 3) {
			done3 = 0;
		}

		thread = new Thread() {
			public void run() {
				// 等待上一张图片处理完成
				while (wait) {

				}

				wait = true;
				// Second-resolution time stamp used as the saved file name.
				String filename = String.valueOf(new Date().getTime() / 1000)
						+ ".jpeg";
				// 先占位，上传成功后保存图片路径
				prepareUpload.put(curr, "");

				// The save status is sent to handler2 for a toast, and the upload goes on only if
				// the file is found afterwards.
				int flag = CreatBmp.SaveImage(PublishDiscussActivity.this,
						bmp, filename);

				// 通过发送消息回传创建结果
				handler2.sendEmptyMessage(flag);

				sdpath = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdpath + "/MyCircle/user/data/.img/photo/"
						+ filename);
				// 检测文件是否创建成功
				if (file.exists()) {
					// 开始上传
					boolean uploadFail = true;
					// Retries without delay while the service returns "error"; the offline message
					// ends the retries without recording a path.
					while (uploadFail) {

						GetDataFromService get = new GetDataFromService(
								PublishDiscussActivity.this);
						String result = get.upload_img(pb, iv_progress,
								PublishDiscussActivity.this, null, file, uid,
								null, null, "0");

						if (!result.equals("error")
								&& !result.equals("当前网络不可用，请检查您的网络设置")) {
							// A null entry means the slot was deleted during the upload, so the
							// returned name is not kept.
							if (prepareUpload.get(curr) != null) {
								prepareUpload.put(curr, result);

								PublishDiscussActivity.this
										.runOnUiThread(new Runnable() {

											public void run() {
												iv_progress.setVisibility(View.GONE);
											}
										});
							}
							uploadFail = false;
						} else if (result.equals("当前网络不可用，请检查您的网络设置")) {
							uploadFail = false;
						}

					}

				}
				// The done flag is set back to 1 whether or not the saved file exists, so the
				// publish loop stops waiting for this slot.
				if (curr == 1) {
					done1 = 1;
				} else if (curr == 2) {
					done2 = 1;
				} else if (curr == 3) {
					done3 = 1;
				}
				// Releases the next waiting upload thread.
				wait = false;
			}
		};

		thread.start();
	}

	/**
	 * Joins the slot names in order 1, 2, 3 with "%7C", the percent-encoded vertical bar, then
	 * encodes "/" as "%2F". Example: "a/x.jpg" in slot 1 and "b.jpg" in slot 3 give
	 * "a%2Fx.jpg%7Cb.jpg".
	 */
	private String getPicname() {
		String getPicname = "";

		if (prepareUpload.get(1) != null && !prepareUpload.get(1).equals("")) {
			getPicname += prepareUpload.get(1) + "%7C";
		}
		if (prepareUpload.get(2) != null && !prepareUpload.get(2).equals("")) {
			getPicname += prepareUpload.get(2) + "%7C";
		}
		if (prepareUpload.get(3) != null && !prepareUpload.get(3).equals("")) {
			getPicname += prepareUpload.get(3);
		}

		Log.d("picurl", getPicname);
		return getPicname.replace("/", "%2F");
	}

	/**
	 * Draws a 40-of-255 black square 8.5% of the screen height on a side as the slot's overlay; an
	 * 800-pixel-high screen gives 68 pixels.
	 */
	private void setProgress(ImageView iv) {

		screenheight = getWindowManager().getDefaultDisplay().getHeight();
		iv.setVisibility(View.VISIBLE);
		Shape shape = new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {

				paint.setColor(Color.BLACK);
				paint.setAlpha(40);
				canvas.drawRoundRect(
						new RectF(0, 0, (int) (screenheight * 0.085),
								(int) (screenheight * 0.085)), 1, 1, paint);

			}
		};

		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		iv.setBackgroundDrawable(shapeDrawable);
	}

	@Override
	protected void onDestroy() {
		bmplist.clear();
		bmplist = null;

		if (bmp_photo != null && !bmp_photo.isRecycled()) {
			bmp_photo.recycle();
			bmp_photo = null;
		}

		// Keeps the typed text as a draft unless the post succeeded.
		if (result == null || !result.equals("ok")) {
			saveContent(et_content.getText().toString());
		}

		super.onDestroy();
	}

	private String getSavedContent() {
		// The preference file name includes the uid, so each user has a separate draft.
		SharedPreferences sp = getSharedPreferences("pubDiscuss" + uid, 0);
		String content = sp.getString("content", "");

		return content;
	}

	private void saveContent(String savecontent) {
		SharedPreferences sp = getSharedPreferences("pubDiscuss" + uid, 0);
		Editor editor = sp.edit();
		editor.putString("content", savecontent);

		editor.commit();
	}

}
