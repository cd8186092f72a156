/*
 * Shows a paged list of timeline entries whose kind comes from the "type" intent extra. It fills
 * the list first from the local cache and then page by page from the server. Worker threads fill
 * list or list2 and post codes to handler, which renders rows through TimeLineListAdapter in init
 * and tracks page, lid, loadOver and the loading footer. For upcoming activities the server query
 * is narrowed to a city taken from preferences, from a Baidu location fix and reverse geocode, or
 * from CitySelectorActivity; mHandler codes 3 and 4 reset paging and reload for that city.
 * Scrolling to the bottom loads the next page unless a load is running or the last page has
 * arrived.
 */
package com.solrarex.mycircle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.solrarex.mycircle.adapter.TimeLineListAdapter;
import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.util.Constants;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;
import com.solrarex.mycircle.util.HttpUtil;
import com.solrarex.mycircle.util.StringUtil;
import com.solrarex.mycircle.widget.MyScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线各种列表
 *
 */
public class MyCollectActivity extends YouMengBaseActivity implements View.OnClickListener {

    public String uid;
    /**
     * Values of the "type" extra; each picks a title in settitle and a server call in
     * loadFromService.
     */
    private final int TYPE_MYPUB = 1;
    private final int TYPE_MYCOLLECT = 2;
    private final int TYPE_MYENROLL = 3;
    private final int TYPE_AVAILABLE = 4;
    public static final int TYPE_FUTURE_ACTIVITY = 5;
    public static final int TYPE_MYCIRCLEACTIVITY = 6;
    /**
     * Page size passed to getFutureActivity and getMySubject.
     */
    public final int limit = 10;
    public final int rev = 1;
    private MyScrollView sv;// 页面内容布局
    private Button btn_back;
    /**
     * One-based page number sent to the server; it grows by one after each non-empty server page,
     * and mHandler codes 3 and 4 reset it to 1.
     */
    public int page = 1;
    public int type;
    private LinearLayout ll_mycollect;
    private View loading_footview;
    /**
     * Set while a server load runs, so onBottom does not start a second one.
     */
    public boolean isLoading = false;
    /**
     * Set once the server reports no further page or returns an empty one, and it stops onBottom
     * from loading; only mHandler code 4 clears it.
     */
    public boolean loadOver = false;
    private ProgressBar pb;
    public boolean loadFromeCache = true;
    /**
     * Subject id of the last entry rendered by init, passed to getMySubject; it is "0" before
     * anything is rendered.
     */
    public String lid = "0";
    /**
     * Entries that init renders; replaced by the cache result or by each non-empty server page.
     */
    public List<TimelineBean> list = new ArrayList<TimelineBean>();
    /**
     * Latest server result; the handler treats null as a failed request and an empty list as no
     * more data.
     */
    public List<TimelineBean> list2;
    private TextView tv_nofeed;
    private TextView tv_title, btn_gotop;
    private TimeLineListAdapter adapter;

