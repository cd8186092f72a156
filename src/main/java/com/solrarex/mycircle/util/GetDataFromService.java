package com.solrarex.mycircle.util;

import android.content.Context;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.entity.UserBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataFromService {
	long totalSize = 0;
	
	private Context context; // 上下文

	public GetDataFromService(Context context){
		this.context = context;
	}

	/**
	 * 获取公司主界面内容
	 */
	public HashMap<String, Object> getHomeData(String uid) {

		HashMap<String, Object> homeData = new HashMap<String, Object>();
		List<CircleBean> circleList = new ArrayList<CircleBean>();

		String url = "http://a.server.example/mobile/home/index?uid=" + uid;

		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			
			if (result != null && 
					!result.equals("当前网络不可用，请检查您的网络设置") &&
					!result.equals("")) {

				JSONObject jsonObject = new JSONObject(result);
				int resultcode = jsonObject.optInt("result");
				homeData.put("result_code", resultcode);
				String resultmsg = jsonObject.optString("msg");
				homeData.put("result_msg", resultmsg);

				if (resultcode == 0) {

					jsonObject = jsonObject.getJSONObject("info");
					if (jsonObject != null) {

						int enable_create_circle = 0;
						if(jsonObject.has("enable_create_circle")){
							enable_create_circle = jsonObject.getInt("enable_create_circle");
						}
						homeData.put("enable_create_circle", enable_create_circle);
						
						if(jsonObject.has("circle_list")){
							JSONArray circleArr = jsonObject.getJSONArray("circle_list");

							for (int i = 0; i < circleArr.length(); i++) {
								CircleBean circleBean = new CircleBean();
								JSONObject object = circleArr.getJSONObject(i);
								if(object.has("f_privacy_join")){
									circleBean.setF_privacy_join(object.optInt("f_privacy_join"));
								}
								if(object.has("f_user_member_type")){
									circleBean.setUser_member_type(object.optString("f_user_member_type"));
								}
								
								circleBean.setCircl_id(object.optString("f_circle_id"));
								circleBean.setCircle_name(object.optString("f_circle_name"));
								int feed_count = object.optInt("feed_count");
								String avatar_url = "";
								if(object.has("f_logo_url")){
									avatar_url = object.optString("f_logo_url");
								}
								circleBean.setF_avatar_url(avatar_url);
								circleBean.setFeed_count(feed_count);

								String lastest_subject_time = "";
								String lastest_subject_content = "";
								if(object.has("latest_subject")){
									lastest_subject_time = object.getJSONObject("latest_subject").optString("time");
									lastest_subject_content = object.getJSONObject("latest_subject").optString("content");
								}
								circleBean.setLatest_subject_time(lastest_subject_time);
								circleBean.setLatest_subject_content(lastest_subject_content);

								String creat_uid = "";
								if(object.has("f_create_user_id")){
									creat_uid = object.optString("f_create_user_id");
								}
								circleBean.setF_create_user_id(creat_uid);

								circleList.add(circleBean);
							}
						}
						//********************活动信息 设置************************
						SubjectBean activity = new SubjectBean();
						if(jsonObject.has("activity")){
							JSONObject actObj = jsonObject.getJSONObject("activity");
							activity.setTotal(actObj.optInt("total"));
							activity.setF_activity_time(actObj.optString("last_time"));
							activity.setF_content(actObj.optString("last_content"));
						}
						homeData.put("act_now_list", activity);
						
						//********************待办信息 设置************************
						SubjectBean todo = new SubjectBean();
						if(jsonObject.has("todo")){
							JSONObject actObj = jsonObject.getJSONObject("todo");
							todo.setTotal(actObj.optInt("total"));
							todo.setF_activity_time(actObj.optString("last_time"));
							todo.setF_content(actObj.optString("last_content"));
							
						}
						
						//********************动态信息、消息 设置************************					
						String feedCount = "0";
						String msgCount = "0";
						if(jsonObject.has("comment")){
							if(jsonObject.getJSONObject("comment").has("feed")){
								feedCount = jsonObject.getJSONObject("comment").optString("feed");
							}
							if(jsonObject.getJSONObject("comment").has("message")){
								msgCount = jsonObject.getJSONObject("comment").optString("message");
							}
						}
						homeData.put("feed_count", feedCount);		
						homeData.put("msg_count", msgCount);	
						
						homeData.put("todo_count", todo);
						homeData.put("all_circle_list", circleList);
					}
				} 
				else {
					String msg = jsonObject.optString("msg");
					homeData.put("error_code_content", msg);

				}
			} 
			else {
				homeData = null;
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return homeData;
	}

	/**
	 * 登陆
	 */
	public HashMap<String, Object> login(String id, String pwd) {
		String avatar = "";
		String avatar_big = "";
		String secret = "";
		String session = "";
		HashMap<String,Object> loginInfo = new HashMap<String, Object>();
		UserBean user = new UserBean();
		
		@SuppressWarnings("unused")
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		String url = "http://a.server.example/mobile/login/index?" +
				"mobile=" + id +
				"&password=" + pwd;

		// 请求失败时返回服务器原始结果，否则返回用户ID或错误提示
		String result;
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			
			if (result != null && 
					!result.equals("当前网络不可用，请检查您的网络设置") &&
					!result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				int resultcode = jsonObject.optInt("result");
				if(resultcode == -12) {
					result = "密码错误";
				} else if(resultcode == -11){
					result = "该帐号未注册";
				} else if(resultcode == -14) {
					result = "登录过期";
				} else if(resultcode == -13) {
					result = "身份验证失败";
				} else {
					JSONObject msg = jsonObject.getJSONObject("info");
					JSONObject userObj = msg.getJSONObject("user");
					
					if(!userObj.isNull("f_user_id")){
						result = userObj.optString("f_user_id");
						user.setF_user_id(userObj.optString("f_user_id"));
						
						int user_circle_size = 0;
						if(userObj.has("user_circle_size")){
							user_circle_size = userObj.optInt("user_circle_size");
						}
						user.setUser_circle_size(user_circle_size);
						user.setF_user_name(userObj.optString("f_user_name"));
						user.setF_company_name(userObj.optString("f_company_name"));
						user.setF_post(userObj.optString("f_post"));
						if(userObj.optJSONObject("avatar_image") != null){
							avatar = userObj.getJSONObject("avatar_image").optString("f_pic_url_50");
							avatar_big = userObj.getJSONObject("avatar_image").optString("f_pic_url_640");
						}
						user.setF_avatar_big(avatar_big);
						user.setF_avatar_url(avatar);
						secret = userObj.optString("usecret");
						session = userObj.optString("session_id");
					}
					else{
						result = "登录失败";
					}
				}
			}
		}
		catch(Exception e) {
			result = "登录失败";
			e.printStackTrace();
		}
		
		loginInfo.put("uid", result);
		loginInfo.put("avatar", avatar);
		loginInfo.put("avatar_big", avatar_big);
		loginInfo.put("user", user);
		loginInfo.put("secret", secret);
		loginInfo.put("session_id", session);
		return loginInfo;
	}
	
	/**
	 * 时间线及单条动态详情信息获取
	 */
	public List<TimelineBean> getTimelineList(
			String uid, 
			String cid, 
			String mod, 
			int page, 
			String sid,
			String lid,
			String ltime,
			int limit,
			int rev, 
			String stime) {
		List<TimelineBean> timelineList = new ArrayList<TimelineBean>();
		String url = "http://a.server.example/mobile/timeline/index?uid=" + uid;
		
		if(cid != null){
			url = url + "&cid=" + cid;
		}
		if(mod != null){
			url = url + "&mod=" + mod;
		}
		if(sid != null){
			url = url + "&lid=" + sid;
		}
		url = url + "&limit=" + limit;
		if("act".equals(mod)){
			if(page > 0) {
				url = url + "&page=" + page;
			}
			url = url + "&lid=" + lid + "&ltime=" + ltime + "&rev=" + rev;					
		}
		
		if(stime != null){
			url = url + "&stime=" + stime;
		}
		
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			timelineList = resolveTimeLine(result);
			if ( page == 1 && 
					timelineList != null && 
					timelineList.size() > 0) {
				DBUtil.SaveTimeline(result, mod, cid, ltime, uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timelineList;
	}
	
	/**
	 * 解析时间线数据
	 */
	public static List<TimelineBean> resolveTimeLine(String result) {
		List<TimelineBean> timelineList = new ArrayList<TimelineBean>();
		if (result != null && 
				!result.equals("当前网络不可用，请检查您的网络设置") &&
				!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("info");
				int hasnextpage = jsonObject.optInt("hasnextpage");
				//是否还有下一页
				
				if(jsonObject != null){
					JSONArray subjects = jsonObject.getJSONArray("subjects");
					for (int i = 0; i < subjects.length(); i++) {
						JSONObject object = subjects.getJSONObject(i);
						
						//解析每条动态信息
						TimelineBean timeline = resolveSubject(object, hasnextpage);
						
						timelineList.add(timeline);
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				timelineList = null;
			}
		} 
		else {
			timelineList = null;
		}
		return timelineList;
	}
	
	/**
	 * 解析单条动态详情信息
	 */
	public static TimelineBean resolveSubject(JSONObject object, int hasnextpage) {
		String stype = "";
		UserBean userBean = new UserBean();
		CircleBean circleBean = new CircleBean();
		TimelineBean timeline = new TimelineBean();
		String avatar = "";
		String f_avatar_big = "";

		try {
			timeline.setHasnextpage(hasnextpage);
			//set动态类型
			stype = object.optString("f_subject_type");
			timeline.setF_subject_type(stype);
			//set是否为活动
			timeline.setF_act_in_happen(object.optInt("f_act_in_happen"));
			//set动态状态
			timeline.setF_status(object.optString("f_status"));
			//set活动满意度
			if(object.has("f_score")){
				timeline.setF_score(object.optString("f_score"));
			}
			
			//set发表用户信息
			if(object.has("user")){
				JSONObject userJSON = object.getJSONObject("user");
				userBean.setF_user_id(userJSON.optString("f_user_id"));
				userBean.setF_user_name(userJSON.optString("f_user_name"));
				
				if(userJSON.optJSONObject("avatar_image") != null){
					avatar = userJSON.getJSONObject("avatar_image").optString("f_pic_url_50");
					f_avatar_big = userJSON.getJSONObject("avatar_image").optString("f_pic_url_640");
				}
				userBean.setF_avatar_big(f_avatar_big);
				userBean.setF_avatar_url(avatar);
				userBean.setF_company_name(userJSON.optString("f_company_name"));
			}		
			timeline.setUser(userBean);
			
			//set动态所属公司信息	
			if(object.optJSONObject("circle") != null){
				JSONObject circleJSON = object.getJSONObject("circle");
				circleBean = resolveCircleDetail(circleJSON);
			}
			timeline.setCircle(circleBean);
			
			//set动态ID 
			timeline.setF_subject_id(object.optString("f_subject_id"));
			
			//set活动地址
			timeline.setF_subject_addr(object.optString("f_subject_addr"));
			
			//set动态图片数量
			timeline.setF_pic_count(object.optString("f_pic_count"));
			
			//set活动参与人数
			timeline.setF_enroll_count(object.optString("f_enroll_count"));
			
			//set活动开始时间 
			timeline.setF_subject_start_time(object.optString("f_subject_start_time"));
			
			//set活动结束时间 
			timeline.setF_subject_end_time(object.optString("f_subject_end_time"));
			
			//set动态图片信息
			String pic_url = "";
			String pic_url_big = "";
			String pic_url_ori = "";
			String pic_url_ori_down = "";
			
			JSONArray imgArray = object.getJSONArray("subject_image");
			for(int j = 0; j < imgArray.length(); j++){
				JSONObject imgObject = imgArray.getJSONObject(j);

				// 各尺寸图片地址以"|"拼接
				pic_url+=imgObject.optString("f_pic_url_small")+"|";
				pic_url_big+=imgObject.optString("f_pic_url_big")+"|";
				pic_url_ori+= imgObject.optString("f_pic_url")+"|";
				if(!imgObject.optString("f_pic_download_url").equals("")){
					pic_url_ori_down+= imgObject.optString("f_pic_download_url")+"|";
				}
			}
			timeline.setF_pic_url_small(pic_url);
			timeline.setF_pic_url_big(pic_url_big);
			
			// set原始图,原始图下载地址
			timeline.setF_pic_url_ori(pic_url_ori);
			
			timeline.setF_pic_download_url(pic_url_ori_down);
			//set动态标题
			timeline.setF_title(object.optString("f_title"));
			
			//set动态发表时间（格式化）
			if(!object.optString("f_pub_time").equals(""))
				timeline.setF_pub_time_formated(TimeUtil.formatRecent(object.optString("f_pub_time")));
			else
				timeline.setF_pub_time_formated("");
			
			//set活动时间
			timeline.setF_activity_time(object.optString("f_activity_time"));
			
			//set动态(活动)内容
			timeline.setF_content(object.optString("f_content"));
			
			//set喜欢人数
			timeline.setF_face_count(object.optString("f_face_count"));
			
			//set评论条数
			timeline.setF_comment_count(object.optString("f_comment_count"));
			
			//set动态在线报名状态
			if(object.has("f_active_enrolled")){
				timeline.setActive_enrolled(object.optInt("f_active_enrolled"));
			}
			
			//set动态在线报名开启状态
			if(object.has("f_activity_time_expired")){
				timeline.setF_activity_time_expired(object.optInt("f_activity_time_expired"));
			}
			
			//动态评论信息
			if( !object.isNull("comment")){
				JSONArray commentArray = object.getJSONArray("comment");
				List<CommentBean> commentList = new ArrayList<CommentBean>();
				
				for(int j = 0; j < commentArray.length(); j++){
					JSONObject commentObject = commentArray.getJSONObject(j);
					CommentBean comment = new CommentBean();
					if(commentObject.has("user")){
						comment.setF_pub_time_formated(TimeUtil.formatRecent(commentObject.optString("f_pub_time")));
						comment.setF_pub_user_name(commentObject.getJSONObject("user").optString("f_user_name"));
						comment.setF_content(commentObject.optString("f_content"));
						String avatar1 = "";
						String f_avatar_big1 = "";
						if(commentObject.getJSONObject("user").optJSONObject("avatar_image") != null){
							avatar1 = commentObject.getJSONObject("user").getJSONObject("avatar_image").optString("f_pic_url_50");
							f_avatar_big1 = commentObject.getJSONObject("user").getJSONObject("avatar_image").optString("f_pic_url_640");
						}
						comment.setF_avatar_big(f_avatar_big1);
						comment.setF_avatar_url(avatar1);	
						comment.setF_user_id(commentObject.getJSONObject("user").optString("f_user_id"));
						comment.setF_company_name(commentObject.getJSONObject("user").optString("f_company_name"));
						comment.setF_circle_id(commentObject.optString("f_circle_id"));
						commentList.add(comment);
						
						if(commentObject.optJSONObject("prev_user") != null){
							UserBean prev_user = new UserBean();
							prev_user.setF_user_name(commentObject.getJSONObject("prev_user").optString("f_user_name"));
							comment.setPrev_user(prev_user);
						}
					}
				}
				timeline.setComment(commentList);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return timeline;
	}
}
