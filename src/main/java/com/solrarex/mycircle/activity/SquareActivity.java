/*
 * Builds a square screen with an endless banner carousel, fixed entry tiles and a two-column grid
 * of modules supplied by the server. A refresh comes from onResume, a broadcast or the refresh
 * button. It starts background threads that fetch a banner map and a modules map through
 * GetDataFromService, then post message 1 or 2 to mHandler. The handler's callback runs on the
 * main thread, where the views can be rebuilt. The isLoadBanner flag stops banners from being
 * fetched again while a fetch is running or after one has succeeded, and failures clear it so the
 * next refresh retries. Banner positions are reduced modulo the list size throughout, so the
 * gallery's Integer.MAX_VALUE virtual positions map back to real entries.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.BannersBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.SquareItemBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.GetDataFromService;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广场界面
 */
public class SquareActivity extends MainFatherActivity implements
		View.OnClickListener, Runnable, Handler.Callback {
	private RelativeLayout rlt_rearby; // 附近的圈子
	private RelativeLayout rlt_future_activity; // 近期活动
	private RelativeLayout rlt_hot_circle; // 热门圈子
	private RelativeLayout rlt_friend_circle; // 朋友圈
	private LinearLayout ll_left;
	private LinearLayout ll_right;
	private RelativeLayout rl_other_item;

	private ProgressBar pb_load;
	/** 移动图片组件 **/
	// 广告图片组件
	private Gallery gly_square_ads;
	// 当前显示点
	private LinearLayout lyt_curpoint_show;
	// 点图片
	private ImageView[] img_point;
	// 搜索按钮
	private ImageButton btn_search;
	// 刷新按钮
	private ImageButton btn_refresh;
	// 消息处理器
	Handler mHandler = new Handler(this);
	/** 异步子线程获取到的数据 **/
	// 广告图片列表
	private ArrayList<BannersBean> bannerList = new ArrayList<BannersBean>();
	private ArrayList<SquareItemBean> modulesList = new ArrayList<SquareItemBean>(); // 其他功能列表
	// 图片数量
	private int picCount = 0;
	// 广告数据
	private Map<String, Object> bannerMap;
	// 其他模块数据
	private Map<String, Object> modulesMap;
	// 图片适配
	private ImageAdapter adapter;
	/**
	 * Shared loader for module icons; the banner adapter instead creates a new loader for each
	 * view it builds.
	 */
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
    private int height; 
    private int width; 
    DisplayMetrics dm;
    /**
     * Banner height in pixels, set in onCreate and used by ImageAdapter.getView for each banner
     * view.
     */
    int h = 0;
    /**
     * Set when a banner fetch starts and left set after success. handleMessage clears it on each
     * failure path, so only a failed or never-started load is retried.
     */
    private boolean isLoadBanner = false; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square);
		//获取屏幕宽度和高度
	    Display display = getWindowManager().getDefaultDisplay();   
	    width = display.getWidth();   
	    height = display.getHeight();
	    // Scales a 158-pixel height from a 640-wide layout to the real screen width. For example,
	    // width 1080 gives 158 * 1.6875 = 266.6, truncated to 266.
	    h = (int)(158*(width/640.0));
		initView();
		// Paired with unregisterReceiver in onDestroy. The receiver stays registered for the
		// activity's whole life, so a broadcast can trigger a refresh while the activity is
		// paused.
		registerReceiver(refreshBR, new IntentFilter("com.solrarex.mycircle.refresh.find"));
	}

	// MainTabActivity sends refresh.find when the Find tab is tapped again.
	private BroadcastReceiver refreshBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshBR);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads the modules; banners reload only if no load has
		// succeeded or is pending.
		refresh();
	}

	private void refresh() {
		if(!isLoadBanner){
			loadBanner();	
		}
		loadModules();
	}

	void loadBanner() {
		// The flag is set before the thread starts, so a second refresh or a banner click before
		// the reply does not start a second banner fetch.
		isLoadBanner = true;
		// Runs this activity's run() method, which posts message 1 when done.
		new Thread(this).start();
	}

	void loadModules() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(
						SquareActivity.this);
				// The map is stored in a field before message 2 is posted, so handleMessage case 2
				// reads the value this thread just wrote.
				modulesMap = get.getModules();
				mHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	// 初始化指示点
	private void initPoint(int currents) {
		/** 初始化点和描述图片 **/
		// 创建存放点图片标识的ImageView组
		img_point = new ImageView[picCount];
		// 遍历组件将图片插入
		for (int i = 0; i < img_point.length; i++) {
			// One dot is created per banner picture, and only the dot at index currents is
			// highlighted at first.
			img_point[i] = new ImageView(this);
			if (currents == i) {
				img_point[i].setBackgroundResource(R.drawable.bannercurrent);
			} else {
				img_point[i].setBackgroundResource(R.drawable.banner);
			}
			// 设置图片的填充
			img_point[i].setPadding(5, 0, 5, 0);
			// 设置图片的布局大小
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(2, 0, 2, 0);
			img_point[i].setLayoutParams(linearParams);
			// 将图片添加到组件
			lyt_curpoint_show.addView(img_point[i]);
		}
		
		// 从中间位置开始，使画廊可向两侧无限滑动
		int start = Integer.MAX_VALUE/2; 
		// Selects the multiple of the list size nearest below the midpoint, so the gallery starts
		// on banner 0 with room to scroll both ways. With 4 banners, start 1073741823 leaves
		// remainder 3, and selection 1073741820 maps to index 0.
		int startPosition = start%bannerList.size(); 
		gly_square_ads.setSelection((start - startPosition));	
		
	}

	/**
	 * Keeps the dots in step with the gallery; onItemSelected calls it with the raw virtual
	 * position.
	 */
	private void refreshPoint(int currents) {
		// 当前显示的广告图片位置
		if (img_point != null) {
			
			// Maps the virtual position back to a dot index. For example, 1073741821 with 4 dots
			// gives 1. initPoint runs only when picCount is positive, so the array is never empty
			// here.
			currents = currents%img_point.length; 
			
			// Highlighting is skipped when the dot array and the current picture count differ.
			if (img_point.length == picCount) {
				for (int i = 0; i < img_point.length; i++) {
					// 当前图片高亮与灰色
					if (currents == i) {
						img_point[i]
								.setBackgroundResource(R.drawable.bannercurrent);
					} else {
						img_point[i].setBackgroundResource(R.drawable.banner);
					}
				}
			}
			
		}
	}

	void initView() {
		//得到显示屏的宽度和高度 
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		//并将估算的对象存储在引用中
		dm = new DisplayMetrics();
		//估算当前显示器的尺寸相关的记忆
		wm.getDefaultDisplay().getMetrics(dm);
		// 左侧模块列
		ll_left = (LinearLayout) findViewById(R.id.ll_square_left);
		// 右侧模块列
		ll_right = (LinearLayout) findViewById(R.id.ll_square_right);
		// 广告图片组件
		gly_square_ads = (Gallery) findViewById(R.id.gly_square_ads);
		// 当前显示点
		lyt_curpoint_show = (LinearLayout) findViewById(R.id.lyt_curpoint_show);
		// 搜索按钮
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		// 刷新按钮
		btn_refresh = (ImageButton) findViewById(R.id.btn_square_refresh);
		// 刷新进度条
		pb_load = (ProgressBar) findViewById(R.id.pb_square_refresh);
		//附近的圈子
		rlt_rearby = (RelativeLayout)findViewById(R.id.rlt_rearby);
		// 近期活动
		rlt_future_activity = (RelativeLayout) findViewById(R.id.rlt_future_activity);
		// 热门圈子
		rlt_hot_circle = (RelativeLayout) findViewById(R.id.rlt_hot_circle);
		// 朋友圈
		rlt_friend_circle = (RelativeLayout) findViewById(R.id.rlt_friend_circle);
		// 添加监听
		rlt_rearby.setOnClickListener(this);
		rlt_future_activity.setOnClickListener(this);
		rlt_hot_circle.setOnClickListener(this);
		rlt_friend_circle.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		// 为gly_square_ads添加监听

		gly_square_ads
				.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 改变当前点
						refreshPoint(position);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// A banner click also retries the banner load if the earlier one failed, then opens the
		// screen that matches the banner's type.
		gly_square_ads.setOnItemClickListener(new Gallery.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!isLoadBanner){
					loadBanner();
				}				
				// Maps the gallery's virtual position to a real banner index, the same way
				// refreshPoint does.
				int i = position % bannerList.size();
				if(bannerList.size() > i){
						// A null type, or any type other than "circle" or "subject", does nothing.
						// The item is cast to CircleBean or SubjectBean according to that type.
						if(bannerList.get(i).getType() != null){
					if (bannerList.get(i).getType().equals("circle")) {
						// 跳转圈子详细资料界面
						Intent cintent = new Intent(SquareActivity.this, CircleDetailActivity.class);
						cintent.putExtra("cid", ((CircleBean)(bannerList.get(i)).getItem()).getCircl_id());
						cintent.putExtra("cname",  ((CircleBean)(bannerList.get(i)).getItem()).getCircle_name());
						startActivity(cintent);
					} else if (bannerList.get(i).getType().equals("subject")) {
						// 跳转活动详细资料界面
						SubjectBean item = ((SubjectBean)(bannerList.get(i)).getItem());
						Intent sintent = new Intent(SquareActivity.this, ActivityDetailActivity.class);
						// ActivityDetailActivity receives the fixed value 5 under "type" together
						// with the subject id.
						sintent.putExtra("type", 5);
						sintent.putExtra("subjectid", item.getF_subject_id());
						startActivity(sintent);
					}
					}
				}
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.btn_search:
			Intent intent = new Intent(this, SearchCircleActivity.class);
			startActivityForResult(intent, 101);
			break;
		// 刷新
		case R.id.btn_square_refresh:
			// Swaps the button for the progress bar; handleMessage case 2 swaps them back when the
			// modules reply arrives.
			btn_refresh.setVisibility(View.GONE);
			pb_load.setVisibility(View.VISIBLE);
			refresh();
			break;
		
		//附近的圈子的监听
		case R.id.rlt_rearby:
			Intent intent_fj = new Intent(this,NearCircleListActivity.class);
			startActivity(intent_fj);
			break;
		// 近期活动
		case R.id.rlt_future_activity:
			Intent intent11 = new Intent(this, RecentActActivity.class);
			startActivity(intent11);
			break;

		// 热门圈子点击事件
		case R.id.rlt_hot_circle:
			Intent hotIntent = new Intent(this,HotCircleListActivity.class);
			startActivity(hotIntent);
			break;
		case R.id.rlt_friend_circle:
			// This tile opens the ZXing CaptureActivity rather than a list screen.
			Intent intentCa = new Intent(this, CaptureActivity.class);
			startActivity(intentCa);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送数据请求
	 */
	@Override
	public void run() {
		// 获取广告数据
		GetDataFromService get = new GetDataFromService(this);
		// Runs on the worker thread started by loadBanner; the map is stored before message 1 is
		// posted.
		bannerMap = get.getBanner();
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		// 获取广告数据
		case 1:
			// A null map, or one with no "result" key, is reported as no network. A result of 0
			// means success, -13 means the login check failed, and any other value is a general
			// load failure.
			if (bannerMap != null && bannerMap.get("result") != null) {
				// Assumes the "result" value is an Integer; any other type would throw
				// ClassCastException.
				int result = (Integer) bannerMap.get("result");
				if (result == 0) {
					isLoadBanner = true;
					if (bannerList != null) {
						bannerList.clear();
					} else {
						bannerList = new ArrayList<BannersBean>();
					}
					List<BannersBean> list = (List<BannersBean>) bannerMap
							.get("info");
					if(list != null)
					bannerList.addAll(list);
					if (bannerList != null && bannerList.size() > 0) {
						// A new adapter is built over the refilled bannerList each time, and
						// picCount is taken from it, so it equals the list size.
						adapter = new ImageAdapter(bannerList,
								SquareActivity.this);
						gly_square_ads.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						picCount = adapter.getImageCount();
						if (picCount > 0)
							initPoint(0);
					}

				} else if (result == -13) {
					// Clearing the flag lets the next refresh, or a click on a banner, start a new
					// banner fetch.
					isLoadBanner = false;
					Toast.makeText(SquareActivity.this, "登录信息校验失败",
							Toast.LENGTH_SHORT).show();
				} else {
					isLoadBanner = false;
					Toast.makeText(SquareActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SquareActivity.this, "当前网络不可用，请检查您的网络设置",
						Toast.LENGTH_SHORT).show();
				isLoadBanner = false;
			}
			break;
		case 2:
			// The progress bar is hidden when the modules answer arrives, whatever the outcome.
			// The refresh button is shown again whatever the outcome.
			pb_load.setVisibility(View.GONE);
			btn_refresh.setVisibility(View.VISIBLE);
			// Module results use the same codes as banners: null means no network, 0 means success
			// and -13 means the login check failed.
			if (modulesMap != null && modulesMap.get("result") != null) {
				int result = (Integer) modulesMap.get("result");
				if (result == 0) {

					if (modulesList != null) {
						modulesList.clear();
					} else {
						modulesList = new ArrayList<SquareItemBean>();
					}
					List<SquareItemBean> list = (List<SquareItemBean>) modulesMap
							.get("info");
					if(list != null)
					modulesList.addAll(list);

					if (modulesList != null) {
						// Replaces every module view in both columns with views built from the new
						// list.
						otherAdapter();
					}
				} else if (result == -13) {
					Toast.makeText(SquareActivity.this, "登录信息校验失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SquareActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SquareActivity.this, "当前网络不可用，请检查您的网络设置",
						Toast.LENGTH_SHORT).show();
				btn_refresh.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Returning false also lets the Handler's own handleMessage run after this callback.
		return false;
	}

	// 动态生成其他模块
	private void otherAdapter() {

		// 对左右两侧的linearlayout多余的evemnt全部移除
		ll_left.removeAllViews();
		ll_right.removeAllViews();
		// Even indices go to the left column and odd indices to the right. With 5 modules, items
		// 0, 2 and 4 go left, 1 and 3 go right, and a placeholder fills the right column.
		for (int i = 0; i < modulesList.size(); i++) {
			RelativeLayout rl_item = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.square_other_item, null);
			ImageView iv_item = (ImageView) rl_item
					.findViewById(R.id.iv_square_item);
			TextView tv_item = (TextView) rl_item
					.findViewById(R.id.tv_square_item);
			SquareItemBean item = modulesList.get(i);

			tv_item.setText(item.getName() + "");
			// 异步加载图片功能
			Bitmap bmp = asyncBitmapLoader.loadBitmap(null, null, iv_item,
					item.getImage(), new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(Activity activity,
								TextView textView, ImageView imageView,
								Bitmap bitmap) {
							if (bitmap != null)
								imageView.setImageBitmap(bitmap);
						}
					});
			// A bitmap returned directly is set at once; the callback sets a bitmap that is
			// delivered later.
			if (bmp != null) {
				iv_item.setImageBitmap(bmp);
			}
			
			// Copied to a final local so the click listener uses this item's index.
			final int position = i;
			
			rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					other_item_click(position);
				}
			});
			if (i % 2 == 0) {
				ll_left.addView(rl_item);
			} else {
				ll_right.addView(rl_item);
			}
			// With an odd number of modules, an invisible copy of the item layout keeps the right
			// column as tall as the left.
			if (i == modulesList.size() - 1 && i % 2 == 0) {
				RelativeLayout rl_item_invisiable = (RelativeLayout) LayoutInflater
						.from(this).inflate(R.layout.square_other_item, null);
				rl_item_invisiable.setVisibility(View.INVISIBLE);
				ll_right.addView(rl_item_invisiable);
			}

		}
	}

	// 其他功能跳转
	private void other_item_click(int position) {
		// The index is looked up in modulesList at click time, and its URL is opened with an
		// ACTION_VIEW intent.
		Uri uri = Uri.parse(modulesList.get(position).getUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/** 广告图片适配器 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<BannersBean> list;
	

		public ImageAdapter(ArrayList<BannersBean> list, Context c) {
			this.list = list;
			mContext = c;
		}

		public int getImageCount() {
			return list.size();
		}

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// A practically endless count lets the gallery scroll forever. Each accessor below
			// reduces the position modulo list.size().
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// Returns the indicator dot view for the matching index, not the banner bean.
			return img_point[position%list.size()];
		}

		@Override
		public long getItemId(int position) {
			return position%list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New views get full screen width and height h, with defaultbanner showing as
			// background until the image loads.
			if (convertView == null) {
				ImageView i = new ImageView(mContext);
				i.setLayoutParams(new Gallery.LayoutParams(dm.widthPixels, h));//宽和高
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setBackgroundResource(R.drawable.defaultbanner);
				AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
				Bitmap bmp = asyncLoader.loadBitmap(null, null, i,
						list.get(position%list.size()).getUrl(), new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(Activity activity,
									TextView textView, ImageView imageView,
									Bitmap bitmap) {
								if (bitmap != null)
									imageView.setImageDrawable(new BitmapDrawable(
											bitmap));
							}
						});
				if (bmp != null)
					i.setImageDrawable(new BitmapDrawable(bmp));
				convertView = i;
			}
			return convertView;
		}
	}

	public class SquareAdapter extends BaseAdapter {
		private ArrayList<SquareItemBean> list;
		private Context mContext;
	
		public SquareAdapter(ArrayList<SquareItemBean> list, Context c) {
			this.list = list;
			mContext = c;
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both branches set the name. The image is then loaded again for every call, whether
			// the view is new or recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.square_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
				tv.setText(list.get(position).getName());
			} else {
				TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
				tv.setText(list.get(position).getName());
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.img_rearby);
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
			Bitmap bmp = asyncLoader.loadBitmap(null, null, img, list.get(position).getImage(), new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(Activity activity,TextView textView, ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageDrawable(new BitmapDrawable(bitmap));
					}
				}
			});
			if (bmp != null) {
				img.setImageDrawable(new BitmapDrawable(bmp));
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView img_isselect;
		TextView tv_name;
		TextView tv_address;
	}
}
