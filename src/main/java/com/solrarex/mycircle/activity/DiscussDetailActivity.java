package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.CommentListAdapter;
import com.solrarex.mycircle.adapter.FacelistAdapter;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.ImageBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论/公告详情：内容、图片、表情、评论；评论、发表情、收藏、删除
 */
public class DiscussDetailActivity extends YouMengBaseActivity implements View.OnClickListener {
	private Button btn_back, btn_delete, btn_face, btn_comm, btn_favor;
	private TextView tv_title, tv_uname, tv_cname, tv_time, tv_content, tv_face_count, tv_comm_count, tv_null, tv_load;
	private ImageView iv_avatar;
	private ImageView[] iv_photo = new ImageView[3];
	private MyGridView gd_face;
	private CommentList lv_comm;
	private ProgressBar pb, pb_load;
	private ProgressDialog pd;
	private View footView;
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	private CommentListAdapter comm_adapter;
	private SubjectBean subject;
	private List<CommentBean> comm_list = new ArrayList<CommentBean>();
	private List<CommentBean> more_list;
	private String uid, sid, result;
	private boolean favored = false;
	private int limit = 10; //每页评论数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discuss_detail);
		uid = ((ApplicationCfg) getApplication()).getUid();
		Intent data = getIntent();
		sid = data.getStringExtra("subjectid");

		btn_back = (Button) findViewById(R.id.btn_discuss_back);
		btn_delete = (Button) findViewById(R.id.btn_discuss_manager);
		btn_face = (Button) findViewById(R.id.btn_discuss_detail_face);
		btn_comm = (Button) findViewById(R.id.btn_discuss_detail_comm);
		btn_favor = (Button) findViewById(R.id.btn_discuss_other);
		tv_title = (TextView) findViewById(R.id.tv_discuss_title);
		tv_uname = (TextView) findViewById(R.id.tv_discuss_hostname);
		tv_cname = (TextView) findViewById(R.id.tv_discuss_circlename);
		tv_time = (TextView) findViewById(R.id.tv_discuss_publishdate);
		tv_content = (TextView) findViewById(R.id.tv_discuss_content);
		tv_face_count = (TextView) findViewById(R.id.tv_discuss_face_count);
		tv_comm_count = (TextView) findViewById(R.id.tv_discuss_comm_count);
		tv_null = (TextView) findViewById(R.id.tv_dicsuss_null);
		iv_avatar = (ImageView) findViewById(R.id.iv_discuss_headimg);
		iv_photo[0] = (ImageView) findViewById(R.id.iv_discuss_photo1);
		iv_photo[1] = (ImageView) findViewById(R.id.iv_discuss_photo2);
		iv_photo[2] = (ImageView) findViewById(R.id.iv_discuss_photo3);
		gd_face = (MyGridView) findViewById(R.id.gd_face);
		lv_comm = (CommentList) findViewById(R.id.lv_discuss_comm);
		pb = (ProgressBar) findViewById(R.id.pb_dis_detail);
		footView = getLayoutInflater().inflate(R.layout.comm_footview, null);
		tv_load = (TextView) footView.findViewById(R.id.tv_footview_loadmore);
		pb_load = (ProgressBar) footView.findViewById(R.id.pb_footview_loadmore);

		tv_title.setText("notice".equals(data.getStringExtra("type")) ? "公告详情" : "讨论详情");
		// 列表页带来的内容先显示，详情加载后再刷新
		tv_uname.setText(data.getStringExtra("uname"));
		tv_cname.setText(data.getStringExtra("circlename"));
		tv_content.setText(data.getStringExtra("content"));

