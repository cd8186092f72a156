/*
 * Lets the signed-in user view and edit a server-defined profile, replace the avatar and bind a
 * Tencent or Sina Weibo account. onCreate fetches the profile on a worker thread and posts message
 * 0, after which init builds one form row per field with formAdapter and one row per circle with
 * fromAdapterCircleList. The worker threads started here store their results in fields such as
 * map, result, txBean, sinaBean and bindAcountMap, then post a code to handler, whose switch
 * updates the views on the main thread. Submitting walks the built rows again with setParams,
 * which both checks required fields and appends each field to paramStr as a JSON object. A
 * successful submit, or back after any "ok" result, returns userName, companyName and
 * companyPosition to the caller.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.SinaUseBean;
import com.solrarex.mycircle.entity.SystemFieldsBean;
import com.solrarex.mycircle.entity.TXUseInfoList;
import com.solrarex.mycircle.util.AsyncBitmapLoader;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements WeiboAuthListener so the Sina authorize dialog reports back through onComplete,
 * onCancel, onError and onWeiboException below.
 */
public class EditProfileActivity extends YouMengBaseActivity implements OnClickListener, WeiboAuthListener {
	private Button btn_submit, btn_back, btn_own_head;
	private TextView tv_sys, tv_cir;
	private LinearLayout ll_sysinfo, ll_cusinfo;
	/**
	 * Categories from the profile's "system_fields" entry; the first goes to editProfileBaseInfo
	 * when it is named 基本信息, the rest to ll_sysinfo.
	 */
	private List<SystemFieldsBean> sys_filed_list;
	private List<CircleBean> circleBeanList;
	
	/**
	 * Filled by loadTx and loadSina, then read by bindAcount and by message 10 to show the bound
	 * name.
	 */
	private TXUseInfoList txBean;
	private SinaUseBean sinaBean;
	
	private ImageView headView;
	/**
	 * Replaced by the loading, upload and submit steps in turn; messages 0, 2, 3 and 8 dismiss
	 * whichever one is current.
	 */
	private ProgressDialog pd;
	/**
	 * Progress dialog for the Weibo load and bind steps, dismissed by messages 6, 7, 9 and 10.
	 */
	ProgressDialog dialog;
	private Bitmap bmp_avatar;
	private LinearLayout editProfileBaseInfo;

	public static int REQUEST_CODE = 101;

	/**
	 * HTML fragments joined in onCreate and rendered with Html.fromHtml as section headers; the
	 * middle one colors the asterisk that marks required rows.
	 */
	public static String tv_syspart1 = "<font color=\"#8F7B5B\">系统默认的资料项(</font>";
	public static String tv_syspart2 = "<font color=\"#FF8A00\">*</font>";
	public static String tv_syspart3 = "<font color=\"#8F7B5B\">为必填)</font>";
	public static String tv_cirpart1 = "<font color=\"#8F7B5B\">自定义圈子资料要求</font>";
	
	/**
	 * Reply of bindPhone, read by message 10; a "result" of "0" is treated as success, otherwise
	 * "msg" is shown when present.
	 */
	private Map<String,Object> bindAcountMap;
	public String sinaUid;
	/**
	 * ACCESS_TOKEN and expire_in are set by onComplete and used by loadSina and by bindAcount(2).
	 */
	public String ACCESS_TOKEN;
	public String expire_in;
	public Oauth2AccessToken accessToken;

	/**
	 * Created by tx_authorize, then replaced in onActivityResult by the object the web view
	 * returns, which carries the Tencent access token.
	 */
	private OAuthV2 oAuth;
	//授权网站
	public static final int TX = 1201;
	public static final int Sina = 1202;
	
	/**
	 * state, array_checkbox and contents are shared by every multi-select row. They hold the row
	 * that formAdapter built or the user tapped last.
	 */
	private boolean[] state;
	private String[] array_checkbox;
	/**
	 * Label and hidden EditText of the Weibo row tapped last; message 10 writes the bound account
	 * name into them.
	 */
	private TextView tv_OpName;
	private EditText opEditText;
	private String[] contents;

	// 弹出对话框
	private static final int SHOW_CHECKBOX_DIALOG = 1;
	private static final int SHOW_DATE_DIALOG = 2;
	/**
	 * 1 for Tencent, 2 for Sina; set in messages 7 and 9 and read by message 10 to pick which bean
	 * to show.
	 */
	private int authorizeType;
	
