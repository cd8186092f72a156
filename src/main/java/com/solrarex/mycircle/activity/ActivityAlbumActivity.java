/*
 * Shows a grid of photo thumbnails from the photo list stored in ApplicationCfg and opens
 * PhotoDetailActivity for a tapped position. Reaching the bottom of the scroll view loads another
 * page on a background thread into list2. Message 1 then merges that page on the main thread,
 * appending it to the shared list object and to the URL lists. nextPage, read from the first bean
 * of the newest page, stops paging when it is 0, and isWaitForData blocks a second load while one
 * is running.
 */
package com.solrarex.mycircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.AlbumAdapter;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.widget.MyScrollView;
import com.solrarex.mycircle.widget.MyScrollView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityAlbumActivity extends YouMengBaseActivity implements
		OnClickListener {

	private GridView gv_album;
	private List<String> photo_thumb_url = new ArrayList<String>();
	private List<String> photo_big_url = new ArrayList<String>();
	private Button btn_back;
	private AlbumAdapter adapter;
	private List<PhotoBean> list;
	private ApplicationCfg appCfg;
	private ProgressBar pb;
	private List<PhotoBean> list2;
	/**
	 * This is the number of photos requested per extra page.
	 */
	private int count = 20;
	private int nextPage;
	private String uid;
	private boolean isManager;
	private String sid;
	private MyScrollView sv;
	private boolean isWaitForData = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		btn_back = (Button) findViewById(R.id.btn_album_back);
		btn_back.setOnClickListener(this);
		gv_album = (GridView) findViewById(R.id.gv_album);
		pb = (ProgressBar) findViewById(R.id.pb_album);
		sv = (MyScrollView) findViewById(R.id.sv_album);
		appCfg = (ApplicationCfg) getApplication();
		list = appCfg.getPhoto_list();
		// The shared list must hold at least one photo, since its first bean gives the starting
		// page flag.
		nextPage = list.get(0).getNexpage();
		// load runs through the handler, so it happens after onCreate returns, when sid, isManager
		// and uid are already set.
		handler.sendEmptyMessage(0);
		sid = getIntent().getStringExtra("subjectid");
		isManager = getIntent().getBooleanExtra("isManager", false);
		uid = appCfg.getUid();

	}

	/**
	 * Builds the thumbnail and big-image URL lists in the same order as list. The adapter keeps
	 * the thumbnail list, and seturl later grows that list in place.
	 */
	private void load() {

		for (PhotoBean p : list) {
			photo_thumb_url.add(p.getF_pic_url_small());
			photo_big_url.add(p.getF_pic_url_big());
		}
		adapter = new AlbumAdapter(this, this, photo_thumb_url);
		gv_album.setAdapter(adapter);
		gv_album.setSelector(R.drawable.transparentbg);
		gv_album.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ActivityAlbumActivity.this,
						PhotoDetailActivity.class);
				// The grid position doubles as an index into the shared photo list, because the
				// thumbnails follow its order.
				intent.putExtra("photoIndex", arg2);
				intent.putExtra("isManager", isManager);
				intent.putExtra("isfromAlbum", true);
				startActivity(intent);
			}
		});
		sv.getView();

		sv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onTop() {

			}

			@Override
			public void onScroll() {

			}

			@Override
			public void onBottom() {
				// 滑动到底， 切不是处于数据wait状态时，才去加载数据
				if (isWaitForData || nextPage == 0) {
					return;
				}
				pb.setVisibility(View.VISIBLE);
				Toast.makeText(ActivityAlbumActivity.this, "正在加载更多...",
						1000).show();
				isWaitForData = true;
				new Thread() {
					public void run() {
						GetDataFromService get = new GetDataFromService(
								ActivityAlbumActivity.this);
						// Paging is keyed by the picture id of the last loaded photo, asking for
						// count (20) more.
						list2 = get.getPhotoGallery(uid, sid,
								list.get(list.size() - 1).getF_picture_id(),
								count);
						handler.sendEmptyMessage(1);
					};
				}.start();
			}

			@Override
			public void onStop() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}

	}

	/**
	 * Appends the new page to the shared list and both URL lists; a null or empty page changes
	 * nothing.
	 */
	private void seturl() {
		if (list2 == null || list2.size() <= 0) {
			return;
		}
		for (PhotoBean p : list2) {
			list.add(p);
		}
		for (PhotoBean p : list2) {
			photo_thumb_url.add(p.getF_pic_url_small());
			photo_big_url.add(p.getF_pic_url_big());
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				load();
				pb.setVisibility(View.GONE);
				break;
			case 1:
				isWaitForData = false;
				pb.setVisibility(View.GONE);

				// list2 is read here without a null check, so the service call must return a list.
				// An empty list means no more pages.
				if (list2.size() > 0) {
					// The first bean of the new page tells whether yet another page exists.
					nextPage = list2.get(0).getNexpage();
					seturl();
					adapter.notifyDataSetChanged();
				} else {
					// Setting 0 makes onBottom return early from now on.
					nextPage = 0;
					Toast.makeText(ActivityAlbumActivity.this, "后面没有了", 1000)
							.show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

}
