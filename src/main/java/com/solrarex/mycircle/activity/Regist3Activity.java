/*
 * Final registration step: it collects a name, a password typed twice and an avatar, uploads the
 * avatar in the background, then completes registration and logs the user in. Session, mobile and
 * registration code arrive as Intent extras and are sent with both the upload and the final
 * request. Choosing an image runs a chain of activity results (album or camera, then
 * ImageRoateActivity) whose bitmap comes back through the Application object and starts the upload
 * at once. Submitting waits for that upload thread and sends the registration on another thread. A
 * main-thread Handler then either stores the returned login data and opens MainTabActivity or
 * shows a network error.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.Secrect;
import com.solrarex.mycircle.util.StringUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class Regist3Activity extends YouMengBaseActivity implements View.OnClickListener {
private EditText et_repwd;private EditText et_pwd;private EditText et_name;private RelativeLayout fl_avatar;private ImageView iv_avatar;
/**
 * hasAvatar turns true only in full_iv(), the same call that creates uploadThread, so passing
 * check() implies uploadThread is set.
 */
private Button btn_finish;private Button btn_back;private byte[] img_content;private boolean hasAvatar=false;private Bitmap bmp_avatar;private String picpath;private String pwd;
private String repwd;private String name;private HashMap<String,Object> loginInfo;private ApplicationCfg appCfg;private String uid;private String sessionid;private String sdpath;
/**
 * result is written only by the upload thread; avatar_url stays null until an upload returns a
 * reply that is not null, empty or "error".
 */
private String avatar_url;private String mobile;private String regCode;private volatile String result;private String pwdMd5;private Button btn_ok;private ProgressDialog pd;
/** The last avatar upload; submit waits for it to end. */
private Thread uploadThread;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.regist3);
        
        // These three extras are passed unchanged to upload_avatar and finishReg.
        sessionid=getIntent().getStringExtra("session");
        mobile=getIntent().getStringExtra("mobile");
        regCode=getIntent().getStringExtra("regCode");
        
        btn_back=(Button) findViewById(R.id.btn_reg3_back);
        fl_avatar=(RelativeLayout) findViewById(R.id.fl_reg3_avatar);
        iv_avatar=(ImageView) findViewById(R.id.img_add);
        et_name=(EditText) findViewById(R.id.et_reg3_name);
        et_pwd=(EditText) findViewById(R.id.et_reg3_pwd);
        et_repwd=(EditText) findViewById(R.id.et_reg3_repwd);
        btn_finish=(Button) findViewById(R.id.btn_finish);
        
        btn_finish.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        fl_avatar.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        
	}
	/***处理点击动作***/
	@Override
	public void onClick(View v) {
		
		if(v==btn_back){
			
			back();
			
		}else if(v==btn_finish){
			
			// check() shows its own toast on failure, so nothing is submitted and no dialog opens
			// until every rule passes.
			if(check()){
			submit();
			}
			
		}else if(v==iv_avatar){
			
			tekePhoto();
		}
		
	}