    private MKLocationManager locationManager;
    private BMapManager mapManager;
    private CityBean cityBean;
    private String activityCity;
    public Button btn_city_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mycollect_list);
        uid = DBUtil.getUid();
        // A missing extra defaults to 1, which is TYPE_MYPUB.
        type = getIntent().getIntExtra("type", 1);
        sv = (MyScrollView) findViewById(R.id.sv_mycollect_timeline);
        btn_back = (Button) findViewById(R.id.btn_mycollect_back);
        btn_city_select = (Button) findViewById(R.id.btn_city_select);
        btn_city_select.setOnClickListener(this);
        btn_gotop = (TextView) findViewById(R.id.btn_mycollect_gotop);
        // 可用地活动隐藏goTop
        if (type == TYPE_AVAILABLE) {
            btn_gotop.setVisibility(View.GONE);
        }
        // Inflated once and then added or removed at the end of ll_mycollect by addfootView.
        loading_footview = getLayoutInflater().inflate(R.layout.list_loding_footview, null);
        ll_mycollect = (LinearLayout) findViewById(R.id.ll_mycollect);
        pb = (ProgressBar) findViewById(R.id.pb_mycollectload);
        tv_nofeed = (TextView) findViewById(R.id.tv_mycollect_nofeed);
        tv_title = (TextView) findViewById(R.id.tv_mycollect_title);
        settitle();
        // The adapter appends one view per entry into ll_mycollect.
        adapter = new TimeLineListAdapter(this, this, ll_mycollect, type);
        btn_back.setOnClickListener(this);
        btn_gotop.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        sv.setOnScrollListener(new MyScrollView.OnScrollListener() {

            @Override
            public void onTop() {

            }

            @Override
            public void onStop() {
                // The go-top button appears when scrolling stops and hides while scrolling, except
                // for TYPE_AVAILABLE, where it stays hidden.
                if (type != TYPE_AVAILABLE) {
                    btn_gotop.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll() {
                btn_gotop.setVisibility(View.GONE);
            }

            @Override
            public void onBottom() {
                // 滚到底部加载
                if (!isLoading && !loadOver) {
                    loadFromService();
                }
            }
        });
        sv.getView();
        // Runs alongside the server load below; the cache result arrives as handler code 1 and the
        // server result as code 0.
        loadFromCache();// 离线加载缓存
        // Upcoming activities start no load here: with no saved city (an empty string counts) the
        // device is located first, otherwise code 4 shows the saved city and loads page 1.
        if (type == TYPE_FUTURE_ACTIVITY) {
            btn_city_select.setVisibility(View.VISIBLE);
            activityCity = getCity();
            if (activityCity == null || activityCity.equals("")) {
                fixLocation();
            } else {
                mHandler.sendEmptyMessage(4);
            }
        } else {
            loadFromService();
        }
    }

    public void settitle() {
        switch (type) {
            case TYPE_MYPUB:
                tv_title.setText("我发表的");
                break;
            case TYPE_MYCOLLECT:
                tv_title.setText("我收藏的");
                break;
            case TYPE_MYENROLL:
                tv_title.setText("我报名的");
                break;
            case TYPE_AVAILABLE:
                tv_title.setText("我的未过期活动");
                break;
            case TYPE_FUTURE_ACTIVITY:
                tv_title.setText("近期的活动");
                break;
            case TYPE_MYCIRCLEACTIVITY:
                tv_title.setText("所有圈子");
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a worker thread and hands the result to the main thread as message 0 through list2;
     * isLoading is set before the thread starts and cleared when it ends.
     */
    public void loadFromService() {
        isLoading = true;
        new Thread() {

            @Override
            public void run() {
                GetDataFromService get = new GetDataFromService(MyCollectActivity.this);
                // Upcoming activities are queried by the UTF-8 encoded city name and page number.
                if (type == TYPE_FUTURE_ACTIVITY) {
                    list2 = get.getFutureActivity(type, StringUtil.toUTF8(activityCity), page, limit, uid);
                } else if (type == TYPE_MYCIRCLEACTIVITY) {
                    // The circle type ignores page and lid and pages by the subject id and score
                    // of the last received entry instead.
                    list2 = get.getMyCircleSubject(TYPE_MYCIRCLEACTIVITY, uid, "act", "0", lastSid, lastScoce);
                    if (list2 != null && list2.size() != 0) {
                        lastSid = list2.get(list2.size() - 1).getF_subject_id();
                        lastScoce = list2.get(list2.size() - 1).getF_score();
                        Log.e("result", "size:" + list2.size());
                    }
                } else {
                    list2 = get.getMySubject(type, uid, page, lid, limit, rev);
                }
                // Code 0 is posted even when list2 is null, so the handler can report a network
                // problem.
                handler.sendEmptyMessage(0);
                isLoading = false;
            }
        }.start();
    }

    /**
     * 从缓存中读取数据
     */
    public void loadFromCache() {
        new Thread() {

            @Override
            public void run() {
                list = DBUtil.getCollectList(type);
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Requires a non-empty list. Page 1 clears the container, so the first server page replaces
     * the cached rows and later pages are appended. For example, cached rows are shown with page
     * 1, server page 1 clears and redraws them, page becomes 2, and the next bottom scroll appends
     * page 2.
     */
    public void init() {
        lid = list.get(list.size() - 1).getF_subject_id();
        if (page == 1) {
            ll_mycollect.removeAllViews();
        }
        for (int i = 0; i < list.size(); i++) {
            TimelineBean timeline = list.get(i);
            adapter.getView(timeline);// 初始化列表的数据
        }
        // Whether another page exists is read only from the first entry of the batch.
        int hasnextpage = list.get(0).getHasnextpage();
        addfootView(hasnextpage);
    }

    public void addfootView(int hasnextpage) {
        try {
            // The footer is removed before it is re-added, so it appears at most once and always
            // as the last child.
            ll_mycollect.removeView(loading_footview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A positive hasnextpage shows the loading footer; 0 leaves it off.
        if (hasnextpage > 0) {
            ll_mycollect.addView(loading_footview);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            finish();
        } else if (v == tv_title) {
            // The title and the go-top button both post code 2, which scrolls to the top.
            handler.sendEmptyMessage(2);
        } else if (v == btn_gotop) {
            handler.sendEmptyMessage(2);
        } else if (v == btn_city_select) {
            Intent intent = new Intent(MyCollectActivity.this, CitySelectorActivity.class);
            // Request code 12 pairs with the check in onActivityResult, which also expects result
            // code 12 from the selector.
            startActivityForResult(intent, 12);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择城市
        if (requestCode == 12 && resultCode == 12) {
            cityBean = (CityBean) data.getSerializableExtra("bean");
            // A chosen city is saved to preferences and loaded through code 4; without one, code 3
            // loads the fixed default city.
            if (cityBean != null) {
                setCity(cityBean.getName());
                activityCity = cityBean.getName();
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Code 0 handles a server result, code 1 a cache result and code 2 a scroll to the
            // top.
            switch (msg.what) {
                case 0:
                    pb.setVisibility(View.GONE);
                    if (list2 == null || list2.size() <= 0) {
                        // On a failed request the network check runs and the rows and footer are
                        // removed; loadOver is left unchanged, so a later bottom scroll tries
                        // again.
                        if (list2 == null) {
                            HttpUtil.checkNetWork(MyCollectActivity.this, true);
                            ll_mycollect.removeAllViews();
                            addfootView(0);
                        } else if (list2.size() == 0) {
                            // 其他情况
                            if (TYPE_MYCIRCLEACTIVITY != type) {
                                ll_mycollect.removeAllViews();
                            }
                            loadOver = true;
                            if (page > 1) {
                                Toast.makeText(MyCollectActivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
                            } else {
                                if (type == TYPE_FUTURE_ACTIVITY) {
                                    tv_nofeed.setText("当前城市暂无活动");
                                }
                                tv_nofeed.setVisibility(View.VISIBLE);
                            }
                            addfootView(0);
                        }
                    } else {
                        list = list2;
                        // A zero hasnextpage on the first entry marks this page as the last.
                        if (list2.get(0).getHasnextpage() == 0) {
                            loadOver = true;
                            Toast.makeText(MyCollectActivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
                        }
                        tv_nofeed.setVisibility(View.GONE);
                        init();
                        page++;
                    }
                    break;
                case 1:
                    // 读缓存之后
                    if (list != null && list.size() > 0) {
                        init();
                    }
                    break;
                case 2:// 回到顶部
                    // Posted so the scroll runs after the rows just added have been laid out.
                    sv.post(new Runnable() {
                        @Override
                        public void run() {
                            sv.fullScroll(0);
                        }
                    });
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the chosen city under key "city" in the private "activitycity" preferences, which
     * getCity reads back.
     */
    void setCity(String city) {
        SharedPreferences sp = getSharedPreferences("activitycity", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        Log.e("result", "set:" + city);
        e.putString("city", city);
        Log.e("result", e.commit() + "");
    }

    String getCity() {
        SharedPreferences sp = getSharedPreferences("activitycity", Context.MODE_PRIVATE);
        // Returns "" when no city has been saved, and onCreate treats that like null.
        String city = sp.getString("city", "");
        Log.e("result", "get:" + city);
        return city;
    }

    @Override
    protected void onDestroy() {
        // Both objects exist only if fixLocation ran, hence the null checks.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (mapManager != null) {
            mapManager.destroy();
            mapManager = null;
        }
        super.onDestroy();
    }

    private void fixLocation() {
        mapManager = new BMapManager(getApplication());
        // Initialises the map manager with the configured key before asking it for a location
        // manager.
        mapManager.init(Constants.BAIDUMAP_KEY, new MyMKGeneralListener());
        locationManager = mapManager.getLocationManager();
        // Switches provider 1 on and provider 0 off before requesting updates; fixes arrive in
        // locationListener.
        locationManager.enableProvider(1);
        locationManager.disableProvider(0);
        locationManager.requestLocationUpdates(locationListener);
        mapManager.start();
    }

    /**
     * Only logs network and permission errors; no fallback city is triggered from here.
     */
    class MyMKGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int error) {
            Log.e("result", "net err");
        }

        @Override
        public void onGetPermissionState(int error) {
            Log.e("result", "Permission err");
        }
    }

    /**
     * Only the reverse-geocode result is used: a null address falls back to code 3, and otherwise
     * its city name goes through code 4.
     */
    class MyMKSearchListener implements MKSearchListener {

        @Override
        public void onGetAddrResult(MKAddrInfo addr, int result) {
            if (addr == null) {
                mHandler.sendEmptyMessage(3);
                return;
            }
            activityCity = addr.addressComponents.city;
            mHandler.sendEmptyMessage(4);
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {

        }

        @Override
        public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

        }

        @Override
        public void onGetRGCShareUrlResult(String arg0, int arg1) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Code 3 loads page 1 for a fixed default city when no location or selection is
                // available.
                case 3:
                    activityCity = "深圳市";
                    btn_city_select.setVisibility(View.VISIBLE);
                    btn_city_select.setText(activityCity);
                    page = 1;
                    if (list2 != null) {
                        list2.clear();
                    }
                    loadFromService();
                    break;
                case 4:
                    // Names longer than three characters are shortened to their first two plus
                    // "...", so a four-character name shows as two characters and "..."; names of
                    // three characters or fewer are shown whole.
                    if (activityCity != null && activityCity.length() > 3) {
                        btn_city_select.setText(activityCity.substring(0, 2) + "...");
                    } else {
                        btn_city_select.setText(activityCity);
                    }
                    btn_city_select.setVisibility(View.VISIBLE);
                    page = 1;
                    loadOver = false;
                    if (list2 != null) {
                        list2.clear();
                    }
                    loadFromService();
                    break;
                default:
                    break;
            }
        };
    };
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Updates are removed at the first non-null fix, so only one reverse geocode is
                // started.
                locationManager.removeUpdates(this);
                // GeoPoint takes integer microdegrees, so degrees are multiplied by a million and
                // truncated, for example 22.5 becomes 22500000.
                double Latitude = location.getLatitude() * 1e6;
                double Longitude = location.getLongitude() * 1e6;
                GeoPoint mypoint = new GeoPoint((int) Latitude, (int) Longitude);
                MKSearch search = new MKSearch();
                search.init(mapManager, new MyMKSearchListener());
                search.reverseGeocode(mypoint);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        }
    };
    /**
     * Paging cursor for the circle type, updated from the last entry of each non-empty circle
     * page; the values "0" and "" are sent before the first page.
     */
    private String lastSid = "0";
    private String lastScoce = "";
}
