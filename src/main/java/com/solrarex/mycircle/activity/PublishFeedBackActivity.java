/*
 * Lets the user write a feedback message of up to 256 characters, attach up to three pictures, and
 * send it together with the app version, device model, network type, date, user name and circle
 * name. Each picture comes from the gallery or the camera and goes into the first free slot of
 * three. Its upload starts right away on a worker thread, and the uploads run one after another.
 * The server's name for each picture is kept in prepareUpload, and per-slot done flags are set
 * when each upload ends. Publishing starts a thread that waits until every slot is done and then
 * calls the feedback service; a Handler reports the result on the UI thread. Tapping a filled
 * thumbnail opens a browse view, where FullScreenThread hides the navigation after a pause.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fields here are shared between the UI thread and several worker threads (publish, upload, full
 * screen); the threads talk back to the UI through handler, handler2 and runOnUiThread.
 */
public class PublishFeedBackActivity extends YouMengBaseActivity implements View.OnClickListener {
	private ApplicationCfg appCfg;
	private EditText et_content;

	/**
	 * Characters still free out of 256; the text watcher recomputes it and it is shown in
	 * tv_content_length.
	 */
	private int length = 256;
	private TextView tv_content_length;
	private Button btn_publish;
	private Button btn_cancle;
	private TextView btn_camera;
	private Bitmap bmp_photo;

	private ImageView iv_bigphoto;

	private String content;

	private byte[] img_content;

	private ImageView iv_1;


	private ImageView iv_2;
	private ImageView iv_3;
	private Button btn_browse_back;
	private Button btn_delete;
	/**
	 * 1 while the publish layout is shown and 2 while the browse layout is shown; onKeyDown uses
	 * it to decide what Back does.
	 */
	private int currView = 1;
	private LinearLayout ll_publish;
	private LinearLayout ll_browse;

	private String uid;
	private String cid;

	private String picName;
	private ProgressDialog pd;

	/**
	 * subtype and publishType are passed unchanged to publishFeedBackMessage.
	 */
	private String subtype = "0";

	private String publishType = "1";

	private ProgressBar pb1;

	private ProgressBar pb2;

	private ProgressBar pb3;
	private FrameLayout fl_browse_nav;
	/**
	 * Maps slot number 1..3 to the bitmap shown in that thumbnail; a slot with no entry counts as
	 * empty when a thumbnail is tapped.
	 */
	private HashMap<Integer, Bitmap> bmplist = new HashMap();
	private FrameLayout firstSectionFralayout;
	private int screenheight;

	private ImageView iv_p1;
	private ImageView iv_p2;
	private ImageView iv_p3;

