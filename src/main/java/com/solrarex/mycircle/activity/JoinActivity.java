/*
 * Lets a user fill in and submit the profile fields a circle asks for when applying to join it.
 * onCreate loads the field definitions for this user and circle on a worker thread. The handler's
 * message 0 then has init build one row per field through formAdapter, and shows the weibo share
 * options for the fields those rows marked as verified. Each row stores its name, required flag
 * and type as view tags, and the date and multi-select dialogs write into whichever field
 * tv_curr_value holds. submit walks the rows through setParams into a JSON array string and posts
 * it on another worker thread, and message 1 reports the outcome and closes the screen.
 */
package com.solrarex.mycircle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.SystemFieldsBean;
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

/**
 * 申请加入圈子：填写资料项并提交
 */
@SuppressLint("HandlerLeak")
public class JoinActivity extends YouMengBaseActivity implements OnClickListener{
	private LinearLayout ll_sysinfo,ll_cusinfo;
	private CheckBox chk_tx,chk_sina;
	private TextView tv_sys,tv_cir;
	/**
	 * Field that the open date or multi-select dialog writes into; it is set when a row is tapped,
	 * and also while each multi-select row is built.
	 */
	private EditText tv_curr_value;
	private Button btn_submit,btn_back;
	/**
	 * Options shown by the checkbox dialog; they are swapped for the tapped row's options before
	 * the dialog is shown.
	 */
	private String[] array_checkbox;
	private String uid,cid,content,paramStr;
	private EditText et_content;
	private String[] contents;
	/**
	 * Caller's list position from the intent, or -1; on a successful submit it is broadcast back
	 * so the caller can remove that entry.
	 */
	private int position=-1;
	/**
	 * Replaced by the load thread with the server result; init reads its system_fields and
	 * custom_fields lists.
	 */
	private HashMap<String,Object> map=new HashMap<String,Object>();
	private ProgressDialog pd;
	private List<SystemFieldsBean> sys_filed_list;
	private List<CategoriesBean> list;
	private List<SystemFieldsBean> cus_filed_list;
	private FrameLayout flt_tx,flt_sina;
	/**
	 * curr_year, curr_month and curr_day hold the picker date with a 1-based month; the DatePicker
	 * side subtracts or adds one.
	 */
	public int curr_month;
	/**
	 * Checked flags of the multi-select that is currently open; it is the same array stored on
	 * that row's field, so dialog clicks persist per row.
	 */
	private boolean[] state;
	private static final int SHOW_CHECKBOX_DIALOG = 1;
	private static final int SHOW_DATE_DIALOG =2;
	/**
	 * Html fragments for the two section headings; the circle heading reuses parts two and three
	 * for its star and closing text.
	 */
	public static String tv_syspart1="<font color=\"#8F7B5B\">系统默认的资料项(</font>";
	public static String tv_syspart2="<font color=\"#FF8A00\">*</font>";
	public static String tv_syspart3="<font color=\"#8F7B5B\">为必填)</font>";
	public static String tv_cirpart1="<font color=\"#8F7B5B\">本圈子特别设置的资料项(</font>";
	private int curr_day;
	public int curr_year;
	/**
	 * Runs on the main thread: what 0 follows the initial load and what 1 follows the submit, and
	 * each dismisses the progress dialog the worker left showing.
	 */
	Handler handler=new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// A null map means the load failed, so the form is built only after a load that
				// returned a map.
				if(map!=null){
					init();
					showWeiBoShare();
				}else{
					Toast.makeText(JoinActivity.this, "当前网络不可用，请检查您的网络设置",1000).show();
				}
				break;
			case 1:
				pd.dismiss();
				// The submit thread fills result before it sends message 1; only the exact reply
				// ok counts as success.
				if(result.equals("ok")){
					Toast.makeText(JoinActivity.this, "资料已提交,请耐心等待圈主审核", 2000).show();
					// Only callers that passed a position get the removetodo broadcast.
					if(position!=-1){
						Intent intent=new Intent();
						intent.putExtra("position", position);
						intent.setAction("com.solrarex.mycircle.removetodo");
						sendBroadcast(intent);
					}
					finish();
				}else{
					Toast.makeText(JoinActivity.this, "提交失败,请重试", 2000).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Reads isSinaV and isTxV, which formAdapter sets, so it must run after init. With both
	 * verified, both options show; with one, only that option shows, using the single-item
	 * background; with none, the alert text is hidden as well.
	 */
	void showWeiBoShare(){
		if(isSinaV&&isTxV){
			flt_tx.setVisibility(View.VISIBLE);
			flt_sina.setVisibility(View.VISIBLE);
			chk_sina.setSelected(true);
			chk_tx.setSelected(true);
		}else if(isSinaV||isTxV){
			if(isSinaV){
				flt_tx.setVisibility(View.GONE);
				flt_sina.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tv_sina)).setBackgroundResource(R.drawable.btn_profile_selector);
				chk_sina.setSelected(true);
		        chk_tx.setSelected(false);
			}else if(isTxV){
				flt_tx.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tv_tx)).setBackgroundResource(R.drawable.btn_profile_selector);
				flt_sina.setVisibility(View.GONE);
				chk_sina.setSelected(false);
		        chk_tx.setSelected(true);
			}
		}
		else{
			((TextView)findViewById(R.id.tv_alert)).setVisibility(View.GONE);
			flt_tx.setVisibility(View.GONE);
			flt_sina.setVisibility(View.GONE);
			chk_sina.setSelected(false);
	        chk_tx.setSelected(false);
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.joincirle);
		chk_tx=(CheckBox) findViewById(R.id.chk_tx);
		chk_sina=(CheckBox) findViewById(R.id.chk_sina);
		btn_submit=(Button) findViewById(R.id.btn_join_submit);
		btn_back=(Button) findViewById(R.id.btn_join_back);
		tv_sys=(TextView) findViewById(R.id.tv_reg_sys);
		tv_cir=(TextView) findViewById(R.id.tv_reg_cir);
		et_content=(EditText) findViewById(R.id.et_join_remark);
		ll_sysinfo=(LinearLayout) findViewById(R.id.ll_reg_sysinfo);
		ll_cusinfo=(LinearLayout) findViewById(R.id.ll_reg_cirinfo);
		tv_sys.setText(Html.fromHtml(tv_syspart1+tv_syspart2+tv_syspart3));
		tv_cir.setText(Html.fromHtml(tv_cirpart1+tv_syspart2+tv_syspart3));
		cid=getIntent().getStringExtra("circleid");
		position=getIntent().getIntExtra("position", -1);
		uid=DBUtil.getUid();
		flt_tx=(FrameLayout) findViewById(R.id.flt_tx);
		flt_sina=(FrameLayout) findViewById(R.id.flt_sina);
		// The spinner stays up until the handler's message 0 dismisses it.
		pd=new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		// The network call runs off the main thread, and its result reaches the UI only through
		// the handler.
		new Thread(){
			public void run(){
				GetDataFromService get=new GetDataFromService(JoinActivity.this);
				map=get.getjoin(uid, cid);
				handler.sendEmptyMessage(0);
			}
		}.start();
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	
	public void init(){
		// Each list holds groups, and each group's own CategoriesBean list becomes a block of rows
		// in its section, so row backgrounds and the top margin restart per group.
		sys_filed_list=(List<SystemFieldsBean>) map.get("system_fields");
		cus_filed_list=(List<SystemFieldsBean>) map.get("custom_fields");
		if(sys_filed_list!=null&&sys_filed_list.size()>0){
			tv_sys.setVisibility(View.VISIBLE);
			for(int i=0;i<sys_filed_list.size();i++){
				SystemFieldsBean sysfb=sys_filed_list.get(i);
				formAdapter(sysfb.getList(),ll_sysinfo);
			}
		}
		// The custom section container and its heading are shown only when the circle defines
		// fields.
		if(cus_filed_list!=null&&cus_filed_list.size()>0){
			ll_cusinfo.setVisibility(View.VISIBLE);
			tv_cir.setVisibility(View.VISIBLE);
			for(int i=0;i<cus_filed_list.size();i++){
				SystemFieldsBean sysfb=cus_filed_list.get(i);
				formAdapter(sysfb.getList(),ll_cusinfo);
			}
		}
	}
	/**
	 * formAdapter sets these when a field named 新浪微博 or 腾讯微博 has verified 1; showWeiBoShare reads
	 * them.
	 */
	private boolean isSinaV=false,isTxV=false;
	@SuppressWarnings("deprecation")
	private  void formAdapter(List<CategoriesBean> list,LinearLayout ll){
		for(int i=0;i<list.size();i++){
			final CategoriesBean cb=list.get(i);
			View item=LayoutInflater.from(this).inflate(R.layout.regist_item_withet, null);
			TextView tv_name=(TextView) item.findViewById(R.id.tv_rf_etname);
			EditText tv_value=(EditText) item.findViewById(R.id.tv_rf_etvalue);
			final TextView btn_visiable=(TextView) item.findViewById(R.id.btn_join_visiable);
			TextView tv_must=(TextView) item.findViewById(R.id.tv_rf_etmust);
			final TextView tv_enable_hide=(TextView) item.findViewById(R.id.tv_rf_enable_hide);
			ImageView iv_arrow=(ImageView) item.findViewById(R.id.iv_join_arrow);
			final Spinner sp=(Spinner) item.findViewById(R.id.sp_rf_value);
			item.setTag(R.id.tv_rf_etname, cb.getName());
			tv_name.setText(cb.getName());
			if(cb.getName().equals("新浪微博")&&cb.getVerified()==1){
				isSinaV=true;
			}
			if(cb.getName().equals("腾讯微博")&&cb.getVerified()==1){
				isTxV=true;
			}
			item.setTag(R.id.tv_rf_etmust, cb.getRequired());
			int enable_hide=cb.getEnable_hide();
			// The required marker is hidden only for 0; any other value leaves it shown.
			if(cb.getRequired()==0)
			tv_must.setVisibility(View.INVISIBLE);
			item.setTag(R.id.tv_rf_etvalue, cb.getType());
			if(cb.getType().equals("varchar")){
				if(cb.getValue()!=null)
				tv_value.setText(cb.getValue());
				// TYPE_NULL gives read-only varchar fields no soft keyboard.
				if(cb.getReadonly()==1)
				tv_value.setInputType(InputType.TYPE_NULL);
			}else if(cb.getType().equals("date")){
				// Date fields are not typed into; a tap opens the picker instead.
				tv_value.setFocusableInTouchMode(false);
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setInputType(InputType.TYPE_NULL);
				if(cb.getValue()!=null&&!cb.getValue().equals(""))
				tv_value.setText(cb.getValue());
				tv_value.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_curr_value=(EditText) v;
						String time;
						// Chooses the starting date: the field's text, else the server value, else
						// today as yyyy-MM-dd.
						if(tv_curr_value.getText().toString()!=null&&!tv_curr_value.getText().toString().equals("")){
							time=tv_curr_value.getText().toString();
						}else if(cb.getValue()!=null&&!cb.getValue().equals("")){
							time=cb.getValue();
						}else{
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						time=sdf.format(new Date());
						}
						try {
							// Fixed offsets expect the year, then a two-digit month at 5 to 7,
							// then the day from index 8 to the end, which also reads the unpadded
							// day the picker writes. Any parse failure shows a toast instead of
							// the picker.
							curr_year=Integer.parseInt(time.substring(0, 4));
							curr_month=Integer.parseInt(time.substring(5, 7));
							curr_day=Integer.parseInt(time.substring(8));
							showDialog();
						} catch (Exception e) {
							Toast.makeText(JoinActivity.this, "未知错误", 0).show();
						}
					}
				});
				tv_value.setInputType(InputType.TYPE_NULL);
			}else if(cb.getType().equals("select:multi")){
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.VISIBLE);
				tv_value.setFocusableInTouchMode(false);
				tv_value.setInputType(InputType.TYPE_NULL);
				sp.setVisibility(View.GONE);
				// These shared fields are overwritten by every multi-select row that is built; the
				// per-row copies go in the tags below.
				array_checkbox=cb.getSelect_options();
				contents=array_checkbox;
				state=new boolean[array_checkbox.length];
				for(int j = 0;  j < array_checkbox.length;   j++){
					state[j] = false;
				}
				// Each stored value found among the options marks that option checked; stored
				// values that match no option are ignored.
				if(cb.getMul_values()!=null){
					String[] out =  cb.getMul_values();
					for(int mm = 0;  mm < out.length;   mm++){
						for(int kk = 0;  kk < array_checkbox.length;  kk++){
							if(out[mm].equals(array_checkbox[kk])){
								state[kk]=true;
								break;
							}
						}
					}
				}
				// Builds the display text and a JSON array of the checked options. Example:
				// options A, B, C with stored values C and A give state true,false,true, the text
				// A,C and, after the trailing comma is dropped, ["A","C"].
				String checkValues = "[";
				String valueStr = "";
				int q=0;
				for (int p = 0; p < state.length; p++) {
					if (state[p]) {
						checkValues = checkValues +  "\"" + contents[p] + "\"";
						checkValues = checkValues + ",";
						if(q==0){
							valueStr =  valueStr+contents[p];
						}
						else{
							valueStr = valueStr + "," + contents[p];
						}
						q++;
					}
				}
		         
			    tv_value.setText(valueStr);
			    tv_curr_value=tv_value;
			    // With nothing checked, checkValues is just [, so dropping the last character and
			    // appending ] leaves ], which becomes the empty string.
			    checkValues = checkValues.substring(0,checkValues.length()-1);
			    checkValues = checkValues + "]";
			    if(checkValues.equals("]")){
					checkValues = "";
				}
			    tv_curr_value.setTag(checkValues);
			    // 每个多选行留着自己的选项和选中状态，点击时再取出
			    tv_value.setTag(R.id.tv_rf_etname, array_checkbox);
			    tv_value.setTag(R.id.tv_rf_etmust, state);
			    tv_value.setOnClickListener(tv_valueMult);
			}else if(cb.getType().equals("select:single")){
				iv_arrow.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.GONE);
				sp.setVisibility(View.VISIBLE);
				// The spinner lists the option labels, while its tag holds the parallel values to
				// send, falling back to the labels when there are no values.
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.drawable.spinner_item,cb.getSelect_options());
				adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				sp.setAdapter(adapter);
				if(cb.getSelect_values()!=null){
					sp.setTag(cb.getSelect_values());
				}else{
					sp.setTag(cb.getSelect_options());
				}
				// Turns the stored value into an index: a match in the values, or else in the
				// labels, is replaced by its position. Example: values m,f with stored f give 1.
				// With no stored value the index is 0; an unmatched non-numeric value makes
				// parseInt fail, so the spinner keeps its default selection.
				String sIndex=cb.getValue();
				if(sIndex==null)sIndex="0";
				if(cb.getSelect_values()!=null){
					for(int l=0;l<cb.getSelect_values().length;l++){
						if(sIndex.equals(cb.getSelect_values()[l])){
							sIndex=l+"";
						}
					}
				}else if(cb.getSelect_options()!=null){
					for(int l=0;l<cb.getSelect_options().length;l++){
						if(sIndex.equals(cb.getSelect_options()[l])){
							sIndex=l+"";
						}
					}
				}
				try {
					sp.setSelection(Integer.parseInt(sIndex));
				} catch (Exception e) {
				}
				
			}else if(cb.getType().equals("text")){
				// Text fields become five-line multi-line inputs.
				tv_value.setSingleLine(false);
				tv_value.setLines(5);
				if(cb.getValue()!=null)
				tv_value.setText(cb.getValue());
			}
			// The background depends on the row's place in its group: a single row gets the
			// standalone look; otherwise the first, middle and last rows get the top, center and
			// bottom looks.
			if(list.size()==1){
				item.setBackgroundResource(R.drawable.btn_profile_selector);
			}
			else if(list.size()>1)
			{
				if(i==0){
					item.setBackgroundResource(R.drawable.bg_item_top_selector);
				}
				else if(i==list.size()-1){
					item.setBackgroundResource(R.drawable.bg_item_bottom_selector);
				}
				else{
					item.setBackgroundResource(R.drawable.bg_item_center_selector);
				}
			}
			// Only the first row of each group gets a 12 pixel top gap, which separates the
			// groups.
			if(i==0){
				LinearLayout.LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 12, 0, 0);
				item.setLayoutParams(lp);
			}
			// enable_hide 1 starts the row hidden: the toggle offers 公开, the hidden label shows
			// and the value is invisible. 0 starts it public with the toggle offering 隐藏. Other
			// values leave the toggle as the layout has it.
			if(enable_hide==1){
				btn_visiable.setVisibility(View.VISIBLE);
				btn_visiable.setText("公开");
				tv_enable_hide.setVisibility(View.VISIBLE);
				tv_value.setVisibility(View.INVISIBLE);
			}else if(enable_hide==0){
				btn_visiable.setVisibility(View.VISIBLE);
				btn_visiable.setText("隐藏");
			}
			// setParams reads the toggle's text as the state: 隐藏 means the value is currently
			// public, and 公开 means it is hidden.
			btn_visiable.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if(btn_visiable.getText().toString().equals("隐藏")){
						btn_visiable.setText("公开");
						tv_enable_hide.setVisibility(View.VISIBLE);
						tv_value.setVisibility(View.INVISIBLE);
					}else{
						btn_visiable.setText("隐藏");
						tv_enable_hide.setVisibility(View.GONE);
						tv_value.setVisibility(View.VISIBLE);
					}
				}
			});
			ll.addView(item);
		}
	}
	@Override  
	protected Dialog onCreateDialog(int  id) {  
	    Dialog dialog = null;  
	    switch(id){
	    case SHOW_CHECKBOX_DIALOG:
		    AlertDialog.Builder builder = new AlertDialog.Builder(JoinActivity.this);  
	        // Shows the shared options and state, so those fields must already point at the tapped
	        // row's arrays.
	        builder.setMultiChoiceItems(array_checkbox, state, onMultiChoiceClickListener);  
	        builder.setPositiveButton("OK", null);              
	        dialog = builder.create();  
	        break;
	    case SHOW_DATE_DIALOG:
	    	// The month goes back to 0-based for the picker.
	    	dialog = new DatePickerDialog(JoinActivity.this, onDateSetListener, curr_year, curr_month-1, curr_day);
	    	break;
		}
	     
		return dialog;  
	}  
	  
	/**
	 * Keeps state in step with the dialog and rebuilds both the field's text and its JSON tag from
	 * scratch. Commas go between items here, so no trailing comma needs trimming. Unchecking every
	 * item gives [], which becomes the empty string.
	 */
	private DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener   
	                 = new  DialogInterface.OnMultiChoiceClickListener() {  
	        public  void onClick(DialogInterface dialog, int  which, boolean isChecked) {  
	            state[which] = isChecked;  
	            /**  
	             * 当点击事件发生时，我们重新的设置值  
	             */  
	            String checkValues = "[";
	            String result =  "";  
	            int j =0;
	            for (int i = 0; i < state.length; i++) {  
	                if (state[i]) {
	                	if(j==0){
	                		 result +=  contents[i];  
	                		 checkValues = checkValues +  "\"" + contents[i] + "\"";
	                	}else{
	                		result+=  "," + contents[i];
	                		 checkValues = checkValues +  ",\"" + contents[i] + "\"";
	                	}
	                	 j++;
	                }
	            }
	            checkValues = checkValues + "]";
	            tv_curr_value.setText(result.substring( 0 , result.length()));  
	            if(checkValues.equals("[]")){
	            	checkValues = "";
	            }
	            tv_curr_value.setTag(checkValues);
	        }
	    };
	    
	/**
	 * Builds a new picker on every tap from the parsed date, with the month back to 0-based.
	 */
	private void showDialog(){    
		Dialog dialog = new DatePickerDialog(JoinActivity.this, onDateSetListener, curr_year, curr_month-1, curr_day);    
		dialog.show();   
	}
	/**
	 * Writes the picked date into the field that opened the picker, padding only months below 10.
	 * Example: monthOfYear 2 and day 5 give year-03-5.
	 */
	android.app.DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			curr_year=year;
			curr_month=monthOfYear+1;
			curr_day=dayOfMonth;
			if(curr_month<10)
				tv_curr_value.setText(curr_year+"-"+"0"+curr_month+"-"+curr_day);
			else
				tv_curr_value.setText(curr_year+"-"+curr_month+"-"+curr_day);
		}
	};
	
	private View.OnClickListener tv_valueMult=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is built again with the tapped row's options and checks, since
			// showDialog(int) would show the cached one.
			tv_curr_value=(EditText) v;
			// These tags are the options and state arrays set on this field when its row was
			// built.
			array_checkbox=(String[]) v.getTag(R.id.tv_rf_etname);
			contents=array_checkbox;
			state=(boolean[]) v.getTag(R.id.tv_rf_etmust);
			removeDialog(SHOW_CHECKBOX_DIALOG);
			showDialog(SHOW_CHECKBOX_DIALOG);
		}
	};
	
	private View.OnClickListener tv_valueDate=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * isFull becomes false at the first empty required field and stops the submit; result holds
	 * the server reply; index counts the entries written so far, to place commas.
	 */
	private boolean isFull=true;
	private String result="";
	int index=0;
	public void onClick(View v) {
		if(v==btn_submit){
			submit();
		}else if(v==btn_back){
			finish();
		}
	}
	/**
	 * Resets the shared accumulators, then collects the system rows and, only if they all passed,
	 * the custom rows. The note from et_content is sent along with them.
	 */
	private void submit() {
		paramStr="";
		index=0;
		isFull=true;
		if(sys_filed_list!=null&&sys_filed_list.size()>0){
			setParams(ll_sysinfo);
		}
		if(isFull){
			if(cus_filed_list!=null&&cus_filed_list.size()>0){
				setParams(ll_cusinfo);
			}
		}
		content=et_content.getText().toString();
		if(isFull){
			pd=new ProgressDialog(this);
			pd.setMessage("正在提交...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			new Thread(){
				public void run(){
					// Share code: chk_sina and chk_tx both checked give 3, chk_sina alone 2,
					// chk_tx alone 1, neither 0.
					String share_weibo="0";
					if(chk_sina.isChecked()&&chk_tx.isChecked()){
						share_weibo="3";
					}else if(chk_sina.isChecked()==false&&chk_tx.isChecked()==false){
						share_weibo="0";
					}else if(chk_sina.isChecked()){
						share_weibo="2";
					}else if(chk_tx.isChecked()){
						share_weibo="1";
					}
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					GetDataFromService get=new GetDataFromService(JoinActivity.this);
					// paramStr holds comma-joined objects, and wrapping it makes the JSON array
					// sent as values.
					paramStr="["+paramStr+"]";
					params.add(new BasicNameValuePair("values", paramStr));
					params.add(new BasicNameValuePair("content", content));
					result=get.joinCircle(uid, cid, params,share_weibo);
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}
	
	/**
	 * Reads each row back by its position inside the inflated layout: child 1 of the
	 * RelativeLayout is the field, child 2 the spinner and child 4 the hide toggle, so the row
	 * layout must keep that order. Appends one object per row to paramStr.
	 */
	private void setParams(LinearLayout ll){
		for(int i=0;i<ll.getChildCount();i++){
			LinearLayout ll1=(LinearLayout) ll.getChildAt(i);
			RelativeLayout rl1=(RelativeLayout) ll1.getChildAt(0);
			EditText et=(EditText) rl1.getChildAt(1);
			Spinner sp_value=(Spinner) rl1.getChildAt(2);
			TextView btn_enable_hide=(TextView) rl1.getChildAt(4);
			int required=(Integer) ll1.getTag(R.id.tv_rf_etmust);
			String type=ll1.getTag(R.id.tv_rf_etvalue).toString();
			String value="";
			if(type.equals("select:single")){
				String[] select_values=(String[]) sp_value.getTag();
				// ArrayAdapter item ids equal positions, so this picks the value parallel to the
				// selected label.
				value=select_values[(int)sp_value.getSelectedItemId()];
			}else if(type.equals("select:multi")){
				// A multi-select value is already a JSON array, or an empty string (sent as []), so
				// it is added below without quotes.
				value=et.getTag().toString();
			}else{
				value=et.getText().toString();
			}
			// Stops at the first empty required field, with a toast naming it; later rows are not
			// read, and submit sends nothing.
			if(required==1&&value.equals("")){
				Toast.makeText(JoinActivity.this, ll1.getTag(R.id.tv_rf_etname).toString()+"是必填项", 1000).show();
				isFull=false;
				break;
			}else{
				// Other types send their value as a quoted JSON string. Example: name N, value x
				// and a public toggle give {"name":"N","value":"x","hide":"0"}. index is shared by
				// both sections, so the first custom row still gets a leading comma.
				if(!type.equals("select:multi")){
					if(index!=0){
						paramStr+=",{\"name\":\""+ll1.getTag(R.id.tv_rf_etname).toString()+"\",\"value\":"+JSONObject.quote(value);
					}else{
						paramStr+="{\"name\":\""+ll1.getTag(R.id.tv_rf_etname).toString()+"\",\"value\":"+JSONObject.quote(value);
					}
				}else{
					if(value.equals(""))value="[]";
					if(index!=0){
						paramStr+=",{\"name\":\""+ll1.getTag(R.id.tv_rf_etname).toString()+"\",\"value\":"+value;
					}else{
						paramStr+="{\"name\":\""+ll1.getTag(R.id.tv_rf_etname).toString()+"\",\"value\":"+value;
					}
				}
				// hide is added only while the toggle is shown: 隐藏 on the button means the value
				// is public, so 0, and otherwise 1.
				if(btn_enable_hide.getVisibility()==View.VISIBLE){
					if(btn_enable_hide.getText().toString().equals("隐藏")){
						paramStr+=",\"hide\":\"0\"";
					}else{
						paramStr+=",\"hide\":\"1\"";
					}
				}
				paramStr+="}";
				index++;
				isFull=true;
			}
		}
	}
}
