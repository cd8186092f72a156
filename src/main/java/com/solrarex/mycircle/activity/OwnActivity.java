/*
 * Shows the signed-in user's profile (name, post, company and avatar) and sends taps on its
 * buttons and rows to other screens. onCreate reads the user from the local DB and draws it with
 * init. refresh then fetches the user again from the server on a worker thread, and `handler`
 * message 0 redraws the profile on the main thread; the refresh broadcast repeats that fetch. To
 * change the avatar, takePhoto saves a target path in the "USER" preferences and opens the gallery
 * or the camera. onActivityResult passes that path to ImageRoateActivity, takes the bitmap it
 * leaves on ApplicationCfg, and full_iv/uploadAvatar save and upload it off the main thread. The
 * fields user, bmp and result are written by worker threads and read on the main thread.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.io.File;
import java.util.Date;

/**
 * 个人中心（用户信息）界面
 */
public class OwnActivity extends MainFatherActivity implements View.OnClickListener {

	private Button btn_setting, btn_head;
	private TextView btn_edit;
	private TextView tv_cname, tv_name, tv_post;
	private RelativeLayout rl_mycoll, rl_myenroll, rl_mypub, rl_mycircle, feedback;
	private RelativeLayout rl_own_mycircleact;
	private ImageView iv_head;

	/**
	 * The avatar bitmap: init sets it from the loader, onActivityResult replaces it with the
	 * edited photo, and the upload thread saves it to a file.
	 */
	private Bitmap bmp;

	private ProgressDialog pd;

	private UserBean user;
	private String uid;
	private AsyncBitmapLoader asyncLoader;
	private String avatar_url;
	/**
	 * The server reply from the last avatar upload; after the retry loop it is compared with "ok"
	 * to choose handler message 1 or 2.
	 */
	private String result = "";

	/**
	 * Values of the "type" extra given to MyCollectActivity; onClick also passes a literal 6 for
	 * the circle-activity row.
	 */
	private final int TYPE_MYPUB = 1, TYPE_MYCOLLECT = 2, TYPE_MYENROLL = 3;