/**拍照或者选择照片**/
private void tekePhoto() {

		final CharSequence[] items = { "相册", "拍照" };

		AlertDialog dlg_choose = new AlertDialog.Builder(this)
				.setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						// The target file is named by the current time in seconds; a time of 1234
						// s gives ".../photo/1234.jpeg".
						sdpath = Environment.getExternalStorageDirectory().toString();
						picpath = sdpath + "/MyCircle/user/data/.img/photo/"
								+((Long) (new Date().getTime() / 1000)).toString()+".jpeg";

						// The path is kept in the "USER" preferences, and onActivityResult reads
						// it back from there rather than from the field.
						SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("picpath", picpath);
						editor.commit();
						// Item 1 is the camera with request code 1; item 0 is the album with
						// request code 0, asking for a square 640 by 640 crop written to the same
						// path.
						if (item == 1) {

							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra("output", Uri.fromFile(new File(picpath)));
							startActivityForResult(getImageByCamera, 1);

						} else {
							
							Intent getImage = new Intent("android.intent.action.GET_CONTENT");
							getImage.putExtra("output", Uri.fromFile(new File(picpath)));
							getImage.putExtra("crop", "true");
							getImage.setType("image/*");
		                
							getImage.putExtra("aspectX", 1);getImage.putExtra("aspectY", 1);
							getImage.putExtra("outputX", 640);getImage.putExtra("outputY", 640);
		                
							startActivityForResult(getImage, 0);

						}

					}
				}).create();

		dlg_choose.show();
	}
 
	/**选择照片或者拍照后的结果**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getContentResolver();
      
	      // Album (0) and camera (1) results lead to the same step: ImageRoateActivity opens on
	      // the saved path with request code 2. Results that are not RESULT_OK are ignored for
	      // every code.
	      if (requestCode == 0 && resultCode == RESULT_OK) {
		    	  
		    	try {
		    		
						
						picpath = getSharedPreferences("USER", Context.MODE_PRIVATE).getString("picpath", "");
						Intent intent=new Intent(this, ImageRoateActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("picPath", picpath);
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);

					} catch (Exception e) {
						e.printStackTrace();
					}
		    	  
	      }else if(requestCode == 1 && resultCode == RESULT_OK){
					
	    	 try {
					
						String picpath = getSharedPreferences("USER", Context.MODE_PRIVATE).getString("picpath", "");
						Intent intent=new Intent(this, ImageRoateActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("picPath", picpath);
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);

					} catch (Exception e) {
						e.printStackTrace();
					}
	    	
		}else 
			
		{
			if(resultCode==RESULT_OK&&requestCode==2)
			{
				// ImageRoateActivity hands its bitmap back through ApplicationCfg, not the Intent;
				// clearing it afterwards keeps a later result from picking up this image.
				ApplicationCfg cfg=(ApplicationCfg)getApplication();
				bmp_avatar=cfg.getBitmap();
				if(bmp_avatar!=null){
					full_iv();
				}
				
				cfg.setBitmap(null);
			
			}
		}
	}
	
	/**用图片填充组件**/
	private void full_iv() {

		// Each successful pick starts a new upload and replaces uploadThread, so submit waits only
		// for the latest one.
		hasAvatar=true;
		iv_avatar.setBackgroundDrawable(new BitmapDrawable(bmp_avatar));
		this.uploadAvatar();
	}

	
	/**
	 * Shows a toast for SaveImage statuses 1, 2 and 3; any other status shows nothing.
	 */
	Handler handler2 = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	    	 if(msg.what==1){
	    		 
	    		 Toast.makeText(Regist3Activity.this, "sd不可用", Toast.LENGTH_SHORT).show();
	    		 
	    	 }else if(msg.what==2){
	    		 
	    		 Toast.makeText(Regist3Activity.this, "创建文件失败", Toast.LENGTH_SHORT).show();
	    	 }else if(msg.what==3){
	    		 Toast.makeText(Regist3Activity.this, "文件不存在", Toast.LENGTH_SHORT).show();
	    	 }
	     }
	    };
	
	/***上传头像**/
	private void uploadAvatar() {
		
		uploadThread = new Thread() {

			@Override
			public void run() {
				// The saved file gets a fresh name from the current time in seconds, independent
				// of picpath.
				String filename=((Long)(new Date().getTime() / 1000)).toString()+".jpeg";
				int status=CreatBmp.SaveImage(Regist3Activity.this, bmp_avatar, filename);
				handler2.sendEmptyMessage(status);
				sdpath = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdpath+ "/MyCircle/user/data/.img/photo/" +filename);
				// If no file of that name is found in the photo folder, nothing is uploaded,
				// avatar_url keeps its value and no message is sent.
				if(file.exists()){
				   GetDataFromService get_upload = new GetDataFromService(Regist3Activity.this);
				   // 上传失败时稍候重试，最多5次
				   int tries = 0;
				   // The first pass runs at once and tries becomes 1; each later pass sleeps 2 s
				   // first, so five failures mean five calls and four waits, about 8 s. An
				   // interrupt during the sleep stops retrying and keeps the last result.
				   do{
					   if (tries++ > 0) {
						   try {
							   Thread.sleep(2000);
						   } catch (InterruptedException e) {
							   break;
						   }
					   }
					   result = get_upload.upload_avatar(file, "0", regCode, mobile, sessionid);
				   }
				   while((result==null||result.equals("error")||result.equals("")) && tries < 5);
				   if (result != null && !result.equals("error") && !result.equals("")) {
					   // Slashes in the returned path are percent-encoded before finishReg sends
					   // it, e.g. "a/b.jpeg" becomes "a%2Fb.jpeg".
					   avatar_url=result.replace("/", "%2F");
				   }
				   // Message 0 reaches the default case of handler and has no visible effect.
				   handler.sendEmptyMessage(0);
				   
				}
			}
		};
		uploadThread.start();

	}
	
	/**提交注册**/
	private void submit(){
		// The dialog is dismissed by handler, either in login() or on the error branch.
		pd = new ProgressDialog(Regist3Activity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在完成...");
		pd.show(); 
		new Thread() {

			@Override
			public void run() {
				
				// 等待头像上传结束；没有传上的头像不随注册发送
				try {
					// check() requires hasAvatar, so uploadThread is never null here; join also
					// makes the avatar_url written by that thread visible to this one. An
					// interrupt is ignored and registration goes on.
					uploadThread.join();
				} catch (InterruptedException e) {
				}
                
				GetDataFromService getData = new GetDataFromService(Regist3Activity.this);
				// The password is sent only as Secrect.getMD5Str(pwd), and the name only after
				// StringUtil.toUTF8.
				pwdMd5=Secrect.getMD5Str(pwd);
				name=StringUtil.toUTF8(name);
				loginInfo = getData.finishReg(sessionid,mobile,regCode,name,pwdMd5,avatar_url);
				// The main-thread handler reads loginInfo; null means finishReg gave no usable
				// reply.
				handler.sendEmptyMessage(1);
				
				
			}
			
		}.start();
		
	}
	
	/**验证输入**/
	private boolean check() {

		// Rules run in order and only the first failure gets a toast: non-empty name, non-empty
		// password, both entries equal, length 6 to 16, not digits only, avatar chosen. For
		// instance "abc12" fails on length and "123456" fails on being digits only.
		boolean ok=false;
		
		name=et_name.getText().toString();
		pwd=et_pwd.getText().toString();
		repwd=et_repwd.getText().toString();
		
		
		if(name.length()>0){
			if(pwd.length()>0){
				if(pwd.equals(repwd)){
					if(pwd.length()>5&&pwd.length()<17){
						
						if(!pwd.matches("^[0-9]+$")){
							if(hasAvatar){
								ok=true;
							}else{
								Toast.makeText(Regist3Activity.this, "请选择头像",1000).show();
							}
						}else{
							Toast.makeText(Regist3Activity.this, "密码不能为纯数字",1000).show();
						}
						
					}else{
						Toast.makeText(Regist3Activity.this, "密码长度错误",1000).show();
					}
				}else{
					Toast.makeText(Regist3Activity.this, "两次输入的密码不一致",1000).show();
				}
			}else{
				Toast.makeText(Regist3Activity.this, "密码不能为空",1000).show();
			}
		}else{
			Toast.makeText(Regist3Activity.this, "姓名不能为空",1000).show();
		}
		
		return ok;
	}
	
	private Handler handler = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	       switch(msg.what){
	       
	       case 1:
	    	   
	    	   if(loginInfo!=null){
	    		   login();
	    	   }else{
	    		   // On failure the dialog closes and the user stays on this screen with the
	    		   // inputs kept, so finish can be pressed again.
	    		   pd.dismiss();
		    	   Toast.makeText(Regist3Activity.this,"当前网络不可用，请检查您的网络设置", 1000).show();   
	    	   }
		    
	    	 break;
	    	 
	       default:
	    	 break;
	    	 
	       }
	       super.handleMessage(msg);
	     }
	   };
	   
	  /**登录**/
	 private void login(){
		 
		   // Copies uid, uname, avatar, secret and session_id from the reply map into
		   // ApplicationCfg, stores the session and the "user" entry as a UserBean through DBUtil,
		   // saves preferences, then opens MainTabActivity and finishes this screen.
		   appCfg= (ApplicationCfg)getApplication();
		   //将返回的用户信息及session信息保存到配置变量里
			 uid= (String) loginInfo.get("uid");
			 UserBean info= new UserBean();
			 info= (UserBean) loginInfo.get("user");
			 appCfg.setUid(uid);
			 appCfg.setUserName((String)loginInfo.get("uname"));
			 appCfg.setAvatar((String)loginInfo.get("avatar"));
			 appCfg.setU_secret((String)loginInfo.get("secret"));
			 appCfg.setSession_id((String)loginInfo.get("session_id"));
			 
			 DBUtil mDbUtil = new DBUtil(Regist3Activity.this);
			 mDbUtil.saveSession((String)loginInfo.get("session_id"), (String)loginInfo.get("secret"), uid);
		     DBUtil.saveUserInfo(info);
		     
			 saveinfo();
			 pd.dismiss();
			 
			 Intent intent=new Intent(Regist3Activity.this, MainTabActivity.class);
			 startActivity(intent);
			 finish();
	 }
	   
	   
	private void saveinfo() {
		// Stores repwd, which check() ensured equals pwd, as the typed password, with logintype
		// and loginout both set to 0.
		SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid", uid);
		editor.putString("phonenum", mobile);
		editor.putString("pwd", repwd);
		editor.putInt("logintype", 0);
		editor.putInt("loginout", 0);
		editor.commit();

	}
	
	/**处理返回事件**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press of Back goes to back(); the method returns false for every key, so
		// the event is never marked as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { 

			back();

		}
		return false;
	}
	

	/**返回**/
	private void back(){
		// Back leads to Regist1Activity rather than the previous screen, and this activity
		// finishes.
		Intent intent=new Intent(Regist3Activity.this,Regist1Activity.class);
		startActivity(intent);
		finish();
	}
}
