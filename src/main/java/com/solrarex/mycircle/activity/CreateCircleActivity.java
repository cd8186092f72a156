/*
 * Lets the user create a circle from a name, an industry, tags, a join rule and an introduction,
 * and reports the outcome. onCreate binds the views and fills the spinner, whose selected position
 * becomes the join-rule code. The industry row opens FilterActivity for a single choice, and
 * onActivityResult stores that choice in trade. create checks the name and industry, shows the
 * progress dialog and starts a worker thread. The worker stores the service response in result and
 * signals handler, which dismisses the dialog and acts on result: it opens the new circle's invite
 * page or broadcasts a home refresh, then closes.
 */
package com.solrarex.mycircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.FilterBean;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.StringUtil;

import java.util.Map;

/**
 * 创建圈子：名称、行业、标签、加入方式、介绍；成功后进入该圈子的邀请页
 */
public class CreateCircleActivity extends YouMengBaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_create;
	private EditText ed_name, ed_tag, ed_introduce;
	private TextView tv_hangy;
	private Spinner sp_join_type;
	/**
	 * Industry chosen in FilterActivity. It is null until the user picks one, and create will not
	 * submit while it is null. A non-null value is passed back to FilterActivity so the current
	 * choice is shown.
	 */
	private FilterBean trade;
	/**
	 * Response map written by the worker thread and read by handler after the worker's message
	 * arrives; null means no response was obtained.
	 */
	private Map<String, Object> result;
	private ProgressDialog pd;
	// 下标即 privacy_join：0 任何人可申请，1 成员邀请，2 圈主邀请
	private static final String[] JOIN_TYPES = { "任何人可申请加入", "圈子成员邀请方可申请加入", "圈主邀请方可申请加入" };

	/**
	 * Runs on the main thread when the worker sends its empty message. create shows pd before
	 * starting that worker, so the dismiss here always closes a shown dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (result == null) {
				Toast.makeText(CreateCircleActivity.this, "当前网络不可用，请检查您的网络设置", 1000).show();
			} else if (result.get("result") != null && (Integer) result.get("result") == 0) {
				Toast.makeText(CreateCircleActivity.this, "创建成功", 1000).show();
				// The response may carry no "circle"; in that case the home screen is only told to
				// refresh.
				CircleBean circle = (CircleBean) result.get("circle");
				if (circle != null) {// 邀请页自动定位，关闭时刷新首页
					Intent intent = new Intent(CreateCircleActivity.this, FriendInviteActivity.class);
					intent.putExtra("circle", circle);
					intent.putExtra("type", FriendInviteActivity.AUTOLOCATION);
					startActivity(intent);
				} else {
					sendBroadcast(new Intent("com.solrarex.mycircle.refresh.home2"));
				}
				// Both success paths close the form so it cannot be submitted twice. The failure
				// paths leave it open so the user can retry.
				finish();
			} else {
				String m = (String) result.get("msg");
				// A missing or empty server message is replaced by the generic retry text.
				Toast.makeText(CreateCircleActivity.this, m != null && !m.equals("") ? m : "创建失败，请重试", 1000).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.createcircle);
		btn_back = (Button) findViewById(R.id.btn_discuss_back);
		btn_create = (Button) findViewById(R.id.btn_build_circle);
		ed_name = (EditText) findViewById(R.id.ed_circlename);
		ed_tag = (EditText) findViewById(R.id.ed_tag);
		ed_introduce = (EditText) findViewById(R.id.ed_introdution);
		tv_hangy = (TextView) findViewById(R.id.tv_hangy);
		sp_join_type = (Spinner) findViewById(R.id.sp_join_type);
		// The adapter keeps the order of JOIN_TYPES, so the selected position 0 to 2 is the
		// privacy_join code that create sends.
		ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, JOIN_TYPES);
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_join_type.setAdapter(types);
		btn_back.setOnClickListener(this);
		btn_create.setOnClickListener(this);
		// onClick treats any click that is not from the back or create button as a click on this
		// industry row.
		findViewById(R.id.rlt_hangy).setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在创建...");
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_create) {
			create();
		} else {// 选择行业（单选）
			Intent intent = new Intent(this, FilterActivity.class);
			intent.putExtra(FilterActivity.FLAG, FilterActivity.CREATE_CIRCLE);
			if (trade != null) {
				intent.putExtra("bean", trade);
			}
			// onActivityResult accepts only request code 1 together with result code
			// FilterActivity.CREATE_CIRCLE.
			startActivityForResult(intent, 1);
		}
	}

	private void create() {
		// Trimmed first, so a name made only of spaces is rejected as empty.
		final String name = ed_name.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(this, "圈子名称不能为空", 1000).show();
			return;
		}
		if (trade == null) {
			Toast.makeText(this, "请选择行业", 1000).show();
			return;
		}
		final String tag = ed_tag.getText().toString().trim();
		final String introduce = ed_introduce.getText().toString().trim();
		// Position turned into text. For example, choosing the second entry sends "1".
		final String privacy = sp_join_type.getSelectedItemPosition() + "";
		pd.show();
		new Thread() {
			public void run() {
				GetDataFromService get = new GetDataFromService(CreateCircleActivity.this);
				// The three text fields pass through StringUtil.toUTF8 before sending; the privacy
				// code and the industry id are sent unchanged.
				result = get.createCircle(StringUtil.toUTF8(introduce), StringUtil.toUTF8(name), privacy,
						StringUtil.toUTF8(tag), trade.getId());
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel, any other result code or missing data keeps the previous choice in trade.
		if (requestCode == 1 && resultCode == FilterActivity.CREATE_CIRCLE && data != null) {
			trade = (FilterBean) data.getSerializableExtra("result");
			tv_hangy.setText(trade.getIndustryName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
