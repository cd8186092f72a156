/*
 * Shows the user's circles in a list that a radio group switches between every circle and only the
 * circles the user created. onCreate wires the views and starts a worker thread. The thread reads
 * the circle list from the local database or, when that returns null, asks the server, then
 * signals handler, which builds the adapter on the UI thread. The radio listener later swaps
 * adapter.list between list and list_admin. Item clicks pick from whichever list matches the
 * checked button, so each list's order must match the rows shown.
 */
package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrarex.mycircle.adapter.MyCircleListAdapter;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.util.DBUtil;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.ArrayList;
import java.util.List;

/***
 * 显示用户的圈子列表，可切换显示全部圈子或我管理的圈子。
 */
public class MycircleActivity extends Activity implements View.OnClickListener
{
	private  FrameLayout fl_navibar;
	private  View searchBar;
	private TextView tv_serach;
	private  ApplicationCfg  appCfg;
	private  MyCircleListAdapter adapter;
	private  ProgressBar pb;
	private boolean  waitFlag=true;	
    private  RadioGroup rg;
    private  RadioButton rb_all;
    private  RadioButton rb_admin;
	private ListView lv_mycircle;
	private  Button btn_back;
	 private String uid;
    /***
     * 初始化所有控件并加载圈子列表
     */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示运行程序时的标题
		setContentView(R.layout.main_mycircle);
		
		// The uid is read once here and used both for the server request and to pick out the
		// circles the user created.
		this.uid=DBUtil.getUid();
		
		//初始化控件
		lv_mycircle=(ListView) findViewById(R.id.lv_mycircle);
		btn_back=(Button) findViewById(R.id.btn_mycircle_back);
		fl_navibar=(FrameLayout) findViewById(R.id.fl_mycircle_navbar);
		pb=(ProgressBar) findViewById(R.id.pb_waitcirclelist);
		rg=(RadioGroup) findViewById(R.id.rg_mycircle);
		rb_all=(RadioButton) findViewById(R.id.rb_circle_all);
		rb_admin=(RadioButton) findViewById(R.id.rb_circle_admin);
		// The search bar is inflated without a parent; its text view opens the search screen
		// through onClick.
		searchBar=LayoutInflater.from(this).inflate(R.layout.search_bar,null);
		tv_serach=(TextView) searchBar.findViewById(R.id.tv_circle_serach);
		tv_serach.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		//先从数据库读取圈子列表，没有时再从服务器获取
	    new Thread()
	    {
	    	public void run()
	    	{
	    		appCfg=(ApplicationCfg) getApplication();
	    		list=DBUtil.getCircleList();
	    		if(list != null)
	    		{
	    			waitFlag= false;	
	    		}
	    		else
	    		{
	    			GetDataFromService get = new GetDataFromService(MycircleActivity.this);
	    			list=get.getMyCircleList(uid,null);
	    		}
	    		// Message 0 is sent after either branch, so the handler runs even when both the
	    		// database and the server return null.
	    		handler.sendEmptyMessage(0);
	    	}
    	}.start();
	    
	    //点击ListView选中某项所执行的方法
	    lv_mycircle.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	    	public void onItemClick(AdapterView<?> parent, View view, int location,long id) 
	    	{
	    		Intent intent =new Intent(MycircleActivity.this, CircleDetailActivity.class);
	    		String cid = null;
	    		String cname=null;
	    		// The row position indexes list_admin while the admin button is checked and list
	    		// otherwise, matching what the adapter currently shows.
	    		if (rb_admin.isChecked()) {
	    			cid=list_admin.get(location).getCircl_id();
		    		cname=list_admin.get(location).getCircle_name();
				}
	    		else
	    		{
	    			cid=list.get(location).getCircl_id();
		    		cname=list.get(location).getCircle_name();
	    		}
	    		intent.putExtra("cid", cid);
	    		intent.putExtra("cname", cname);
				startActivity(intent);
			}	 
		});
	    
	    rg.setOnCheckedChangeListener(rg_Listener);
	}

	public void onClick(View v) 
	{
		if(v==tv_serach)
		{
			//搜索圈子
			Intent intent=new Intent(this, SearchCircleActivity.class);
			// Request code 101 identifies the search screen's result, and the top navigation bar
			// is hidden as that screen opens.
			startActivityForResult(intent,101);//跳转到搜索页面进行搜索
			this.fl_navibar.setVisibility(View.GONE);//隐藏顶栏
		}
		if (v==btn_back) {
			finish();
		}
	}
	/***
	 * 单选全部或我管理的按钮监听
	 */
	RadioGroup.OnCheckedChangeListener rg_Listener=new RadioGroup.OnCheckedChangeListener() 
	{
		public void onCheckedChanged(RadioGroup group, int checkedId) 
		{
			if(checkedId==R.id.rb_circle_all)
			{
				if(list!=null)
				{
					adapter.list = list;
					adapter.notifyDataSetChanged();
				}
			}
			else if(checkedId==R.id.rb_circle_admin)
			{
				// list_admin is built only the first time the admin view is picked after list has
				// loaded; later switches reuse it.
				if(list_admin==null&&list!=null)
				{
					getAdminCircle();
				}
				int size=0;
				if(list_admin!=null)
				{
					size=list_admin.size();
				}
				if(adapter!=null)
				{
					adapter.list=list_admin;
					adapter.notifyDataSetChanged();
				}
			}
		}
		//获得管理的圈子
		private void getAdminCircle()
		{
			// Keeps each circle whose creator id equals uid, in list order; with three circles
			// created by uid, "x" and uid, list_admin holds the first and third.
			list_admin=new ArrayList<CircleBean>();
			int size=list.size();
			for (int i = 0; i < size; i++) {
				CircleBean circle=list.get(i);
				if (circle.getF_create_user_id().equals(uid)) {
					list_admin.add(circle);
				}
			}
		}
	};
	/***
	 * 数据加载完成后隐藏进度条并显示圈子列表
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				pb.setVisibility(View.GONE);
				// The adapter is created only here, so before this message arrives the admin
				// branch of the radio listener skips its adapter update.
				adapter = new MyCircleListAdapter(list,MycircleActivity.this);
				lv_mycircle.setAdapter(adapter);
				break;
			}
		}
	};
	List<CircleBean> list_admin;
	List<CircleBean>  list; 

}
