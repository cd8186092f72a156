/*
 * Shows another user's profile: onCreate reads the target user, circle and avatar URLs from the
 * intent, loads the large avatar and fetches the profile on a worker thread. Worker threads only
 * store results in fields and post a message code to the handler, which updates views on the main
 * thread: 0 renders the profile, 1 finishes a follow toggle, 2 and 3 render timeline pages and the
 * joined-circle list, and 9 to 12 drive copying the user into the local contacts. The shared
 * ContactsBean cBean is filled with name, avatar PNG bytes, company, position, office address,
 * phones and emails. checkContacts then compares it with existing contacts to set contactState,
 * which the import button reads. Leaving by back or btn_back returns the follow flag and index
 * with result code 5.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.adapter.MyCircleListAdapter;
import com.solrarex.mycircle.adapter.TimeLineListAdapter;
import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.ContactsBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.ActivityUtil;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.widget.MyScrollView;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户详细资料
 */
public class UserProfileActivity extends YouMengBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private Button btn_back, btn_follow, btn_sendSms, btn_invite, btn_head,
			btn_send_bcard;
	private ImageView iv_follow, iv_avatar;
	private LinearLayout ll_follow, ll_sendlatter, ll_import, ll_timeline,
			ll_profile;
	private ListView lv_cinfo, lv_circle;
	private ScrollView sv;
	private FrameLayout fl_timeline, fl_circlelist;
	private ProgressBar pb_timeline, pb_circle;
	private TextView tv_follow, tv_tel, tv_tel_office, tv_profile_name,
			tv_title, tv_profile_cname, tv_profile_position, tv_mail,
			tv_mail_office, tv_timeline_null, tv_custom_fields;
	private RadioGroup rg;
	private MyScrollView sv_tl;
	private RelativeLayout ll_bgdh, ll_yddh, ll_bgyx, ll_gryx;

	/**
	 * uid is the signed-in user from DBUtil; target_uid, cid, cname, uname, avatar and avatar_big
	 * come from the launching intent; follow_result holds the server's reply to the latest follow
	 * toggle and is read by handler case 1.
	 */
	private String cid, uid, target_uid, uname, cname, follow_result,
			avatar_big, avatar;

	/**
	 * Current follow state: set from the profile in init, flipped only when the server answers
	 * "ok", and returned to the caller by close().
	 */
	private boolean follow;
	/**
	 * Read from the intent with default -1 and handed back unchanged in close().
	 */
	private int index;

	/**
	 * list holds the circles from the profile shown in lv_cinfo; circle_list holds the joined
	 * circles, stays null until the circle tab is first opened, and that null is what triggers
	 * loadCircle.
	 */
	private List<CircleBean> list, circle_list;
	/**
	 * Each non-empty category list is rendered by testAdapter as a group of rows appended to
	 * ll_profile.
	 */
	private List<CategoriesBean> other, social, eduwork, edu, otherwork,
			otherhobbies;
	private HashMap<String, Object> profile;

	/**
	 * Shared spinner: first for the profile fetch, then replaced by each call to follow(); handler
	 * cases 0 (via init) and 1 dismiss whichever instance is current.
	 */
	ProgressDialog pd;
	/**
	 * Scroll offset captured in init before rows are added, then restored once layout has run.
	 */
	int scroll_y;

	private String tel_office, tel_mobile, email_office, email;
	/**
	 * Result of the latest getFriendPub call, written on a worker thread and read in handler case
	 * 2; the feed tab starts a load whenever it is still null.
	 */
	private List<TimelineBean> tl_list2;
	/**
	 * The page currently being rendered; initTimeLine reads its last item for the next cursor and
	 * its first item for hasnextpage.
	 */
	private List<TimelineBean> tl_list = new ArrayList<TimelineBean>();// 时间轴
	private MyCircleListAdapter adapter;
	private MyCircleListAdapter joinadapter;
	private ApplicationCfg appCfg;
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_profile);
		target_uid = getIntent().getStringExtra("target_uid");
		cid = getIntent().getStringExtra("circleid");
		cname = getIntent().getStringExtra("cname");
		uname = getIntent().getStringExtra("uname");
		avatar_big = getIntent().getStringExtra("avatar_big");
		avatar = getIntent().getStringExtra("avatar");
		index = getIntent().getIntExtra("index", -1);
		appCfg = (ApplicationCfg) getApplication();
		uid = DBUtil.getUid();

		// Footer inflated once and reused; addfootView removes it before any re-add so it never
		// appears twice.
		loading_footview = getLayoutInflater().inflate(
				R.layout.list_loding_footview, null);
		btn_back = (Button) findViewById(R.id.btn_profile_back);
		btn_head = (Button) findViewById(R.id.btn_profile_avatar);
		ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
		ll_bgdh = (RelativeLayout) findViewById(R.id.ll_pf_bgdh);
		ll_yddh = (RelativeLayout) findViewById(R.id.ll_pf_yddh);
		ll_bgyx = (RelativeLayout) findViewById(R.id.ll_pf_bgyx);
		ll_gryx = (RelativeLayout) findViewById(R.id.ll_pf_gryx);
		ll_follow = (LinearLayout) findViewById(R.id.ll_profile_follow);
		ll_sendlatter = (LinearLayout) findViewById(R.id.ll_profile_sendmsg);
		ll_import = (LinearLayout) findViewById(R.id.ll_profile_import);
		tv_follow = (TextView) findViewById(R.id.tv_profile_follow);
		tv_tel_office = (TextView) findViewById(R.id.ll_pf_officetel);
		tv_profile_name = (TextView) findViewById(R.id.tv_profile_name);
		tv_profile_cname = (TextView) findViewById(R.id.tv_profile_cname);
		tv_tel = (TextView) findViewById(R.id.ll_pf_mobile);
		tv_mail_office = (TextView) findViewById(R.id.ll_pf_officeemail);
		tv_mail = (TextView) findViewById(R.id.ll_pf_email);
		tv_profile_position = (TextView) findViewById(R.id.tv_profile_position);
		tv_title = (TextView) findViewById(R.id.tv_profile_title);
		tv_custom_fields = (TextView) findViewById(R.id.tv_custom_fields);
		lv_cinfo = (ListView) findViewById(R.id.lv_profile_cinfo);
		iv_avatar = (ImageView) findViewById(R.id.iv_profile_avatar);
		iv_follow = (ImageView) findViewById(R.id.iv_profile_star);
		sv = (ScrollView) findViewById(R.id.sv_profile);
		fl_timeline = (FrameLayout) findViewById(R.id.fl_profile_timelinelist);
		ll_timeline = (LinearLayout) findViewById(R.id.ll_profile_timeline);
		pb_timeline = (ProgressBar) findViewById(R.id.pb_profileload);
		tv_timeline_null = (TextView) findViewById(R.id.tv_profile_nofeed);
		rg = (RadioGroup) findViewById(R.id.rg_profile);
		sv_tl = (MyScrollView) findViewById(R.id.sv_profile_timeline);
		pb_circle = (ProgressBar) findViewById(R.id.pb_profilel_circle);
		lv_circle = (ListView) findViewById(R.id.lv_profile_circle);
		fl_circlelist = (FrameLayout) findViewById(R.id.fl_profile_circlelist);

		btn_back.setOnClickListener(this);
		ll_follow.setOnClickListener(this);
		ll_sendlatter.setOnClickListener(this);
		ll_import.setOnClickListener(this);
		btn_head.setOnClickListener(this);
		ll_bgdh.setOnClickListener(this);
		ll_yddh.setOnClickListener(this);
		ll_bgyx.setOnClickListener(this);
		ll_gryx.setOnClickListener(this);

		// Renders timeline items straight into ll_timeline, one bean per getView call from
		// initTimeLine, rather than backing a ListView.
		timelineAdapter = new TimeLineListAdapter(this, this, ll_timeline);
		tv_title.setText(uname);
		// The name is set here, before checkContacts runs, because that check matches existing
		// contacts by name and treats an empty name as a new contact.
		cBean.setName(uname);
		tv_profile_cname.setText(cname);
		tv_profile_name.setText(uname);

		// Stays visible until init dismisses it after a successful fetch.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在获取详细资料...");
		pd.show();

		// May fill cBean's image bytes later from another thread, independently of the profile
		// fetch.
		loadAvatar();

		// Network call off the main thread; the result goes into the profile field and message 0
		// tells the handler to read it.
		new Thread() {

			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(
						UserProfileActivity.this);
				profile = get.getProfile(uid, target_uid, cid);
				handler.sendEmptyMessage(0);
			}

		}.start();

		// The position indexes list, the same list passed to the MyCircleListAdapter of lv_cinfo
		// in init.
		lv_cinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserProfileActivity.this,
						CustomFieldsActivity.class);
				intent.putExtra("circle", (Serializable) list.get(position));
				startActivity(intent);
			}
		});

		// Three tabs share one area: profile hides both frames, feed and circle show their own
		// frame and start a load only on the first visit, while their data field is still null.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_profile_profile) {
					fl_timeline.setVisibility(View.GONE);
					fl_circlelist.setVisibility(View.GONE);
				} else if (checkedId == R.id.rb_profile_feed) {

					fl_timeline.setVisibility(View.VISIBLE);
					fl_circlelist.setVisibility(View.GONE);
					if (tl_list2 == null) {
						loadTimeLine();
					}
				} else if (checkedId == R.id.rb_profile_circle) {
					fl_timeline.setVisibility(View.GONE);
					fl_circlelist.setVisibility(View.VISIBLE);
					if (circle_list == null) {
						loadCircle();
					}
				}
			}
		});

		sv_tl.setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onScroll() {

			}

			// Reaching the bottom of the timeline scroll view requests the next page, using the
			// lid cursor set by initTimeLine.
			@Override
			public void onBottom() {
				// isLoading blocks a second request while one is in flight; loadOver stops
				// requests once an empty page has come back.
				if (!isLoading && !loadOver) {
					loadTimeLine();
				}
			}
		});
		sv_tl.getView();

		lv_circle.setOnScrollListener(this);
		lv_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserProfileActivity.this,
						CircleDetailActivity.class);

				// circle_list is the data of joinadapter, so the position maps directly to the
				// tapped circle.
				intent.putExtra("cid", circle_list.get(position).getCircl_id());
				intent.putExtra("cname", circle_list.get(position)
						.getCircle_name());
				startActivity(intent);
			}
		});

	}

	/**
	 * When loadBitmap returns a non-null bitmap it is shown at once; the callback handles a bitmap
	 * delivered later. Both paths display it and pass it to bitmap2Bytes.
	 */
	private void loadAvatar() {
		Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_avatar, avatar_big,
				new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(Activity activity, TextView textView,
							ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						bitmap2Bytes(bitmap);
					}
				});
		if (bmp != null) {
			iv_avatar.setImageBitmap(bmp);
			bitmap2Bytes(bmp);
		}

	}

	/**
	 * Encodes the bitmap as PNG on a new thread and stores the bytes in cBean via setTitle; PNG is
	 * lossless, so the quality of 100 has no effect. A null bitmap is ignored.
	 */
	public void bitmap2Bytes(final Bitmap bm) {
		if (bm != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
					cBean.setTitle(baos.toByteArray());
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread from handler case 0 after resultcode 0, so profile is non-null; the
	 * casts assume the keys hold the types the service stores, and "follow" must be present
	 * because it is unboxed.
	 */
	private void init() {
		UserBean user = (UserBean) profile.get("user");
		list = (List<CircleBean>) profile.get("circleList");
		follow = (Boolean) profile.get("follow");
		other = (List<CategoriesBean>) profile.get("other");
		social = (List<CategoriesBean>) profile.get("social");
		eduwork = (List<CategoriesBean>) profile.get("eduwork");
		edu = (List<CategoriesBean>) profile.get("edu");
		otherwork = (List<CategoriesBean>) profile.get("otherwork");
		otherhobbies = (List<CategoriesBean>) profile.get("otherhobbies");

		// Matches category names exactly against three labels; matches go both to the header views
		// and into cBean, so the contact check compares company, position and office address.
		if (eduwork != null && eduwork.size() > 0) {
			for (CategoriesBean cb : eduwork) {
				if (cb.getName().equals("公司名称")) {
					tv_profile_cname.setText(cb.getValue());
					cBean.setConpany(cb.getValue());
				}
				if (cb.getName().equals("职位")) {
					tv_profile_position.setText(cb.getValue());
					cBean.setJobdescription(cb.getValue());
				}
				if (cb.getName().equals("办公地址")) {
					cBean.setOffLocation(cb.getValue());
				}
			}
		}

		if (user != null) {
			// Saved before rows are added to ll_profile, so the scroll position can be put back
			// after the layout grows.
			scroll_y = sv.getScrollY();
			tel_office = user.getF_office_phone();
			tel_mobile = user.getF_mobile_num();
			email_office = user.getF_office_email();
			email = user.getF_email();

			// Each missing value hides its own row and gives the neighbouring row the standalone
			// background; for example, a null mobile hides ll_yddh and restyles ll_bgdh.
			if (tel_mobile != null) {
				tv_tel.setText(tel_mobile);
			} else {
				ll_bgdh.setBackgroundResource(R.drawable.btn_profile_selector);
				ll_yddh.setVisibility(View.GONE);
			}
			if (tel_office != null) {
				tv_tel_office.setText(tel_office);
			} else {
				ll_yddh.setBackgroundResource(R.drawable.btn_profile_selector);
				ll_bgdh.setVisibility(View.GONE);
			}
			if (email_office != null) {
				tv_mail_office.setText(email_office);
			} else {
				ll_gryx.setBackgroundResource(R.drawable.btn_profile_selector);
				ll_bgyx.setVisibility(View.GONE);
			}
			if (email != null) {
				tv_mail.setText(email);
			} else {
				ll_bgyx.setBackgroundResource(R.drawable.btn_profile_selector);
				ll_gryx.setVisibility(View.GONE);
			}
			// follow has already been read from the profile above, so the star and label match the
			// server state.
			checkfollow();
		}

		// With no circles, the list and its "custom fields" header are both hidden.
		if (list != null && list.size() > 0) {
			adapter = new MyCircleListAdapter(list, this);
			lv_cinfo.setAdapter(adapter);
			tv_custom_fields.setVisibility(View.VISIBLE);
			ActivityUtil.setListViewHeightBasedOnChildren(lv_cinfo, lv_cinfo,
					lv_cinfo);
		} else {
			lv_cinfo.setVisibility(View.GONE);
			tv_custom_fields.setVisibility(View.GONE);
		}

		// Groups are appended in a fixed order: other, social, eduwork, edu, otherwork,
		// otherhobbies; null or empty lists add nothing.
		if (other != null && other.size() > 0) {
			testAdapter(other);
		}

		if (social != null && social.size() > 0) {
			testAdapter(social);
		}

		if (eduwork != null && eduwork.size() > 0) {
			testAdapter(eduwork);
		}

		if (edu != null && edu.size() > 0) {
			testAdapter(edu);
		}

		if (otherwork != null && otherwork.size() > 0) {
			testAdapter(otherwork);
		}

		if (otherhobbies != null && otherhobbies.size() > 0) {
			testAdapter(otherhobbies);
		}

		// Posted so the scroll runs after the newly added rows are laid out; scrolling immediately
		// would be clamped to the old height.
		sv.post(new Runnable() {
			public void run() {
				sv.scrollTo(0, scroll_y);

			}
		});

		pd.dismiss();
	}

	/**
	 * Star icon and label show the action a tap will perform: a followed user offers to unfollow.
	 */
	private void checkfollow() {
		if (follow) {
			iv_follow.setImageResource(R.drawable.ic_star);
			tv_follow.setText("取消关注");
		} else {
			iv_follow.setImageResource(R.drawable.ic_star_dark);
			tv_follow.setText("特别关注");
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in onCreate.
		if (v == btn_back) {
			close();
		} else if (v == btn_sendSms) {
			if (tel_mobile != null && !tel_mobile.equals("")) {
				// A "12" type skips the menu in docall and only reports, then the SMS composer
				// opens with an empty body.
				docall("12", tel_mobile);
				Uri uri = Uri.parse("smsto:" + tel_mobile);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}
		} else if (v == ll_follow) {
			follow();
		} else if (v == ll_bgdh) {
			if (tel_office != null && !tel_office.equals("")) {
				docall("11", tel_office);
			}
		} else if (v == ll_yddh) {
			if (tel_mobile != null && !tel_mobile.equals("")) {
				docall("11", tel_mobile);
			}
		} else if (v == ll_bgyx) {
			if (email_office != null && !email_office.equals("")) {
				docall("13", email_office);
			}
		} else if (v == ll_gryx) {
			if (email != null && !email.equals("")) {
				docall("13", email);
			}
		} else if (v == btn_head) {
			Intent intent = new Intent(UserProfileActivity.this,
					FutuActivity.class);
			String[] bigUrls = { avatar_big };
			intent.putExtra("url_big", bigUrls);
			startActivity(intent);
		} else if (v == ll_sendlatter) {
			UserBean user = DBUtil.getUserInfo(uid);
			UserBean target_user = new UserBean();
			target_user.setF_user_id(target_uid);
			target_user.setF_avatar_big(avatar_big);
			target_user.setF_user_name(uname);
			target_user.setF_company_name(cname);
			if (avatar == null) {
				target_user.setF_avatar_url(avatar_big);
			} else {
				target_user.setF_avatar_url(avatar);
			}

			Intent intent = new Intent(UserProfileActivity.this,
					PrivateMsgTalkActivity.class);
			intent.putExtra("user", user);
			intent.putExtra("subjectUser", target_user);
			intent.putExtra("dialog_id", target_uid);
			startActivity(intent);
		} else if (v == ll_import) {
			// The handler decides what happens from contactState, which checkContacts fills in
			// asynchronously.
			handler.sendEmptyMessage(10);

		}
	}

	/**
	 * Type sent by reportCall; it is read when the report thread runs, so it holds the latest
	 * docall type or "12" after an SMS is picked from the phone menu.
	 */
	private String currType;

	/**
	 * Shows the phone or email action menu for num. The action the user picks there (or an SMS,
	 * which has no menu) is reported to the server as its type on a separate thread.
	 */
	private void docall(String type, final String num) {
		// Stored before any menu is shown because the dialog listeners call reportCall later, and
		// reportCall reads this field.
		currType = type;
		String[] itemPhone = new String[] { "拨打电话", "发短信", "拷贝", "取消" };
		String[] itemMail = new String[] { "发邮件", "拷贝", "取消" };
		if (type != null) {
			// Phone menu items by index: 0 dial, 1 SMS, 2 copy, 3 cancel.
			if (type.equals("11")) {
				new AlertDialog.Builder(this).setTitle("选择要进行的操作")
						.setItems(itemPhone, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									try {
										// ACTION_DIAL only opens the dialer with the number filled
										// in; a missing dialer app throws and shows a toast
										// instead.
										Intent intent = new Intent(
												Intent.ACTION_DIAL, Uri
														.parse("tel:" + num));
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(UserProfileActivity.this,
												"找不到电话程序", 1000).show();
									}
								} else if (which == 1) {

									Uri uri = Uri.parse("smsto:" + num);
									Intent intent = new Intent(
											Intent.ACTION_SENDTO, uri);
									intent.putExtra("sms_body", "");
									startActivity(intent);
									// Changed so the report for this choice is sent as "12", not
									// the "11" the menu was opened with.
									currType = "12";
								} else if (which == 2) {
									ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									clip.setText(num);

								}
								// Only dial and SMS (indexes 0 and 1) are reported; copy and
								// cancel send nothing.
								if (which < 2)
									reportCall();
							}
						}).show();
			} else if (type.equals("13")) {
				// EXTRA_EMAIL takes a String array of recipients, hence the one-element array.
				final String[] addr = { num };
				new AlertDialog.Builder(this).setTitle("选择要进行的操作")
						.setItems(itemMail, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									try {
										Intent intent = new Intent(
												Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_EMAIL,
												addr);
										intent.setType("plain/text");
										startActivityForResult(intent, 1);
									} catch (Exception e) {
										Toast.makeText(UserProfileActivity.this,
												"找不到邮件程序", 1000).show();
									}
									// Reported even when no mail app was found, since the catch
									// only shows a toast; copying sends no report.
									reportCall();
								} else if (which == 1) {
									ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									clip.setText(num);
								}
							}
						}).show();
			} else {
				// Any other non-null type, such as "12" from btn_sendSms, is reported without a
				// menu; a null type does nothing.
				reportCall();
			}
		}
	}

	/**
	 * Each call starts its own thread; currType is read when the thread runs, not when it is
	 * created.
	 */
	private void reportCall() {
		new Thread() {

			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(
						UserProfileActivity.this);
				get.call(currType, uid, target_uid);
			}

		}.start();
	}

	/**
	 * Sends the current state, so the server is asked to unfollow when follow is true; handler
	 * case 1 flips the flag only after an "ok" reply.
	 */
	private void follow() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (follow) {
			pd.setMessage("正在取消关注...");
			pd.show();
		} else {
			pd.setMessage("正在特别关注...");
			pd.show();
		}
		
		new Thread() {

			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(
						UserProfileActivity.this);
				follow_result = get.follow(follow, uid, target_uid);
				handler.sendEmptyMessage(1);
			}

		}.start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and every case may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// A null profile means the fetch failed; resultcode -5 closes the screen with a
				// toast, and other codes leave the spinner showing.
				if (profile != null) {
					int resultCode = (Integer) profile.get("resultcode");
					if (resultCode == 0) {
						// The contact check starts on its own thread before init renders, so
						// contactState is -1 until message 9 arrives.
						checkContacts();
						init();
					} else if (resultCode == -5) {
						Toast.makeText(UserProfileActivity.this,
								"当前用户和目标用户之间没有加入共同的圈子",
								1000).show();
						finish();
					}
				} else {
					Toast.makeText(UserProfileActivity.this, "网络错误",
							1000).show();
				}
				break;
			case 1:
				pd.dismiss();
				// The toast text is chosen from the state before the flip: a successful unfollow
				// with follow true shows the unfollow text, then follow becomes false.
				if (follow_result.equals("ok")) {
					String text;
					if (follow) {
						text = "取消关注成功";
					} else {
						text = "特别关注成功";
					}
					follow = follow ? false : true;
					checkfollow();
					Toast.makeText(UserProfileActivity.this, text,
							1000).show();
				} else {

					String text;
					if (follow) {
						text = "取消失败，请重试";
					} else {
						text = "关注失败，请重试";
					}

					Toast.makeText(UserProfileActivity.this, text,
							1000).show();
				}
				break;
			// A non-empty page is rendered and advances page, for example from 1 to 2. An empty
			// page sets loadOver and shows the empty view on page 1 or a "done" toast on later
			// pages. A null result only removes the footer.
			case 2:
				pb_timeline.setVisibility(View.GONE);
				if (tl_list2 != null) {
					if (tl_list2.size() > 0) {
						tl_list = tl_list2;
						tv_timeline_null.setVisibility(View.GONE);
						initTimeLine();
						page++;
					} else {
						loadOver = true;
						if (page > 1) {
							Toast.makeText(UserProfileActivity.this, "加载完毕",
									1000).show();
						} else {
							tv_timeline_null.setVisibility(View.VISIBLE);
						}
						addfootView(0);
					}
				} else {
					addfootView(0);
				}
				break;
			// A null or empty result just hides the spinner and leaves lv_circle without an
			// adapter.
			case 3:
				pb_circle.setVisibility(View.GONE);
				if (circle_list != null && circle_list.size() > 0) {
					joinadapter = new MyCircleListAdapter(circle_list,
							UserProfileActivity.this);
					joinadapter.showMenber = false;
					lv_circle.setAdapter(joinadapter);
				}
				break;
			// Only logs whether an import is needed; the state itself is read later when the
			// import button sends 10.
			case 9:
				if (contactState != 0 && contactState != -1) {
					Log.e("result", "需要同步");

				} else {
					Log.e("result", "不需要同步");
				}
				break;
			// 0 means the contact already matches and -1 means the check has not finished; any
			// other state starts the write.
			case 10:
				if (contactState == 0) {
					Toast.makeText(UserProfileActivity.this, "亲,已是最新了哟!", 0)
							.show();
				} else if (contactState == -1) {
					Toast.makeText(UserProfileActivity.this, "正在检查更新状态,请稍候重试",
							0).show();
				} else {
					alertContact();
					// The dialog is created after alertContact's thread starts, so cases 11 and 12
					// check for null and isShowing before dismissing.
					dialog = new ProgressDialog(UserProfileActivity.this);
					dialog.setMessage("写入本地通讯录...");
					dialog.show();
				}

				break;
			case 11:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// contactState is still 1 or 2 here, which picks the "updated" or "written" toast.
				if (contactState == 1) {
					Toast.makeText(UserProfileActivity.this, "更新成功", 0).show();
				} else {
					Toast.makeText(UserProfileActivity.this, "写入成功", 0).show();
				}
				// Reset to 0 so a second tap reports the contact as up to date instead of writing
				// again.
				contactState = 0;

				break;
			case 12:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// contactState is left unchanged on failure, so tapping import again retries the
				// same insert or update.
				if (contactState == 1) {
					Toast.makeText(UserProfileActivity.this, "更新失败", 0)
							.show();
				} else {
					Toast.makeText(UserProfileActivity.this, "导入失败", 0).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Result code 5 carries the possibly toggled follow flag and the caller's index back to the
	 * launching activity.
	 */
	private void close() {
		Intent intent = new Intent();
		intent.putExtra("follow", follow);
		intent.putExtra("index", index);
		setResult(5, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
		}
		return false;
	}

	/**
	 * Inflates a fresh custom_fields_item row on every getView call without reusing convertView;
	 * getItem and getItemId return fixed placeholders.
	 */
	class OtherAdapter extends BaseAdapter {

		Context context;
		List<CategoriesBean> list;

		public OtherAdapter(Context context, List<CategoriesBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = LayoutInflater.from(context).inflate(
					R.layout.custom_fields_item, null);
			TextView tv_name = (TextView) item.findViewById(R.id.tv_cf_name);
			TextView tv_value = (TextView) item.findViewById(R.id.tv_cf_value);

			tv_name.setText(list.get(position).getName());
			if (list.get(position).getValue() != null) {
				tv_value.setText(list.get(position).getValue());
			}
			return item;
		}

	}

	/**
	 * Builds rows directly into ll_profile rather than through an adapter, so each call appends
	 * and nothing clears earlier rows. Backgrounds depend on position: one row gets the standalone
	 * selector; with three rows, row 0 gets top, row 1 center and row 2 bottom.
	 */
	private void testAdapter(List<CategoriesBean> list) {
		for (int i = 0; i < list.size(); i++) {
			View item = LayoutInflater.from(this).inflate(
					R.layout.custom_fields_item, null);
			TextView tv_name = (TextView) item.findViewById(R.id.tv_cf_name);
			TextView tv_value = (TextView) item.findViewById(R.id.tv_cf_value);
			ImageView iv_verified = (ImageView) item
					.findViewById(R.id.iv_cf_verified);
			int verified = list.get(i).getVerified();

			tv_name.setText(list.get(i).getName());
			if (list.get(i).getValue() != null) {
				tv_value.setText(list.get(i).getValue());
			}
			if (list.size() == 1) {
				item.setBackgroundResource(R.drawable.btn_profile_selector);
			} else if (list.size() > 1) {
				if (i == 0) {
					item.setBackgroundResource(R.drawable.bg_item_top_selector);
				} else if (i == list.size() - 1) {
					item.setBackgroundResource(R.drawable.bg_item_bottom_selector);
				} else {
					item.setBackgroundResource(R.drawable.bg_item_center_selector);
				}
			}
			// Only the first row of each group gets a 12-pixel top margin (setMargins takes
			// pixels), which separates one group from the next.
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 12, 0, 0);
				item.setLayoutParams(lp);
			}

			// 1 shows the icon with its layout image, 0 swaps in the unverified image; any other
			// value leaves the icon as the layout defines it.
			if (verified == 1) {
				iv_verified.setVisibility(View.VISIBLE);
			} else if (verified == 0) {
				iv_verified.setImageResource(R.drawable.ic_unverified);
				iv_verified.setVisibility(View.VISIBLE);

			}

			ll_profile.addView(item);
		}

	}

	private TimeLineListAdapter timelineAdapter;

	/**
	 * isLoading is set and cleared on the worker thread around the request; lid is the cursor from
	 * the previous page, "0" for the first.
	 */
	private void loadTimeLine() {
		new Thread() {

			@Override
			public void run() {
				isLoading = true;
				GetDataFromService get = new GetDataFromService(
						UserProfileActivity.this);
				tl_list2 = get.getFriendPub(uid, target_uid, lid);
				handler.sendEmptyMessage(2);
				isLoading = false;
			}

		}.start();
	}

	/**
	 * Always removes the footer first, with removeView errors only printed, then adds it back when
	 * count is positive, so at most one footer shows at a time.
	 */
	private void addfootView(int count) {
		try {
			ll_timeline.removeView(loading_footview);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (count > 0) {
			ll_timeline.addView(loading_footview);
		}
	}

	private void initTimeLine() {
		// The last item's subject id becomes the cursor for the next getFriendPub call; tl_list is
		// non-empty here because handler case 2 checks the size.
		lid = tl_list.get(tl_list.size() - 1).getF_subject_id();
		if (page == 1) {
			// Only the first page clears ll_timeline; later pages append under the items already
			// shown.
			ll_timeline.removeAllViews();
		}
		for (int i = 0; i < tl_list.size(); i++) {
			TimelineBean timeline = tl_list.get(i);
			timelineAdapter.getView(timeline);
		}
		// The first item's hasnextpage decides whether the loading footer stays: a value above 0
		// re-adds it, anything else removes it.
		int hasnextpage = tl_list.get(0).getHasnextpage();
		addfootView(hasnextpage);
	}

	private String lid = "0";
	private boolean isLoading = false;
	/**
	 * Number of the next page to render: 1 until the first non-empty page arrives, then
	 * incremented once per non-empty page in handler case 2.
	 */
	private int page = 1;
	/**
	 * Set when an empty page returns; it stays set for the rest of the activity, so onBottom never
	 * loads again.
	 */
	private boolean loadOver = false;
	private View loading_footview;

	/**
	 * Runs only while circle_list is null, from the circle tab; handler case 3 binds the result.
	 */
	private void loadCircle() {
		new Thread() {

			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(
						UserProfileActivity.this);
				circle_list = get.getMyCircleList(uid, target_uid);
				handler.sendEmptyMessage(3);
			}

		}.start();
	}

	/**
	 * The OnScrollListener callbacks for lv_circle do nothing; they exist because the activity
	 * registers itself as the listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * contactState starts at this value until checkContacts finishes; handler case 10 treats it as
	 * "still checking".
	 */
	private final int STATE_NOT = -1;
	private final int STATE_NONE = 0;// 无需任何操作
	private final int STATE_UPDATE = 1;// 需要更新
	private final int STATE_INSERT = 2;// 需要插入
	/**
	 * Written by the checkContacts thread and read and reset by the handler on the main thread.
	 */
	private int contactState = -1;
	private int tmpBean = -1;
	private ProgressDialog dialog;
	/**
	 * Snapshot of the device contacts taken by checkContacts, searched by name.
	 */
	private ArrayList<ContactsBean> contactsList;
	/**
	 * Contact assembled across several threads: name in onCreate, image bytes in bitmap2Bytes,
	 * work fields in init, phones and emails in checkContacts; alertContact writes it.
	 */
	ContactsBean cBean = new ContactsBean();

	// 检测是否存在 并且检测是否需要更新
	void checkContacts() {
		// Runs on a worker thread started from handler case 0 after resultcode 0, so profile and
		// its "user" entry are expected to be present.
		new Thread(new Runnable() {

			@Override
			public void run() {
				contactsList = DBUtil
						.getAllContacts(UserProfileActivity.this);
				UserBean user = (UserBean) profile.get("user");

				// Phone keys are 2 for the mobile and 3 for the office number; email keys are 1
				// for personal and 2 for office. Nulls become "" so the comparisons below never
				// call equals on null.
				Map<Integer, String> map = new HashMap<Integer, String>();
				map.put(2, user.getF_mobile_num() == null ? "" : user
						.getF_mobile_num());
				map.put(3, user.getF_office_phone() == null ? "" : user
						.getF_office_phone());
				cBean.setPhoneInfo(map);

				Map<Integer, String> emailMap = new HashMap<Integer, String>();
				emailMap.put(1, user.getF_email() == null ? "" : user
						.getF_email());
				emailMap.put(2, user.getF_office_email() == null ? "" : user
						.getF_office_email());
				Log.e("result", "set email" + emailMap.get(1));
				Log.e("result", "set email" + emailMap.get(2));
				cBean.setEmailInfo(emailMap);

				// With no contacts to search or no name to match by, the user is treated as new
				// and will be inserted.
				if (contactsList == null || contactsList.size() == 0
						|| cBean.getName() == null || cBean.getName().equals("")) {
					contactState = STATE_INSERT;
					handler.sendEmptyMessage(9);
				} else {
					ContactsBean tmpBean = null;
					// Takes the first contact whose name equals cBean's exactly; later duplicates
					// with the same name are not considered.
					for (int i = 0; i < contactsList.size(); i++) {
						if (contactsList.get(i).getName() != null
								&& cBean.getName() != null
								&& contactsList.get(i).getName()
										.equals(cBean.getName())) {
							tmpBean = contactsList.get(i);
							break;
						}
					}
					if (tmpBean != null) {
						boolean isUpdate = false;
						// A null value on the stored contact compares as "", so a missing stored
						// number matches an empty profile number and causes no update.
						if (!cBean.getPhoneInfo().get(2)
								.equals(tmpBean.getPhoneInfo().get(2) == null ? ""
										: tmpBean.getPhoneInfo().get(2)))
							isUpdate = true;
						if (!cBean.getPhoneInfo().get(3)
								.equals(tmpBean.getPhoneInfo().get(3) == null ? ""
										: tmpBean.getPhoneInfo().get(3)))
							isUpdate = true;
						if (!cBean.getEmailInfo().get(1)
								.equals(tmpBean.getEmailInfo().get(1) == null ? ""
										: tmpBean.getEmailInfo().get(1)))
							isUpdate = true;
						if (!cBean.getEmailInfo().get(2)
								.equals(tmpBean.getEmailInfo().get(2) == null ? ""
										: tmpBean.getEmailInfo().get(2)))
							isUpdate = true;
						// Nulls are replaced with "" on both beans before comparing; this changes
						// the matched contact object inside contactsList as well as cBean.
						if (tmpBean.getConpany() == null) 
							tmpBean.setConpany("");
						if (cBean.getConpany() == null)
							cBean.setConpany("");
						if (tmpBean.getJobdescription() == null)
							tmpBean.setJobdescription("");
						if (cBean.getJobdescription() == null)
							cBean.setJobdescription("");
						if (tmpBean.getOffLocation() == null)
							tmpBean.setOffLocation("");
						if (cBean.getOffLocation() == null) 
							cBean.setOffLocation("");
						if (!cBean.getConpany().equals(tmpBean.getConpany())) 
							isUpdate = true;
						if (!cBean.getJobdescription().equals(
								tmpBean.getJobdescription()))
							isUpdate = true;
						if (!cBean.getOffLocation().equals(
								tmpBean.getOffLocation()))
							isUpdate = true;
						// An update reuses the matched contact's id, which is how
						// DBUtil.updateContact is given the row to change.
						if (isUpdate) {
							cBean.setId(tmpBean.getId());
							contactState = STATE_UPDATE;
						} else {
							contactState = STATE_NONE;
						}
						handler.sendEmptyMessage(9);
					} else {
						contactState = STATE_INSERT;
						handler.sendEmptyMessage(9);
					}
				}
			}
		}).start();

	}

	/**
	 * The handler calls this only when contactState is neither 0 nor -1, so exactly one of update
	 * or insert runs; a false result from either sends message 12.
	 */
	void alertContact() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean flag = false;
				Log.e("result", "email:" + cBean.getEmailInfo().get(1));
				Log.e("result", "email:" + cBean.getEmailInfo().get(2));
				if (contactState == STATE_UPDATE) {
					flag = DBUtil.updateContact(cBean,
							UserProfileActivity.this);
				} else if (contactState == STATE_INSERT) {
					flag = DBUtil.insertContacts(cBean,
							UserProfileActivity.this);
				}
				if (flag) {
					handler.sendEmptyMessage(11);
				} else {
					handler.sendEmptyMessage(12);
				}

			}
		}).start();

	}
}
