/*
 * Pages through a list of PhotoBean images in a ViewPager, inflating one page view per position.
 * instantiateItem loads the small URL as the frame's background and the big URL into the main
 * image; once the big image arrives, the label is hidden and the background cleared. A long press
 * copies the shown bitmap into the shared bmpSave field and opens a confirm dialog whose positive
 * button calls save, while a short tap finishes the host activity. destroyItem removes the page
 * view that instantiateItem added.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.CreatBmp;

import java.util.List;

public class FutuAdapter extends PagerAdapter {
	private AsyncBitmapLoader asyncLoader;
	public List<PhotoBean> list;
	public Context context;
	/**
	 * Holds the bitmap picked by the latest long press, so save writes whichever page was pressed
	 * last.
	 */
	private Bitmap bmpSave;
	private Activity activity;
	private View.OnClickListener btn_oriimgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	public FutuAdapter(Context context, List<PhotoBean> list,Activity act) {
		this.context = context;
		this.list = list;
		activity = act;
		asyncLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PhotoBean photo = list.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.futu_item, null);
        final ImageView ll_futu = (ImageView) view.findViewById(R.id.ll_futu);
        final ImageView iv_futu = (ImageView) view.findViewById(R.id.iv_futu);
        final TextView tv_futu = (TextView) view.findViewById(R.id.tv_futu);
        final FrameLayout fl_futu = (FrameLayout) view.findViewById(R.id.fl_futu);
        String url_big = photo.getF_pic_url_big();
        String url_small = photo.getF_pic_url_small();
        String url_medium = photo.getF_pic_url();
        String ori_url = photo.getF_pic_url_ori_down();
        //先加载小图，作为背景，等大图加载完后则隐藏背景
        Bitmap bmpThumb = asyncLoader.loadBitmap(null, null, ll_futu,url_small,new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(Activity activity, TextView tv, ImageView iv,	Bitmap bitmap) 
			{
				// Runs when the thumbnail arrives later, after loadBitmap has already returned
				// null.
				fl_futu.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		});
        // A non-null return means the thumbnail was available at once, so it is applied here
        // instead of in the callback.
        if(bmpThumb != null)
        {
        	fl_futu.setBackgroundDrawable(new BitmapDrawable(bmpThumb));
        }
    	// activity and tv_futu are handed to the loader, which passes them back to the callback as
    	// activity and tv.
    	final Bitmap bmp_futu = asyncLoader.loadBitmap(activity, tv_futu, iv_futu,url_big,new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(Activity activity, TextView tv,ImageView iv, Bitmap bitmap) 
			{
				// These three steps match the immediate branch below, so a change to one should be
				// made to both.
				iv.setImageBitmap(bitmap);
				tv_futu.setVisibility(View.INVISIBLE);
				fl_futu.setBackgroundDrawable(null);
			}
		});
        if(bmp_futu!=null)
        {
        	iv_futu.setImageBitmap(bmp_futu);
        	tv_futu.setVisibility(View.INVISIBLE);
        	fl_futu.setBackgroundDrawable(null);
        }
        ll_futu.setOnLongClickListener(new View.OnLongClickListener() {
			
//图片为空时点击无效
			@Override
			public boolean onLongClick(View v) 
			{
				// Saving is offered only once iv_futu shows an image, and saves that page's image.
				// Returning false leaves the long press unconsumed.
				if(iv_futu.getDrawable() != null) {
					// ImageView.setImageBitmap wraps the bitmap in a BitmapDrawable, which is what
					// this cast expects.
					bmpSave = ((BitmapDrawable) iv_futu.getDrawable()).getBitmap();
					showDialog();
				}
				return false;
			}
		});
        ll_futu.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// A short tap on a page closes the whole hosting activity, not just the page.
				activity.finish();
				
			}
		});
        
		((ViewPager) container).addView(view, 0);
		// The view was added to the container above and also serves as the page key checked in
		// isViewFromObject and removed in destroyItem.
		return view;
	}
	private void showDialog() 
	    {    
	         // The dialog is built on context; the positive button runs save and the negative one
	         // only closes the dialog.
	         new AlertDialog.Builder(context)
	         .setTitle("")    
	         .setMessage("保存图片")    
	         .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
	             @Override   
	             public void onClick(DialogInterface dialog, int which) 
	             {
	            	 save();
	             }   
	         })
	         .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	             @Override   
	             public void onClick(DialogInterface dialog, int which) {   
	         }    
	    }).show();
	 }
	    private void save()
	    {
	    	// The boolean returned by CreatBmp.dosave picks which toast is shown; a false result
	    	// is always reported as the SD card message.
	    	if(CreatBmp.dosave(bmpSave))
	    	{
	    		Toast.makeText(context, "图片已保存到图库", 1000).show();
	    	}
	    	else
	    	{
	    		Toast.makeText(context, "保存失败,请检查是否插入SD卡", 1000).show();
	    	}
	    }
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public int getItemPosition(Object object) 
	{
		// PagerAdapter's default returns POSITION_UNCHANGED, so notifyDataSetChanged does not
		// rebuild pages that already exist.
		return super.getItemPosition(object);
	}

}