		comm_adapter = new CommentListAdapter(this, this);
		comm_adapter.comm_list = comm_list;
		comm_adapter.uid = uid;
		comm_adapter.sid = sid;
		for (View v : new View[] { btn_back, btn_delete, btn_face, btn_comm, btn_favor, tv_load }) {
			v.setOnClickListener(this);
		}
		load();
	}

	private void load() {
		pb.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				subject = new GetDataFromService(DiscussDetailActivity.this).getSubject(uid, sid, "50", "" + limit, "3");
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //详情
				pb.setVisibility(View.GONE);
				if (subject != null) {
					show();
				} else {
					Toast.makeText(DiscussDetailActivity.this, "加载失败,主题可能已被删除", 1000).show();
				}
				break;
			case 1: //更多评论
				tv_load.setVisibility(View.VISIBLE);
				pb_load.setVisibility(View.GONE);
				comm_list.addAll(more_list);
				if (more_list.size() < limit) {
					lv_comm.removeFooterView(footView);
				}
				comm_adapter.notifyDataSetChanged();
				break;
			case 2: //收藏/取消收藏
				pd.dismiss();
				if ("ok".equals(result)) {
					favored = !favored;
					btn_favor.setText(favored ? "取消收藏" : "收藏");
					Toast.makeText(DiscussDetailActivity.this, favored ? "收藏成功!" : "已取消收藏!", 1000).show();
				} else {
					Toast.makeText(DiscussDetailActivity.this, "操作失败,请重试", 1000).show();
				}
				break;
			case 3: //删除
				pd.dismiss();
				if ("ok".equals(result)) {
					Toast.makeText(DiscussDetailActivity.this, "删除成功!", 1000).show();
					finish();
				} else {
					Toast.makeText(DiscussDetailActivity.this, "删除失败,请重试!", 1000).show();
				}
				break;
			case 4: //表情发送结果
				if ("ok".equals(result)) {
					Toast.makeText(DiscussDetailActivity.this, "表情发送成功!", 1000).show();
					load();
				} else {
					Toast.makeText(DiscussDetailActivity.this, result, 1000).show();
				}
				break;
			case 5: //选中了表情, arg1 为表情ID
				sendFace(msg.arg1);
				break;
			}
		}
	};

	private void show() {
		tv_uname.setText(subject.getUserBean().getF_user_name());
		tv_cname.setText(subject.getCircleBean().getCircle_name());
		tv_time.setText(TimeUtil.formatDate(subject.getF_pub_time()));
		tv_content.setText(subject.getF_content());
		setBg(iv_avatar, subject.getUserBean().getF_avatar_url());

		// 图片（最多3张），点击查看大图
		List<ImageBean> imgs = subject.getImgList();
		final String[] url_small = new String[imgs.size()], url_big = new String[imgs.size()],
				url_ori = new String[imgs.size()], url_ori_down = new String[imgs.size()];
		for (int i = 0; i < imgs.size(); i++) {
			url_small[i] = imgs.get(i).getF_pic_url();
			url_big[i] = imgs.get(i).getF_pic_url_big();
			url_ori[i] = imgs.get(i).getF_pic_url_ori();
			url_ori_down[i] = imgs.get(i).getF_pic_url_ori_down();
		}
		for (int i = 0; i < iv_photo.length; i++) {
			iv_photo[i].setVisibility(i < imgs.size() ? View.VISIBLE : View.GONE);
			if (i >= imgs.size()) {
				continue;
			}
			final int index = i;
			setBg(iv_photo[i], url_small[i]);
			iv_photo[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(DiscussDetailActivity.this, FutuActivity.class);
					intent.putExtra(FutuActivity.FUTU_INDEX, index);
					intent.putExtra("url_big", url_big);
					intent.putExtra("url_small", url_small);
					intent.putExtra("url_original", url_ori);
					intent.putExtra("url_original_down", url_ori_down);
					startActivity(intent);
				}
			});
		}

		tv_face_count.setText("表情 " + subject.getF_face_count());
		gd_face.setAdapter(new FacelistAdapter(this, subject.getFacelist()));

		comm_list.clear();
		comm_list.addAll(subject.getCommList());
		comm_adapter.cid = subject.getF_circle_id();
		tv_comm_count.setText("评论 " + subject.getF_comment_count());
		tv_null.setVisibility(comm_list.isEmpty() ? View.VISIBLE : View.GONE);
		lv_comm.removeFooterView(footView);
		if (Integer.parseInt(subject.getF_comment_count()) > comm_list.size()) {
			lv_comm.addFooterView(footView);
		}
		lv_comm.setAdapter(comm_adapter);

		favored = subject.getF_subject_favored() == 1;
		btn_favor.setText(favored ? "取消收藏" : "收藏");
		// 发表人或圈主可删除
		boolean canDelete = uid != null && uid.equals(subject.getF_pub_user_id())
				|| CircleDetailActivity.TYPE_MANAGER.equals(subject.getCircleBean().getUser_member_type());
		btn_delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
	}

	private void setBg(ImageView iv, String url) {
		Bitmap bmp = asyncLoader.loadBitmap(null, null, iv, url, new AsyncBitmapLoader.ImageCallBack() {
			public void imageLoad(Activity activity, TextView tv, ImageView imageView, Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		});
		if (bmp != null) {
			iv.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (subject == null) {
			return; //详情未加载
		} else if (v == btn_comm) {
			Intent intent = new Intent(this, SendCommActivity.class);
			intent.putExtra("subjectid", sid);
			intent.putExtra("circleid", subject.getF_circle_id());
			startActivityForResult(intent, 3);
		} else if (v == btn_face) {
			showFacePopup(this, v, handler, 5);
		} else if (v == btn_favor) {
			showProgress(favored ? "正在取消收藏..." : "正在收藏...");
			new Thread() {
				public void run() {
					GetDataFromService service = new GetDataFromService(DiscussDetailActivity.this);
					result = favored ? service.cancleCollect(sid, uid) : service.collectSub(sid, uid);
					handler.sendEmptyMessage(2);
				}
			}.start();
		} else if (v == btn_delete) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除此主题？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showProgress("正在删除...");
							new Thread() {
								public void run() {
									result = new GetDataFromService(DiscussDetailActivity.this).delSubject(sid, uid, 0, 0);
									handler.sendEmptyMessage(3);
								}
							}.start();
						}
					}).setNegativeButton("取消", null).show();
		} else if (v == tv_load) {
			tv_load.setVisibility(View.GONE);
			pb_load.setVisibility(View.VISIBLE);
			final String lid = comm_list.get(comm_list.size() - 1).getF_comment_id();
			new Thread() {
				public void run() {
					more_list = new GetDataFromService(DiscussDetailActivity.this).getComment(uid, sid, lid, limit);
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	private void showProgress(String text) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(text);
		pd.show();
	}

	private void sendFace(final int fid) {
		new Thread() {
			public void run() {
				result = new GetDataFromService(DiscussDetailActivity.this).sendComm(subject.getF_circle_id(), uid, sid, null, fid, 2, null, null);
				handler.sendEmptyMessage(4);
			}
		}.start();
	}

	/**
	 * 表情弹出框(face_popup)，显示在anchor下方；选中的表情ID(1色 2爱心 3赞 4花 5失望 6微笑)作为arg1随消息what发给handler
	 */
	static void showFacePopup(Activity activity, View anchor, final Handler handler, final int what) {
		View view = activity.getLayoutInflater().inflate(R.layout.face_popup, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0)); //点击外部关闭
		int[] ids = { R.id.ib_pop_face_se, R.id.ib_pop_face_aixin, R.id.ib_pop_face_zan,
				R.id.ib_pop_face_hua, R.id.ib_pop_face_shiwang, R.id.ib_pop_face_weixiao };
		for (int i = 0; i < ids.length; i++) {
			final int fid = i + 1;
			view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
					handler.obtainMessage(what, fid, 0).sendToTarget();
				}
			});
		}
		pop.showAsDropDown(anchor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: 评论(SendCommActivity)或回复(CommCommActivity, requestCode 4)成功，重新加载
		if (resultCode == 3) {
			load();
		}
	}
}
