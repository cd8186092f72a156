/*
 * Loads the user's data for one circle's custom fields, builds an editable row per field, and
 * posts the entered values back as a JSON array. onCreate shows a progress dialog and fetches a
 * map on a worker thread, then sends message 0. The handler then runs init, which hands each field
 * group to formAdapter to inflate rows into ll_cusinfo. Each row stores its name, required flag
 * and type as view tags, which setParams reads back on submit to build paramStr. Multi-select and
 * date rows share tv_curr_value, state, contents and the curr_* fields with their dialogs, so
 * every click repoints these before a dialog opens.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CustomCircleBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CustomCircleActivity extends YouMengBaseActivity implements
		OnClickListener {

	private Button btn_submit, btn_back;
	private TextView tv_sys, headTitle, tv_cir;
	private LinearLayout ll_cusinfo;
	public static String tv_syspart2 = "<font color=\"#FF8A00\">*</font>";
	public static String tv_syspart3 = "<font color=\"#8F7B5B\">为必填)</font>";
	public static String tv_cirpart1 = "<font color=\"#8F7B5B\">本圈子特别设置的资料项(</font>";
	/**
	 * Written by the loading thread and read by the handler only after message 0, so init always
	 * sees the finished result; a null result shows a network toast instead.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	private List<CustomCircleBean> cus_filed_list;
	private String uid;
	private String cid;
	// 需要用json格式传递
	private String paramStr;
	private ProgressDialog pd;

	/**
	 * Created on the main thread, so handleMessage runs there. Message 0 ends loading; message 1
	 * ends a submit and carries the toast text in obj. Both dismiss whatever pd currently holds,
	 * which submit replaces with its own dialog.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (map != null) {
					init();
				} else {
					Toast.makeText(
							CustomCircleActivity.this,
							"当前网络不可用，请检查您的网络设置", 1000).show();
				}
				pd.dismiss();
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(CustomCircleActivity.this, (String) msg.obj, 1000)
						.show();
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_circle_activity);

		btn_submit = (Button) findViewById(R.id.btn_join_submit);
		btn_back = (Button) findViewById(R.id.btn_join_back);
		tv_sys = (TextView) findViewById(R.id.tv_reg_sys);
		tv_cir = (TextView) findViewById(R.id.tv_reg_cir);

		ll_cusinfo = (LinearLayout) findViewById(R.id.ll_reg_cirinfo);
		tv_cir.setText(Html.fromHtml(tv_cirpart1 + tv_syspart2 + tv_syspart3));
		cid = getIntent().getStringExtra("circleid");
		uid = DBUtil.getUid();

		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		new Thread() {

			@Override
			public void run() {
				// The fetch runs off the UI thread; map is assigned before the message is sent, so
				// init cannot run on a stale value.
				GetDataFromService get = new GetDataFromService(
						CustomCircleActivity.this);
				map = get
						.getUserProfileAndCircleRequired(uid, cid);
				handler.sendEmptyMessage(0);
			}

		}.start();
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);

	}

	/**
	 * Every CustomCircleBean's category list is appended to the same ll_cusinfo in list order,
	 * which is the order setParams later submits. A missing or empty list leaves the section's
	 * visibility unchanged.
	 */
	public void init() {
		headTitle = (TextView) findViewById(R.id.tv_discuss_title);
		headTitle.setText(getIntent().getStringExtra("circleName"));
		cus_filed_list = (List<CustomCircleBean>) map.get("custom_fields");
		if (cus_filed_list != null && cus_filed_list.size() > 0) {
			ll_cusinfo.setVisibility(View.VISIBLE);
			tv_cir.setVisibility(View.VISIBLE);
			for (int i = 0; i < cus_filed_list.size(); i++) {
				CustomCircleBean sysfb = cus_filed_list.get(i);
				formAdapter(sysfb.getList(), ll_cusinfo);
			}
		}

	}

	/**
	 * Inflates one row per CategoriesBean and configures it by type: "varchar", "other" and "text"
	 * are plain text, "date" opens a picker, "select:multi" a checkbox dialog, and "select:single"
	 * a spinner. An unknown type keeps the default EditText. setParams depends on each row's child
	 * order (RelativeLayout first, then EditText at index 1 and Spinner at index 2).
	 */
	private void formAdapter(List<CategoriesBean> list, LinearLayout ll) {

		for (int i = 0; i < list.size(); i++) {
			final CategoriesBean cb = list.get(i);
			View item = LayoutInflater.from(this).inflate(
					R.layout.regist_item_withet, null);
			TextView tv_name = (TextView) item
					.findViewById(R.id.tv_rf_etname);
			final EditText tv_value = (EditText) item.findViewById(R.id.tv_rf_etvalue);
			TextView tv_must = (TextView) item
					.findViewById(R.id.tv_rf_etmust);
			ImageView iv_arrow = (ImageView) item
					.findViewById(R.id.iv_join_arrow);
			Spinner sp = (Spinner) item.findViewById(R.id.sp_rf_value);
			// These three tags (name, required int, type string) are the only field metadata
			// setParams can see, so their keys must stay in step with it.
			item.setTag(R.id.tv_rf_etname, cb.getName());
			tv_name.setText(cb.getName());
			item.setTag(R.id.tv_rf_etmust, cb.getRequired());
			if (cb.getRequired() == 0) {
				tv_must.setVisibility(View.INVISIBLE);
			}
			item.setTag(R.id.tv_rf_etvalue, cb.getType());
			if (cb.getType().equals("varchar") || cb.getType().equals("other")) {
				// 文本输入
				if (cb.getValue() != null) {
					tv_value.setText(cb.getValue());
				}

			} else if (cb.getType().equals("date")) {
				// Keyboard input is turned off so the value can only come from the date picker
				// opened on click.
				tv_value.setFocusableInTouchMode(false);
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setInputType(InputType.TYPE_NULL);
				if (cb.getValue() != null && !cb.getValue().equals("")) {
					tv_value.setText(cb.getValue());
				}
				tv_value.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_curr_value = (EditText) v;

						// 优先用输入框内容，其次用原值，否则用今天
						String time = null;
						if (tv_curr_value.getText().toString() != null
								&& !tv_curr_value.getText().toString().equals("")) {
							time = tv_curr_value.getText().toString();
						} else {
							if (cb.getValue() != null
									&& !cb.getValue().equals("")) {
								time = cb.getValue();
							} else {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								time = sdf.format(new Date());
							}
						}

						// Reads the text by fixed positions of "yyyy-MM-dd": characters 0-3 are
						// the year, 5-6 the month, and 8 to the end the day. Text that does not
						// fit, such as one too short or with a non-digit day, throws and falls
						// back to today.
						try {
							curr_year = Integer.parseInt(time.substring(0, 4));
							curr_month = Integer.parseInt(time.substring(5, 7));
							curr_day = Integer.parseInt(time.substring(8));
						} catch (Exception e) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							time = sdf.format(new Date());
							curr_year = Integer.parseInt(time.substring(0, 4));
							curr_month = Integer.parseInt(time.substring(5, 7));
							curr_day = Integer.parseInt(time.substring(8));
						}

						// The no-argument overload below builds a fresh DatePickerDialog on each
						// click, so it always starts from the curr_* values just parsed.
						showDialog();
					}
				});

				tv_value.setInputType(InputType.TYPE_NULL);
			} else if (cb.getType().equals("select:multi")) {
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.VISIBLE);
				tv_value.setFocusableInTouchMode(false);
				tv_value.setInputType(InputType.TYPE_NULL);
				if (cb.getValue() != null) {
					tv_value.setText(cb.getValue());
				}

				sp.setVisibility(View.GONE);
				// Points the shared fields at this row during building; a click points them at the
				// clicked row again.
				tv_curr_value = tv_value;
				// Each row gets a new state array, all false, in which the first option equal to
				// each preselected value is checked. For example, options {A,B,C} with preselected
				// {C} give {false,false,true} and the tag ["C"].
				array_checkbox = cb.getSelect_options();
				contents = array_checkbox;
				state = new boolean[array_checkbox.length];
				for (int j = 0; j < array_checkbox.length; j++) {
					state[j] = false;
				}

				if (cb.getMul_values() != null) {
					for (int mm = 0; mm < cb.getMul_values().length; mm++) {
						String out = cb.getMul_values()[mm];
						for (int kk = 0; kk < array_checkbox.length; kk++) {
							if (out.equals(array_checkbox[kk])) {
								state[kk] = true;
								break;
							}
						}
					}
				}

				// Builds the JSON array text of checked options: each is quoted, and the trailing
				// comma is dropped. With nothing checked the result is "[]", which setParams
				// treats as empty.
				String checkValues = "[";
				for (int pp = 0; pp < state.length; pp++) {
					if (state[pp]) {
						checkValues += "\"" + contents[pp] + "\"";
						checkValues += ",";
					}
				}
				if (checkValues.endsWith(",")) {
					checkValues = checkValues.substring(0,checkValues.length()-1);
				}
				checkValues += "]";
				tv_curr_value.setTag(checkValues);
				
				// 每个多选行留着自己的选项和选中状态，点击时再取出
				tv_value.setTag(R.id.tv_rf_etname, array_checkbox);
				tv_value.setTag(R.id.tv_rf_etmust, state);
				tv_value.setOnClickListener(tv_valueMult);

			} else if (cb.getType().equals("select:single")) {
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.GONE);
				sp.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.drawable.spinner_item, cb.getSelect_options());
				adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				sp.setAdapter(adapter);
				// The spinner tag holds what is submitted: select_values when present, otherwise
				// the option labels themselves. setParams indexes it by the selected position.
				if (cb.getSelect_values() != null)
					sp.setTag(cb.getSelect_values());
				else
					sp.setTag(cb.getSelect_options());
				// select:multi select:single 是从0开始的
				String sIndex = cb.getValue();
				if (sIndex == null) {
					sIndex = "0";
				} 
				int ssIndex ;
				if (cb.getSelect_values() != null) {
					for (ssIndex = 0; ssIndex < cb.getSelect_values().length; ssIndex++) {
						if (sIndex.equals(cb.getSelect_values()[ssIndex])) {
							sIndex = ssIndex + "";
						}
					}
				}else if(cb.getSelect_options()!=null){
					for (ssIndex = 0; ssIndex < cb.getSelect_options().length; ssIndex++) {
						if (sIndex.equals(cb.getSelect_options()[ssIndex])) {
							sIndex = ssIndex + "";
						}
					}
				}
				try {
					sp.setSelection(Integer.parseInt(sIndex));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cb.getType().equals("text")) {
				tv_value.setSingleLine(false);
				tv_value.setLines(5);
				if (cb.getValue() != null) {
					tv_value.setText(cb.getValue());
				}
			}
			// A lone row gets the fully rounded background; in longer lists the first, last and
			// middle rows get top, bottom and center backgrounds, so the group looks like one
			// rounded block.
			if (list.size() == 1) {
				item.setBackgroundResource(R.drawable.btn_profile_selector);
			} else if (list.size() > 1) {
				// 上下圆边式
				if (i == 0) {
					item.setBackgroundResource(R.drawable.bg_item_top_selector);
				} else if (i == list.size() - 1) {
					item.setBackgroundResource(R.drawable.bg_item_bottom_selector);
				} else {
					item.setBackgroundResource(R.drawable.bg_item_center_selector);
				}

			}

			// The first row of each group gets a 12-pixel top margin, which separates consecutive
			// groups.
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 12, 0, 0);
				item.setLayoutParams(lp);
			}

			ll.addView(item);
		}
	}

	/**
	 * Shared by every multi-select row: the options and checks of the row that was built or
	 * clicked last.
	 */
	private String[] array_checkbox;
	private boolean[] state;
	private String[] contents;

	/**
	 * state is the same array stored on the clicked row's tag, so checks persist per row between
	 * dialogs. Each change rebuilds the display text (for example "A,C," with a trailing comma)
	 * and the JSON tag ["A","C"] that setParams submits.
	 */
	private OnMultiChoiceClickListener onMultiChoiceClickListener = new OnMultiChoiceClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			state[which] = isChecked;
			String result = "";
			String checkValues = "[";
			for (int i = 0; i < state.length; i++) {
				if (state[i]) {
					result += contents[i] + ",";
					checkValues += "\"" + contents[i] + "\"";
					checkValues += ",";
				}
			}
			if (checkValues.endsWith(",")) {
				checkValues = checkValues.substring(0,checkValues.length()-1);
			}
			checkValues += "]";
			tv_curr_value.setText(result.substring(0, result.length()));
			tv_curr_value.setTag(checkValues);
		}
	};

	/**
	 * The date being edited, with a 1-based month; it is converted to and from DatePickerDialog's
	 * 0-based month.
	 */
	public int curr_year;
	public int curr_month;
	private int curr_day;

	private EditText tv_curr_value;

	private final static int SHOW_CHECKBOX_DIALOG = 1;
	private final static int SHOW_DATE_DIALOG = 2;

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The month is padded to two digits but the day is not, so month index 2 and day 5
			// display as "…-03-5". The date click handler parses that back from position 8 to the
			// end, so it still works.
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

	private OnClickListener tv_valueMult = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// showDialog(int) caches the dialog, so the last one is removed and the dialog is
			// built again with the clicked row's options and checks.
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
	 * The checkbox dialog reads array_checkbox and state only when it is built, which is why
	 * tv_valueMult removes it before each show. Date rows do not use this path; they open their
	 * picker through the no-argument showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHOW_CHECKBOX_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 添加复选框
			builder.setMultiChoiceItems(array_checkbox, state,
					onMultiChoiceClickListener);
			builder.setPositiveButton("OK", null);
			dialog = builder.create();
			break;
		case SHOW_DATE_DIALOG:
			dialog = new DatePickerDialog(this, onDateSetListener, curr_year,
					curr_month - 1, curr_day);
			break;
		}
		return dialog;
	}

	private void showDialog() {
		Dialog dialog = new DatePickerDialog(this, onDateSetListener,
				curr_year, curr_month - 1, curr_day);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_submit) {
			submit();
		} else if (v == btn_back) {
			this.finish();
		}
	}

	/**
	 * Set by setParams: false when a required row was empty, true after each accepted row.
	 */
	private boolean isFull = true;
	private String result = "";
	int index = 0;
	/**
	 * Resets paramStr and index, collects the rows, and posts only if isFull. The worker wraps the
	 * joined objects in brackets, for example
	 * [{"name":"N1","value":"v"},{"name":"N2","value":["A"]}], and reports "ok" from the server as
	 * success through message 1.
	 */
	private void submit() {

		paramStr = "";
		index = 0;

		if (cus_filed_list != null && cus_filed_list.size() > 0) {
			setParams(ll_cusinfo);
		}
		if (isFull) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在提交...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			new Thread() {

				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					GetDataFromService get = new GetDataFromService(
							CustomCircleActivity.this);
					paramStr = "[" + paramStr + "]";
					
					params.add(new BasicNameValuePair("values", paramStr));
					// The uid sent here comes from ApplicationCfg rather than the uid field read
					// in onCreate.
					ApplicationCfg cfg=(ApplicationCfg)getApplication();
					
					result = get.postCustomCirclefoToServer(
							String.valueOf(2), 
							cfg.getUid(), cid, params);
					Message message = new Message();
					message.what = 1;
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
	 * Walks the rows in display order, reading each value by type: the spinner tag entry at the
	 * selected id (an ArrayAdapter's id equals its position), the multi-select's JSON tag, or the
	 * EditText text. It stops at the first empty required row; rows before it are already in
	 * paramStr but are not sent, because isFull is false. index counts appended rows, so only the
	 * first object lacks a leading comma.
	 */
	private void setParams(LinearLayout ll) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			LinearLayout ll1 = (LinearLayout) ll.getChildAt(i);
			RelativeLayout rl1 = (RelativeLayout) ll1.getChildAt(0);
			EditText et = (EditText) rl1.getChildAt(1);
			Spinner sp_value = (Spinner) rl1.getChildAt(2);
			int required = (Integer) ll1.getTag(R.id.tv_rf_etmust);
			String type = ll1.getTag(R.id.tv_rf_etvalue).toString();
			String value = "";
			if (type.equals("select:single")) {
				String[] select_values = (String[]) sp_value.getTag();
				value = select_values[(int)sp_value.getSelectedItemId()];
			} else if (type.equals("select:multi")) {
				value = (String) et.getTag();
			} else {
				value = et.getText().toString();
			}
			// A multi-select with nothing checked holds "[]", which is empty too.
			if (required == 1 && (value.equals("") || value.equals("[]"))) {
				Toast.makeText(
						this,
						ll1.getTag(R.id.tv_rf_etname).toString() + "是必填项",
						1000).show();
				isFull = false;
				break;
			} else {
				
				// Other values are quoted as JSON strings, quotes and line breaks escaped.
				if (!type.equals("select:multi")) {
					
					if(index != 0){
						paramStr += ",{\"name\":\""
								+ ll1.getTag(R.id.tv_rf_etname).toString()
								+ "\",\"value\":" + JSONObject.quote(value) + "}";
					}else{
						paramStr += "{\"name\":\""
								+ ll1.getTag(R.id.tv_rf_etname).toString()
								+ "\",\"value\":" + JSONObject.quote(value) + "}";
					}
				} else {
					// 多选的值本身已是json数组
					if(index != 0){
						paramStr += ",{\"name\":\""
								+ ll1.getTag(R.id.tv_rf_etname).toString()
								+ "\",\"value\":" + value + "}";
					}else{
						paramStr += "{\"name\":\""
								+ ll1.getTag(R.id.tv_rf_etname).toString()
								+ "\",\"value\":" + value + "}";
					}
				}
				index++;
				isFull = true;
			}
		}
	}


}
