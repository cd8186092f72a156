/*
 * Collects an event post (title, outsider visibility, start and end date and time or a whole day,
 * place and city, target circle, body text and up to three photos) and sends it through
 * GetDataFromService. A photo comes from the gallery or camera and passes through
 * ImageRoateActivity. It arrives back in onActivityResult through the application's bitmap holder.
 * full_iv then places it in the first free slot, and uploadimg saves and uploads it on its own
 * thread. Each upload records the server's reply in prepareUpload and marks its slot's done flag.
 * publish checks the time range, then starts a thread that waits until all three done flags are 1
 * and sends the post; a Handler reports the outcome on the UI thread. A browse view shows one
 * photo large, and FullScreenThread hides its bar after a quiet spell.
 */
package com.solrarex.mycircle.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.MapAddressBean;
import com.solrarex.mycircle.util.CreatBmp;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.StringUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishSubjectActivity extends YouMengBaseActivity implements OnClickListener
{
    private EditText publishTitle; // 发表标题
    private CheckBox isPublishT; // 是否可以让圈外人看到
    private TextView seperate1, seperate2;// 分割线
    private EditText publishStartYMD, publishEndYMD; // 活动的开始时间，结束时间
    private EditText publishStartHM, publishEndHM; // 活动的开始时间，结束时间
    private CheckBox isWholeDay; // 是否是全天
    private TextView publishPlace; // 活动地点
    private TextView publishTips; // 开启或则关闭时的提示

    private EditText et_content;
    private TextView tv_content_length;
    private TextView sp_circle;
    private Button btn_publish;
    private TextView btn_camera;
    private Button btn_cancle;
    private Button btn_browse_back;
    private Button btn_delete;
    /**
     * Characters still allowed in the body text, shown in tv_content_length; it starts at 1024 to
     * match the LengthFilter set in init.
     */
    private int length = 1024;
    private FrameLayout fl_browse_nav;
    private ImageView iv_bigphoto;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private ImageView iv_p1;
    private ImageView iv_p2;
    private ImageView iv_p3;
    private ProgressBar pb1;
    private ProgressBar pb2;
    private ProgressBar pb3;
    private ScrollView scrollView;
    private RelativeLayout rlt_address;

    private LinearLayout ll_publish, ll_browse;
    /**
     * Path of the file the camera is asked to write to; it is also stored in SharedPreferences
     * "USER" and read back from there when the camera returns.
     */
    String picpath, pathstr;
    /**
     * Which panel is showing: 1 is the publish form and 2 is the photo browse view. onKeyDown uses
     * it to decide what the back key does.
     */
    private int currView = 1;
    /**
     * Circle id passed in as the "circleid" extra. init moves the matching circle to the front of
     * circlelist and copies the id into curr_cid.
     */
    private String cid;
    /**
     * Last bitmap handed back by the rotate screen. It is recycled on cancel, on a successful
     * publish and in onDestroy.
     */
    private Bitmap bmp_photo;
    private byte[] img_content;
    private String picName;
    /**
     * Fixed value passed as the type argument of publishActivityMessage.
     */
    private String type = "1";
    /**
     * Slot number (1 to 3) mapped to the bitmap shown in that slot. Tapping a slot opens the
     * browse view only when the slot has an entry here.
     */
    private HashMap<Integer, Bitmap> bmplist = new HashMap<Integer, Bitmap>();
    /**
     * Whether the browse view is in full-screen mode. FullScreenThread reads it from its own
     * thread to decide whether to post message 4.
     */
    private boolean isFullScreen = false;
    /**
     * Keeps the publish thread's polling loop running; that thread clears it after sending once.
     */
    private boolean uploading = true;
    /**
     * Set to true to end FullScreenThread's loop; initBrowse sets it back to false before starting
     * a new thread.
     */
    private boolean isClose = false;
    /**
     * Spinner shown while a post is being sent. Handler cases 1 and 5 dismiss it.
     */
    private ProgressDialog pd;
    private String uid;
    /**
     * Server reply written by the publish thread before it posts message 1; the Handler reads it
     * in case 1.
     */
    String result;
    private ApplicationCfg appCfg;
    private List<CircleBean> circlelist;
    private String cname;
    private String content;
    String sdpath;
    FullScreenThread fullScreenThread;
    private ImageView img_locationmarker;
    /**
     * Circle the post goes to. "0" counts as no circle chosen, and publish then shows message 5
     * instead of sending.
     */
    private String curr_cid = "0";

    /**
     * Sets up the title-less window and reads the user id, the circle list and the incoming circle
     * id and name, before init builds the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publish_activity);

        // Screen height in pixels; setProgress sizes the translucent square over each photo slot
        // from it.
        screenheight = getWindowManager().getDefaultDisplay().getHeight();
        appCfg = (ApplicationCfg) getApplication();
        uid = appCfg.getUid();
        pd = new ProgressDialog(this);
        circlelist = appCfg.getAll_circle_list();
        cid = getIntent().getStringExtra("circleid");
        cname = getIntent().getStringExtra("cname");

        // init runs last because it reads cid, cname and circlelist, which are set just above.
        init();
    }

    /**
     * Finds every view and wires its listeners. It also fills the date and time fields with
     * defaults, moves the current circle to the front of the list and starts the body-text
     * counter.
     */
    private void init()
    {

        img_locationmarker = (ImageView) findViewById(R.id.img_locationmarker);
        rlt_address = (RelativeLayout) findViewById(R.id.rlt_address);
        rlt_address.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // 活动标题
        publishTitle = (EditText) findViewById(R.id.publish_activity_title);

        // 是否可以让圈外人看到
        isPublishT = (CheckBox) findViewById(R.id.publish_activity_is_or_no);
        // Keeps the tip under the visibility box in step with its state.
        isPublishT.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked)
            {
                if (checked)
                {
                    // 选中
                    publishTips.setText("圈外成员可查看该活动的基本信息及公开照片");
                } else
                {
                    publishTips.setText("圈外成员不可查看该活动的基本信息及公开照片");
                }
            }
        });

        // 时间的分割线，
        seperate1 = (TextView) findViewById(R.id.publish_seperate1);
        seperate2 = (TextView) findViewById(R.id.publish_seperate2);

        publishStartYMD = (EditText) findViewById(R.id.publish_start_year_month_day); // 开始时间
        publishStartYMD.setFocusableInTouchMode(false);
        publishStartYMD.setInputType(InputType.TYPE_NULL);
        publishEndYMD = (EditText) findViewById(R.id.publish_end_year_month_day); // 结束时间
        publishEndYMD.setInputType(InputType.TYPE_NULL);
        publishEndYMD.setFocusableInTouchMode(false);

        // 是否是全天
        isWholeDay = (CheckBox) findViewById(R.id.publish_activity_is_whole_day);
        // When whole day is checked, both dates are set to today and the times to 00:00 and 23:59,
        // and the time fields and separators are hidden. When it is unchecked, the start is set to
        // the current hour and minute and the end to one hour later, and the time fields are shown
        // again.
        isWholeDay.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    Calendar CD = Calendar.getInstance();
                    int YY = CD.get(Calendar.YEAR);
                    int MM = CD.get(Calendar.MONTH) + 1;
                    int DD = CD.get(Calendar.DAY_OF_MONTH);
                    // The month is padded to two digits and the day is not. For example, month 3
                    // gives "03", and day 7 stays "7".
                    String sMonth = MM < 10 ? ("0" + Integer.toString(MM)) : Integer.toString(MM);
                    String dt;
                    dt = Integer.toString(YY) + "-" + sMonth + "-" + Integer.toString(DD);
                    publishStartYMD.setText(dt);
                    publishEndYMD.setText(dt);

                    publishStartHM.setText("00:00");
                    publishEndHM.setText("23:59");
                    // 选中
                    seperate1.setVisibility(View.GONE);
                    seperate2.setVisibility(View.GONE);
                    publishStartHM.setVisibility(View.GONE);
                    publishEndHM.setVisibility(View.GONE);

                    String startTime = dt + "-" + "00:00";
                    String endTime = dt + "-" + "23:59";

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                    Date startDate;
                    try
                    {
                        startDate = df.parse(startTime);
                        wholeDayStartTime = startDate.getSeconds() + "";
                        Date endDate = df.parse(endTime);
                        wholeDayEndTime = endDate.getSeconds() + "";
                    } catch (ParseException e)
                    {
                    }
                } else
                {

                    Calendar CD = Calendar.getInstance();
                    int YY = CD.get(Calendar.YEAR);
                    int MM = CD.get(Calendar.MONTH) + 1;
                    int DD = CD.get(Calendar.DAY_OF_MONTH);
                    int HH = CD.get(Calendar.HOUR_OF_DAY);
                    int NN = CD.get(Calendar.MINUTE);
                    String sMonth = MM < 10 ? ("0" + Integer.toString(MM)) : Integer.toString(MM);
                    String sHH = HH < 10 ? ("0" + HH) : Integer.toString(HH);
                    String sNN = NN < 10 ? ("0" + NN) : Integer.toString(NN);
                    // Default end hour is the current hour plus one, padded the same way as the
                    // start hour.
                    String sHH1 = ((HH + 1) < 10 ? ("0" + (HH + 1)) : ("" + (HH + 1)));
                    String dt;
                    dt = Integer.toString(YY) + "-" + sMonth + "-" + Integer.toString(DD);
                    publishStartYMD.setText(dt);
                    publishEndYMD.setText(dt);

                    publishStartHM.setText(sHH + ":" + sNN);
                    publishEndHM.setText(sHH1 + ":" + sNN);

                    seperate1.setVisibility(View.VISIBLE);
                    seperate2.setVisibility(View.VISIBLE);
                    publishStartHM.setVisibility(View.VISIBLE);
                    publishEndHM.setVisibility(View.VISIBLE);
                }
            }
        });

        // 设置默认的年月日，为系统当前的年月日
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today is formatted as yyyy-MM-dd and split by fixed positions: characters 0 to 4 hold
        // the year, 5 to 7 the month, and 8 onward the day. parseInt drops the day's leading zero,
        // so "07" becomes 7.
        String time = sdf.format(new Date());
        int curr_year = Integer.parseInt(time.substring(0, 4));
        int curr_month = Integer.parseInt(time.substring(5, 7));
        int curr_day = Integer.parseInt(time.substring(8));

        // The month is padded back to two digits by hand and the day is left unpadded, giving the
        // same form the date pickers write.
        if (curr_month < 10)
        {
            publishStartYMD.setText(curr_year + "-0" + curr_month + "-" + curr_day);
            publishEndYMD.setText(curr_year + "-0" + curr_month + "-" + curr_day);
        } else
        {
            publishStartYMD.setText(curr_year + "-" + curr_month + "-" + curr_day);
            publishEndYMD.setText(curr_year + "-" + curr_month + "-" + curr_day);
        }

        // The picker opens at the curr_year, curr_month and curr_day captured once in init, so it
        // starts at today and not at the last date chosen.
        publishStartYMD.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Dialog startYMDDialog = new DatePickerDialog(PublishSubjectActivity.this, new OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        int curr_year = year;
                        // DatePicker months count from 0, so 1 is added before display; for
                        // example, 2 becomes March, written "03".
                        int curr_month = monthOfYear + 1;
                        int curr_day = dayOfMonth;
                        if (curr_month < 10)
                        {
                            publishStartYMD.setText(curr_year + "-0" + curr_month + "-" + curr_day);
                        } else
                        {
                            publishStartYMD.setText(curr_year + "-" + curr_month + "-" + curr_day);
                        }
                        if (isWholeDay.isChecked())
                        {
                            wholeDayStartTime = publishStartYMD.getText().toString();
                        }
                    }
                }, curr_year, curr_month - 1, curr_day);

                startYMDDialog.show();

            }
        });

        publishEndYMD.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Dialog endYMDDialog = new DatePickerDialog(PublishSubjectActivity.this, new OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        int curr_year = year;
                        int curr_month = monthOfYear + 1;
                        int curr_day = dayOfMonth;
                        if (curr_month < 10)
                        {
                            publishEndYMD.setText(curr_year + "-0" + curr_month + "-" + curr_day);
                        } else
                        {
                            publishEndYMD.setText(curr_year + "-" + curr_month + "-" + curr_day);
                        }
                        if (isWholeDay.isChecked())
                        {
                            wholeDayEndTime = publishEndYMD.getText().toString();
                        }
                    }
                }, curr_year, curr_month - 1, curr_day);

                endYMDDialog.show();
            }
        });

        // Hour and minute are read once here. Both time pickers open from them, and the end picker
        // opens at hour plus one.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        publishStartHM = (EditText) findViewById(R.id.publish_start_hour_minute); // 开始时间
        publishStartHM.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Dialog startDialog = new TimePickerDialog(PublishSubjectActivity.this, new OnTimeSetListener()
                {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute)
                    {
                        // Builds "HH:mm" with zero padding; for example, hour 9 and minute 5 give
                        // "09:05", the form publish parses after the date.
                        String hm = "";

                        if (hour < 10)
                        {
                            hm += "0" + hour + ":";
                        } else
                        {
                            hm += hour + ":";
                        }
                        if (minute < 10)
                        {
                            hm += "0" + minute;
                        } else
                        {
                            hm += minute;
                        }
                        publishStartHM.setText(hm);
                    }
                }, hour, minute, true);
                startDialog.show();

            }
        });
        // With no input type and no focus on touch, tapping the field opens the picker instead of
        // the keyboard.
        publishStartHM.setInputType(InputType.TYPE_NULL);
        publishStartHM.setFocusableInTouchMode(false);

        // Default start time, formatted the same way as the picker result.
        String hm = "";

        if (hour < 10)
        {
            hm += "0" + hour + ":";
        } else
        {
            hm += hour + ":";
        }
        if (minute < 10)
        {
            hm += "0" + minute;
        } else
        {
            hm += minute;
        }
        publishStartHM.setText(hm);

        publishEndHM = (EditText) findViewById(R.id.publish_end_hour_minute); // 结束时间
        publishEndHM.setInputType(InputType.TYPE_NULL);
        publishEndHM.setFocusableInTouchMode(false);

        // Default end time is one hour after the start, with the same minutes.
        String hm2 = "";

        if ((hour + 1) < 10)
        {
            hm2 += "0" + (hour + 1) + ":";
        } else
        {
            hm2 += (hour + 1) + ":";
        }

        if (minute < 10)
        {
            hm2 += "0" + minute;
        } else
        {
            hm2 += minute;
        }

        publishEndHM.setText(hm2);

        publishEndHM.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Dialog endDialog = new TimePickerDialog(PublishSubjectActivity.this, new OnTimeSetListener()
                {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute)
                    {
                        String hm = "";

                        if (hour < 10)
                        {
                            hm += "0" + hour + ":";
                        } else
                        {
                            hm += hour + ":";
                        }
                        if (minute < 10)
                        {
                            hm += "0" + minute;
                        } else
                        {
                            hm += minute;
                        }
                        publishEndHM.setText(hm);
                    }
                }, hour + 1, minute, true);
                endDialog.show();
            }
        });

        // 活动地点
        publishPlace = (TextView) findViewById(R.id.publish_place);
        // 开启或则关闭时的提示
        publishTips = (TextView) findViewById(R.id.publish_tips);

        // ll_publish
        sp_circle = (TextView) findViewById(R.id.sp_discuss_circle);
        et_content = (EditText) findViewById(R.id.et_discuss_content);
        btn_publish = (Button) findViewById(R.id.btn_discuss_publish);
        btn_cancle = (Button) findViewById(R.id.btn_discuss_back);
        btn_camera = (TextView) findViewById(R.id.btn_discuss_camera);

        btn_browse_back = (Button) findViewById(R.id.btn_browse_back);
        btn_delete = (Button) findViewById(R.id.btn_browse_delete);
        iv_bigphoto = (ImageView) findViewById(R.id.iv_bigphoto);

        iv_1 = (ImageView) findViewById(R.id.iv_pubdis_photo1);
        iv_2 = (ImageView) findViewById(R.id.iv_pubdis_photo2);
        iv_3 = (ImageView) findViewById(R.id.iv_pubdis_photo3);
        iv_p1 = (ImageView) findViewById(R.id.iv_pubdis_p);
        iv_p2 = (ImageView) findViewById(R.id.iv_pubdis_p2);
        iv_p3 = (ImageView) findViewById(R.id.iv_pubdis_p3);

        pb1 = (ProgressBar) findViewById(R.id.pb_pubdis_p);
        pb2 = (ProgressBar) findViewById(R.id.pb_pubdis_p2);
        pb3 = (ProgressBar) findViewById(R.id.pb_pubdis_p3);
        // Puts the translucent overlay square on each of the three slots before any photo is
        // added.
        setProgress(iv_p1);
        setProgress(iv_p2);
        setProgress(iv_p3);

        ll_publish = (LinearLayout) findViewById(R.id.ll_publish_discuss);
        ll_browse = (LinearLayout) findViewById(R.id.ll_browse);
        fl_browse_nav = (FrameLayout) findViewById(R.id.fl_browse_nav);
        // Alpha 180 out of 255 makes the browse bar and its buttons partly see-through over the
        // photo.
        fl_browse_nav.getBackground().setAlpha(180); // 0~255透明度值
        btn_browse_back.getBackground().setAlpha(180);// 0~255透明度值
        btn_delete.getBackground().setAlpha(180); // 0~255透明度值

        et_content.setOnClickListener(this);

        iv_1.setOnClickListener(this);
        iv_2.setOnClickListener(this);
        iv_3.setOnClickListener(this);
        iv_bigphoto.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        btn_browse_back.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        sp_circle.setOnClickListener(this);
        // The publish button starts disabled. The TextWatcher below turns it on once the body has
        // at least one character.
        btn_publish.setClickable(false);
        btn_camera.setOnClickListener(this);

        tv_content_length = (TextView) findViewById(R.id.tv_discuss_input_count);

        // Moves the circle whose id equals cid to the front. index always equals i, so the item at
        // i is removed and reinserted at 0, and the items before it shift up by one. The loop then
        // goes on at i + 1, so no item is visited twice. A match already at position 0 is left
        // where it is.
        if (circlelist != null && circlelist.size() > 0)
        {
            int index = 0;
            for (int i = 0; i < circlelist.size(); i++)
            {
                CircleBean cb = circlelist.get(i);
                if (cb.getCircl_id().equals(cid) && index != 0)
                {
                    circlelist.remove(index);
                    circlelist.add(0, cb);
                }
                index++;
            }
        }

        // The form starts targeting the circle the screen was opened for; the circle picker can
        // change it in onActivityResult.
        curr_cid = cid;
        sp_circle.setText(cname);

        // The input cap of 1024 characters matches the starting value of length.
        et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1024) });
        et_content.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Remaining count is 1024 minus the current length; for example, 1000 typed
                // characters leave 24.
                if (length >= 0)
                {
                    length = 1024 - et_content.getText().length();
                }

                // An empty body disables the publish button and gives it the waiting style. Any
                // text enables it and restores the normal style.
                if (et_content.getText().length() == 0)
                {
                    btn_publish.setClickable(false);
                    btn_publish.setBackgroundResource(R.drawable.bg_btn_waitpub);
                    btn_publish.setTextColor(Color.argb(0xFF, 0x6F, 0xA6, 0x98));
                } else
                {
                    btn_publish.setClickable(true);
                    btn_publish.setBackgroundResource(R.drawable.btn_enter_title_selector);
                    btn_publish.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Both callbacks show the counter, so the display shows the count as of the last
                // onTextChanged.
                tv_content_length.setText("" + length);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                tv_content_length.setText("" + length);
            }
        });
    }

    /**
     * Dispatches every click registered in init by comparing the clicked view with the stored view
     * fields.
     */
    @Override
    public void onClick(View v)
    {
        if (v == sp_circle)
        {
            // Request 3; the circle picker returns "cids" and "cname", which onActivityResult
            // applies.
            Intent intent = new Intent(this, SelectCircleActivity.class);
            intent.putExtra("curr_cid", curr_cid);
            startActivityForResult(intent, 3);
        } else if (v == et_content)
        {

        } else if (v == btn_cancle)
        {
            // Setting isClose ends any running FullScreenThread. Bitmaps are released before
            // exit() decides whether to ask for confirmation.
            isClose = true;
            if (bmp_photo != null)
            {
                bmp_photo.recycle();
            }
            if (bmplist != null)
            {
                bmplist.clear();
            }
            exit();
        } else if (v == btn_publish)
        {
            // 验证字段是否合法

            if (publishTitle.getText().toString().trim().equals(""))
            {
                // The checks run in order: title, then address (a map pick or typed text), then
                // city. Only the first missing one is reported.
                Toast.makeText(PublishSubjectActivity.this, "活动标题必填", Toast.LENGTH_SHORT).show();
            } else if (detailAddressBean == null && (activityAddress == null || activityAddress.equals("")))
            {
                Toast.makeText(PublishSubjectActivity.this, "活动地址必填", Toast.LENGTH_SHORT).show();
            } else if ((cityName == null || cityName.equals("")) && (cityName == null || cityName.equals("")))
            {
                Toast.makeText(PublishSubjectActivity.this, "活动城市必填", Toast.LENGTH_SHORT).show();
            } else
            {
                // Arms the publish thread's loop. publish can still return early for a missing
                // circle or a reversed time range.
                uploading = true;
                publish();
            }
        } else if (v == btn_camera)
        {
            // 弹出选择框，调用摄像头或相册上传图片
            final CharSequence[] items = { "相册", "拍照" };
            // Item 0 opens the gallery and item 1 the camera. Both results reach onActivityResult
            // and then go through the rotate screen.
            AlertDialog dlg_choose = new AlertDialog.Builder(this).setTitle("选择图片")
                    .setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // sdpath is also used by uploadimg to find the file CreatBmp saved, so
                            // a photo slot relies on it having been set here.
                            sdpath = Environment.getExternalStorageDirectory().toString();
                            // 拍照
                            if (item == 1)
                            {
                                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The camera file is named by the current time in seconds, under
                                // the app's hidden photo folder on external storage.
                                picpath = sdpath + "/MyCircle/user/data/.img/photo/" + new Date().getTime() / 1000 + ".jpeg";
                                pathstr = picpath.toString();
                                // The path is saved to preferences and read back from there for
                                // request 1, instead of from the picpath field.
                                SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("picpath", picpath);
                                editor.commit();
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathstr)));
                                // Request code 1 is the camera; request code 0 below is the
                                // gallery.
                                startActivityForResult(getImageByCamera, 1);
                            }
                            // 相冊
                            else
                            {
                                Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                                getImage.addCategory(Intent.CATEGORY_OPENABLE);
                                getImage.setType("image/*");
                                startActivityForResult(getImage, 0);
                            }
                        }
                    }).create();
            dlg_choose.show();

        } else if (v == iv_1)
        {
            // A slot opens in the browse view only if it holds a bitmap; img_index tells
            // initBrowse and the delete button which slot it is.
            if (bmplist.get(1) != null)
            {
                img_index = 1;
                initBrowse();
            }
        } else if (v == iv_2)
        {
            if (bmplist.get(2) != null)
            {
                img_index = 2;
                initBrowse();
            }
        } else if (v == iv_3)
        {
            if (bmplist.get(3) != null)
            {
                img_index = 3;
                initBrowse();
            }
        } else if (v == btn_browse_back)
        {
            returnPublish();
        } else if (v == btn_delete)
        {
            // Removing the slot's prepareUpload entry drops its result from getPicname. If that
            // slot is still uploading, the upload thread sees null and does not store its reply.
            bmplist.remove(img_index);
            prepareUpload.remove(img_index);
            if (img_index == 1)
            {
                // Resets the slot's background, progress bar and overlay, and clears full1, so
                // full_iv fills this slot first next time.
                iv_1.setBackgroundResource(R.drawable.pub_photo_bg);
                pb1.setVisibility(View.GONE);
                pb1.setProgress(0);
                pb1.setPressed(false);
                setProgress(iv_p1);
                full1 = false;
            } else if (img_index == 2)
            {
                iv_2.setBackgroundResource(R.drawable.pub_photo_bg);
                full2 = false;
                pb2.setVisibility(View.GONE);
                pb2.setProgress(0);
                pb2.setPressed(false);
                setProgress(iv_p2);
            } else if (img_index == 3)
            {
                iv_3.setBackgroundResource(R.drawable.pub_photo_bg);
                full3 = false;
                pb3.setVisibility(View.GONE);
                pb3.setProgress(0);
                pb3.setPressed(false);
                setProgress(iv_p3);
            }
            returnPublish();
        } else if (v == iv_bigphoto)
        {
            // Tapping the large photo toggles full screen; the bar is hidden when full screen and
            // shown again when not.
            if (isFullScreen)
            {
                // 退出全屏
                fl_browse_nav.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 恢复 Activity 正常显示
                isFullScreen = false;
            } else
            {
                // 全屏
                fl_browse_nav.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isFullScreen = true;
            }
        } else if (v == rlt_address)
        {
            // Request 22. Any address data already chosen is passed along so the address screen
            // can start from it.
            Intent addressIntent = new Intent(PublishSubjectActivity.this, ActivityAddressActivity.class);
            if (detailAddressBean != null)
            {
                addressIntent.putExtra("bean", detailAddressBean);
            }
            if (activityAddress != null)
            {
                addressIntent.putExtra("address", activityAddress);
            }
            if (cityName != null)
            {
                addressIntent.putExtra("city", cityName);
            }
            startActivityForResult(addressIntent, 22);
        }
    }

    /**
     * Checks the target circle and time range, builds the post fields, then sends the post on a
     * background thread once no photo upload is pending.
     */
    public void publish()
    {
        // Message 5 dismisses the spinner, hides the keyboard, scrolls the form and shows this
        // text.
        if (curr_cid.equals("0"))
        {
            Message message = new Message();
            message.what = 5;
            message.obj = "请选择要发表的圈子";
            handler.sendMessage(message);
        } else
        {
            content = et_content.getText().toString();
            content = StringUtil.toUTF8(content);
            picName = "";

            // Takes the place text as displayed; it is empty when no address has been chosen.
            String address = publishPlace.getText().toString();
            if (address != null && !address.equals(""))
            {
                address = StringUtil.toUTF8(address);
            } else
            {
                address = "";
            }

            String startTime = "";
            String endTime = "";

            // Whole day: the start is 00:00 on the start date and the end is 23:59 on the end
            // date, both turned into seconds since the epoch. The wholeDay fields are used only if
            // parsing fails.
            if (isWholeDay.isChecked())
            {
                // yyyy-MM-dd-HH:mm

                startTime = wholeDayStartTime;
                endTime = wholeDayEndTime;

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                try
                {
                    Date startDate = df.parse(publishStartYMD.getText().toString() + "-" + "00:00");
                    // Milliseconds are divided by 1000 to get whole seconds; for example,
                    // 1700000000123 ms gives "1700000000".
                    startTime = (startDate.getTime() / 1000) + "";
                    Date endDate = df.parse(publishEndYMD.getText().toString() + "-" + "23:59");
                    endTime = (endDate.getTime() / 1000) + "";
                    // Equal start and end pass. A start later than the end shows message 6 and
                    // sends nothing.
                    if (startDate.getTime() > endDate.getTime())
                    {
                        handler.sendEmptyMessage(6);
                        return;
                    }
                } catch (ParseException e)
                {
                }

            } else
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                Date startDate;
                try
                {
                    // Parses the date and time fields joined with "-", in the "yyyy-MM-dd-HH:mm"
                    // pattern; for example, "...-03-7-09:05".
                    startDate = df.parse(publishStartYMD.getText().toString() + "-" + publishStartHM.getText().toString());
                    startTime = (startDate.getTime() / 1000) + "";
                    Date endDate = df.parse(publishEndYMD.getText().toString() + "-" + publishEndHM.getText().toString());
                    endTime = (endDate.getTime() / 1000) + "";
                    if (startDate.getTime() > endDate.getTime())
                    {
                        handler.sendEmptyMessage(6);
                        return;
                    }
                } catch (ParseException e)
                {
                }
            }

            // "2" lets people outside the circle see the event and "0" does not, matching the two
            // tips set by the checkbox.
            String status = "0";

            if (isPublishT.isChecked())
            {
                status = "2";
            } else
            {
                status = "0";
            }

            String title = publishTitle.getText().toString();
            title = StringUtil.toUTF8(title);
            // Copies into final locals so the anonymous thread below can read them.
            final String sendEncodeAddress = address;
            final String sendStartTime = startTime;
            final String sendEndTime = endTime;
            final String sendStatus = status;
            final String sendEncodeTitle = title;
            // The spinner stays up until the Handler gets message 1 or message 5.
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("正在发表");
            pd.show();
            // Polls the three done flags. They start at 1, so a post with no photos is sent at
            // once; otherwise it waits until every upload started by uploadimg has set its flag
            // back to 1. After one send it posts message 1 and clears uploading, which ends the
            // loop.
            new Thread()
            {
                public void run()
                {
                    // 等待所有图片上传完成后再发表
                    while (uploading)
                    {
                        if (done1 == 1 && done2 == 1 && done3 == 1)
                        {
                            // Address fields are read when the post is sent, so a change made on
                            // the address screen while uploads run is included.
                            String sendCity = StringUtil.toUTF8(cityName);
                            String sendaddr;
                            String lon;
                            String lat;
                            if (detailAddressBean == null)
                            {
                                sendaddr = StringUtil.toUTF8(activityAddress);
                                lon = "";
                                lat = "";
                            } else
                            {
                                // With a map pick, the sent address is the place's address plus
                                // its name, along with its coordinates. A typed address is sent alone,
                                // with empty lon and lat.
                                sendaddr = StringUtil.toUTF8(detailAddressBean.getAddress() + detailAddressBean.getName());
                                lon = String.valueOf(detailAddressBean.getLon());
                                lat = String.valueOf(detailAddressBean.getLat());
                            }
                            GetDataFromService get = new GetDataFromService(PublishSubjectActivity.this);
                            // getPicname is called after all uploads have finished, so it sees
                            // every result recorded in prepareUpload.
                            result = get.publishActivityMessage(sendEncodeAddress, sendStartTime, sendEndTime, curr_cid, content,
                                    getPicname(), sendStatus, type, uid, sendEncodeTitle, lon, lat, sendaddr, sendCity);
                            handler.sendEmptyMessage(1);
                            uploading = false;
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Created along with the activity, so its messages are handled on the UI thread. The publish
     * thread and FullScreenThread post to it because they cannot touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            // An "ok" reply releases the bitmaps and closes the screen. Any other reply shows a
            // failure toast and keeps the form, so the user can send again.
            case 1:
                pd.dismiss();
                if (result.equals("ok"))
                {
                    Toast.makeText(PublishSubjectActivity.this, "发表成功", 1000).show();
                    isClose = true;
                    if (bmp_photo != null)
                    {
                        bmp_photo.recycle();
                    }
                    if (bmplist != null)
                    {
                        bmplist.clear();
                    }
                    finish();
                } else
                {
                    Toast.makeText(PublishSubjectActivity.this, "发表失败", 1000).show();
                }
                break;
            case 2:
                bmplist.size();
                break;
            // Posted by FullScreenThread after a quiet spell; it hides the bar and enters full
            // screen.
            case 4:
                fl_browse_nav.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isFullScreen = true;
                break;
            // Sent by publish when no circle is chosen; the text to show is carried in msg.obj.
            case 5:
                pd.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // ScrollView limits the offset to its range, so a negative y brings the form back
                // to its top.
                scrollView.scrollTo(0, -100);
                Toast.makeText(PublishSubjectActivity.this, (String) msg.obj, 1000).show();
                break;
            case 6:
                // 结束时间不能早于开始时间
                Toast.makeText(PublishSubjectActivity.this, "结束时间不能早于开始时间", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Switches to the browse view for the slot in img_index. isClose is reset before a new
     * FullScreenThread starts, and currView becomes 2 so back returns to the form.
     */
    private void initBrowse()
    {
        fullScreenThread = new FullScreenThread();
        isFullScreen = false;
        isClose = false;
        ll_browse.setVisibility(View.VISIBLE);
        ll_publish.setVisibility(View.GONE);
        currView = 2;
        iv_bigphoto.setImageBitmap(bmplist.get(img_index));
        fl_browse_nav.setVisibility(View.VISIBLE);
        fullScreenThread.start();
    }

    /**
     * Results are told apart by request code: 0 gallery, 1 camera, 3 circle picker, 4 rotate
     * screen, 22 address screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        getContentResolver();
        // data is null when the gallery is closed without a choice, and then nothing happens.
        if (requestCode == 0 && data != null)
        {
            try
            {
                // The picked Uri is turned into a file path through the MediaStore DATA column,
                // then passed to the rotate screen as request 4. Any failure is only logged, and
                // no photo is added.
                Uri originalUri = data.getData(); // 获得图片的uri
                String[] proj =
                { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                // 获得图片路径所在列的索引值
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // 将光标移至开头
                cursor.moveToFirst();
                // 根据索引值获取图片路径
                String path = cursor.getString(column_index);

                Intent intent = new Intent(PublishSubjectActivity.this, ImageRoateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("picPath", path);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) // 拍照
        {
            try
            {
                // The camera wrote to the path saved in preferences before it was launched; that
                // path goes to the rotate screen as request 4.
                super.onActivityResult(requestCode, resultCode, data);
                SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
                pathstr = sp.getString("picpath", "");
                Intent intent = new Intent(PublishSubjectActivity.this, ImageRoateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("picPath", pathstr);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (requestCode == 3 && data != null)
        {
            // The picker's chosen circle becomes the target and its name is shown in place of the
            // previous one.
            curr_cid = data.getStringExtra("cids");
            String cname = data.getStringExtra("cname");
            sp_circle.setText(cname);
        } else if (resultCode == -1 && requestCode == 4)
        {
            ApplicationCfg cfg = ((ApplicationCfg) getApplication());
            bmp_photo = cfg.getBitmap();
            if (bmp_photo != null)
            {
                full_iv(bmp_photo);
            }
            cfg.setBitmap(null);
        } else if ((requestCode == 22) && (resultCode == 22))
        {
            // 地址返回值
            activityAddress = data.getStringExtra("address");
            detailAddressBean = (MapAddressBean) data.getSerializableExtra("bean");
            cityName = data.getStringExtra("city");
            mapBitmap = (Bitmap) data.getParcelableExtra("bm");

            // A map pick shows the marker icon and the place's address plus name. A typed address
            // hides the marker and shows the text.
            if (detailAddressBean != null)
            {
                img_locationmarker.setVisibility(View.VISIBLE);
                publishPlace.setText(detailAddressBean.getAddress() + detailAddressBean.getName());
            } else if (activityAddress != null)
            {
                img_locationmarker.setVisibility(View.GONE);
                publishPlace.setText(activityAddress);
            }
            // Focus goes to the title if it is still empty, otherwise to the body text.
            if (publishTitle.getText().toString().trim().equals(""))
            {
                publishTitle.requestFocus();
            } else
            {
                et_content.requestFocus();
            }

        }
    }

    /**
     * Waits in 500 ms steps, seven in all (3.5 s), and stops waiting early once full screen is on.
     * If the view is still not full screen, it posts message 4, and it repeats until isClose is
     * set. For example, a tap that leaves full screen is followed within 3.5 s by a return to full
     * screen.
     */
    class FullScreenThread extends Thread
    {
        @Override
        public void run()
        {
            while (!isClose)
            {
                try
                {
                    Thread.sleep(500);
                    if (!isFullScreen)
                    {
                        Thread.sleep(500);
                        if (!isFullScreen)
                        {
                            Thread.sleep(500);
                            if (!isFullScreen)
                            {
                                Thread.sleep(500);
                                if (!isFullScreen)
                                {
                                    Thread.sleep(500);
                                    if (!isFullScreen)
                                    {
                                        Thread.sleep(500);
                                        if (!isFullScreen)
                                        {
                                            Thread.sleep(500);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Checked again after the sleeps, so a view that went full screen or left the
                // browse view during the wait posts nothing.
                if (!isFullScreen)
                {
                    handler.sendEmptyMessage(4);
                }
            }
        }
    }

    /**
     * full flags mark occupied photo slots. wait lets one upload thread work at a time. They are
     * volatile because the UI thread and worker threads both read and write them.
     */
    private volatile boolean full1 = false, full2 = false, full3 = false, wait = false;
    /**
     * 1 means no upload is pending for that slot. uploadimg sets it to 0 before its thread starts
     * and back to 1 when the thread ends, and the publish thread waits for all three to be 1.
     */
    private volatile int done1 = 1, done2 = 1, done3 = 1;
    /**
     * Slot shown in the browse view; the delete button acts on it.
     */
    private int img_index;

    /**
     * Puts the bitmap in the first free slot, in the order 1, 2, 3, and starts its upload. When
     * all three slots are full, the bitmap is not placed.
     */
    private void full_iv(Bitmap bmp)
    {
        if (!full1)
        {
            bmplist.put(1, bmp);
            full1 = true;
            // The overlay stays visible until the upload thread hides it after a successful
            // upload.
            setProgress(iv_p1);
            iv_1.setBackgroundDrawable(new BitmapDrawable(bmp));
            iv_p1.setVisibility(View.VISIBLE);
            pb1.setVisibility(View.VISIBLE);
            pb1.setPressed(true);
            pb1.setProgress(0);
            uploadimg(pb1, iv_p1, bmp, 1);
        } else if (!full2)
        {
            bmplist.put(2, bmp);
            full2 = true;
            setProgress(iv_p2);
            iv_2.setBackgroundDrawable(new BitmapDrawable(bmp));
            iv_p2.setVisibility(View.VISIBLE);
            iv_p2.setVisibility(View.VISIBLE);
            pb2.setVisibility(View.VISIBLE);
            pb2.setPressed(true);
            pb2.setProgress(0);
            uploadimg(pb2, iv_p2, bmp, 2);
        } else if (!full3)
        {
            bmplist.put(3, bmp);
            full3 = true;
            setProgress(iv_p3);
            iv_3.setBackgroundDrawable(new BitmapDrawable(bmp));
            iv_p3.setVisibility(View.VISIBLE);
            iv_p3.setVisibility(View.VISIBLE);
            pb3.setVisibility(View.VISIBLE);
            pb3.setPressed(true);
            pb3.setProgress(0);
            uploadimg(pb3, iv_p3, bmp, 3);
        }
    }

    /**
     * Leaves the browse view. isClose ends FullScreenThread's loop, and setting isFullScreen to
     * true keeps a thread still sleeping from posting message 4 after the switch.
     */
    private void returnPublish()
    {
        isClose = true;
        currView = 1;
        ll_browse.setVisibility(View.GONE);
        ll_publish.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 恢复 Activity 正常显示
        isFullScreen = true;
    }

    /**
     * Back in the browse view returns to the form. Back on the form releases the bitmaps and goes
     * through exit().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (currView == 2)
            {
                returnPublish();
            } else if (currView == 1)
            {
                isClose = true;
                if (bmp_photo != null)
                {
                    bmp_photo.recycle();
                }
                if (bmplist != null)
                {
                    bmplist.clear();
                }
                exit();
            }
        }
        return false;
    }

    /**
     * Closes at once when the title, body, city, typed address and map pick are all empty.
     * Otherwise it asks before closing. Photos and times are not part of this check.
     */
    void exit()
    {
        // 先检查数据是否发生变化，若没有变化，则直接退出

        if (publishTitle.getText().toString().equals("") && et_content.getText().toString().equals("")
                && (cityName == null || cityName.equals("")) && (activityAddress == null || activityAddress.equals(""))
                && detailAddressBean == null)
        {
            finish();
        } else
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage("数据尚未发送，是否退出?");
            dialog.setPositiveButton("退出", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Holds the most recently started upload thread.
     */
    Thread thread;

    /**
     * Saves the bitmap to a file and uploads it for the given slot, reporting progress through pb
     * and iv_progress.
     */
    private void uploadimg(final ProgressBar pb, final ImageView iv_progress, final Bitmap bmp, final int curr)
    {
        // done is set on the calling thread before the worker starts, so a publish made right
        // after sees the slot as pending.
        if (curr == 1)
        {
            done1 = 0;
        } else if (curr == 2)
        {
            done2 = 0;
        } else if (curr == 3)
        {
            done3 = 0;
        }
        thread = new Thread()
        {
            public void run()
            {
                // Waits while another upload holds wait, then takes it for this one.
                while (wait)
                {
                }
                wait = true;
                // The file name is the current time in seconds with a .jpeg suffix.
                String filename = String.valueOf(new Date().getTime() / 1000) + ".jpeg";
                // An empty entry marks the slot as in progress; getPicname skips empty entries,
                // and a delete removes the key altogether.
                prepareUpload.put(curr, "");

                // CreatBmp's return code goes to handler2, which shows a toast for codes 1, 2 and
                // 3.
                int flag = CreatBmp.SaveImage(PublishSubjectActivity.this, bmp, filename);
                handler2.sendEmptyMessage(flag);
                File file = new File(sdpath + "/MyCircle/user/data/.img/photo/" + filename);
                if (file.exists())
                {
                    boolean uploadFail = true;
                    // Retries until the service returns something other than its two failure
                    // strings. It stops without a result when the network is unavailable.
                    while (uploadFail)
                    {
                        GetDataFromService get = new GetDataFromService(PublishSubjectActivity.this);
                        String result;
                        result = get.upload_img(pb, iv_progress, PublishSubjectActivity.this, null, file, uid, null, null, "0");
                        // Any reply other than "error" or the network-unavailable text counts as
                        // success and is kept as the photo's reference.
                        if (!(result.equals("error") || result.equals("当前网络不可用，请检查您的网络设置")))
                        {
                            // 照片在上传的过程中被删除时不记录结果
                            if (prepareUpload.get(curr) != null)
                            {
                                prepareUpload.put(curr, result);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        iv_progress.setVisibility(View.GONE);
                                    }
                                });
                            }
                            uploadFail = false;
                        } else if (result.equals("当前网络不可用，请检查您的网络设置"))
                        {
                            uploadFail = false;
                        }
                    }
                }
                // Marks this slot finished even if its photo was deleted or not saved, so the
                // publish loop is not held up.
                if (curr == 1)
                {
                    done1 = 1;
                } else if (curr == 2)
                {
                    done2 = 1;
                } else if (curr == 3)
                {
                    done3 = 1;
                }
                // Lets the next waiting upload thread go on.
                wait = false;
            }
        };
        thread.start();
    }

    /**
     * Turns CreatBmp.SaveImage's codes into toasts on the UI thread. Codes other than 1, 2 and 3
     * show nothing.
     */
    Handler handler2 = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            if (msg.what == 1)
            {
                Toast.makeText(PublishSubjectActivity.this, "sd不可用", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2)
            {
                Toast.makeText(PublishSubjectActivity.this, "创建文件失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3)
            {
                Toast.makeText(PublishSubjectActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public Bitmap mapBitmap; // 活动地址位置的缩略图

    /**
     * Place picked on the map, as returned by the address screen. When not null, the post carries
     * its address plus name and its coordinates.
     */
    public MapAddressBean detailAddressBean;

    /**
     * Address typed on the address screen; it is used when there is no map pick.
     */
    public String activityAddress;

    /**
     * City returned by the address screen; publishing is refused while it is null or empty.
     */
    public String cityName;

    private int screenheight;

    /**
     * Slot number mapped to the upload state: empty while uploading, the server's reply once done,
     * and no key after a delete.
     */
    private HashMap<Integer, String> prepareUpload = new HashMap<Integer, String>();

    // 根据返回的 url最后得到一个字符串
    private String getPicname()
    {
        // Joins the non-empty results of slots 1, 2 and 3 with the URL-encoded "|" (%7C), then
        // encodes every "/" as %2F. For example, slots 1 and 3 give "a%7Cc", and slots 1 and 2
        // alone give "a%7Cb%7C" with a trailing separator.
        String getPicname = "";
        if (prepareUpload.get(1) != null && !prepareUpload.get(1).equals(""))
        {
            getPicname += prepareUpload.get(1) + "%7C";
        }
        if (prepareUpload.get(2) != null && !prepareUpload.get(2).equals(""))
        {
            getPicname += prepareUpload.get(2) + "%7C";
        }
        if (prepareUpload.get(3) != null && !prepareUpload.get(3).equals(""))
        {
            getPicname += prepareUpload.get(3);
        }
        Log.d("picurl", getPicname);
        return getPicname.replace("/", "%2F");
    }

    /**
     * Gives a slot a translucent black square (alpha 40) as its background. Its side is 8.5% of
     * the screen height; for example, 800 px gives 68 px.
     */
    private void setProgress(ImageView iv)
    {
        screenheight = getWindowManager().getDefaultDisplay().getHeight();
        iv.setVisibility(View.VISIBLE);
        Shape shape = new Shape()
        {
            @Override
            public void draw(Canvas canvas, Paint paint)
            {
                paint.setColor(Color.BLACK);
                paint.setAlpha(40);
                canvas.drawRoundRect(new RectF(0, 0, (int) (screenheight * 0.085), (int) (screenheight * 0.085)), 1, 1, paint);
            }
        };
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        iv.setBackgroundDrawable(shapeDrawable);
    }

    /**
     * Clears the slot map and recycles the photo and map bitmaps. The isRecycled checks avoid
     * recycling twice when mapBitmap and the address screen's static mapBitmap are the same
     * bitmap.
     */
    @Override
    protected void onDestroy()
    {
        bmplist.clear();
        bmplist = null;
        if (bmp_photo != null && !bmp_photo.isRecycled())
        {
            bmp_photo.recycle();
            bmp_photo = null;
        }
        if (mapBitmap != null && !mapBitmap.isRecycled())
        {
            mapBitmap.recycle();
            mapBitmap = null;
        }
        if (ActivityAddressActivity.mapBitmap != null && !ActivityAddressActivity.mapBitmap.isRecycled())
        {
            ActivityAddressActivity.mapBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Set by the whole-day checkbox and the date pickers. publish sends them only when parsing the
     * date fields fails.
     */
    private String wholeDayStartTime;
    private String wholeDayEndTime;
}
