/*
 * Lets the user invite phone numbers to a circle by SMS. Recipients come from two places: numbers
 * typed into the phone field, or a contact picker activity. A typed number is added when it has at
 * least 11 characters and the user presses Enter, touches the scroll area or taps the add path.
 * Each recipient shows as a tappable chip in a wrapping view group. phoneHasAddMap keeps one chip
 * per number across both sources, while pickedChipMap tracks only picker chips so they can be
 * dropped when the picker returns a smaller selection. Submitting joins every number with "|" and
 * sends it with the message text on a background thread, whose result comes back through the
 * Handler to show a toast and close on success.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.ContactBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.StringUtil;
import com.solrarex.mycircle.widget.AutoLineFeedViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SMSInviteActivity extends YouMengBaseActivity implements View.OnClickListener {
    private Button backButton;
    private Button smsSendButton;
    private Button smsAddButton;
    private TextView tv_content_count;
    private AutoLineFeedViewGroup viewGroup;
    private ScrollView scrollView;

    private EditText invitePhone;
    private EditText inviteContent;

    private TextView smsInviteCircle;
    private String cid;
    /**
     * Numbers that currently have a chip, from either typed or picked recipients; it is checked
     * before any chip is added so a number never shows twice, and each entry is removed when its
     * chip is removed.
     */
    private Map<String, Boolean> phoneHasAddMap;
    /**
     * Selection returned by the contact picker, replaced as a whole on each picker result and
     * passed back as "selectList" so the picker can show current choices; null until the picker
     * first returns.
     */
    private ArrayList<ContactBean> contactBeanArrayList;
    /**
     * Chip views for picker contacts only, keyed by phone; typed numbers are never stored here, so
     * removeDeselectedChips leaves their chips alone.
     */
    private Map<String, View> pickedChipMap = new HashMap<String, View>();
    /**
     * "0" means no circle chosen; submit refuses to send while it is still "0".
     */
    private String curr_cid = "0";// 当前选择圈子ID

    private ProgressDialog pd;
    /**
     * Written by the submit thread before it sends message 1, and read by the handler after that
     * message arrives.
     */
    private String result;
    /**
     * Remaining-character count shown in tv_content_count; it starts at the 50 maximum for empty
     * content.
     */
    private int length = 50;

    private static final int INVITE_CONTENT_MAXLENGTH = 50;
    
    /** 手动输入的接收人 */
    private ArrayList<ContactBean> othersBeanArrayList = new ArrayList<ContactBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_invite);
        init();
    }

    private void init() {

        viewGroup = (AutoLineFeedViewGroup) findViewById(R.id.vg_invite_contact);
        viewGroup.setVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.sms_invite_scrollView);
        // Touching anywhere in the scroll area commits a pending number of at least 11 characters,
        // so a typed number is not lost when the user moves on; returning false lets the scroll
        // view still handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String mobile = invitePhone.getText().toString().trim();
                if (mobile.length() >= 11) {
                    clickAddNewReceiver();
                }
                return false;
            }
        });

        phoneHasAddMap = new HashMap<String, Boolean>();

        backButton = (Button) findViewById(R.id.btn_invite_back);
        backButton.setOnClickListener(this);

        smsSendButton = (Button) findViewById(R.id.btn_invite_publish);
        smsSendButton.setOnClickListener(this);
        // Sending starts disabled until a recipient chip exists.
        smsSendButton.setClickable(false);

        smsInviteCircle = (TextView) findViewById(R.id.sp_invite_circle);
        tv_content_count = (TextView) findViewById(R.id.tv_invite_input_count);
        smsInviteCircle.setOnClickListener(this);

        invitePhone = (EditText) findViewById(R.id.sms_invite_name_or_phone);
        // Only Enter's key-up commits the number and consumes the event; Enter's key-down and
        // every other key return false so the EditText still processes them.
        invitePhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        clickAddNewReceiver();
                        flag = true;
                    }
                } else
                    return flag;
                return flag;
            }
        });
        smsAddButton = (Button) findViewById(R.id.sms_add_button);
        smsAddButton.setOnClickListener(this);

        inviteContent = (EditText) findViewById(R.id.sms_invite_content);

        List<CircleBean> circlelist = DBUtil.getCircleList();
        cid = getIntent().getStringExtra("circleid");

        // Moves the circle whose id equals the "circleid" extra to the front so it becomes the
        // default. E.g. ids [A,B,C] with cid B: at i=1 index is 1, so B is removed and reinserted
        // at 0, giving [B,A,C]. The label is set only when cid is given.
        if (circlelist != null && circlelist.size() > 0) {
            int index = 0;
            for (int i = 0; i < circlelist.size(); i++) {
                CircleBean cb = circlelist.get(i);
                if (cb.getCircl_id().equals(cid)) {
                    if (index != 0) {
                        circlelist.remove(index);
                        circlelist.add(0, cb);
                    }
                }
                index++;
            }
            if (cid != null) {
                smsInviteCircle.setText(circlelist.get(0).getCircle_name());
                curr_cid = circlelist.get(0).getCircl_id();
            }
        }

        inviteContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count is shown from beforeTextChanged and afterTextChanged, e.g. 12
                // characters typed shows 50 - 12 = 38.
                length = INVITE_CONTENT_MAXLENGTH - inviteContent.getText().length();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv_content_count.setText(length + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_content_count.setText(length + "");
            }
        });

        // When an id came with the intent, it replaces whatever curr_cid was taken from the list
        // above.
        if (cid != null)
            curr_cid = cid;
    }

    /**
     * Compares each picked chip's phone with the phones in the new picker selection. Chips whose
     * number is gone are removed from the view group and phoneHasAddMap, and from pickedChipMap
     * through the iterator so the map can change during the loop. E.g. chips for 111 and 222 with
     * a new selection of only 111 leave just 111's chip.
     */
    private void removeDeselectedChips(List<ContactBean> selected) {
        List<String> phones = new ArrayList<String>();
        for (ContactBean bean : selected) {
            phones.add(bean.contactPhoneNumber);
        }
        Iterator<Map.Entry<String, View>> it = pickedChipMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, View> entry = it.next();
            if (!phones.contains(entry.getKey())) {
                viewGroup.removeView(entry.getValue());
                phoneHasAddMap.remove(entry.getKey());
                it.remove();
            }
        }
    }


    /**
     * 点击键盘中的enter键添加到接收人视图中
     */
    private void clickAddNewReceiver() {
        // Input under 11 characters is discarded rather than added, and if no picker contacts
        // exist the send button is shown disabled. Longer input becomes a ContactBean whose name
        // and phone are both the typed text.
        String mobile = invitePhone.getText().toString().trim();

        if (mobile.length() < 11) {
            invitePhone.setText("");
            if (contactBeanArrayList == null || contactBeanArrayList.size() == 0) {
                smsSendButton.setClickable(false);
                smsSendButton.setBackgroundResource(R.drawable.bg_btn_waitpub);
                smsSendButton.setTextColor(Color.argb(255, 111, 166, 152));
            }

        } else {

            final ContactBean contactBean = new ContactBean();
            contactBean.contactName = mobile;
            contactBean.contactPhoneNumber = mobile;
            contactBean.setSelected(true);
            
            // The field is cleared before the duplicate check, so a repeated number just vanishes
            // from the input without a second chip.
            invitePhone.setText("");
            boolean hasAdd = phoneHasAddMap.containsKey(contactBean.contactPhoneNumber);
            if (hasAdd) {
                return;
            }
            // Typed recipients are kept here; they are sent to the picker as "otherSelectList" and
            // included by submit.
            othersBeanArrayList.add(contactBean);
            viewGroup.setVisibility(View.VISIBLE);
            phoneHasAddMap.put(contactBean.contactPhoneNumber, true);

            final View view = LayoutInflater.from(this).inflate(R.layout.contactname, null);
            final TextView button = (TextView) view.findViewById(R.id.tv_contact_name);

            button.setText(contactBean.contactName);
            // measure(0, 0) measures with unspecified width and height, giving the chip its
            // natural size as soon as it exists.
            button.measure(0, 0);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {

                    CharSequence[] items = {"删除", "编辑", "取消"};
                    new AlertDialog.Builder(SMSInviteActivity.this).setTitle("选择要进行的操作").setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete (0) and edit (1) both remove the chip and its bookkeeping;
                            // edit then puts the number back into the input for retyping, and
                            // cancel (2) does nothing. The send button state then follows the
                            // remaining chip count.
                            if (which == 0 || which == 1) {
                                viewGroup.removeView(view);
                                othersBeanArrayList.remove(contactBean);
                                phoneHasAddMap.remove(contactBean.contactPhoneNumber);

                                // 判断是否继续发送按钮状态
                                if (viewGroup.getChildCount() >= 1) {

                                    viewGroup.setVisibility(View.VISIBLE);

                                    smsSendButton.setClickable(true);
                                    smsSendButton.setBackgroundResource(R.drawable.btn_enter_title_selector);
                                    smsSendButton.setTextColor(Color.WHITE);

                                } else {
                                    viewGroup.setVisibility(View.GONE);
                                    smsSendButton.setClickable(false);
                                    smsSendButton.setBackgroundResource(R.drawable.bg_btn_waitpub);
                                    smsSendButton.setTextColor(Color.argb(255, 111, 166, 152));
                                }
                                if (which == 1) {
                                    invitePhone.setText(contactBean.getContactPhoneNumber());
                                }
                            }
                        }
                    }).show();

                }
            });

            viewGroup.addView(view);
        }

        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(invitePhone.getWindowToken(), 0);

        // Relayout so the new chip wraps into the group and the scroll view takes up the group's
        // new height.
        viewGroup.requestLayout();
        viewGroup.invalidate();
        invitePhone.requestFocus();

        scrollView.invalidate();
        scrollView.requestLayout();
        smsSendButton.setClickable(true);
        smsSendButton.setBackgroundResource(R.drawable.btn_enter_title_selector);
        smsSendButton.setTextColor(Color.WHITE);

    }

    /**
     * 处理各按钮的点击
     */
    @Override
    public void onClick(View v) {

        // Dispatches by view identity among the four views registered with this listener.
        if (v == backButton) {
            finish();
        } else if (v == smsSendButton) {
            submit();
        } else if (v == smsAddButton) {
            // Launches the contact picker with request code 4, adding the picked and typed lists
            // only when they are non-empty, so on first use the picker gets no extras.
            Intent intent = new Intent(SMSInviteActivity.this, VisitContactActivity.class);
            if (null != contactBeanArrayList && contactBeanArrayList.size() > 0) {
                intent.putParcelableArrayListExtra("selectList", contactBeanArrayList);
            }
            if (null != othersBeanArrayList && othersBeanArrayList.size() > 0) {
            	intent.putParcelableArrayListExtra("otherSelectList", othersBeanArrayList);
			}
            startActivityForResult(intent, 4);
        } else if (v == smsInviteCircle) {
            // The circle picker uses request code 3 and receives the current id plus an "isinvite"
            // flag.
            Intent intent = new Intent(SMSInviteActivity.this, SelectCircleActivity.class);
            intent.putExtra("curr_cid", curr_cid);
            intent.putExtra("isinvite", true);
            startActivityForResult(intent, 3);
        }
    }

    private void submit() {
        // Checks in order: at least one recipient in either list, then a chosen circle; only then
        // does it show the progress dialog and start the network thread.
        if ((othersBeanArrayList == null || othersBeanArrayList.size() == 0) && (contactBeanArrayList == null || contactBeanArrayList.size() == 0)) {
            Toast.makeText(this, "请输入收件人", Toast.LENGTH_SHORT).show();
        } else {
            if (curr_cid.equals("0")) {
                Toast.makeText(this, "请选择圈子", Toast.LENGTH_SHORT).show();
            } else {
                pd = new ProgressDialog(this);
                pd.setMessage("提交中...");
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();

                new Thread() {

                    @Override
                    public void run() {
                    	// Each number gets a leading "|", picker contacts first and typed ones
                    	// after, e.g. picked 111 and typed 222 give "|111|222". The number string
                    	// and the message text both pass through StringUtil.toUTF8 before
                    	// inviteUsingCircle.
                    	String mobile = "";
                        if (contactBeanArrayList != null && contactBeanArrayList.size() > 0) {
                            int count = contactBeanArrayList.size();
                            for (int i = 0; i < count; i++) {
                                mobile += "|" + contactBeanArrayList.get(i).getContactPhoneNumber();
                            }
                        }
                        
                        if (othersBeanArrayList != null && othersBeanArrayList.size() > 0) {
                        	int count = othersBeanArrayList.size();
                        	for (int i = 0; i < count; i++) {
                        		mobile += "|" + othersBeanArrayList.get(i).getContactPhoneNumber();
                        	}
                        }
                        Log.e("mobile", mobile);
                        GetDataFromService gds = new GetDataFromService(SMSInviteActivity.this);
                        // The network call runs off the UI thread; its reply is kept in the result
                        // field for the handler.
                        result = gds.inviteUsingCircle(DBUtil.getUid(), curr_cid, StringUtil.toUTF8(mobile), StringUtil.toUTF8(inviteContent.getText().toString()));

                        // Message 1 carries the toast text, and "ok" is the only reply treated as
                        // success.
                        Message message = new Message();
                        message.what = 1;
                        if (result.equals("ok"))
                            message.obj = "邀请成功";
                        else
                            message.obj = "邀请失败";
                        handler.sendMessage(message);
                    }

                }.start();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The circle picker answers with result code 2 and the extras "cids" and "cname"; the
        // contact picker answers with RESULT_OK.
        if (resultCode == 2 && requestCode == 3) {
            curr_cid = data.getStringExtra("cids");
            String cname = data.getStringExtra("cname");
            smsInviteCircle.setText(cname);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            // Posted so the scroll to the top runs after pending layout work.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);

                }
            });
            // Stale picker chips are removed first. Chips are then added only for numbers not
            // already in phoneHasAddMap, so a contact kept across picker visits keeps its chip and
            // a number already typed by hand is not shown twice.
            contactBeanArrayList = data.getParcelableArrayListExtra("selectList");
            removeDeselectedChips(contactBeanArrayList);
            int count = contactBeanArrayList.size();

            if (count >= 1)
                viewGroup.setVisibility(View.VISIBLE);
            else
                viewGroup.setVisibility(View.GONE);
            for (int i = 0; i < count; i++) {
                final ContactBean contactBean = contactBeanArrayList.get(i);
                boolean hasAdd = phoneHasAddMap.containsKey(contactBean.contactPhoneNumber);
                if (hasAdd) {
                    continue;
                }
                phoneHasAddMap.put(contactBean.contactPhoneNumber, true);

                final View view = LayoutInflater.from(this).inflate(R.layout.contactname, null);
                pickedChipMap.put(contactBean.contactPhoneNumber, view);
                final TextView button = (TextView) view.findViewById(R.id.tv_contact_name);
                button.setText(contactBean.contactName);
                button.setTag(i);
                button.measure(0, 0);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clicked) {

                        CharSequence[] items = {"删除", "编辑", "取消"};
                        new AlertDialog.Builder(SMSInviteActivity.this).setTitle("选择要进行的操作").setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same delete and edit handling as typed chips, but it also
                                // removes the contact from contactBeanArrayList and pickedChipMap
                                // so the next picker launch and result see the removal.
                                if (which == 0 || which == 1) {
                                    viewGroup.removeView(view);
                                    contactBeanArrayList.remove(contactBean);
                                    phoneHasAddMap.remove(contactBean.contactPhoneNumber);
                                    pickedChipMap.remove(contactBean.contactPhoneNumber);

                                    // 判断是否继续发送按钮状态
                                    if (viewGroup.getChildCount() >= 1) {

                                        viewGroup.setVisibility(View.VISIBLE);

                                        smsSendButton.setClickable(true);
                                        smsSendButton.setBackgroundResource(R.drawable.btn_enter_title_selector);
                                        smsSendButton.setTextColor(Color.WHITE);

                                    } else {
                                        viewGroup.setVisibility(View.GONE);
                                        smsSendButton.setClickable(false);
                                        smsSendButton.setBackgroundResource(R.drawable.bg_btn_waitpub);
                                        smsSendButton.setTextColor(Color.argb(255, 111, 166, 152));
                                    }
                                    if (which == 1) {
                                        invitePhone.setText(contactBean.getContactPhoneNumber());
                                    }
                                }
                            }
                        }).show();

                    }
                });

                viewGroup.addView(view);
            }
            // Final visibility and send state follow the total chip count, typed chips included,
            // rather than the picker count checked earlier.
            if (viewGroup.getChildCount() >= 1) {

                viewGroup.setVisibility(View.VISIBLE);

                smsSendButton.setClickable(true);
                smsSendButton.setBackgroundResource(R.drawable.btn_enter_title_selector);
                smsSendButton.setTextColor(Color.WHITE);

            } else {
                viewGroup.setVisibility(View.GONE);
                smsSendButton.setClickable(false);
                smsSendButton.setBackgroundResource(R.drawable.bg_btn_waitpub);
                smsSendButton.setTextColor(Color.argb(255, 111, 166, 152));
            }
            viewGroup.requestLayout();
            viewGroup.invalidate();
            invitePhone.requestFocus();
        }
    }

    /**
     * Created with the activity, so it handles messages on the UI thread. Case 0 removes the View
     * carried in obj; case 1 closes the progress dialog, shows the result text and finishes the
     * activity when the reply was "ok".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    viewGroup.removeView((View) msg.obj);
                    break;
                case 1:
                    pd.dismiss();
                    Toast.makeText(SMSInviteActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    if (result.equals("ok"))
                        SMSInviteActivity.this.finish();
                    break;

            }
        }
    };
}