	/**
	 * Binds the views, shows the loading dialog and fetches the profile off the main thread;
	 * message 0 then builds the form on the main thread from map.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_profile);
		btn_submit = (Button) findViewById(R.id.btn_join_submit);
		btn_back = (Button) findViewById(R.id.btn_join_back);
		tv_sys = (TextView) findViewById(R.id.tv_reg_sys);
		tv_cir = (TextView) findViewById(R.id.tv_reg_cir);
		ll_sysinfo = (LinearLayout) findViewById(R.id.ll_reg_sysinfo);
		ll_cusinfo = (LinearLayout) findViewById(R.id.ll_reg_cirinfo);
		headView = (ImageView) findViewById(R.id.edit_profile_myhead_img);
		editProfileBaseInfo = (LinearLayout) findViewById(R.id.profile_base_info);
		btn_own_head = (Button)findViewById(R.id.btn_own_head); 
		btn_own_head.setOnClickListener(this);
		tv_sys.setText(Html.fromHtml(tv_syspart1 + tv_syspart2 + tv_syspart3));
		tv_cir.setText(Html.fromHtml(tv_cirpart1));
		// Starts as the DBUtil user id; onComplete later replaces it with the Sina uid.
		uid = getUid();
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(EditProfileActivity.this);
				// getUserProfile may return null, which message 0 reports as no network; otherwise
				// the map holds the "system_fields" and "circles" lists read by init.
				map = get.getUserProfile(uid);
				handler.sendEmptyMessage(0);
			}
		}.start();
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}


	private HashMap<String, Object> map = new HashMap<String, Object>();

	/**
	 * Fills the form from map; a section's header is made visible only when its list is non-empty.
	 */
	public void init() {
		headView.setVisibility(View.VISIBLE);
		btn_own_head.setVisibility(View.VISIBLE);
		sys_filed_list = (List<SystemFieldsBean>) map.get("system_fields");
		circleBeanList = (List<CircleBean>) map.get("circles");
		if (sys_filed_list != null && sys_filed_list.size() > 0) {
			tv_sys.setVisibility(View.VISIBLE);
			for (int i = 0; i < sys_filed_list.size(); i++) {
				SystemFieldsBean sysfb = sys_filed_list.get(i);
				if(i == 0 && sysfb.getCategory().equals("基本信息")){
					formAdapter(sysfb.getList(), editProfileBaseInfo);
				}else{
					formAdapter(sysfb.getList(), ll_sysinfo);
				}
			}
		}
		if (circleBeanList != null && circleBeanList.size() > 0) {
			ll_cusinfo.setVisibility(View.VISIBLE);
			tv_cir.setVisibility(View.VISIBLE);
			fromAdapterCircleList(circleBeanList, ll_cusinfo);
		}
	}

