/*
 * Shows the image whose path arrives in the "picPath" extra, scaled by CreatBmp to fit within 1024
 * by 1024, and lets the user rotate it 90 degrees either way. Submit stores the displayed bitmap
 * in ApplicationCfg and returns RESULT_OK. Back returns RESULT_CANCELED.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.solrarex.mycircle.util.CreatBmp;

public class ImageRoateActivity extends Activity implements
	 OnClickListener{
	private Button btnBack;
	private Button btnSubmit;
	private Button btnPreLeft;
	private Button btnPreRight;
	private ImageView showImageView;
	private String filePath;
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_roate_activity);
		filePath = this.getIntent().getExtras().getString("picPath");
		btnBack = (Button)findViewById(R.id.btn_preview_back);
		btnBack.setOnClickListener(this);
		
		btnSubmit = (Button)findViewById(R.id.btn_preview_submit);
		btnSubmit.setOnClickListener(this);
		
		btnPreLeft  = (Button)findViewById(R.id.preview_left_roate);
		btnPreLeft.setOnClickListener(this);
		
		btnPreRight = (Button)findViewById(R.id.preview_roate_right);
		btnPreRight.setOnClickListener(this);
		CreatBmp creatBmp = new CreatBmp();
		Bitmap albmap=null;
		// Without a path nothing is decoded and the image view keeps whatever the layout gives it.
		if(filePath!=null){
			albmap = creatBmp.fitMaxBitMap(this, filePath,1024,1024);
		}
		showImageView=(ImageView)this.findViewById(R.id.preview_imageView);
		if(albmap!=null){					
			showImageView.setImageBitmap(albmap);
		}
	}
	@Override
	public void onClick(View view) {
		if(view == btnBack){
			setResult(RESULT_CANCELED);
			finish();
		}else if(view == btnSubmit){
			// The result intent carries no data; the edited bitmap is handed over through the
			// application object instead.
			Bitmap source = ((BitmapDrawable)showImageView.getDrawable()).getBitmap();
			ApplicationCfg cfg = (ApplicationCfg) this.getApplication();
			cfg.setBitmap(source);
			setResult(RESULT_OK);
			finish();
		}else if(view == btnPreLeft){
			Bitmap source = ((BitmapDrawable)showImageView.getDrawable()).getBitmap();
			// A negative angle turns the image left; the view then shows the rotated copy.
			Bitmap tempBitmap = CreatBmp.rotation(source, -90);
			if(tempBitmap != null)
				showImageView.setImageBitmap(tempBitmap);
			// Recycles the bitmap that the view just replaced, so memory does not grow with every
			// rotation.
			if(source.isRecycled() == false) {
				source.recycle();
				System.gc();
			}
		}else if(view == btnPreRight){
			Bitmap source = ((BitmapDrawable)showImageView.getDrawable()).getBitmap();
			Bitmap tempBitmap = CreatBmp.rotation(source, 90);
			if(tempBitmap != null)
				showImageView.setImageBitmap(tempBitmap);
			if(source.isRecycled() == false) {
				source.recycle();
				System.gc();
			}
		}
		
	}
}
