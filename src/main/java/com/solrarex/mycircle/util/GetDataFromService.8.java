package com.solrarex.mycircle.util;
import android.content.Context;
import android.util.Log;

import com.solrarex.mycircle.entity.BannersBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.FilterBean;
import com.solrarex.mycircle.entity.RecentActForCalendarBean;
import com.solrarex.mycircle.entity.SquareItemBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.entity.UserBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches data from the remote service and turns the JSON responses into beans.
 */
public class GetDataFromService {
	private Context context;

	/**
	 * 获取附近的圈子
	 * @return hasnextpage 与圈子列表
	 */
	public HashMap<String, Object> getNearbyCircles(String uid,String zb_x,String zb_y,String trade_type,int page)
	{
		List<CircleBean> list = new ArrayList<CircleBean>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = "http://a.circle.example/mobile/square/nearbyCircles?";
		url+="uid="+uid+"&zb_x="+zb_x+"&zb_y="+zb_y+"&page="+page;
		if(trade_type != null){
			url+= "&trade_type="+trade_type; 
		}
		int hasnextpage = 0;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result).getJSONObject("info");
			hasnextpage = object.optInt("hasnextpage");
			JSONArray circleArr = object.getJSONArray("circles");
			list = resolveCircleList(circleArr);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		map.put("hasnextpage", hasnextpage);
		map.put("list", list);
		return map;
	}
	
	public HashMap<String, Object> getHotCircles(String uid,String trade_type,int page,String order)
	{
		List<CircleBean> list = new ArrayList<CircleBean>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		int hasnextpage = 0;
		String url = "http://a.circle.example/mobile/square/hotCircles?";
		url+="uid="+uid+"&page="+page+"&order="+order;
		if(trade_type != null){
			url+= "&trade_type="+trade_type; 
		}
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result).getJSONObject("info");
			hasnextpage = object.optInt("hasnextpage");
			JSONArray circleArr = object.getJSONArray("circles");
			list = resolveCircleList(circleArr);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		map.put("hasnextpage", hasnextpage);
		map.put("list", list);
		return map;
	}
	
	/**
	 * 获取行业类型
	 * @return getTT 行业类型
	 */
	public Map<String,Object> getTradeType() {
		String url = "http://a.circle.example/mobile/circle/getTradeType?uid="+DBUtil.getUid();
		Map<String,Object> getTT = new HashMap<String,Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if(result==null){
				getTT = null;
				return getTT;
			}
			JSONObject object = new JSONObject(result);
			if(object==null){
				getTT = null;
				return getTT;
			}
			getTT.put("result",object.optInt("result"));
			getTT.put("msg", object.optString("msg"));
			if(object.optInt("result")==0){
				List<FilterBean> list = new ArrayList<FilterBean>();
				JSONArray arr = object.getJSONArray("info");
				for(int i=0;i<arr.length();i++)
				{
					JSONObject jsobj = arr.getJSONObject(i);
					boolean isSelect = false;
					if(jsobj.optInt("selected")==1){
						isSelect=true;
					}
					FilterBean bean = new FilterBean(jsobj.optString("id"),jsobj.optString("name"),isSelect);
					list.add(bean);
				}
				getTT.put("info", list);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return getTT;
	}
	
	/**
	 * 广场界面的获取banner
	 * @return banner 广场banner
	 */
	public Map<String,Object> getBanner() {
		String url = "http://a.circle.example/mobile/square/banner?uid="+DBUtil.getUid();
		Map<String,Object> banner = new HashMap<String,Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if(result==null){
				banner = null;
				return banner;
			}
			JSONObject object = new JSONObject(result);
			if(object==null){
				banner = null;
				return banner;
			}
			banner.put("result",object.optInt("result"));
			banner.put("msg", object.optString("msg"));
			if(object.optInt("result")==0){
				List<BannersBean> list = new ArrayList<BannersBean>();
				JSONArray arr = object.getJSONObject("info").getJSONArray("banners");
				JSONObject jsobj;
				JSONObject jsitem;
				String type;
				for(int i=0;i<arr.length();i++)
				{
					jsobj = arr.getJSONObject(i);
					if(jsobj.has("circle")){
						jsitem = jsobj.getJSONObject("circle");
						type = "circle";
						CircleBean item = new CircleBean();
						item.setCircl_id(jsitem.optString("f_circle_id"));
						item.setCircle_name(jsitem.optString("f_circle_name"));
						BannersBean bean = new BannersBean(jsobj.optString("url"),type,item);
						list.add(bean);
					}
					else if(jsobj.has("subject")){
						jsitem = jsobj.getJSONObject("subject");
						type = "subject";
						SubjectBean item = new SubjectBean();
						item.setF_subject_id(jsitem.optString("f_subject_id"));
						item.setF_subject_type(jsitem.optString("f_subject_type"));
						BannersBean bean = new BannersBean(jsobj.optString("url"),type,item);
						list.add(bean);
					}
				}
				banner.put("info", list);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return banner;
	}
	
	/**
	 * 广场界面的获取版块
	 * @return modules 广场版块
	 */
	public Map<String,Object> getModules() {
		String url = "http://a.circle.example/mobile/square/modules?uid="+DBUtil.getUid();
		Map<String,Object> modules = new HashMap<String,Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if(result==null){
				modules = null;
				return modules;
			}
			JSONObject object = new JSONObject(result);
			if(object==null){
				modules = null;
				return modules;
			}
			modules.put("result",object.optInt("result"));
			modules.put("msg", object.optString("msg"));
			if(object.optInt("result")==0){
				List<SquareItemBean> list = new ArrayList<SquareItemBean>();
				JSONArray arr = object.getJSONArray("info");
				JSONObject jsobj;
				SquareItemBean item;
				for(int i=0;i<arr.length();i++)
				{
					jsobj = arr.getJSONObject(i);
					item = new SquareItemBean();
					item.setName(jsobj.getString("title"));
					item.setType(jsobj.getString("type"));
					item.setUrl(jsobj.getString("value"));
					item.setImage(jsobj.getString("image"));
					list.add(item);
				}
				modules.put("info", list);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return modules;
	}
	
	/**
	 * 创建圈子
	 * @return 结果、消息与新建的圈子
	 */
	public Map<String,Object> createCircle(String introduce,String name,String privacy_join,String tag,String trade_type) {
		String url = "http://a.circle.example/mobile/circle/create?";
		url+="introduce="+introduce+"&name="+name+"&privacy_join="+privacy_join+"&tag="+tag+"&trade_type="+trade_type+"&uid="+DBUtil.getUid();
		Map<String,Object> creator = new HashMap<String,Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if(result==null){
				creator = null;
				return creator;
			}
			JSONObject object = new JSONObject(result);
			if(object==null){
				creator = null;
				return creator;
			}
			creator.put("result",object.optInt("result"));
			creator.put("msg", object.optString("msg"));
			CircleBean circleBean = null;
			if(object.optInt("result")==0){
				if(object.has("info")){
					circleBean = resolveCircleDetail(object.getJSONObject("info"));
				}
			}
			creator.put("circle", circleBean);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return creator;
	}
	
	public List<TimelineBean> getFutureActivity(int type,String city,int page,int pagesize,String uid)
	{
		List<TimelineBean> list = new ArrayList<TimelineBean>();
        String url= "http://a.circle.example/mobile";
    	url+= "/square/recentActivities?city="+city+"&page="+page+"&uid="+uid;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			list = resolveTimeLine(result);
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public String commitTrade(String tradelist)
	{
		String result="";
		String url= "http://a.circle.example/mobile";
    	url+= "/square/saveTradeTypes?trade_type="+StringUtil.toUTF8(tradelist)+"&uid="+DBUtil.getUid();
		try {
			String strContent = new HttpUtil(context).queryStringForGet(url);
	    	if(strContent!=null&&!strContent.equals("")){
	    		JSONObject jsobj = new JSONObject(strContent);
	    		if(jsobj!=null&&jsobj.has("result")){
	    			if(jsobj.optInt("result")==0){
	    				result="提交成功";
	    			}
	    			else {
	    				if(jsobj.has("msg")){
							result=jsobj.optString("msg");
						}
	    				else {
							result="提交失败";
						}
					}
	    		}
	    	}
		} catch (Exception e) {
			result="";
		}
		return result;
	}

	/**
	 * 获取私信列表
	 * @param uid 登录用户
	 * @param lscore 最后一条记录的时间值
	 * @return 私信列表
	 */
	
	public List<CommentBean> getMessageList(String uid,String lscore){
		String url = "http://a.circle.example/mobile/message/get?";
		url+="uid="+uid+"&type=dialog&lscore="+lscore;
		CommentBean comm = null;
		List<CommentBean> list = new ArrayList<CommentBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result).getJSONObject("info");
			int hasnextpage = jsonObject.optInt("hasnextpage");
			int unread_msg_total = jsonObject.getInt("f_message_count");
			JSONArray commArr = jsonObject.getJSONArray("dialog");
			for(int i=0;i<commArr.length();i++){
				comm = new CommentBean();
				JSONObject commObj = commArr.getJSONObject(i);
				comm.setHasnextpage(hasnextpage);
				comm.setMessage_unread_total(unread_msg_total);
				comm = resolveComm(commObj, comm);
				list.add(comm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return list;
	}

	public CommentBean resolveComm(JSONObject commObj, CommentBean comm) {
		try {
			comm.setF_comment_id(commObj.optString("f_comment_id"));
			comm.setF_content(commObj.optString("f_content"));
			comm.setF_pub_time(commObj.optString("f_pub_time"));
			comm.setDialog_id(commObj.optString("dialog_id"));
			comm.setLscore(commObj.optString("lscore"));
			comm.setF_message_count(commObj.optInt("dialog_message_count"));
			UserBean user;
			JSONObject userObj = commObj.optJSONObject("user");
			if(userObj!=null){
				user = resolveUser(userObj);
				comm.setUser(user);
			}
			JSONObject subUserObj = commObj.optJSONObject("subject_user");
			if(subUserObj!=null){
				UserBean subUser;
				subUser = resolveUser(subUserObj);
				comm.setPrev_user(subUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comm;
	}

	public UserBean resolveUser(JSONObject userObj) {
		UserBean user = new UserBean();
		try {
			user.setF_user_id(userObj.optString("f_user_id"));
			String avatar = "";
			String f_avatar_big = "";
			if(userObj.optJSONObject("avatar_image")!=null){
				avatar = userObj.getJSONObject("avatar_image").optString("f_pic_url_50");
				f_avatar_big = userObj.getJSONObject("avatar_image").optString("f_pic_url_640");
			}
			user.setF_avatar_url(avatar);
			user.setF_avatar_big(f_avatar_big);
			user.setF_user_name(userObj.optString("f_user_name"));
			user.setF_user_name_en(userObj.optString("f_user_name_en"));
			user.setF_company_name(userObj.optString("f_company_name"));
			user.setF_special_follow(userObj.optInt("f_special_follow"));
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}

	/**
	 * 获取私信聊天列表
	 * @param uid 登录用户
	 * @param lscore 最后一条记录的时间值
	 * @return 私信列表
	 */
	
	public List<CommentBean> getPrivateMsgTalk(String uid,String dialog_id,String lscore,String msgtype){
		String url = "http://a.circle.example/mobile/message/get?";
		url+="uid="+uid+"&type=message&lscore="+lscore+"&dialog_id="+dialog_id+"&msgtype="+msgtype;
		CommentBean comm = null;
		List<CommentBean> list = new ArrayList<CommentBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result).getJSONObject("info");
			int hasnextpage = jsonObject.optInt("hasnextpage");
			JSONArray msgArr = jsonObject.getJSONArray("message");
			for(int i=0;i<msgArr.length();i++){
				comm = new CommentBean();
				JSONObject commObj = msgArr.getJSONObject(i);
				comm.setHasnextpage(hasnextpage);
				comm = resolveComm(commObj, comm);
				list.add(comm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return list;
	}
	
	public String sendMessage(String uid,String target_uid,int type,
			String content) {
		String url = "http://a.circle.example/mobile/message/send?";
		url += "uid="+uid+"&target_uid="+target_uid+"&type="+type+"&content="+content;
		String uploadresult = null;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			int comm_id =jsonObject.getJSONObject("info").optInt("message_id");
			uploadresult = comm_id+"";
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return uploadresult;
	}
	
	public String delListPrivateMsg(String uid,String dialog_id) {
		String url = "http://a.circle.example/mobile/message/deldialog?";
		url += "dialog_id="+dialog_id+"&uid="+uid;
		String uploadresult="";
		try {
			uploadresult = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(uploadresult);
			uploadresult = jsonObject.getString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uploadresult;
	}
	
	
	public Map<String,Object> getHotCity(){
		Map<String,Object> get = new HashMap<String,Object>();
		String url= "http://a.circle.example/mobile";
    	url+= "/subject/gethotcity?uid="+DBUtil.getUid();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if(result==null||result.equals("")){
				return get;
			}
			JSONObject jsobj = new JSONObject(result);
			if(jsobj==null||!jsobj.has("result")){
				return get;
			}
			get.put("result", jsobj.getInt("result"));
			get.put("msg", jsobj.getString("msg"));
			if(jsobj.getInt("result")==0){
				JSONArray hotarr = jsobj.getJSONArray("info");
				List<CityBean> list = new ArrayList<CityBean>();
				for(int i=0;i<hotarr.length();i++)
				{
					JSONObject obj = hotarr.getJSONObject(i);
					CityBean city = new CityBean(obj.getString("Name"),obj.getString("Code"));
					list.add(city);
				}
				get.put("info", list);
			}
		} catch (Exception e) {
			get = null;
		}
		return get;
	}
	
	/**
	 * 根据月份获取活动
	 * @param uid
	 * @param month
	 * @param calendar_begin 日历前置显示日期数
	 * @param calendar_end 日历后置显示日期数
	 * @param city
	 * @return
	 */
	public HashMap<String, Object> getRecentActivityForCalendar(String uid,String month,int calendar_begin,int calendar_end,String city)
	{
		
		RecentActForCalendarBean racb = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = "http://a.circle.example/mobile/square/recentActivities?";
		url+="uid="+uid+"&month="+month+"&calendar_begin="+calendar_begin+"&calendar_end="+calendar_end;
		if(city!=null&&!city.equals("")&&!city.equals("全部")){
			url+= "&city="+city; 
		}
		List<RecentActForCalendarBean> calendarList = new ArrayList<RecentActForCalendarBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result);
			object = object.getJSONObject("info");
			JSONArray calendarArr = object.getJSONArray("calendar");
			for(int i=0;i<calendarArr.length();i++){
				JSONObject calendarObj = calendarArr.getJSONObject(i);
				racb = new RecentActForCalendarBean();
				int date = calendarObj.optInt("date");
				JSONArray subjectsIdArr = calendarObj.getJSONArray("subjects_id");
				int[] subjects_id = new int[subjectsIdArr.length()];
				for(int j=0;j<subjectsIdArr.length();j++){
					int subject_id = subjectsIdArr.getInt(j);
					subjects_id[j] = subject_id;
				}
				racb.setDate(date);
				racb.setSubjects_id(subjects_id);
				calendarList.add(racb);
			}
			TimelineBean timeline = null;
			HashMap<String, TimelineBean> actMap = new HashMap<String, TimelineBean>();
			JSONArray actArr = object.getJSONArray("subjects");
			for(int i=0;i<actArr.length();i++){
				timeline = resolveSubject(actArr.getJSONObject(i),0);
				actMap.put(timeline.getF_subject_id(), timeline);
			}
			map.put("list", calendarList);
			map.put("map", actMap);
		}  catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * 加入圈子
	 * @param cid 圈子id
	 * @return
	 */
	public Map<String,String> joinCircle(String cid){
		Map<String,String> get = new HashMap<String,String>();
		String url= "http://a.circle.example/mobile";
		String s =StringUtil.toUTF8(cid);
    	url+= "/twodcode/joincircle?uid="+DBUtil.getUid()+"&cid="+s;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			Log.e("result",url);
			Log.e("result",result);
			
			if(result==null||result.equals("")){
				get = null;
				return get;
			}
			JSONObject jsobj = new JSONObject(result);
			if(jsobj!=null&&jsobj.has("result")){
				get.put("result", jsobj.getInt("result")+"");
				get.put("msg", jsobj.getString("msg"));
			}
		} catch (Exception e) {
			Log.e("result",e.getMessage());
			get = null;
		}
		return get;
	}
	
	public String uploadLocation(String cid,String uid,String zb_x,String zb_y,String zb_addr,int type)
	{
		String url = "http://a.circle.example/mobile/circle/updatelbs?";
		url+="cid="+cid+"&type="+type+"&uid="+uid;
		if(type == 1){
			url+="&zb_x="+zb_x+"&zb_y="+zb_y+"&zb_addr="+zb_addr;
		}
		String result = "";
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			result = new JSONObject(result).optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