	/**
	 * Adds one tappable row per circle that opens CustomCircleActivity with the circle's id and
	 * name. Backgrounds join the rows into one group: count 1 gets the standalone background,
	 * count 3 gets top, center, bottom.
	 */
	private void fromAdapterCircleList(List<CircleBean> circleBeanList,
			LinearLayout ll_cusinfo) {
		int count = circleBeanList.size();
		for (int i = 0; i < count; i++) {
			final CircleBean cb = circleBeanList.get(i);
			View item = LayoutInflater.from(this).inflate(
					R.layout.profile_circle_required, null);
			TextView tv_name = (TextView) item.findViewById(R.id.tv_rf_etvalue);
			tv_name.setText(cb.getCircle_name());
			tv_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 点击触发 启动自定义资料activity
					Intent intent = new Intent(EditProfileActivity.this,
							CustomCircleActivity.class);
					intent.putExtra("circleid", cb.getCircl_id());
					intent.putExtra("circleName", cb.getCircle_name());
					startActivity(intent);
				}
			});
			if (count == 1) {
				item.setBackgroundResource(R.drawable.btn_profile_selector);
			} else if (count > 1) {
				if (i == 0) {
					item.setBackgroundResource(R.drawable.bg_item_top_selector);
				} else if (i == count - 1) {
					item.setBackgroundResource(R.drawable.bg_item_bottom_selector);
				} else {
					item.setBackgroundResource(R.drawable.bg_item_center_selector);
				}
			}
			// setMargins takes pixels, so the first row sits 12 px below the view above it.
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 12, 0, 0);
				item.setLayoutParams(lp);
			}
			ll_cusinfo.addView(item);
		}

	}

	private String uid;

	private String getUid() {
		return DBUtil.getUid();
	}

	private List<CategoriesBean> list;

	/**
	 * Inflates one regist_item_withet row per field and adds it to ll, setting the tags setParams
	 * reads back: on the row, the name under tv_rf_etname, the required flag under tv_rf_etmust
	 * and the type under tv_rf_etvalue; on the EditText, the name under tv_rf_etvalue. The type
	 * picks the editor: plain text, a date picker, a multi-choice dialog, a Spinner or a five-line
	 * box.
	 */
	private void formAdapter(List<CategoriesBean> list, LinearLayout ll) {
		int count = list.size();
		int showCount ;
		// In the base-info container backgrounds are laid out for one row fewer: with 5 fields row
		// 0 gets the top background, row 3 the bottom and rows 1, 2 and 4 the center one.
		if(ll == editProfileBaseInfo){
			showCount = count-1;
		}else{
			showCount = count;
		}
		for (int i = 0; i < count; i++) {
			final CategoriesBean cb = list.get(i);
			View item = LayoutInflater.from(this).inflate(
					R.layout.regist_item_withet, null);
			TextView tv_name = (TextView) item.findViewById(R.id.tv_rf_etname);
			final EditText tv_value = (EditText) item.findViewById(R.id.tv_rf_etvalue);
			tv_value.setTag(R.id.tv_rf_etvalue, cb.getName());
			TextView tv_must = (TextView) item.findViewById(R.id.tv_rf_etmust);
			final ImageView iv_arrow = (ImageView) item.findViewById(R.id.iv_join_arrow);
			final Spinner sp = (Spinner)item.findViewById(R.id.sp_rf_value);
			item.setTag(R.id.tv_rf_etname, cb.getName());
			tv_name.setText(cb.getName());
			item.setTag(R.id.tv_rf_etmust, cb.getRequired());
			if (cb.getRequired() == 0) {
				tv_must.setVisibility(View.INVISIBLE);
			}
			item.setTag(R.id.tv_rf_etvalue, cb.getType());
			//根据不同的type,分别设置不同的展示以及点击事件
			if (cb.getType().equals("varchar")) {
				if(cb.getValue() != null){
					tv_value.setText(cb.getValue());								
				}	
				// The avatar row is hidden and its value is an image URL for headView; a bitmap
				// returned at once by loadBitmap is set here, one delivered later is set by the
				// callback.
				if(cb.getName().equals("头像")){
					String avatar = cb.getValue();
					if (avatar != null && !avatar.equals("")) {
						AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
						Bitmap bmp = asyncLoader.loadBitmap(null,
								null, headView, avatar,
								new AsyncBitmapLoader.ImageCallBack() {
									public void imageLoad(Activity activity, TextView view,ImageView imageView,
											Bitmap bitmap) {
										if (bitmap != null) {
											imageView.setImageBitmap(bitmap);
											
										}
									}
								});
						if (bmp != null) {
							headView.setImageBitmap(bmp);
							
						}
						// headView becomes a second way into takePhoto only when an avatar URL
						// exists; btn_own_head is wired in onCreate regardless.
						headView.setOnClickListener(this);
					}
					item.setVisibility(View.GONE);
				}
			} else if (cb.getType().equals("date")) {
				// The date can't be typed; tapping opens the picker instead.
				tv_value.setFocusableInTouchMode(false);
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setInputType(InputType.TYPE_NULL);
				if(cb.getValue()!= null && !cb.getValue().equals("")){
					tv_value.setText(cb.getValue());
				}
				tv_value.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked field becomes the target of onDateSetListener. The start
						// date comes from its text, then the server value, then today, as
						// yyyy-MM-dd: "2013-03-05" gives year 2013, month 3 and day 5, since
						// substring(8) takes the rest.
						tv_curr_value = (EditText) v;
						String time;
						if(tv_curr_value.getText().toString() != null && !tv_curr_value.getText().toString().equals("")){
							time = tv_curr_value.getText().toString();
						}else if (cb.getValue() != null && !cb.getValue().equals("")) {
							time = cb.getValue();
						} else {
				            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				            time = sdf.format(new Date());
						}
						curr_year = Integer.parseInt(time.substring(0,4));
						curr_month = Integer.parseInt(time.substring(5,7));
						curr_day = Integer.parseInt(time.substring(8));
						
						showDialog();
					}
				});
				tv_value.setInputType(InputType.TYPE_NULL);
			} else if (cb.getType().equals("select:multi")) {
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.VISIBLE);
				tv_value.setFocusableInTouchMode(false);
				tv_value.setInputType(InputType.TYPE_NULL);
				
				sp.setVisibility(View.GONE);
				array_checkbox = cb.getSelect_options();
				contents = array_checkbox;
				// state starts all false and each saved value found among the options is checked;
				// saved values not among the options are dropped.
				state = new boolean[array_checkbox.length];
				for (int j = 0; j < array_checkbox.length; j++) {
					state[j] = false;
				}
				for (int mm = 0; mm < cb.getMul_values().length; mm++) {
					String out = cb.getMul_values()[mm];
					for (int kk = 0; kk < array_checkbox.length; kk++) {
						if (out.equals(array_checkbox[kk])) {
							state[kk] = true;
							break;
						}
					}
				}
				// Builds both forms of the selection: valueStr is the shown text, checkValues the
				// JSON array stored as the EditText's plain tag and sent by setParams. With
				// options A, B, C and saved B, C: valueStr "B,C", checkValues ["B","C"] once the
				// trailing comma is cut.
				String checkValues = "[";
				String valueStr = "";
				int q = 0;
				for (int pp = 0; pp < state.length; pp++) {
					if (state[pp] == true) {
						checkValues += "\"" + contents[pp] + "\"";
						checkValues += ",";
						if (q == 0) {
							valueStr += contents[pp];
						} else
							valueStr += "," + contents[pp];
						q++;
					}
				}
				tv_value.setText(valueStr);
				// Pointing tv_curr_value at this row makes the tag below land on the same
				// EditText.
				tv_curr_value = tv_value;
				// 去掉末尾多余的逗号
				if (checkValues.endsWith(",")) {
					checkValues = checkValues.substring(0, checkValues.length() - 1);
				}
				checkValues += "]";
				tv_curr_value.setTag(checkValues);
				// 每个多选行留着自己的选项和选中状态，点击时再取出
				tv_value.setTag(R.id.tv_rf_etname, array_checkbox);
				// This array object is the one onMultiChoiceClickListener later edits through
				// state, so each row keeps its own checks between openings.
				tv_value.setTag(R.id.tv_rf_etmust, state);
				tv_value.setOnClickListener(tv_valueMult);
			} else if (cb.getType().equals("select:single")) {
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.GONE);
				sp.setVisibility(View.VISIBLE);
				// sp's tag holds the strings sent on submit, select_values when given and the
				// option labels otherwise, at the same positions as the adapter.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.spinner_item, cb.getSelect_options());
				adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				sp.setAdapter(adapter);
				if(cb.getSelect_values() != null){
					sp.setTag(cb.getSelect_values());
				}else{
					sp.setTag(cb.getSelect_options());
				}
				// Turns the saved value into a position by matching select_values, or the options
				// when there are none, with the last match winning: values {"m","f"} and saved "f"
				// give "1". A null saved value leaves the Spinner at its default.
				String sIndex = cb.getValue();
				if(sIndex == null){
					sIndex = "0";
				}
				if(cb.getSelect_values()!= null){
					for (int ss = 0; ss < cb.getSelect_values().length; ss++) {
						if(sIndex.equals(cb.getSelect_values()[ss])){
							sIndex = ss+"";
						}
					}
				}else if(cb.getSelect_options() != null){
					for (int ss = 0; ss < cb.getSelect_options().length; ss++) {
						if(sIndex.equals(cb.getSelect_options()[ss])){
							sIndex = ss+"";
						}
					}
				}
				if(cb.getValue() != null){
					sp.setSelection(Integer.parseInt(sIndex));
				}
				
			} else if (cb.getType().equals("text")) {
				// A "text" field becomes a five-line multi-line box.
				tv_value.setSingleLine(false);
				tv_value.setLines(5);
				if(cb.getValue() != null){
					tv_value.setText(cb.getValue());
				}
			}
			// Same grouping as the circle rows, but counted with showCount.
			if (showCount == 1) {
				item.setBackgroundResource(R.drawable.btn_profile_selector);
			} else if (showCount > 1) {
				if (i == 0) {
					item.setBackgroundResource(R.drawable.bg_item_top_selector);
				} else if (i == showCount - 1) {
					item.setBackgroundResource(R.drawable.bg_item_bottom_selector);
				} else {
					item.setBackgroundResource(R.drawable.bg_item_center_selector);
				}
			}
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 12, 0, 0);
				item.setLayoutParams(lp);
			}
			ll.addView(item);
			// Captures the loaded name, company and position so they are set before any submit;
			// setParams refreshes them.
			String tagName = (String) tv_value.getTag(R.id.tv_rf_etvalue);
			if (tagName.equals("公司名称")) {
				companyName = tv_value.getText().toString();
			} else if (tagName.equals("姓名")) {
				userName = tv_value.getText().toString();
			} else if (tagName.equals("职位")) {
				companyPosition = tv_value.getText().toString();
			}
			//如果是腾讯微博或者新浪微博，则要特殊设置以处理
			if(cb.getName().equals("腾讯微博")){
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.GONE);
				final TextView tv_lebel = (TextView) item.findViewById(R.id.tv_rf_etvalue_click);
				tv_lebel.setVisibility(View.VISIBLE);
				tv_lebel.setText(cb.getValue());
				item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tv_OpName = tv_lebel;
						opEditText = tv_value;
						tx_authorize();
					}
				});
			}
			if(cb.getName().equals("新浪微博")){
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.GONE);
				final TextView tv_lebel = (TextView) item.findViewById(R.id.tv_rf_etvalue_click);
				tv_lebel.setVisibility(View.VISIBLE);
				tv_lebel.setText(cb.getValue());
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_OpName = tv_lebel;
						opEditText = tv_value;
						sina_authorize();
					}
				});
			}
		}
	}

	private String companyName;
	private String companyPosition;
	private String userName;
	/**
	 * Set false by setParams at the first empty required field, which stops submit from posting.
	 */
	private boolean isFull = true;
	
	/**
	 * Remembers the tapped field, which the multi-choice listener then updates, and builds the
	 * dialog again with that field's options and checks.
	 */
	private OnClickListener tv_valueMult = new OnClickListener() {
		@Override
		public void onClick(View v) {
			tv_curr_value = (EditText) v;
			array_checkbox = (String[]) v.getTag(R.id.tv_rf_etname);
			contents = array_checkbox;
			state = (boolean[]) v.getTag(R.id.tv_rf_etmust);
			removeDialog(SHOW_CHECKBOX_DIALOG);
			showDialog(SHOW_CHECKBOX_DIALOG);
		}
	};
	private OnClickListener tv_valueDate = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	/**
	 * Updates the tapped row's state and rewrites its shown text and JSON tag: checking A and C of
	 * A, B, C gives "A,C" and ["A","C"]; unchecking all gives "" and "[]", both of which setParams
	 * treats as empty.
	 */
	private OnMultiChoiceClickListener onMultiChoiceClickListener = new OnMultiChoiceClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			state[which] = isChecked;
			String result = "";
			String selectedIndex = "[";
			int j = 0;
			for (int i = 0; i < state.length; i++) {
				if (state[i] == true) {
					if (j == 0) {
						result += contents[i];
						selectedIndex += "\"" + contents[i] + "\"";
					} else {
						result += "," + contents[i];
						selectedIndex += "," + "\"" + contents[i] + "\"";
					}
					j++;
				}
			}
			tv_curr_value.setText(result.substring(0, result.length()));
			tv_curr_value.setTag(selectedIndex + "]");
		}
	};
	/**
	 * curr_month is 1-based unlike DatePicker, hence the -1 when a picker opens and the +1 in
	 * onDateSetListener.
	 */
	public int curr_year;
	public int curr_month;
	private int curr_day;

	private EditText tv_curr_value;

	/**
	 * Writes the picked date into the field clicked last, padding only the month: 5 March 2013
	 * becomes "2013-03-5", which the click handler's substring parsing still reads back.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			curr_year = year;
			curr_month = monthOfYear + 1;
			curr_day = dayOfMonth;
			if (curr_month < 10) {
				tv_curr_value.setText(curr_year + "-0" + curr_month + "-"
						+ curr_day);
			} else {
				tv_curr_value.setText(curr_year + "-" + curr_month + "-"
						+ curr_day);
			}
		}
	};

	/**
	 * showDialog(int) caches the dialog per id until removeDialog, which is why tv_valueMult
	 * removes the checkbox dialog first; the builder gets the current state array, so the dialog
	 * opens with the row's checks.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case SHOW_CHECKBOX_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMultiChoiceItems(array_checkbox, state,
					onMultiChoiceClickListener);
			// OK has no listener because every change is already applied by
			// onMultiChoiceClickListener.
			builder.setPositiveButton("OK", null);
			dialog = builder.create();
			break;
		case SHOW_DATE_DIALOG:
			dialog = new DatePickerDialog(this, onDateSetListener, curr_year,
					curr_month - 1, curr_day);
			break;
		default:
			break;
		}

		return dialog;
	}

	/**
	 * Builds a new date picker on every call instead of using the cached onCreateDialog path, so
	 * it opens at the curr_year, curr_month and curr_day just parsed.
	 */
	private void showDialog() {
		Dialog dialog = new DatePickerDialog(this, onDateSetListener,
				curr_year, curr_month - 1, curr_day);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_submit) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		    if (imm.isActive()) {  
		        imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);  
		    }  

			submit();
		} else if (v == btn_back) {
			
			// result is shared by the avatar upload and by submit, so after either returned "ok"
			// the caller gets RESULT_OK with the three captured strings; otherwise
			// RESULT_CANCELED.
			if(result.equals("ok")){
				Intent intent = new Intent();
				intent.putExtra("userName", userName);
				intent.putExtra("companyName", companyName);
				intent.putExtra("companyPosition", companyPosition);
				setResult(Activity.RESULT_OK, intent);
			}else{
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}else if (v == headView||v==btn_own_head) {
			takePhoto();
		}
	}

	/**
	 * Offers gallery or camera, both writing to a timestamped file under
	 * MyCircle/user/data/.img/photo on external storage. The path goes into the "USER" preferences
	 * because onActivityResult reads it from there, not from the returned intent. The gallery
	 * request asks for a 640 by 640 square crop.
	 */
	private void takePhoto() {
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg_choose = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						String sdpath = Environment.getExternalStorageDirectory().toString();
						String picpath = sdpath + "/MyCircle/user/data/.img/photo/"
								+ new Date().getTime() / 1000 + ".jpeg";
						// 存入SharedPreferences，拍照成功后取出
						SharedPreferences sp = getSharedPreferences("USER",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("picpath", picpath);
						editor.commit();
						if (item == 1) {// 拍照
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picpath)));
							startActivityForResult(getImageByCamera, 0);
						} else {//从相册选取
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picpath)));
							getImage.putExtra("crop", "true");
							getImage.setType("image/*");
							getImage.putExtra("aspectX", 1);
							getImage.putExtra("aspectY", 1);
							getImage.putExtra("outputX", 640);
							getImage.putExtra("outputY", 640);
							EditProfileActivity.this.startActivityForResult(getImage, 1);
						}
					}
				}).create();
		dlg_choose.show();
	}

	/**
	 * Drives the avatar chain: camera (0) or gallery (1) success opens ImageRoateActivity with the
	 * saved path under request 4, and its success hands a bitmap back through ApplicationCfg,
	 * which is cleared after reading and then uploaded. -1 is RESULT_OK. A TX result with code 2
	 * carries the authorized OAuthV2 and starts the Tencent load through message 4.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		getContentResolver();
		
		if (requestCode == 0 && -1 == resultCode) {// 拍照返回的数据
			try {
				SharedPreferences sp = getSharedPreferences("USER",Context.MODE_PRIVATE);
				
				String picpath = sp.getString("picpath", "");
				
				Intent intent = new Intent(EditProfileActivity.this,
						ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", picpath);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == 1 && resultCode == RESULT_OK) {
			try {// 相册返回的数据
				
				SharedPreferences sp = getSharedPreferences("USER",Context.MODE_PRIVATE);
				String picpath = sp.getString("picpath", "");
				
				Intent intent = new Intent(EditProfileActivity.this,
						ImageRoateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", picpath);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (requestCode == 4 && resultCode == -1) {
			// 取出处理后的bitmap
			ApplicationCfg cfg = (ApplicationCfg) getApplication();
			bmp_avatar = cfg.getBitmap();
			bmp_avatar = CreatBmp.creatbmp(bmp_avatar);
			cfg.setBitmap(null);
			if (bmp_avatar != null) {
				full_iv();// 上传
			}
		}
		//返回腾讯微博信息
		if (requestCode == TX && resultCode == 2) {
			oAuth =(com.tencent.weibo.oauthv2.OAuthV2) data.getExtras().getSerializable("oauth");
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Shows the upload progress dialog, which message 2 or 8 dismisses.
	 */
	private void full_iv() {
		pd = new ProgressDialog(this);
		pd.setMessage("上传中...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		uploadAvatar();
	}

	private String result = "";

	/**
	 * Saves bmp_avatar to a timestamped file, reporting save problems through handler2, then
	 * uploads that file when it exists; the same filename locates the saved file in the photo
	 * directory.
	 */
	private void uploadAvatar() {
		new Thread() {
			public void run() {
				String filename = String.valueOf(new Date().getTime() / 1000) + ".jpeg";
				int flag = CreatBmp.SaveImage(EditProfileActivity.this,bmp_avatar, filename);
				handler2.sendEmptyMessage(flag);
				String sdpath = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdpath
						+ "/MyCircle/user/data/.img/photo/" + filename);
				if (file.exists()) {
					GetDataFromService get = new GetDataFromService(EditProfileActivity.this);
					// Retries the upload after a short pause, a limited number of times, until the
					// server answers something other than null, empty or "error".
					int tries = 0;
					do{
						if (tries++ > 0) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								break;
							}
						}
						ApplicationCfg cfg = (ApplicationCfg) getApplication();
						// tries counts calls, so there are at most 5 uploads with a 2-second pause
						// before each retry, about 8 seconds of waiting at most; an interrupt
						// during a pause stops retrying.
						result = get.editAndUpdateAvatar(file, "2", cfg.getUid());
					}while( (result == null || result.equals("error") || result.equals("")) && tries < 5 );
				}
				// 2 shows the new avatar; 8 only closes the dialog, when the photo was not saved
				// or not uploaded.
				handler.sendEmptyMessage(file.exists() && "ok".equals(result) ? 2 : 8);
			}
		}.start();

	}

	/**
	 * Runs on the main thread and turns worker results into UI: 0 profile loaded, 2 and 8 upload
	 * finished, 3 submit finished, 4 and 5 Weibo token received, 6 Weibo load failed, 7 and 9 user
	 * info received, 10 bind reply.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (map != null) {
					init();
				} else {
					Toast.makeText(EditProfileActivity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
				}
				pd.dismiss();
				break;
			// Shows the uploaded avatar in place of the loaded one.
			case 2:
				headView.setImageBitmap(bmp_avatar);
				pd.dismiss();
				break;
			case 8:
				pd.dismiss();
				break;
			// Reached after submit; "ok" returns the captured strings to the caller and closes,
			// any other result only shows its toast and keeps the form open.
			case 3:

				pd.dismiss();
				Toast.makeText(EditProfileActivity.this, (String) msg.obj, 2000).show();
				if(result.equals("ok")){
					Intent intent = new Intent();
					intent.putExtra("userName", userName);
					intent.putExtra("companyName", companyName);
					intent.putExtra("companyPosition", companyPosition);
					setResult(Activity.RESULT_OK, intent);
					finish();					
				}
				break;
				
			// loadTx answers with 7 on success or 6 on failure.
			case 4://腾讯微博token获取成功，设置信息
				dialog = new ProgressDialog(EditProfileActivity.this);
				dialog.setMessage("加载腾讯微博数据中...");
				dialog.setCancelable(false);
				dialog.show();
				loadTx();
			break;
			
			case 5://新浪微博token获取成功，设置信息
				dialog = new ProgressDialog(EditProfileActivity.this);
				dialog.setMessage("加载新浪微博数据中...");
				dialog.setCancelable(false);
				dialog.show();
				loadSina();
			break;
			case 6:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(EditProfileActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
			break;
			// Stores the Tencent user and starts the bind; authorizeType tells message 10 which
			// bean to display.
			case 7:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				txBean = (TXUseInfoList) msg.getData().getSerializable("bean");
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(txBean ==null){
					Log.e("token","txBean is null");
				}
				dialog = new ProgressDialog(EditProfileActivity.this);
				dialog.setMessage("绑定中...");
				dialog.setCancelable(false);
				dialog.show();
				authorizeType = 1;
				bindAcount(1);
			break;
			// Same as 7 for the Sina user.
			case 9:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				sinaBean = (SinaUseBean) msg.getData().getSerializable("bean");
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(sinaBean ==null){
					Log.e("token","sinaBean is null");
				}
				dialog = new ProgressDialog(EditProfileActivity.this);
				dialog.setMessage("绑定中...");
				dialog.setCancelable(false);
				dialog.show();
				authorizeType = 2;
				bindAcount(2);
				break;
			// A "result" of "0" means bound: the account name goes into the row's hidden EditText,
			// so the next submit sends it, and "@name" into its label. A non-zero result shows the
			// server's "msg"; a missing map or empty result is reported as a network error.
			case 10:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(bindAcountMap!=null && bindAcountMap.get("result") != null && !bindAcountMap.get("result").toString().equals("")){
					if(bindAcountMap.get("result").equals("0")){
						if(authorizeType ==1){
							opEditText.setText(txBean==null?"":txBean.getData().getName());
							tv_OpName.setText(txBean==null?"":"@"+txBean.getData().getName());
							Toast.makeText(EditProfileActivity.this, "恭喜你，您的腾讯微博已绑定", Toast.LENGTH_SHORT).show();
						}else if(authorizeType ==2){
							opEditText.setText(sinaBean==null?"":sinaBean.getName());
							tv_OpName.setText(sinaBean==null?"":"@"+sinaBean.getName());
							Toast.makeText(EditProfileActivity.this, "恭喜你，您的新浪微博已绑定", Toast.LENGTH_SHORT).show();
						}
					}else if(bindAcountMap.get("msg")!=null && (bindAcountMap.get("result") == null || !bindAcountMap.get("result").equals("0"))){
						Toast.makeText(EditProfileActivity.this, bindAcountMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(EditProfileActivity.this, "数据提交失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(EditProfileActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				}
				
				break;
			
			}

			super.handleMessage(msg);

		}

	};

	/**
	 * Maps the flag from CreatBmp.SaveImage to a toast: 1 storage unavailable, 2 file not created,
	 * 3 file missing; other flags show nothing.
	 */
	Handler handler2 = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(EditProfileActivity.this, "sd不可用", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(EditProfileActivity.this, "创建文件失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(EditProfileActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
			}

		}

	};

	/**
	 * JSON objects appended by setParams, comma separated; submit's thread wraps them in brackets.
	 */
	private String paramStr;

	/**
	 * Validates and collects the base-info rows first, then the ll_sysinfo rows only if those
	 * passed, and posts only when both did.
	 */
	private void submit() {
		paramStr = "";
		// paramStr, index and isFull are reset so a second submit does not append to the first
		// one's fields or stop at its empty field.
		index = 0;
		isFull = true;
		// 基本信息
		if (sys_filed_list != null && sys_filed_list.size() > 0) {
			setParams(editProfileBaseInfo);
		}
		
		if (isFull) {
			if (sys_filed_list != null && sys_filed_list.size() > 0) {
				setParams(ll_sysinfo);
			}
		}
		if (isFull) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在提交...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					GetDataFromService get = new GetDataFromService(EditProfileActivity.this);
					// For fields a and b this gives
					// [{"name":"a","value":"x"},{"name":"b","value":["A"]}], sent as the "values"
					// form parameter.
					paramStr = "[" + paramStr + "]";
					params.add(new BasicNameValuePair("values", paramStr));
					ApplicationCfg cfg = (ApplicationCfg) getApplication();
					result = get.postUserInfoToServer(String.valueOf(1), cfg.getUid(), params);
					Message message = new Message();
					message.what = 3;
					if (result.equals("ok")) {
						message.obj = "更改成功";
					} else {
						message.obj = "更改失败";
					}
					handler.sendMessage(message);
				}
			}.start();
		}
	}

	/**
	 * Counts objects appended across both containers, so only the first one lacks a leading comma.
	 */
	int index = 0;

	/**
	 * Reads every row of ll back by child position (RelativeLayout first, EditText at 1, Spinner
	 * at 2) and by the tags formAdapter set, so changing regist_item_withet or those tags changes
	 * what is sent. Hidden rows such as the avatar are still sent.
	 */
	private void setParams(LinearLayout ll) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			LinearLayout ll1 = (LinearLayout) ll.getChildAt(i);
			RelativeLayout rl1 = (RelativeLayout) ll1.getChildAt(0);
			EditText et = (EditText) rl1.getChildAt(1);
			Spinner sp_value = (Spinner) rl1.getChildAt(2);
			// The Integer tag from formAdapter; 1 means required.
			int required = (Integer) ll1.getTag(R.id.tv_rf_etmust);
			String type = ll1.getTag(R.id.tv_rf_etvalue).toString();
			String tagName = (String) et.getTag(R.id.tv_rf_etvalue);
			if (tagName.equals("公司名称")) {
				companyName = et.getText().toString();
			} else if (tagName.equals("姓名")) {
				userName = et.getText().toString();
			} else if (tagName.equals("职位")) {
				companyPosition = et.getText().toString();
			}
			String value;
			// A single select sends the stored value at the Spinner's position, since an
			// ArrayAdapter's item id is its position; a multi select sends its JSON array tag;
			// every other type sends the typed text.
			if (type.equals("select:single")){
				String[] select_values = (String[])sp_value.getTag();
				value = select_values[(int) sp_value.getSelectedItemId()];
			}else if(type.equals("select:multi")){
				value = (String) et.getTag();
			}else{
				value = et.getText().toString();
			}
			if ( required== 1 && (value.equals("") || value.equals("[]"))) {
				Toast.makeText(this, ll1.getTag(R.id.tv_rf_etname).toString()+ "是必填项", 1000).show();
				isFull = false;
				break;
			}
			// Spaces and line breaks are stripped from every value, so "a b" is sent as "ab".
			value = value.replaceAll(" ", "").replace("\n", "");
			if (!type.equals("select:multi")) {
				// 转义输入中的反斜杠和引号，保证JSON格式正确
				value = value.replace("\\", "\\\\").replace("\"", "\\\"");
				if (index != 0)
					paramStr += ",{\"name\":\""
							+ ll1.getTag(R.id.tv_rf_etname).toString()
							+ "\",\"value\":\"" + value + "\"}";
				else
					paramStr += "{\"name\":\""
							+ ll1.getTag(R.id.tv_rf_etname).toString()
							+ "\",\"value\":\"" + value + "\"}";

			} else {
				// A multi value is already a JSON array and goes in unquoted.
				if (index != 0)
					paramStr += ",{\"name\":\""
							+ ll1.getTag(R.id.tv_rf_etname).toString()
							+ "\",\"value\":" + value + "}";
				else
					paramStr += "{\"name\":\""
							+ ll1.getTag(R.id.tv_rf_etname).toString()
							+ "\",\"value\":" + value + "}";
			}
			index++;
			// Reset after each accepted row; the break above leaves it false.
			isFull = true;
		}
	}
	
	/**
	 * Opens the Tencent OAuth 2 web view under request code TX; onActivityResult takes the
	 * returned OAuthV2 when the result code is 2.
	 */
	void tx_authorize(){
		oAuth = new OAuthV2("http://www.app.example");
		oAuth.setClientId(Constants.TX_APP_KEY);
		oAuth.setClientSecret(Constants.TX_App_Secret);
		Intent intent = new Intent(this,OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", oAuth);
		startActivityForResult(intent, TX);
		
	}
	
	/**
	 * WebView cookies are cleared first so no earlier web session carries into the Sina authorize
	 * dialog, which reports back through this activity's WeiboAuthListener methods.
	 */
	void sina_authorize(){
		android.webkit.CookieSyncManager.createInstance(this); 
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance(); 
		cookieManager.removeAllCookie();
		Weibo weibo = Weibo.getInstance(Constants.Sina_APP_KEY, "http://www.app.example");
		weibo.authorize(this, this);
	}
	
	/**
	 * Fetches the Tencent user info as JSON on a worker thread; a null response or a non-zero
	 * errcode gives message 6, otherwise the parsed bean, with the access token copied onto its
	 * data, goes out with message 7.
	 */
	void loadTx(){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserAPI userAPI = new UserAPI("2.a");
				  
				String response = null;
				try {
					response = userAPI.info(oAuth, "json");
					Log.e("json", response+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached whether or not the info call threw, since the exception is caught above.
				userAPI.shutdownConnection();
				if(response == null){
					handler.sendEmptyMessage(6);
				}else{
					Gson gson = new Gson();
					txBean = gson.fromJson(response, TXUseInfoList.class);
					if(txBean!=null && txBean.getData()!=null){
						txBean.getData().setAccessToken(oAuth.getAccessToken());
					}
					if(txBean!=null && txBean.getErrcode()==0){
						Message msg = new Message();
						msg.what = 7;
						Bundle b = new Bundle();
						b.putSerializable("bean", txBean);
						msg.setData(b);
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(6);
					}
				}
			}
		});
		thread.start();
	} 
	
	/**
	 * Builds a Sina token from the values onComplete stored and asks for the user whose id
	 * onComplete put into uid; the listener answers 9 with the parsed bean plus token and expiry,
	 * or 6 on an I/O or API error.
	 */
	void loadSina(){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				accessToken = new Oauth2AccessToken(ACCESS_TOKEN,expire_in);
				UsersAPI useapi = new UsersAPI(accessToken);
				useapi.show(Long.parseLong(uid), new RequestListener() {
					
					@Override
					public void onIOException(IOException exception) {
						Log.e("token","onIOException");
						handler.sendEmptyMessage(6);
					}
					
					@Override
					public void onError(WeiboException err) {
						Log.e("token", err.getMessage());
						handler.sendEmptyMessage(6);
					}
					
					@Override
					public void onComplete(String json) {
						Log.e("token", "use:"+json);
						Gson gson = new Gson();
						sinaBean = gson.fromJson(json, SinaUseBean.class);
						sinaBean.setAccessToken(ACCESS_TOKEN);
						sinaBean.setExpire_in(expire_in);
						Message msg = new Message();
						msg.what = 9;
						Bundle b = new Bundle();
						b.putSerializable("bean", sinaBean);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				});
			}
		});
		thread.start();
		
	}
	
	/**
	 * Sends the account id and token to the server through bindPhone, 2 with the Sina id and 1
	 * with the Tencent openid, then posts message 10, which reads bindAcountMap.
	 */
	void bindAcount(final int type){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				GetDataFromService get = new GetDataFromService(EditProfileActivity.this);
				if(type == 2){
					bindAcountMap = get.bindPhone(2, null, null, String.valueOf(sinaBean.getId()), ACCESS_TOKEN);
				}else if(type==1){
					bindAcountMap = get.bindPhone(1, null, null, String.valueOf(txBean.getData().getOpenid()), oAuth.getAccessToken());
				}
				handler.sendEmptyMessage(10);
			}
		});
		thread.start();
	}

	/**
	 * Detaches the avatar from headView before recycling it so the view does not draw a recycled
	 * bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmp_avatar != null && !bmp_avatar.isRecycled()) {
			headView.setImageBitmap(null);
			bmp_avatar.recycle();
			bmp_avatar = null;
		}
	}

	/**
	 * Sina authorization cancelled; message 8 only dismisses pd.
	 */
	@Override
	public void onCancel() {
		handler.sendEmptyMessage(8);
	}

	/**
	 * Keeps the Sina token, expiry and uid from the authorize result; uid here replaces the DBUtil
	 * id and is the Sina uid that loadSina asks for.
	 */
	@Override
	public void onComplete(Bundle values) {
		ACCESS_TOKEN = values.getString("access_token");
		expire_in = values.getString("expires_in");
		uid = values.getString("uid");
		handler.sendEmptyMessage(5);
	}

	/**
	 * Authorization errors only show a toast and start no load.
	 */
	@Override
	public void onError(WeiboDialogError e) {
		Toast.makeText(EditProfileActivity.this,e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(EditProfileActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
	}
	
}