	/**
	 * Runs on the main thread. Message 0 comes from refresh after a user was fetched. Messages 1
	 * and 2 come only from uploadAvatar, so pd has already been created by full_iv.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (user != null) {
					init();
				}

				break;
			case 1:
				iv_head.setImageBitmap(bmp);
				pd.dismiss();
				break;
			case 2:
				pd.dismiss();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_own);
		// user can be null when there is no local record; init then leaves the views as laid out
		// until refresh succeeds.
		uid = DBUtil.getUid();
		user = DBUtil.getUserInfo(uid);
		asyncLoader = new AsyncBitmapLoader();

		btn_setting = (Button) findViewById(R.id.btn_own_setting);
		btn_head = (Button) findViewById(R.id.btn_own_head);
		btn_edit = (TextView) findViewById(R.id.btn_own_editProfile);
		iv_head = (ImageView) findViewById(R.id.iv_own_head);
		tv_cname = (TextView) findViewById(R.id.tv_own_cname);
		tv_name = (TextView) findViewById(R.id.tv_own_myname);
		tv_post = (TextView) findViewById(R.id.tv_own_job);
		rl_mycoll = (RelativeLayout) findViewById(R.id.rl_own_mycoll);
		rl_myenroll = (RelativeLayout) findViewById(R.id.rl_own_myenroll);
		rl_mypub = (RelativeLayout) findViewById(R.id.rl_own_mypub);
		rl_mycircle = (RelativeLayout) findViewById(R.id.rl_own_mycircle);
		feedback = (RelativeLayout) findViewById(R.id.rl_own_feedback);
		rl_own_mycircleact = (RelativeLayout)findViewById(R.id.rl_own_mycircleact);
		
		rl_own_mycircleact.setOnClickListener(this);
		rl_mycoll.setOnClickListener(this);
		rl_myenroll.setOnClickListener(this);
		rl_mypub.setOnClickListener(this);
		btn_head.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		feedback.setOnClickListener(this);
		rl_mycircle.setOnClickListener(this);

		// Cached data is drawn at once, and refresh replaces it when the server answers.
		init();
		refresh();

		// Registered once, until onDestroy. The broadcast "com.solrarex.mycircle.refresh.own"
		// triggers a new server fetch.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrarex.mycircle.refresh.own");
		registerReceiver(refreshBR, filter);
	}

	private void takePhoto()// 从相册选取或拍照获取图片
	{
		// The index chosen in this list picks the source below: 0 is the gallery, 1 is the camera.
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg_choose = new AlertDialog.Builder(this)
				.setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						String sdpath = Environment.getExternalStorageDirectory().toString();
						// The file name is the current time in milliseconds divided by 1000, so
						// two picks within the same second get the same path.
						String picpath = sdpath + "/MyCircle/user/data/.img/photo/"
								+ new Date().getTime() / 1000 + ".jpeg";

						// The result callback receives only a request code, so the chosen path is
						// stored here and read back in onActivityResult.
						SharedPreferences sp = getSharedPreferences("USER", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("picpath", picpath);
						editor.commit();

						if (item == 1) {
							// The camera writes the full image to picpath through the "output"
							// extra; the result comes back with request code 0.
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra("output", Uri.fromFile(new File(picpath)));
							startActivityForResult(getImageByCamera, 0);

						} else {
							// The gallery request asks for a square crop (aspect 1:1, 640x640
							// output) written to picpath; the result comes back with request code
							// 1.
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.putExtra("output", Uri.fromFile(new File(picpath)));
							getImage.putExtra("crop", "true");
							getImage.setType("image/*");
							getImage.putExtra("aspectX", 1);
							getImage.putExtra("aspectY", 1);
							getImage.putExtra("outputX", 640);
							getImage.putExtra("outputY", 640);

							startActivityForResult(getImage, 1);

						}
					}
				}).create();
		dlg_choose.show();
	}

	/**
	 * A null post or company, or the literal string "null", is shown as empty. The name is
	 * concatenated with "", so a null name shows as "null". loadBitmap may return a bitmap at
	 * once, which is drawn below, or deliver one later through the callback.
	 */
	private void init() {
		if (user != null) {
			tv_name.setText(user.getF_user_name() + "");
			tv_post.setText(user.getF_post() == null || user.getF_post().equals("null") ? "" : user
					.getF_post());
			tv_cname.setText(user.getF_company_name() == null
					|| user.getF_company_name().equals("null") ? "" : user.getF_company_name());
			avatar_url = user.getF_avatar_big();
			bmp = asyncLoader.loadBitmap(null, null, iv_head, avatar_url, new AsyncBitmapLoader.ImageCallBack() {

				@Override
				public void imageLoad(Activity activity, TextView textView, ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageDrawable(new BitmapDrawable(bitmap));
					}

				}
			});
			if (bmp != null) {
				iv_head.setImageDrawable(new BitmapDrawable(bmp));
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the EditProfileActivity request. Its three extras overwrite the user, the user is
		// saved with DBUtil.saveUserInfo, and the texts are redrawn the same way init does,
		// without the avatar.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			String userName = data.getStringExtra("userName");
			String companyName = data.getStringExtra("companyName");
			String companyPosition = data.getStringExtra("companyPosition");
			if (user != null) {
				user.setF_company_name(companyName);
				user.setF_user_name(userName);
				user.setF_post(companyPosition);
				DBUtil.saveUserInfo(user);
				tv_name.setText(user.getF_user_name() + "");
				tv_post.setText(user.getF_post() == null || user.getF_post().equals("null") ? "" : user
						.getF_post());
				tv_cname.setText(user.getF_company_name() == null
						|| user.getF_company_name().equals("null") ? "" : user.getF_company_name());
			}

		}

		getContentResolver();

		// Camera (0) and gallery (1) results continue the same way: the stored path, or "" if none
		// was stored, is sent as "picPath" to ImageRoateActivity under request code 4.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			try {
				SharedPreferences sp = getSharedPreferences("USER", 0);
				String picpath = sp.getString("picpath", "");
				Intent intent = new Intent(OwnActivity.this, ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", picpath);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			try {

				SharedPreferences sp = getSharedPreferences("USER", 0);
				String picpath = sp.getString("picpath", "");
				Intent intent = new Intent(OwnActivity.this, ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", picpath);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The edited bitmap comes back through ApplicationCfg instead of the result intent. It is
		// cleared there after being read and then passed through CreatBmp.creatbmp. The upload
		// starts only when a bitmap results.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			ApplicationCfg cfg = (ApplicationCfg) this.getApplication();
			bmp = cfg.getBitmap();
			bmp = CreatBmp.creatbmp(bmp);
			cfg.setBitmap(null);
			if (bmp != null) {
				full_iv();
			}
		}

	}

	private void full_iv() {
		// This dialog is dismissed by handler message 1 after an "ok" upload, or by 2 when the
		// photo was not saved or not uploaded.
		pd = new ProgressDialog(this);
		pd.setMessage("上传中...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();

		uploadAvatar();

	}

	/**
	 * Shows a toast for the flag returned by CreatBmp.SaveImage: 1 sd unavailable, 2 file creation
	 * failed, 3 file missing. Any other value shows nothing.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(OwnActivity.this, "sd不可用", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(OwnActivity.this, "创建文件失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(OwnActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
			}

		};
	};

	/**
	 * Saves bmp under a new seconds-based name and uploads it if the file exists. Whether it
	 * uploads depends only on that existence check, not on the flag SaveImage returned.
	 */
	private void uploadAvatar() {
		new Thread() {

			@Override
			public void run() {
				String filename = String.valueOf((new Date().getTime()) / 1000) + ".jpeg";
				int flag = CreatBmp.SaveImage(OwnActivity.this, bmp, filename);
				handler2.sendEmptyMessage(flag);
				String sdpath = Environment.getExternalStorageDirectory().toString();
				File uploadfile = new File(sdpath + "/MyCircle/user/data/.img/photo/" + filename);
				if (uploadfile.exists()) {
					GetDataFromService service = new GetDataFromService(OwnActivity.this);
					// 上传失败时稍候重试，最多5次
					int tries = 0;
					// Waits 2000 ms only before attempts 2 to 5, so at most four waits add 8 s.
					// Any reply other than null, "error" or "" ends the loop. An interrupt stops
					// retrying and keeps the last reply.
					do {
						if (tries++ > 0) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								break;
							}
						}
						ApplicationCfg cfg = (ApplicationCfg) OwnActivity.this.getApplication();
						// The user id sent here comes from ApplicationCfg, not from this
						// activity's uid field.
						result = service.editAndUpdateAvatar(uploadfile, "2", cfg.getUid());
					} while ((result == null || result.equals("error") || result.equals("")) && tries < 5);
				}
				// 1 shows the new avatar; 2 only closes the dialog, when the photo was not saved
				// or not uploaded.
				handler.sendEmptyMessage(uploadfile.exists() && "ok".equals(result) ? 1 : 2);
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		// Settings starts with request 100 and profile editing with 102; onActivityResult acts
		// only on 102.
		if (v == btn_setting) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, 100);
		} else if (v == btn_edit) {
			Intent intent = new Intent(this, EditProfileActivity.class);
			startActivityForResult(intent, 102);
		} else if (v == btn_head) {
			takePhoto();
		} else if (v == rl_mypub) {
			Intent intent = new Intent(this, MyCollectActivity.class);
			intent.putExtra("type", TYPE_MYPUB);
			startActivity(intent);
		} else if (v == rl_mycoll) {
			Intent intent = new Intent(this, MyCollectActivity.class);
			intent.putExtra("type", TYPE_MYCOLLECT);
			startActivity(intent);
		} else if (v == rl_myenroll) {
			Intent intent = new Intent(this, MyCollectActivity.class);
			intent.putExtra("type", TYPE_MYENROLL);
			startActivity(intent);
		} else if (v == feedback) {
			Intent intent = new Intent(this, PublishFeedBackActivity.class);
			startActivity(intent);
		} else if (v == rl_mycircle) {
			Intent intent = new Intent(this, MycircleActivity.class);
			startActivity(intent);
		}else if (v == rl_own_mycircleact) {
			Intent intent = new Intent(this, MyCollectActivity.class);
			intent.putExtra("type",6);
			startActivity(intent);
		}
	}

	/**
	 * Each call starts a new thread, so several broadcasts in a row can run overlapping fetches;
	 * the last one to finish sets user.
	 */
	private void refresh() {
		new Thread() {
			@Override
			public void run() {
				GetDataFromService service = new GetDataFromService(OwnActivity.this);
				// The shared field is assigned from the worker thread only when the fetch gave a
				// user, so a failed fetch keeps the cached one; then the main thread redraws.
				UserBean fetched = service.getUserInfo(uid);
				if (fetched != null) {
					user = fetched;
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	private BroadcastReceiver refreshBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate and runs before the activity is torn down.
		unregisterReceiver(refreshBR);
		super.onDestroy();
	}
}