    /**
     * FullScreenThread reads isFullScreen and isClose; publish resets uploading and its worker
     * thread clears it.
     */
    private boolean isFullScreen = false;
    private boolean uploading = true;
    private boolean isClose = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_discuss);
		// Kept so setProgress can size the thumbnail overlays relative to the display height.
		screenheight = getWindowManager().getDefaultDisplay().getHeight();
		appCfg = (ApplicationCfg) this.getApplication();
		uid = appCfg.getUid();
		pd = new ProgressDialog(this);
		// Fixed circle id sent with every feedback; publish converts it with StringUtil.toUTF8
		// before sending.
		cid = "9999";
		init();
	}

	private void init() {
		firstSectionFralayout = (FrameLayout) findViewById(R.id.publish_first_section);
		firstSectionFralayout.setVisibility(View.GONE);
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

		// Gives each thumbnail overlay its translucent square before any picture is chosen.
		setProgress(iv_p1);
		setProgress(iv_p2);
		setProgress(iv_p3);

		ll_publish = (LinearLayout) findViewById(R.id.ll_publish_discuss);
		ll_browse = (LinearLayout) findViewById(R.id.ll_browse);
		fl_browse_nav = (FrameLayout) findViewById(R.id.fl_browse_nav);

		// An alpha of 180 out of 255 leaves the browse bar and its buttons partly see-through over
		// the picture.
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
		// The text box starts empty, so publishing is blocked until the watcher sees at least one
		// character.
		btn_publish.setClickable(false);
		btn_camera.setOnClickListener(this);
		tv_content_length = (TextView) findViewById(R.id.tv_discuss_input_count);
		tv_content_length.setText(length + "");
		// The 256-character filter matches the counter, so typing alone keeps length between 0 and
		// 256.
		et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(256) });
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (length >= 0) {
					// Example: with 10 characters typed, length becomes 256 - 10 = 246.
					length = 256 - et_content.getText().length();
				}

				// An empty box disables and greys the publish button, and any text enables it with
				// white text.
				if (et_content.getText().length() == 0) {
					btn_publish.setClickable(false);
					btn_publish.setBackgroundResource(R.drawable.bg_btn_waitpub);
					btn_publish.setTextColor(Color.argb(255, 111, 166, 152));
				} else {
					btn_publish.setClickable(true);
					btn_publish.setBackgroundResource(R.drawable.btn_enter_title_selector);
					btn_publish.setTextColor(Color.argb(255, 255, 255, 255));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// onTextChanged runs between these two callbacks, so the value shown after the
				// change comes from afterTextChanged.
				tv_content_length.setText(length + "");
			}

			@Override
			public void afterTextChanged(Editable s) {
				tv_content_length.setText(length + "");
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == et_content) {

		} else if (v == btn_cancle) {
            // isClose ends any running FullScreenThread loop; the bitmaps are released before the
            // activity closes.
            isClose = true;
            if(bmp_photo!=null){
                bmp_photo.recycle();
            }
            if(bmplist!=null){
                bmplist.clear();
            }
			finish();
		} else if (v == btn_publish) {
			// Resets the flag that keeps the publish worker's loop running; the worker clears it
			// again after sending.
			uploading = true;
			publish();
		} else if (v == btn_camera) {
			// Item index 0 opens the gallery and index 1 opens the camera, matching the branch
			// below.
			CharSequence[] items = { "相册", "拍照" };
			AlertDialog dlg_choose = new AlertDialog.Builder(this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// sdpath is stored here because uploadimg builds the saved file's path from
					// it.
					sdpath = Environment.getExternalStorageDirectory().toString();
					if (item == 1) {// 拍照
						Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						// The camera file is named with the current time in seconds; the path is
						// also written to the "USER" preferences so onActivityResult can read it
						// back.
						picpath = sdpath + "/MyCircle/user/data/.img/photo/" + (new Date().getTime() / 1000) + ".jpeg";
						pathstr = picpath.toString();
						SharedPreferences sp = getSharedPreferences("USER", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("picpath", picpath);
						editor.commit();
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathstr)));
						// Request code 1 means camera and 0 means gallery; onActivityResult
						// branches on these codes.
						startActivityForResult(getImageByCamera, 1);

					} else {
						// 选择图片库
						Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
						getImage.addCategory(Intent.CATEGORY_OPENABLE);
						getImage.setType("image/*");
						startActivityForResult(getImage, 0);
					}
				}
			}).create();
			dlg_choose.show();

		} else if (v == iv_1) {
			// A thumbnail opens the browse view only if its slot holds a bitmap.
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
			// Removing the slot's server name keeps getPicname from sending it, and clearing its
			// full flag lets full_iv reuse the slot. Example: with slots 1 and 2 filled, deleting
			// 1 makes the next picture land in slot 1.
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
			// Each tap on the large picture toggles full screen and the navigation bar together.
			if (isFullScreen) {
				fl_browse_nav.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				isFullScreen = false;
			} else {
				fl_browse_nav.setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				isFullScreen = true;
			}
		}
	}

	/**
	 * Written by the publish worker before it sends message 1 and read by handler when that
	 * message arrives.
	 */
	String result;

	public void publish() {

		// Used when the local database has no circles; otherwise the first circle's name is used.
		String circleName = "尚未加入圈子";
		List<CircleBean> circleBeanList = DBUtil.getCircleList();
		if ((circleBeanList.size() > 0)) {
			circleName = circleBeanList.get(0).getCircle_name();

		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String publicTime = sdf.format(new Date());
		String deviceInfo = Build.MODEL + "(" + Build.VERSION.RELEASE + ")";

		ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		// Left empty when there is no active network.
		String networkName = networkInfo != null ? networkInfo.getTypeName() : "";
		
		String username = appCfg.getUserName();

		PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
		try {
			 packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        String version = packInfo.versionName;

		 content = et_content.getText().toString();
        // Builds a header line with user, circle and date, then the typed text, then an
        // environment section with version, device and network.
        String feedbackMessage = username + " (" + circleName + ")   " + publicTime + "\n" + content + "\r\r[环境信息]\n" + "版本：" + version + "\n设备及系统：" + deviceInfo + "网络环境："
        + networkName;

		// content now holds the whole encoded message, not just what was typed.
		content = StringUtil.toUTF8(feedbackMessage);
		cid = StringUtil.toUTF8(cid);
		picName = "";
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在进行反馈");
		pd.show();

		// Waits until all pending image uploads are done, then sends the feedback
		new Thread() {
			@Override
			public void run() {
				// Spins until all three done flags are 1. They start at 1, so with no pictures the
				// feedback is sent at once; each pending upload holds its flag at 0. Clearing
				// uploading after the send ends the loop.
				while (uploading) {
					if (done1 == 1 && done2 == 1 && done3 == 1) {
						GetDataFromService get = new GetDataFromService(PublishFeedBackActivity.this);
						// result is set before the message is sent, so the handler reads the
						// service's answer.
						result = get.publishFeedBackMessage(content, subtype, uid, getPicname(), cid, publishType);
						handler.sendEmptyMessage(1);
						uploading = false;
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread: what 1 carries the publish result, 4 comes from FullScreenThread to
	 * enter full screen, and 2 has no visible effect.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// Only the exact answer "ok" closes the screen; any other answer shows a toast and
				// leaves the form open.
				if (result.equals("ok")) {
					Toast.makeText(PublishFeedBackActivity.this, "发表成功", 1000).show();
                    isClose = true;
                    if(bmp_photo!=null){
                        bmp_photo.recycle();
                    }
                    if(bmplist!=null){
                        bmplist.clear();
                    }
					PublishFeedBackActivity.this.finish();
				} else {
					Toast.makeText(PublishFeedBackActivity.this, "发表失败", 1000).show();
				}
				break;
			case 2:
				bmplist.size();
				break;
			case 4:
				fl_browse_nav.setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				isFullScreen = true;
				break;
			}
			;
			super.handleMessage(msg);
		}

		;
	};
	String pathstr;
	private int img_index;
	/**
	 * Maps slot number to the server's name for the uploaded picture; it holds "" while the upload
	 * runs and loses the entry when the slot is deleted.
	 */
	private HashMap<Integer, String> prepareUpload = new HashMap<Integer, String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		// Gallery result: the picture is read from the returned URI, then its file path is looked
		// up through the MediaStore DATA column for rotateBitmap. If that lookup throws, path
		// stays null and the bitmap is used unrotated.
		if (requestCode == 0 && data != null) {
			try {
				Uri originalUri = data.getData(); // 获得图片的uri
				img_content = CreatBmp.readStream(resolver.openInputStream(Uri.parse(originalUri.toString())), this);
				bmp_photo = CreatBmp.getPicFromBytes(img_content, null);
				// The raw bytes are dropped once decoded, and only the bitmap is kept.
				img_content = null;
				String path = null;
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (path != null) {
					bmp_photo = CreatBmp.rotateBitmap(bmp_photo, path);
				}
				if (bmp_photo != null) {
					full_iv(bmp_photo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			try {
				// 定义一个URI
				super.onActivityResult(requestCode, resultCode, data);
				SharedPreferences sp = getSharedPreferences("USER", 0);
				pathstr = sp.getString("picpath", "");
				Uri uri = Uri.fromFile(new File(pathstr));
				byte[] photoBytes = CreatBmp.readStream(resolver.openInputStream(Uri.parse(uri.toString())), this);
				bmp_photo = CreatBmp.getPicFromBytes(photoBytes, null);
				bmp_photo = CreatBmp.rotateBitmap(bmp_photo, pathstr);
				if (bmp_photo != null) {
					full_iv(bmp_photo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each flag marks its slot as taken; full_iv fills the lowest free one.
	 */
	private boolean full1 = false, full2 = false, full3 = false;

	/**
	 * Puts the bitmap in the first free slot, shows it, and starts its upload; when all three
	 * slots are taken the picture is not used.
	 */
	private void full_iv(Bitmap bmp) {
		if (full1 == false) {
			bmplist.put(1, bmp);
			full1 = true;
			setProgress(iv_p1);
			iv_1.setBackgroundDrawable(new BitmapDrawable(bmp));
			iv_p1.setVisibility(View.VISIBLE);
			pb1.setVisibility(View.VISIBLE);
			pb1.setPressed(true);
			pb1.setProgress(0);
			uploadimg(pb1, iv_p1, bmp, 1);
		} else if (full2 == false) {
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
		} else if (full3 == false) {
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

    FullScreenThread fullScreenThread;
	/**
	 * A new FullScreenThread is started each time the browse view opens; resetting isClose lets it
	 * loop until returnPublish sets it again.
	 */
	private void initBrowse() {
        fullScreenThread=new FullScreenThread();
        isFullScreen = false;
        isClose = false;
		ll_browse.setVisibility(View.VISIBLE);
		ll_publish.setVisibility(View.GONE);
		currView = 2;
		iv_bigphoto.setImageBitmap(bmplist.get(img_index));
		fl_browse_nav.setVisibility(View.VISIBLE);
        fullScreenThread.start();
	}

	private void returnPublish() {
        isClose = true;
		currView = 1;
		ll_browse.setVisibility(View.GONE);
		ll_publish.setVisibility(View.VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With isFullScreen true and isClose true, a FullScreenThread that is still sleeping ends
		// its loop without sending message 4.
		isFullScreen = true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in the browse view returns to the form; on the form it releases the bitmaps and
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (currView == 2) {
				returnPublish();
			} else if (currView == 1) {
                isClose = true;
                if(bmp_photo!=null){
                    bmp_photo.recycle();
                }
                if(bmplist!=null){
                    bmplist.clear();
                }
				PublishFeedBackActivity.this.finish();
			}
		}
		return false;
	}

	/**
	 * The slot's done flag is set to 0 here, before the thread starts, so a publish pressed right
	 * away waits for this upload.
	 */
	private void uploadimg(final ProgressBar pb, final ImageView iv_progress, final Bitmap bmp, final int curr) {
		if (curr == 1) {
			done1 = 0;
		} else if (curr == 2) {
			done2 = 0;
		} else if (curr == 3) {
			done3 = 0;
		}
		thread = new Thread() {
			@Override
			public void run() {
				// Only one upload runs at a time
				while (wait) {

				}
				wait = true;
				String filename = String.valueOf(new Date().getTime() / 1000) + ".jpeg";
				// An empty entry marks the slot as uploading; if the slot is deleted meanwhile,
				// the entry disappears and the result below is not stored.
				prepareUpload.put(curr, "");
				// SaveImage's return code goes to handler2, which shows a toast for codes 1 to 3
				// and nothing for any other value.
				int flag = CreatBmp.SaveImage(PublishFeedBackActivity.this, bmp, filename);
				handler2.sendEmptyMessage(flag);
				// The file is looked up in the same photo folder that the camera path uses.
				File file = new File((sdpath != null ? sdpath : Environment.getExternalStorageDirectory().toString()) + "/MyCircle/user/data/.img/photo/" + filename);
				if (file.exists()) {
					boolean uploadFail = true;
					// Retries until the service returns something other than the two failure
					// strings; with no network the loop stops and the slot gets no picture.
					while (uploadFail) {
						GetDataFromService get = new GetDataFromService(PublishFeedBackActivity.this);
						String result = get.upload_img(pb, iv_progress, PublishFeedBackActivity.this, null, file, uid, null, null, "0");
						if (!result.equals("error") && !result.equals("当前网络不可用，请检查您的网络设置")) {
							// A null entry means the slot was deleted during the upload, so the
							// result is dropped.
							if (prepareUpload.get(curr) != null) {
								prepareUpload.put(curr, result);
								runOnUiThread(new Runnable() {
									@Override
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
				// Marks the slot as finished so the publish thread can go on, whether or not the
				// saved file exists.
				if (curr == 1) {
					done1 = 1;
				} else if (curr == 2) {
					done2 = 1;
				} else if (curr == 3) {
					done3 = 1;
				}
				wait = false;
			}
		};
		thread.start();
	}

	/**
	 * Holds the upload thread started most recently.
	 */
	Thread thread;

	/**
	 * true while an upload thread is working; the other upload threads spin until it clears.
	 */
	private boolean wait = false;

	/**
	 * Shows a toast for the failure codes from CreatBmp.SaveImage.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(PublishFeedBackActivity.this, "sd不可用", 0).show();
			} else if (msg.what == 2) {
				Toast.makeText(PublishFeedBackActivity.this, "创建文件失败", 0).show();
			} else if (msg.what == 3) {
				Toast.makeText(PublishFeedBackActivity.this, "文件不存在", 0).show();
			}
		};
	};

	String sdpath;
	String picpath;

	/**
	 * Per-slot upload state: 0 while an upload is pending and 1 when the slot is idle or finished;
	 * volatile so the publish thread sees changes made by the upload threads.
	 */
	private volatile int done1 = 1, done2 = 1, done3 = 1;

	/**
	 * Joins the non-empty server names with "%7C" (the URL-encoded '|') and then encodes '/' as
	 * "%2F". Example: slot 1 "a/b" and slot 2 "c" give "a%2Fb%7Cc%7C"; slot 3 adds no separator
	 * after its name.
	 */
	private String getPicname() {
		String getPicname = "";
		if (prepareUpload.get(1) != null && !prepareUpload.get(1).equals("")) {
			getPicname = getPicname + prepareUpload.get(1) + "%7C";
		}
		if (prepareUpload.get(2) != null && !prepareUpload.get(2).equals("")) {
			getPicname = getPicname + prepareUpload.get(2) + "%7C";
		}
		if (prepareUpload.get(3) != null && !prepareUpload.get(3).equals("")) {
			getPicname = getPicname + prepareUpload.get(3);
		}
		Log.d("picurl", getPicname);
		return getPicname.replace("/", "%2F");
	}

	private void setProgress(ImageView iv) {
		// The overlay side is 8.5% of the display height; on a 1280-pixel display that is 108.8,
		// cast to 108.
		screenheight = getWindowManager().getDefaultDisplay().getHeight();
		iv.setVisibility(View.VISIBLE);
		Shape shape = new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				paint.setColor(Color.BLACK);
				// Black at alpha 40 of 255 gives a light dark tint over the thumbnail.
				paint.setAlpha(40);
				canvas.drawRoundRect(new RectF(0, 0, (int) (screenheight * 0.085), (int) (screenheight * 0.085)), 1, 1, paint);
			}
		};
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		iv.setBackgroundDrawable(shapeDrawable);
	}


	@Override
	protected void onDestroy() {
		// bmplist is set to null after clearing, which is why the close paths check it for null.
		bmplist.clear();
		bmplist = null;
		if (bmp_photo != null && !bmp_photo.isRecycled()) {
			bmp_photo.recycle();
			bmp_photo = null;
		}

		super.onDestroy();
	}


	// Hides the browse navigation once the picture has been shown for a while without full screen
	class FullScreenThread extends Thread {
		@Override
		public void run() {
			// Each round sleeps in 500 ms steps, at most seven times (3.5 s), and stops early once
			// full screen is on. If full screen is still off afterwards, it asks the handler to
			// enter it; the loop runs until isClose is set.
			while(!isClose){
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
				// When the user turned full screen on during the wait, no message is sent and the
				// next round starts.
				if (!isFullScreen) {
					handler.sendEmptyMessage(4);
				}

			}

		}
	}
}
