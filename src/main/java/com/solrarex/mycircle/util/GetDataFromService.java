/*
 * Wraps the app's remote HTTP endpoints for circles, subjects, comments, messages, profiles, login
 * and uploads. Each public method builds a query URL (or a form or multipart POST), sends it
 * through a new HttpUtil made from the stored Context, parses the JSON reply with org.json and
 * hands back beans, maps or a status string. Replies are read as an integer "result" code, a "msg"
 * text and an "info" payload. The static resolve methods turn shared payload shapes into beans,
 * and several fetchers pass the raw text of a first page to DBUtil. Most methods catch every
 * exception and fall back to null, an empty or partly filled result, or the text "error", so
 * callers must check what comes back.
 */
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
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import com.solrarex.mycircle.entity.FaceBean;
import com.solrarex.mycircle.entity.ImageBean;
import com.solrarex.mycircle.entity.MessageBean;
import com.solrarex.mycircle.entity.PhotoBean;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.solrarex.mycircle.entity.NoticeBean;
import java.io.File;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.SystemFieldsBean;
import java.util.Map;
import com.solrarex.mycircle.entity.CustomCircleBean;
import java.io.UnsupportedEncodingException;
import android.util.Log;
import com.solrarex.mycircle.entity.BannersBean;
import com.solrarex.mycircle.entity.CityBean;
import com.solrarex.mycircle.entity.FilterBean;
import com.solrarex.mycircle.entity.RecentActForCalendarBean;
import com.solrarex.mycircle.entity.SquareItemBean;

public class GetDataFromService {
	/**
	 * Byte size of the multipart body that upload_img is about to send; upload_img writes it after
	 * adding all parts, and its progress callback divides transferred bytes by it. getBitmap
	 * declares a local of the same name, which hides this field inside that method.
	 */
	long totalSize = 0;
	
	/**
	 * Used to build every HttpUtil and DBUtil these methods create, so it must stay valid for as
	 * long as this object makes requests.
	 */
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
			// A null reply, an empty reply and the fixed network-unavailable message are all
			// treated as "no usable response", which makes the method return null instead of a
			// map.
			String result = new HttpUtil(context).queryStringForGet(url);
			
			if (result != null && 
					!result.equals("当前网络不可用，请检查您的网络设置") &&
					!result.equals("")) {

				JSONObject jsonObject = new JSONObject(result);
				// optInt yields 0 when "result" is missing, so a reply without a code takes the
				// success branch.
				int resultcode = jsonObject.optInt("result");
				homeData.put("result_code", resultcode);
				String resultmsg = jsonObject.optString("msg");
				homeData.put("result_msg", resultmsg);

				if (resultcode == 0) {

					// getJSONObject throws when info is missing; the catch below then returns the
					// map holding only the code and message put above.
					jsonObject = jsonObject.getJSONObject("info");
					if (jsonObject != null) {

						// Defaults to 0 when the key is absent, so the entry is present in the map
						// in every success case.
						int enable_create_circle = 0;
						if(jsonObject.has("enable_create_circle")){
							enable_create_circle = jsonObject.getInt("enable_create_circle");
						}
						homeData.put("enable_create_circle", enable_create_circle);
						
						if(jsonObject.has("circle_list")){
							JSONArray circleArr = jsonObject.getJSONArray("circle_list");

							// Each element of circle_list becomes one CircleBean; f_privacy_join
							// and f_user_member_type are copied only when present, so beans keep
							// their own defaults otherwise, while logo and creator fall back to
							// empty strings.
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
								// optInt gives 0 when the circle has no feed_count or a
								// non-numeric one.
								int feed_count = object.optInt("feed_count");
								String avatar_url = "";
								if(object.has("f_logo_url")){
									avatar_url = object.optString("f_logo_url");
								}
								circleBean.setF_avatar_url(avatar_url);
								circleBean.setFeed_count(feed_count);

								String lastest_subject_time = "";
								String lastest_subject_content = "";
								// With no latest_subject object both time and content stay empty
								// strings; when present, a missing time or content inside it also
								// becomes "" through optString.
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
						// Activity summary takes total, last_time and last_content; when the key
						// is absent an empty SubjectBean is still stored under act_now_list, so
						// callers never find that entry missing after a success.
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
						// Both counts are kept as strings and stay "0" unless the comment object
						// carries feed or message keys, which are read with optString and so may
						// hold any text form of the value.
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
					// Repeats the server message under error_code_content for callers that look
					// for it there; result_msg already holds the same text.
					String msg = jsonObject.optString("msg");
					homeData.put("error_code_content", msg);

				}
			} 
			else {
				// null distinguishes "no response at all" from a server-side error, which still
				// returns a map.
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
		// These stay empty strings unless a user object with an id is parsed, and they are
		// returned in the map in every case.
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
			// On a null, empty or network-unavailable reply none of the branches below run, so
			// that reply text itself ends up as the "uid" value.
			result = new HttpUtil(context).queryStringForGet(url);
			
			if (result != null && 
					!result.equals("当前网络不可用，请检查您的网络设置") &&
					!result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				int resultcode = jsonObject.optInt("result");
				// Codes -12, -11, -14 and -13 replace the result with user-facing messages for
				// wrong password, unregistered account, expired login and failed identity check;
				// every other code, including 0, goes on to read info.user.
				if(resultcode == -12) {
					result = "密码错误";
				} else if(resultcode == -11){
					result = "该帐号未注册";
				} else if(resultcode == -14) {
					result = "登录过期";
				} else if(resultcode == -13) {
					result = "身份验证失败";
				} else {
					// info and info.user are required; if either is missing the exception makes
					// the "uid" entry the login-failed text.
					JSONObject msg = jsonObject.getJSONObject("info");
					JSONObject userObj = msg.getJSONObject("user");
					
					// A missing or JSON-null f_user_id counts as failure; otherwise result becomes
					// the id, so the "uid" entry holds either an id or a message and callers must
					// tell them apart.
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
							// Reads the 50-pixel and 640-pixel avatar URLs; a user without an
							// avatar_image object keeps both as empty strings.
							avatar = userObj.getJSONObject("avatar_image").optString("f_pic_url_50");
							avatar_big = userObj.getJSONObject("avatar_image").optString("f_pic_url_640");
						}
						user.setF_avatar_big(avatar_big);
						user.setF_avatar_url(avatar);
						// The usecret and session_id are only returned to the caller here; nothing
						// in this method stores them.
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
		
		// All six keys are put whether login succeeded or not; user is an empty UserBean on any
		// failure.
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
		// Replaced by the value from resolveTimeLine, so this empty list is only returned if the
		// request call itself throws.
		List<TimelineBean> timelineList = new ArrayList<TimelineBean>();
		String url = "http://a.server.example/mobile/timeline/index?uid=" + uid;
		
		// cid, mod and stime are added only when non-null; limit is always sent.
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
		// For mod "act" the page is added when positive and lid, ltime and rev are always
		// appended, so a null lid or ltime is sent as the text "null". Example: uid 7, mod "act",
		// page 2, lid "0", ltime "0", limit 10, rev 1 and nothing else gives
		// uid=7&mod=act&limit=10&page=2&lid=0&ltime=0&rev=1.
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
			// resolveTimeLine returns null for a missing reply or a reply it cannot parse, and
			// that null is returned unchanged.
			timelineList = resolveTimeLine(result);
			// Only the first page with at least one subject is handed to DBUtil, together with
			// mod, cid, ltime and uid; later pages and empty first pages are not saved.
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
		// Parses a timeline reply of the shape info.subjects, one TimelineBean per subject through
		// resolveSubject. Returns null for a null, empty or network-unavailable reply and when
		// info or subjects is missing or malformed; an empty subjects array gives an empty list.
		List<TimelineBean> timelineList = new ArrayList<TimelineBean>();
		if (result != null && 
				!result.equals("当前网络不可用，请检查您的网络设置") &&
				!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("info");
				// hasnextpage is 0 when absent and is copied into every bean, so any element can
				// tell whether another page exists.
				int hasnextpage = jsonObject.optInt("hasnextpage");
				//是否还有下一页
				
				if(jsonObject != null){
					JSONArray subjects = jsonObject.getJSONArray("subjects");
					// resolveSubject catches its own failures, so a malformed subject still yields
					// a partly filled bean here instead of ending the loop.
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
		// All parsing runs in one try, so the first required piece that is missing (the
		// subject_image array, or a non-array comment value) stops filling there and the bean
		// returns with only the earlier fields set. The publish time is formatted with
		// TimeUtil.formatRecent when non-empty and set to "" otherwise.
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
				// Without a user key an empty UserBean is still attached, so getUser is not null
				// for beans built here.
				JSONObject userJSON = object.getJSONObject("user");
				userBean.setF_user_id(userJSON.optString("f_user_id"));
				userBean.setF_user_name(userJSON.optString("f_user_name"));
				
				// optJSONObject returns null when avatar_image is absent or not an object, leaving
				// both avatar URLs empty instead of throwing.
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
				// The circle goes through resolveCircleDetail; without a circle object an empty
				// CircleBean is attached.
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
			
			// subject_image is mandatory: getJSONArray throws when it is missing, and every field
			// set after this line is left unset.
			JSONArray imgArray = object.getJSONArray("subject_image");
			for(int j = 0; j < imgArray.length(); j++){
				JSONObject imgObject = imgArray.getJSONObject(j);

				// 各尺寸图片地址以"|"拼接
				pic_url+=imgObject.optString("f_pic_url_small")+"|";
				// Each URL is followed by "|". Example: small URLs s1 and s2 give "s1|s2|";
				// splitting on the pipe yields s1 and s2 because String.split drops trailing empty
				// strings.
				pic_url_big+=imgObject.optString("f_pic_url_big")+"|";
				pic_url_ori+= imgObject.optString("f_pic_url")+"|";
				// Download URLs are appended only when non-empty, so this string can hold fewer
				// entries than the three above and its positions need not line up with theirs.
				if(!imgObject.optString("f_pic_download_url").equals("")){
					pic_url_ori_down+= imgObject.optString("f_pic_download_url")+"|";
				}
			}
			timeline.setF_pic_url_small(pic_url);
			timeline.setF_pic_url_big(pic_url_big);
			
			// set原始图,原始图下载地址
			timeline.setF_pic_url_ori(pic_url_ori);
			
			// Stores the pipe-joined download URLs built above, possibly "" when no image had one.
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
				// Enrollment state and the expiry flag below are set only when the keys exist,
				// leaving the bean's defaults otherwise.
				timeline.setActive_enrolled(object.optInt("f_active_enrolled"));
			}
			
			//set动态在线报名开启状态
			if(object.has("f_activity_time_expired")){
				timeline.setF_activity_time_expired(object.optInt("f_activity_time_expired"));
			}
			
			//动态评论信息
			if( !object.isNull("comment")){
				// A present, non-null comment value must be an array; any other type throws and
				// ends parsing of this subject.
				JSONArray commentArray = object.getJSONArray("comment");
				List<CommentBean> commentList = new ArrayList<CommentBean>();
				
				for(int j = 0; j < commentArray.length(); j++){
					JSONObject commentObject = commentArray.getJSONObject(j);
					CommentBean comment = new CommentBean();
					// Only comments carrying a user object are parsed and added; others are
					// skipped silently.
					if(commentObject.has("user")){
						// The raw f_pub_time goes through TimeUtil.formatRecent before being
						// stored.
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
						// The bean is added before prev_user is attached; because the list holds
						// the same object, the later setPrev_user still shows up in the list.
						commentList.add(comment);
						
						if(commentObject.optJSONObject("prev_user") != null){
							UserBean prev_user = new UserBean();
							prev_user.setF_user_name(commentObject.getJSONObject("prev_user").optString("f_user_name"));
							comment.setPrev_user(prev_user);
						}
					}
				}
				// Without a comment key, or with a JSON null there, no comment list is set at all.
				timeline.setComment(commentList);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return timeline;
	}



	/**
	 * 获取专题详情
	 * 
	 * @param sid
	 *            专题id
	 * @param face_count
	 *            显示的头像个数
	 * @param comm_count
	 *            显示的评论条数
	 * @param pic_count
	 *            显示的图片个数
	 * @return 返回专题详情
	 */
	public SubjectBean getSubject(String uid, String sid, String face_count,
			String comm_count, String pic_count) {
		// Returns null when there is no usable reply, when result is -1, or when any required part
		// (info.subject, subject_image, circle, face, comment, or the user inside each face or
		// comment) is missing; otherwise a fully built SubjectBean.
		SubjectBean discuss = null;
		String url = "http://api.service.example/mobile/subject/detail?";
		url = url + "uid=" + uid + "&sid=" + sid + "&face_count=" + face_count
				+ "&comm_count=" + comm_count + "&pic_count=" + pic_count;
		try {
			HttpUtil httpUtil = new HttpUtil(context);
			String result = httpUtil.queryStringForGet(url);
			if (result != null
					&& !result.equals("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e")
					&& !result.equals("")) {
				JSONObject objects = new JSONObject(result);
				// Only -1 returns early; other non-zero codes continue into parsing.
				if (objects.optInt("result") == -1) {
					return null;
				}
				// The bean is created only once the reply passed the checks above, so null stays
				// the result for every early exit.
				discuss = new SubjectBean();
				objects = objects.getJSONObject("info")
						.getJSONObject("subject");
				// The picture count is copied only when present; the remaining scalars use
				// optString or optInt defaults.
				if (objects.has("f_pic_count"))
					discuss.setF_pic_count(objects.optString("f_pic_count"));
				discuss.setF_subject_favored(objects.optInt("f_subject_favored"));
				discuss.setF_subject_id(objects.optString("f_subject_id"));
				discuss.setF_circle_id(objects.optString("f_circle_id"));
				discuss.setF_subject_type(objects.optString("f_subject_type"));
				discuss.setF_title(objects.optString("f_title"));
				discuss.setF_content(objects.optString("f_content"));
				discuss.setActive_enrolled(objects.optInt("f_active_enrolled"));
				discuss.setActive_checkin(objects.optInt("f_active_checkin"));
				discuss.setF_activity_time(objects.optString("f_activity_time"));
				// 获取图片地址
				String pic_url = "";
				JSONArray imgArray = objects.getJSONArray("subject_image");
				for (int j = 0; j < imgArray.length(); j++) {
					JSONObject imgObject = imgArray.getJSONObject(j);
					// Small image URLs joined with a trailing "|" after each, e.g. "a|b|"; the
					// ImageBean list below carries the same images in full.
					pic_url += imgObject.optString("f_pic_url_small") + "|";
				}
				discuss.setF_pic_url(pic_url);
				discuss.setF_subject_start_time(objects
						.optString("f_subject_start_time"));
				discuss.setF_subject_end_time(objects
						.optString("f_subject_end_time"));
				discuss.setF_subject_addr(objects.optString("f_subject_addr"));
				discuss.setF_subject_zuobiao_x(objects
						.optString("f_subject_zuobiao_x"));
				discuss.setF_subject_zuobiao_y(objects
						.optString("f_subject_zuobiao_y"));
				discuss.setF_pub_user_id(objects.optString("f_pub_user_id"));
				discuss.setF_pub_time(objects.optString("f_pub_time"));
				discuss.setF_comment_count(objects.optString("f_comment_count"));
				discuss.setF_face_count(objects.optString("f_face_count"));
				discuss.setF_enroll_count(objects.optString("f_enroll_count"));
				discuss.setF_checkin_count(objects.optString("f_checkin_count"));
				discuss.setF_update_time(objects.optString("f_update_time"));
				// 解析UserBean
				UserBean user = new UserBean();
				// An empty UserBean is attached when user is absent; the avatar URLs default to
				// empty strings.
				if (objects.has("user")) {
					JSONObject userObject = objects.getJSONObject("user");
					user.setF_user_name(userObject.optString("f_user_name"));
					user.setF_user_id(userObject.optString("f_user_id"));
					String avatar = "";
					String f_avatar_big = "";
					if (userObject.optJSONObject("avatar_image") != null) {
						avatar = userObject.getJSONObject("avatar_image")
								.optString("f_pic_url_50");
						f_avatar_big = userObject
								.getJSONObject("avatar_image").optString(
										"f_pic_url_640");
					}
					user.setF_avatar_url(avatar);
					user.setF_avatar_big(f_avatar_big);
					user.setF_company_name(userObject
							.optString("f_company_name"));
				}
				discuss.setUserBean(user);
				// 解析CircleBean
				CircleBean circle = new CircleBean();
				// circle is required here: getJSONObject throws when it is missing and the whole
				// bean is discarded.
				JSONObject circleObject = objects.getJSONObject("circle");
				circle.setCircle_name(circleObject.optString("f_circle_name"));
				circle.setCircl_id(circleObject.optString("f_circle_id"));
				circle.setF_create_user_id(circleObject
						.optString("f_create_user_id"));
				if (circleObject.has("f_user_member_type")) {
					circle.setUser_member_type(circleObject
							.optString("f_user_member_type"));
				}
				discuss.setCircleBean(circle);
				// FACE
				List<FaceBean> face_list = new ArrayList<FaceBean>();
				// face is required; each entry needs a user object or the whole method fails.
				JSONArray faceArray = objects.getJSONArray("face");
				for (int i = 0; i < faceArray.length(); i++) {
					FaceBean face = new FaceBean();
					UserBean face_user = new UserBean();
					String face_avatar = "";
					String face_avatar_big = "";
					JSONObject faceObject = faceArray.getJSONObject(i);
					face.setFaceId(faceObject.optString("f_face_id"));
					JSONObject face_userObject = faceObject
							.getJSONObject("user");
					if (face_userObject.optJSONObject("avatar_image") != null) {
						face_avatar = face_userObject.getJSONObject(
								"avatar_image").optString("f_pic_url_50");
						face_avatar_big = face_userObject.getJSONObject(
								"avatar_image").optString("f_pic_url_640");
					}
					String face_cname = face_userObject
							.optString("f_company_name");
					String face_uid = face_userObject.optString("f_user_id");
					String face_uname = face_userObject.optString("f_user_name");
					// The face user's avatar URL receives the 640-pixel address, while the
					// FaceBean's own avatar gets the 50-pixel one.
					face_user.setF_avatar_url(face_avatar_big);
					face_user.setF_user_id(face_uid);
					face_user.setF_user_name(face_uname);
					face_user.setF_company_name(face_cname);
					face.setAvatar(face_avatar);
					face.setUser(face_user);
					face_list.add(face);
				}
				discuss.setFacelist(face_list);
				// 解析评论列表
				List<CommentBean> comm_list = new ArrayList<CommentBean>();
				JSONArray commArray = objects.getJSONArray("comment");
				// At most ten comments are parsed whatever comm_count asked for; e.g. a reply with
				// 14 comments yields the first 10.
				int lenth = commArray.length();
				if (lenth > 10) {
					lenth = 10;
				}
				for (int i = 0; i < lenth; i++) {
					CommentBean comm = new CommentBean();
					JSONObject commObject = commArray.getJSONObject(i);
					comm.setF_content(commObject.optString("f_content"));
					comm.setF_pub_time(commObject.optString("f_pub_time"));
					comm.setF_pub_user_name(commObject.getJSONObject("user")
							.optString("f_user_name"));
					comm.setF_user_id(commObject.getJSONObject("user")
							.optString("f_user_id"));
					String comm_avatar = "";
					String comm_avatar_big = "";
					if (commObject.getJSONObject("user").optJSONObject(
							"avatar_image") != null) {
						comm_avatar = commObject.getJSONObject("user")
								.getJSONObject("avatar_image")
								.optString("f_pic_url_50");
						comm_avatar_big = commObject.getJSONObject("user")
								.getJSONObject("avatar_image")
								.optString("f_pic_url_640");
					}
					comm.setF_company_name(commObject.getJSONObject("user")
							.optString("f_company_name"));
					comm.setF_avatar_url(comm_avatar);
					comm.setF_avatar_big(comm_avatar_big);
					comm_list.add(comm);
					// Set after the bean was added to the list; the list holds the same object, so
					// the id is still visible there.
					comm.setF_comment_id(commObject.optString("f_comment_id"));
					if (commObject.optJSONObject("prev_user") != null) {
						UserBean prev_user = new UserBean();
						prev_user.setF_user_name(commObject.getJSONObject(
								"prev_user").optString("f_user_name"));
						comm.setPrev_user(prev_user);
					}
				}
				discuss.setCommList(comm_list);
				// 解析图片列表
				List<ImageBean> img_list = new ArrayList<ImageBean>();
				// subject_image is read a second time to build ImageBeans with small, big,
				// original and, when non-empty, download URLs.
				JSONArray imgArray2 = objects.getJSONArray("subject_image");
				for (int i = 0; i < imgArray2.length(); i++) {
					ImageBean img = new ImageBean();
					JSONObject imgObject = imgArray2.getJSONObject(i);
					img.setF_pic_url(imgObject.optString("f_pic_url_small"));
					img.setF_pic_url_big(imgObject.optString("f_pic_url_big"));
					img.setF_pic_url_ori(imgObject.optString("f_pic_url"));
					// An empty download URL leaves that ImageBean field at its default.
					if (!imgObject.optString("f_pic_download_url").equals("")) {
						String pic_url_ori_down = imgObject
								.optString("f_pic_download_url");
						img.setF_pic_url_ori_down(pic_url_ori_down);
					}
					img_list.add(img);
				}
				discuss.setImgList(img_list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the partly built bean and returns null.
			discuss = null;
		}
		return discuss;
	}

	/**
	 * 获取专题评论 (最新评论和翻页评论)
	 * 
	 * @param uid
	 *            用户的id
	 * @param sid
	 *            专题的id
	 * @param lid
	 *            评论id
	 * @param count
	 *            获取个数
	 */
	public List<CommentBean> getComment(String uid, String sid, String lid,
			int count) {
		// Fetches comments after lid, count at a time. An unusable reply gives an empty list; a
		// failure midway returns the comments parsed before it.
		List<CommentBean> list = new ArrayList<CommentBean>();
		String url = "http://api.service.example/mobile/subject/attr?";
		url = url + "uid=" + uid + "&sid=" + sid + "&attr=comment&lid=" + lid
				+ "&count=" + count;
		try {
			HttpUtil httpUtil = new HttpUtil(context);
			String result = httpUtil.queryStringForGet(url);
			if (result != null
					&& !result.equals("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e")
					&& !result.equals("")) {
				JSONObject objects = new JSONObject(result);
				// info.comment is required; a missing one throws and leaves the list empty.
				JSONArray commArray = objects.getJSONObject("info")
						.getJSONArray("comment");
				for (int i = 0; i < commArray.length(); i++) {
					CommentBean comm = new CommentBean();
					JSONObject commObject = commArray.getJSONObject(i);
					comm.setF_content(commObject.optString("f_content"));
					comm.setF_pub_time(commObject.optString("f_pub_time"));
					// Each comment must have a user object; a missing one throws and ends the loop
					// with the comments added so far.
					comm.setF_pub_user_name(commObject.getJSONObject("user")
							.optString("f_user_name"));
					comm.setF_user_id(commObject.getJSONObject("user")
							.optString("f_user_id"));
					comm.setF_company_name(commObject.getJSONObject("user")
							.optString("f_company_name"));
					String avatar = "";
					String f_avatar_big = "";
					if (commObject.getJSONObject("user").optJSONObject(
							"avatar_image") != null) {

						avatar = commObject.getJSONObject("user")
								.getJSONObject("avatar_image")
								.optString("f_pic_url_50");
						f_avatar_big = commObject.getJSONObject("user")
								.getJSONObject("avatar_image")
								.optString("f_pic_url_640");
					}
					// 谁回复了谁
					if (commObject.optJSONObject("prev_user") != null) {
						UserBean prev_user = new UserBean();
						prev_user.setF_user_name(commObject.getJSONObject(
								"prev_user").optString("f_user_name"));
						comm.setPrev_user(prev_user);
					}
					comm.setF_avatar_big(f_avatar_big);
					comm.setF_avatar_url(avatar);
					comm.setF_comment_id(commObject.optString("f_comment_id"));
					list.add(comm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取专题图片列表
	 * 
	 * @param uid
	 *            用户的id
	 * @param sid
	 *            专题的id
	 * @param lid
	 *            图片id
	 * @param count
	 *            获取个数
	 */
	public List<PhotoBean> getPhotoGallery(String uid, String sid, String lid,
			int count) {
		// attr=pic asks for pictures; count is sent as limit. A failure returns whatever was
		// parsed before it.
		List<PhotoBean> list = new ArrayList<PhotoBean>();
		String url = "http://api.service.example/mobile/subject/attr?";
		url = url + "uid=" + uid + "&sid=" + sid + "&attr=pic&" + "lid=" + lid
				+ "&" + "limit=" + count;
		try {
			HttpUtil httpUtil = new HttpUtil(context);
			String result = httpUtil.queryStringForGet(url);
			if (result != null
					&& !result.equals("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e")
					&& !result.equals("")) {
				JSONObject objects = new JSONObject(result);
				JSONObject jsonObject = objects.getJSONObject("info");
				// info.image is required; an absent key ends the method with an empty list.
				JSONArray arry = jsonObject.getJSONArray("image");
				for (int i = 0; i < arry.length(); i++) {
					JSONObject photoObject = arry.getJSONObject(i);
					// The info object is passed so each PhotoBean picks up that page's
					// hasnextpage.
					PhotoBean photo = resovlPhoto(jsonObject, photoObject);
					list.add(photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析获取的 PhotoBean
	 * 
	 * @param jsonObject
	 * @param photoObject
	 */
	public static PhotoBean resovlPhoto(JSONObject jsonObject,
			JSONObject photoObject) {
		// The container object supplies only hasnextpage; everything else comes from photoObject.
		// comment_image and user are required, and a failure returns the partly filled bean rather
		// than null.
		PhotoBean photo = new PhotoBean();
		try {
			photo.setNexpage(jsonObject.optInt("hasnextpage"));
			// The picture id is the f_comment_id value, the same one stored as comment id further
			// down.
			photo.setF_picture_id(photoObject.optString("f_comment_id"));
			// The small URL comes from f_pic_url_small_0, not f_pic_url_small as in the timeline
			// parser.
			photo.setF_pic_url_small(photoObject.getJSONObject(
					"comment_image").optString("f_pic_url_small_0"));
			photo.setF_pic_url_big(photoObject.getJSONObject("comment_image")
					.optString("f_pic_url_big"));
			photo.setF_pic_url(photoObject.getJSONObject("comment_image")
					.optString("f_pic_url"));
			// A download URL is stored only when non-empty.
			if (!photoObject.getJSONObject("comment_image")
					.optString("f_pic_download_url").equals("")) {
				String pic_url_ori_down = photoObject
						.getJSONObject("comment_image").optString(
								"f_pic_download_url");
				photo.setF_pic_url_ori_down(pic_url_ori_down);
			}
			photo.setF_introduce(photoObject.optString("f_content"));
			photo.setF_pub_time(photoObject
					.optString("f_pub_time_formated"));
			photo.setF_comment_count(photoObject.optString("f_comment_count"));
			photo.setF_face_count(photoObject.optString("f_face_count"));
			photo.setF_subject_id(photoObject.optString("f_subject_id"));
			photo.setF_comment_id(photoObject.optString("f_comment_id"));
			photo.setF_circle_id(photoObject.optString("f_circle_id"));
			// 解析图片发布人
			UserBean userBean = new UserBean();
			JSONObject userObject = photoObject.getJSONObject("user");
			String avatar = "";
			String f_avatar_big = "";
			if (userObject.optJSONObject("avatar_image") != null) {
				avatar = userObject.getJSONObject("avatar_image").optString(
						"f_pic_url_50");
				f_avatar_big = userObject.getJSONObject("avatar_image")
						.optString("f_pic_url_640");
			}
			userBean.setF_avatar_url(avatar);
			userBean.setF_avatar_big(f_avatar_big);
			userBean.setF_user_name(userObject.optString("f_user_name"));
			userBean.setF_user_id(userObject.optString("f_user_id"));
			// Company name is copied only when the key exists, so the bean's default remains
			// otherwise.
			if (userObject.has("f_company_name")) {
				userBean.setF_company_name(userObject
						.optString("f_company_name"));
			}
			photo.setUserBean(userBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photo;
	}

	/**
	 * 获取@页面的评论列表
	 * 
	 * @param uid
	 *            用户的id
	 * @param lid
	 *            评论id
	 * @param ltime
	 *            时间
	 * @param page
	 *            页数
	 */
	public List<MessageBean> getMessage(String uid, String lid, String ltime,
			int page) {
		// Returns an empty list for an unusable reply, null if anything throws, and otherwise the
		// list from resolveMessageList.
		List<MessageBean> list = new ArrayList<MessageBean>();
		String url = "http://api.service.example/mobile/at/feed?uid=";
		// limit is fixed at 10; page is not sent and only decides whether the reply is saved.
		url = url + uid + "&lid=" + lid + "&limit=10" + "&ltime=" + ltime;
		try {
			HttpUtil httpUtil = new HttpUtil(context);
			String result = httpUtil.queryStringForGet(url);
			if (result != null
					&& !result.equals("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e")
					&& !result.equals("")) {
				// resolveMessageList never returns null, so list is non-null after this call.
				list = resolveMessageList(result);
				// Only a non-empty first page is saved through DBUtil.saveMessageList.
				if (page == 1 && list != null && list.size() > 0) {
					DBUtil.saveMessageList(result, uid);
				}
			}
		} catch (Exception e) {
			// A thrown exception turns the result into null, unlike the empty list returned for an
			// unusable reply.
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析获取@的列表
	 * 
	 * @param result
	 */
	public static List<MessageBean> resolveMessageList(String result) {
		// Requires top-level msg "ok"; any other msg, or a top-level parse error swallowed by the
		// outer catch, returns an empty list.
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			JSONObject objects = new JSONObject(result);
			// Checked before touching info, so an error reply never reaches the loop.
			if (objects.optString("msg").equals("ok")) {
				JSONArray msgArr = objects.getJSONObject("info").getJSONArray(
						"comment");
				for (int i = 0; i < msgArr.length(); i++) {
					// Each item is parsed in its own try, so a malformed item is skipped while the
					// rest of the list is kept.
					try {
						MessageBean message = new MessageBean();
						// hasnextpage is read again for every item and copied onto each
						// MessageBean.
						message.setHavanextpage(objects.getJSONObject("info")
								.optInt("hasnextpage"));
						JSONObject msgObj = msgArr.getJSONObject(i);
						// Set here only when present, but set again further down with optInt,
						// which stores 0 when the key is absent.
						if (msgObj.has("f_comment_type"))
							message.setCtype(msgObj.optInt("f_comment_type"));
						message.setLid(msgObj.optString("f_comment_id"));
						if (msgObj.has("subject")) {
							message.setSid(msgObj.getJSONObject("subject")
									.optString("f_subject_id"));
							message.setStype(msgObj.getJSONObject("subject")
									.optString("f_subject_type"));
							message.setStatus(msgObj.getJSONObject("subject")
									.optString("f_status"));
						}
						// A picture entry supplies its text, small and big image URLs, and a full
						// PhotoBean built by resovlPhoto with info as the container.
						if (msgObj.has("picture")) {
							message.setPic_content(msgObj.getJSONObject(
									"picture").optString("f_content"));
							message.setF_pic_url_small(msgObj.getJSONObject(
									"picture").getJSONObject("comment_image")
									.optString("f_pic_url_small_0"));
							message.setF_pic_url(msgObj
									.getJSONObject("picture")
									.getJSONObject("comment_image")
									.optString("f_pic_url_big"));
							// 解析为PhotoBean
							JSONObject photoObject = msgObj
									.getJSONObject("picture");
							// resovlPhoto catches its own failures, so a malformed picture still
							// yields a partly filled PhotoBean here.
							PhotoBean photo = resovlPhoto(
									objects.getJSONObject("info"), photoObject);
							message.setPhoto(photo);
						}
						// user is required; a missing one throws and skips this item.
						String name = msgObj.getJSONObject("user").optString(
								"f_user_name");
						UserBean user = new UserBean();
						user.setF_user_name(name);
						user.setF_user_id(msgObj.getJSONObject("user")
								.optString("f_user_id"));
						String avatar = "";
						if (msgObj.getJSONObject("user").optJSONObject(
								"avatar_image") != null) {
							// Only the 640-pixel avatar is stored; the small avatar URL is not set
							// for these users.
							avatar = msgObj.getJSONObject("user")
									.getJSONObject("avatar_image")
									.optString("f_pic_url_640");
						}
						user.setF_avatar_big(avatar);
						message.setUser(user);
						String text1 = msgObj.optString("action");
						String text2 = msgObj.optString("target");
						String content = msgObj.optString("content");
						// Read a second time with optInt, which gives 0 when the key is missing,
						// and this value is the one kept.
						int ctype = msgObj.optInt("f_comment_type");
						String time = msgObj.optString("time");
						String face = msgObj.optString("face");
						message.setName(name);
						message.setAction(text1);
						message.setTarget(text2);
						message.setCcontent(content);
						message.setCtype(ctype);
						message.setTime(time);
						message.setFaceid(face);
						list.add(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
		return list;
	}


	/**
	 * 下载图片
	 * 
	 * @param activity
	 * @param tv
	 *            进度TextView
	 * @param url
	 *            图片地址
	 */
	public Bitmap getBitmap(Activity activity, final TextView tv, String url) {
		// Downloads the whole image into memory and decodes it. Returns null when the URL is
		// malformed, the connection or read fails, memory runs out (OutOfMemoryError is caught
		// explicitly) or the bytes cannot be decoded. When tv is given it shows a percentage while
		// reading and is hidden afterwards.
		Bitmap bitmap = null;
		String bmpurl = url;
		int size = 0;
		try {
			URL bmpURL = new URL(bmpurl);
			HttpURLConnection conn = (HttpURLConnection) bmpURL
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// getContentLength gives -1 when the server sends no length; the percentage math below
			// divides by this value.
			final int totalSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numread = 0;
			// Reads 1 KB chunks until read returns a non-positive count, growing the in-memory
			// buffer and the running byte total.
			while ((numread = is.read(buf)) > 0) {
				bos.write(buf, 0, numread);
				bos.flush();
				size += numread;
				// The percentage text is cut to at most four characters. Example: 1024 of 4096
				// bytes gives 25.0 and "25.0%"; 128 of 4096 gives 3.125, cut to "3.12%".
				int length = (size / (float) totalSize * 100 + "").length();
				if (length >= 4) {
					length = 4;
				}
				final String progress = (size / (float) totalSize * 100 + "")
						.substring(0, length) + "%";
				if (tv != null) {
					// Views are touched only through runOnUiThread; a new Runnable is posted per
					// chunk, each with its own final copy of the text.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv.setVisibility(View.VISIBLE);
							tv.setText(progress);
						}
					});
				}
			}

			byte[] imgBytes = bos.toByteArray();
			// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which becomes
			// the method's result.
			bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
					imgBytes.length);
			is.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError lets a too-large image return null instead of ending the
			// thread.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every caught failure as well as on success, so the progress text is always
		// hidden when tv is given.
		if (tv != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tv.setVisibility(View.INVISIBLE);
				}
			});
		}
		return bitmap;
	}




	/**
	 * Sends a comment or action as a GET. ctype picks the parameters: 0 with no pid sends content;
	 * 2 sends fid; 19 sends fid and pid; 17 with pid sends content and pid; 18 sends content,
	 * reply_id and pid; 1 sends content and reply_id. Any other combination sends the endpoint
	 * with no parameters.
	 */
	public String sendComm(String cid, String uid, String sid, String ccont,
			int fid, int ctype, String reply_id, String pid) {
		String url = "http://a.circle-service.example/mobile/pub/comment?";

		// Branches are tested in order, so ctype 0 with a pid falls through every branch.
		if (ctype == 0 && pid == null) {
			url += "cid=" + cid + "&" + "uid=" + uid + "&" + "sid=" + sid + "&"
					+ "type=" + ctype + "&" + "content=" + ccont;
		} else if (ctype == 2) {
			url += "cid=" + cid + "&" + "uid=" + uid + "&" + "sid=" + sid + "&"
					+ "fid=" + fid + "&" + "type=" + ctype;
		} else if (ctype == 19) {

			url += "cid=" + cid + "&" + "uid=" + uid + "&" + "sid=" + sid + "&"
					+ "fid=" + fid + "&" + "type=" + ctype + "&" + "pid="
					+ pid;

		} else if (ctype == 17 && pid != null) {

			url += "cid=" + cid + "&" + "uid=" + uid + "&" + "sid=" + sid + "&"
					+ "type=" + ctype + "&" + "content=" + ccont + "&" + "pid="
					+ pid;

		} else if (ctype == 18) {

			url += "cid=" + cid + "&" + "uid=" + uid + "&" + "sid=" + sid + "&"
					+ "type=" + ctype + "&" + "content=" + ccont + "&"
					+ "reply_id=" + reply_id + "&" + "pid=" + pid;

		} else if (ctype == 1) {
			url += "cid=" + cid + "&" + "uid=" + uid + "&" + "sid=" + sid + "&"
					+ "type=" + ctype + "&" + "content=" + ccont + "&"
					+ "reply_id=" + reply_id;
		}
		String result = "";
		try {
			// A null or non-JSON reply throws inside the JSONObject constructor and yields the
			// generic retry message.
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result);
			result = object.optString("msg");
			// Code 0, or a missing code read as 0 by optInt, returns the server msg; -14 returns
			// the slow-down message; any other code returns the retry message.
			int resultcode = object.optInt("result");
			if (resultcode == -14) {
				result = "您操作太快了，歇会儿吧！";
			} else if (resultcode != 0) {
				result = "操作失败,请重试";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "操作失败,请重试";
		}

		return result;
	}

	// 消息数
	public HashMap<String, Object> getFeedCount(String session_id, String uid) {
		HashMap<String, Object> feedCount = new HashMap<String, Object>();
		String url = "http://a.circle-service.example/mobile/msgcount.json.php?uid=" + uid
				+ "&session_id=" + session_id;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result);
			if (object.optString("msg").equals("ok")) {
				JSONObject info = object.getJSONObject("info");
				info.getJSONObject("feed_count");
			}

		} catch (Exception e) {
		}
		return feedCount;
	}

	// 发布帖子
	public String publish_discuss(String subjectContent, String subjectType,
			String uid, String circleid, String picName) {
		// Publishes a post: content, type, uid and cid go in the query, pic_name only when
		// non-empty. Returns the server msg, or "error" when the request or the JSON parsing
		// fails.
		String url = "http://a.circle-service.example/mobile/pub/subject?content=";
		url += subjectContent;
		url += "&type=" + subjectType;
		url += "&uid=" + uid;

		url += "&cid=" + circleid;
		// A null or empty picture name leaves pic_name out of the request entirely.
		if (picName != null && !picName.equals("")) {
			url += "&pic_name=" + picName;
		}

		String result;
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			// The msg text is returned as is, so callers compare it themselves; it is "" when the
			// reply has no msg.
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;

	}

	// 发布活动
	public String publishActivityMessage(String address, String startTime,
			String endTime, String cid, String content, String picName,
			String status, String type, String uid, String title,
			String act_zb_x, String act_zb_y, String act_addr,
			String act_addr_city) {
		// Publishes an activity with title, address, start and end times, status, coordinates and
		// city as query parameters; the result handling matches publish_discuss.
		String url = "http://a.circle-service.example/mobile/pub/subject?content=";
		url += content + "&type=" + type + "&uid=" + uid + "&cid=" + cid
				+ "&act_addr=" + address + "&act_start_time=" + startTime + "&"
				+

				"&act_end_time=" + endTime + "&status=" + status + "&title="
				+ title + "&act_zb_x=" + act_zb_x + "&act_zb_y=" + act_zb_y
				+ "&act_addr=" + act_addr + "&act_addr_city=" + act_addr_city;
		// pic_name is added only for a non-empty name.
		if (picName != null && !picName.equals("")) {
			url += "&pic_name=" + picName;
		}
		String result;
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}

	public String inviteUsingCircle(String uid, String cid,
			String mobile, String content) {
		// Sends an invitation for a mobile number to join circle cid with the given content;
		// returns the server msg or "error".
		String url = "http://a.circle-service.example/mobile/user/invite?";
		url += "uid=" + uid + "&cid=" + cid + "&mobile=" + mobile
				+ "&content=" + content;

		String result;
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;

	}

	public String publishFeedBackMessage(String subjectContent,
			String subjectType, String uid, String picName, String cid,
			String publicType) {
		String result;
		// Posts a feedback message with pub_type and optional pic_name; returns the server msg or
		// "error".
		String url = "http://a.circle-service.example/mobile/pub/message?content=";
		url += subjectContent + "&type=" + subjectType + "&uid=" + uid + "&cid="
				+ cid + "&pub_type=" + publicType;
		if (picName != null && !picName.equals("")) {
			url += "&pic_name=" + picName;
		}

		try {
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}
	
	
	// 上传图片
	public String upload_img(final ProgressBar pb,ImageView iv,final Activity activity,String subjectId, File file, String uid, String cid,
			String description, String type) {
		// Uploads a picture as a multipart POST with progress shown on pb. Session id, usecret,
		// app id and uid headers come from DBUtil and Constants. Returns info.name for type "0"
		// and "ok" for other types when msg is "ok", any other msg verbatim, "" for a non-200
		// status and "error" on an exception.
		String result = "";
		String url = "http://a.circle-service.example/mobile/pub/picture?";
		try {
			// The listener's num is divided by totalSize, so it is used as bytes sent so far; the
			// work is posted to the UI thread because it changes pb.
			UpLoadMultiPartEntity mulentity = new UpLoadMultiPartEntity(new UpLoadMultiPartEntity.ProgressListener() {

				@Override
				public void transferred(final long num) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Example: num 2500 with totalSize 10000 gives 25; at 10000 the value
							// is 100 and the bar is hidden with GONE.
							int progress = (int) ((num / (float) totalSize) * 100);
							if(pb!=null){
								pb.setProgress(progress);
								if(progress>=100){
									pb.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			});
			// uid, sid, cid and description are optional parts; type and the file part are always
			// added.
			if (uid != null)
				mulentity.addPart("uid", new StringBody(uid));
			mulentity.addPart("type", new StringBody(type));
			// The MIME type of the file part comes from ActivityUtil.getMIMEType.
			String filetype = ActivityUtil.getMIMEType(file);
			mulentity.addPart("picInput", new FileBody(file, filetype));
			if (subjectId != null)
				mulentity.addPart("sid", new StringBody(subjectId));

			if (cid != null)
				mulentity.addPart("cid", new StringBody(cid));

			if (description != null)
				mulentity.addPart("description", new StringBody(description));
			
			// Must run after the last addPart and before execute, so the listener divides by the
			// size of this body.
			totalSize = mulentity.getContentLength();
			
			// The session map from DBUtil is read for the keys session_id and usecret.
			HashMap<String, String> map = new DBUtil(context).getSession();
			String session_id = map.get("session_id");
			String usecret = map.get("usecret");

			// Unlike the GET helpers, this request is sent through a new DefaultHttpClient with
			// explicit headers rather than through HttpUtil.
			HttpPost request = new HttpPost(url);
			request.addHeader("SESSIONID", session_id);
			request.addHeader("USECRET", usecret); 
			request.addHeader("APPID", Constants.APPID); 
			new DBUtil(context);
			request.addHeader("UID", DBUtil.getUid());

			request.setEntity(mulentity);

			// A status other than 200 leaves result as "" and skips parsing.
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject jsonObject = new JSONObject(result);
				result = jsonObject.optString("msg");
				if (result.equals("ok")) {
					JSONObject object = jsonObject.getJSONObject("info");
					// Type "0" returns the server-side name from info instead of "ok".
					if (type.equals("0"))
						result = object.optString("name");
					else
						result = "ok";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}

		return result;
	}

	// 帖子发多图
	public String pubPic(String uid, String sid, String cid, String pic_name,
			String description) {
		// Attaches pictures by name to subject sid with a description; type is fixed at 1. Returns
		// the server msg or "error".
		String url = "http://a.circle-service.example/mobile/pub/picture?";
		url += "pic_name=" + pic_name + "&uid=" + uid + "&cid=" + cid + "&sid="
				+ sid + "&description=" + description + "&type=" + "1";
		String result;
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}

	// 活动报名
	public String regist(String cid, int ctype, String sid, String uid) {
		// ctype 3, 6 and 5 map to enroll, cancel enrollment and check in, as the returned texts
		// show; other values are sent but get no text of their own.
		String result = "";
		String url = "http://a.circle-service.example";

		// The path here is /pub/comment on the host, without the /mobile prefix the other
		// endpoints use.
		url += "/pub/comment?cid=" + cid + "&" + "type=" + ctype + "&" + "sid="
				+ sid + "&" + "uid=" + uid;
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			// When msg is "ok", ctype 3, 6 and 5 swap in a success text; any other ctype leaves
			// the raw reply text in result.
			if (jsonObject.optString("msg").equals("ok")) {
				if (ctype == 3) {
					result = "活动报名成功!";
				} else if (ctype == 6) {
					result = "报名取消成功!";
				} else if (ctype == 5) {
					result = "签到成功";
				}
			}
			// The code then takes precedence: -14 gives the slow-down message and any other
			// non-zero code the failure text. Example: ctype 3, msg "ok", result 0 returns the
			// enrollment-success text.
			int resultcode = jsonObject.optInt("result");
			if (resultcode == -14) {
				result = "您操作太快了，歇会儿吧！";
			} else if (resultcode != 0) {
				result = "操作失败,请重试";
			}
		} catch (Exception e) {
			// On an exception the failure text follows ctype; other ctypes keep whatever result
			// held, either "" or the raw reply.
			if (ctype == 3) {
				result = "报名失败，请重试!";
			} else if (ctype == 6) {
				result = "取消失败，请重试!";
			} else if (ctype == 5) {
				result = "签到失败，请重试!";
			}
		}
		return result;
	}

	public List<UserBean> getregistedlist(String sid, String uid, String lid) {
		// Lists enrolled users of subject sid after lid. An unusable reply gives an empty list; a
		// failure midway returns the users parsed so far.
		List<UserBean> list = new ArrayList<UserBean>();
		String url = "http://a.circle-service.example/mobile";
		url += "/subject/attr?sid=" + sid + "&attr=enroll" + "&uid=" + uid
				+ "&lid=" + lid;

		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject info = jsonObject.getJSONObject("info");
				JSONArray userArr = info.getJSONArray("user");
				for (int i = 0; i < userArr.length(); i++) {
					JSONObject userobject = userArr.getJSONObject(i);
					UserBean user = new UserBean();

					String avatar = "";
					String f_avatar_big = "";
					if (userobject.optJSONObject("avatar_image") != null) {
						avatar = userobject.getJSONObject("avatar_image")
								.optString("f_pic_url_50");
						f_avatar_big = userobject.getJSONObject("avatar_image")
								.optString("f_pic_url_640");
					}
					user.setF_avatar_url(avatar);
					user.setF_avatar_big(f_avatar_big);
					user.setF_user_id(userobject.optString("f_user_id"));
					user.setF_user_name(userobject.optString("f_user_name"));
					user.setF_user_name_en(userobject
							.optString("f_user_name_en"));
					user.setF_company_name(userobject
							.optString("f_company_name"));
					// The check-in flag is stored as the registration value, 0 when absent.
					user.setRegistration(userobject.optInt("f_active_checkin"));
					list.add(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<NoticeBean> geteNotice(String uid) {
		// Unread notices are parsed in server order, numbered with index i+1, and then returned in
		// reverse order with their indices unchanged.
		List<NoticeBean> list = new ArrayList<NoticeBean>();
		String url = "http://a.circle-service.example/mobile";
		url += "/notice/getUnreadList?uid=" + uid;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject info = jsonObject.getJSONObject("info");
				JSONArray noticeArr = info.getJSONArray("notice");
				for (int i = 0; i < noticeArr.length(); i++) {
					JSONObject object = noticeArr.getJSONObject(i);
					NoticeBean notice = new NoticeBean();
					notice.setF_subject_id(object.optString("f_subject_id"));
					notice.setF_content(object.optString("f_content"));
					// Each notice needs a circle object; a missing one throws, and the list is
					// returned as parsed so far without the reversal.
					JSONObject circle = object.getJSONObject("circle");
					notice.setF_circle_name(circle.optString("f_circle_name"));
					notice.setIndex(i + 1);
					list.add(notice);
				}
				List<NoticeBean> list2 = new ArrayList<NoticeBean>();

				// Example: server order A, B, C gets indices 1, 2, 3 and is returned as C(3),
				// B(2), A(1).
				for (int j = list.size(); j > 0; j--) {
					list2.add(list.get(j - 1));
				}
				list = list2;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return list;
	}

	public String readNotice(String subjectId, String uid) {
		// Marks a notice read with a UTF-8 form POST of sid and uid. Returns "ok" when msg is
		// "ok", "" for any other msg, and "error" on an exception.
		String url = "http://a.circle-service.example/mobile/notice/setread";
		String result = "";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", subjectId));
			params.add(new BasicNameValuePair("uid", uid));

			HttpPost request = new HttpPost(url);
			// UrlEncodedFormEntity encodes the values, unlike the query strings built by
			// concatenation elsewhere.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpUtil entity = new HttpUtil(context);

			String body = entity.queryStringForPost(request);

			JSONObject jsonObject = new JSONObject(body);
			String msg = jsonObject.optString("msg");
			if (msg.equals("ok")) {
				result = "ok";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}

	public String deleteAct(String subjectId, String uid) {
		// Same form POST as readNotice against the activity endpoint, but any msg other than "ok"
		// returns "error".
		String url = "http://a.circle-service.example/mobile/activity/setread";
		String result;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", subjectId));
			params.add(new BasicNameValuePair("uid", uid));

			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpUtil entity = new HttpUtil(context);

			String body = entity.queryStringForPost(request);

			JSONObject jsonObject = new JSONObject(body);
			String msg = jsonObject.optString("msg");
			if (msg.equals("ok")) {
				result = "ok";
			} else {
				result = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}

	// 获取圈子详情
	public CircleBean getCircleDetail(String uid, String cid) {

		// Returns null for an unusable reply or an exception; otherwise the bean from
		// resolveCircleDetail, which is never null itself.
		String url = "http://a.circle-service.example/mobile/circle/circleinfo?";
		url += "uid=" + uid + "&cid=" + cid;
		CircleBean circle = new CircleBean();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			// The info object must hold the circle fields directly; it is passed whole to
			// resolveCircleDetail.
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject circleObject = jsonObject.getJSONObject("info");
				circle = resolveCircleDetail(circleObject);
			} else {
				circle = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			circle = null;
		}
		return circle;
	}

	public static CircleBean resolveCircleDetail(JSONObject circleObject) {
		// Converts one circle JSON object; subjects, member lists, circle search and creation all
		// use it. Exceptions are caught, so it returns a partly filled bean and never null.
		CircleBean circle = new CircleBean();
		try {
			// Location address and update time are set only when present, leaving the bean's
			// defaults otherwise.
			if (circleObject.has("f_zuobiao_addr")) {
				circle.setF_zuobiao_addr(circleObject
						.optString("f_zuobiao_addr"));
			}
			if (circleObject.has("f_zuobiao_update_time")) {
				circle.setF_zuobiao_update_time(circleObject
						.optString("f_zuobiao_update_time"));
			}

			circle.setCircl_id(circleObject.optString("f_circle_id"));
			circle.setCircle_name(circleObject.optString("f_circle_name"));

			String logo_url = "";
			// The logo URL is stored as the circle avatar, "" when absent.
			if (circleObject.has("f_logo_url")) {
				logo_url = circleObject.optString("f_logo_url");
			}
			circle.setF_avatar_url(logo_url);

			// Creation time and introduction fall back to "" when absent.
			if (circleObject.has("f_create_time")) {
				circle.setF_create_time(circleObject.getString("f_create_time"));
			} else {
				circle.setF_create_time("");
			}

			if (circleObject.has("f_introduce")) {
				circle.setF_introduce((circleObject.getString("f_introduce")));
			} else {
				circle.setF_introduce("");
			}

			if (circleObject.has("f_privacy_join")) {
				String f_privacy_join = circleObject.optString("f_privacy_join");
				circle.setF_privacy_join(Integer.parseInt(f_privacy_join));
			}
			// After the optional parse above, the value is parsed again with a missing or empty
			// string mapped to "0", so this result is the one kept. Example: absent gives 0, "2"
			// gives 2, and "abc" throws NumberFormatException, caught below, leaving the later
			// fields unset.
			String f_privacy_join = circleObject.optString("f_privacy_join")
					.equals("") ? "0" : circleObject
					.optString("f_privacy_join");
			circle.setF_privacy_join(Integer.parseInt(f_privacy_join));
			circle.setF_privacy_join_demand(circleObject
					.optString("f_privacy_join_demand"));
			circle.setF_circle_user_size(circleObject
					.optInt("f_circle_user_size"));
			circle.setF_create_user_id(circleObject
					.optString("f_create_user_id"));

			// Share and activity counts default to 0 when the keys are absent.
			int circle_share_size = 0;
			int circle_act_size = 0;
			if (circleObject.has("f_circle_share_size")) {
				circle_share_size = circleObject.optInt("f_circle_share_size");
			}
			if (circleObject.has("f_circle_act_size")) {
				circle_act_size = circleObject.optInt("f_circle_act_size");
			}
			circle.setF_circle_share_size(circle_share_size);
			circle.setF_circle_act_size(circle_act_size);

			String f_user_member_type = circleObject
					.optString("f_user_member_type");
			circle.setUser_member_type(f_user_member_type);
			// 创建人信息
			UserBean user = new UserBean();
			// optJSONObject gives null for a missing or non-object creator, and an empty UserBean
			// is attached then.
			JSONObject userObject = circleObject
					.optJSONObject("create_user_info");
			if (userObject != null) {
				user.setF_user_id(userObject.optString("f_user_id"));
				user.setF_user_name(userObject.optString("f_user_name"));
				user.setF_avatar_url(userObject.optString("f_avatar_url"));
			}
			circle.setCreateUser(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return circle;
	}

	// 获取圈子成员信息
	public HashMap<String, Object> getMenberList(int page, String uid,
			String cid) {
		// Requests one page of ten members of circle cid.
		String url = "http://a.circle-service.example/mobile/circle/circleuserlist?page="
				+ page + "&uid=" + uid + "&cid=" + cid + "&limit=10";

		HashMap<String, Object> menberMap = new HashMap<String, Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				List<UserBean> list = new ArrayList<UserBean>();
				JSONObject jsonObject = new JSONObject(result);
				int resultcode = jsonObject.optInt("result");
				// A non-zero code leaves the map empty instead of null, so callers must check for
				// the keys.
				if (resultcode == 0) {

					jsonObject = jsonObject.getJSONObject("info");
					int hasnextpage = jsonObject.optInt("hasnextpage");
					menberMap.put("hasnextpage", hasnextpage);
					menberMap.put("page", jsonObject.optInt("page"));
					JSONArray userArr = jsonObject.getJSONArray("users");
					// resolveFriendList returns null if a user entry fails to parse, and that null
					// is stored under "list".
					list = resolveFriendList(userArr, hasnextpage);
					JSONObject circleObject = jsonObject
							.getJSONObject("circle");
					CircleBean circle = resolveCircleDetail(circleObject);

					menberMap.put("list", list);
					menberMap.put("circle", circle);
				}
			} else {
				// null signals an unusable reply here; an exception also leads to null.
				menberMap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			menberMap = null;
		}
		return menberMap;
	}


	
	
	public static List<UserBean> resolveFriendList(JSONArray userArr,int hasnextpage){
		// Builds users from the array, copying hasnextpage onto each. Any failure returns null and
		// discards users already parsed.
		List<UserBean> list=new ArrayList<UserBean>();
		try {
			for (int i = 0; i < userArr.length(); i++) {
				JSONObject userObject=userArr.getJSONObject(i);
				UserBean user=new UserBean();
				user.setHasnextpage(hasnextpage);
				user.setF_user_id(userObject.optString("f_user_id"));
				String avatar="";
				String f_avatar_big="";
				if(userObject.optJSONObject("avatar_image")!=null){
					avatar=userObject.getJSONObject("avatar_image").optString("f_pic_url_50");
					f_avatar_big=userObject.getJSONObject("avatar_image").optString("f_pic_url_640");
				}
				user.setF_avatar_url(avatar);
				user.setF_avatar_big(f_avatar_big);
				user.setF_user_name(userObject.optString("f_user_name"));
				user.setF_user_name_en(userObject.optString("f_user_name_en"));
				user.setF_company_name(userObject.optString("f_company_name"));
				// The special-follow flag is set only when present.
				if(userObject.has("f_special_follow")){
					user.setF_special_follow(userObject.optInt("f_special_follow"));
				}
				list.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	//获得用户的名片资料
	public  HashMap<String,Object> getProfile(String uid,String target_uid,String cid){
		/*return null when can not get the profile */
		HashMap<String,Object> map=new HashMap<String,Object>();
		// Fixed include_base_info=0; the cid argument is not sent.
		String url = "http://api.mycircle.example/mobile";
		url += "/circle/getFriendProfile?target_uid=" + target_uid + "&uid="
				 + uid + "&include_base_info=0";
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null && !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				int resultcode=jsonObject.optInt("result");
				map.put("resultcode", resultcode);
				// A non-zero code, or a reply without system_fields, returns the map holding only
				// resultcode.
				if(resultcode!=0){
					return map;
				}
				jsonObject = jsonObject.getJSONObject("info");
				if(!jsonObject.has("system_fields")){
					return map;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("system_fields");
				UserBean user=new UserBean();
				// Each system_fields group is matched by its category label in exact Chinese text
				// (phone numbers, email, social, work, "other", education, other-work-history,
				// other-personal-interests); groups with other labels are ignored.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject userObject=jsonArray.getJSONObject(i);
					 // items is read before the category test, so even an ignored group must carry
					 // an items array or the whole profile fails.
					 JSONArray uitems=userObject.getJSONArray("items");
					String category=userObject.optString("category");
					// In the phone group, the item labelled mobile phone fills f_mobile_num and
					// the one labelled office phone fills f_office_phone, each only when a value
					// is present.
					if(category.equals("电话号码")){
						 for (int j = 0; j < uitems.length(); j++) {
							if(uitems.getJSONObject(j).optString("name").equals("移动电话")){
								if(uitems.getJSONObject(j).has("value")){
									user.setF_mobile_num(uitems.getJSONObject(j).optString("value"));
								}
							}else if(uitems.getJSONObject(j).optString("name").equals("办公电话")){
								if(uitems.getJSONObject(j).has("value")){
									user.setF_office_phone(uitems.getJSONObject(j).optString("value"));
								}
							}
						}
					}else if(category.equals("邮箱")){
						// In the email group, the office-email item fills f_office_email and the
						// personal-email item fills f_email.
						for (int j = 0; j < uitems.length(); j++) {
							if(uitems.getJSONObject(j).optString("name").equals("办公邮箱")){
								if(uitems.getJSONObject(j).has("value")){
									user.setF_office_email(uitems.getJSONObject(j).optString("value"));
								}
							}else if(uitems.getJSONObject(j).optString("name").equals("个人邮箱")){
								if(uitems.getJSONObject(j).has("value")){
									user.setF_email(uitems.getJSONObject(j).optString("value"));
								}
							}
						}
					}else if(category.equals("社交")){
						// Social items keep name, value and verified under "social".
						List<CategoriesBean> list=new ArrayList<CategoriesBean>();
						for (int j = 0; j <uitems.length(); j++) {
							CategoriesBean cb=new CategoriesBean();
							if(uitems.getJSONObject(j).has("name")){
								cb.setName(uitems.getJSONObject(j).optString("name"));
							}
							if(uitems.getJSONObject(j).has("value")){
								cb.setValue(uitems.getJSONObject(j).optString("value"));
							}
							if(uitems.getJSONObject(j).has("verified")){
								cb.setVerified(uitems.getJSONObject(j).optInt("verified"));
							}else{
								// -1 marks a social item with no verified key, apart from the
								// server's own values.
								cb.setVerified(-1);
							}
							
							list.add(cb);
						}
						map.put("social", list);
					}else if(category.equals("工作")){
						// Work, other, education, other-work and other-hobby groups go under
						// eduwork, other, edu, otherwork and otherhobbies; if a label repeats, the
						// later group replaces the earlier list.
						List<CategoriesBean> list=new ArrayList<CategoriesBean>();
						for (int j = 0; j <uitems.length(); j++) {
							CategoriesBean cb=new CategoriesBean();
							if(uitems.getJSONObject(j).has("name")){
								cb.setName(uitems.getJSONObject(j).optString("name"));
							}
							if(uitems.getJSONObject(j).has("value")){
								cb.setValue(uitems.getJSONObject(j).optString("value"));
							}
							list.add(cb);
						}
						map.put("eduwork", list);
					}else if(category.equals("other")){
						List<CategoriesBean> list=new ArrayList<CategoriesBean>();
						for (int j = 0; j <uitems.length(); j++) {
							CategoriesBean cb=new CategoriesBean();
							if(uitems.getJSONObject(j).has("name")){
								cb.setName(uitems.getJSONObject(j).optString("name"));
							}
							if(uitems.getJSONObject(j).has("value")){
								cb.setValue(uitems.getJSONObject(j).optString("value"));
							}
							list.add(cb);
						}
						map.put("other", list);
					}else if(category.equals("教育")){
						List<CategoriesBean> list=new ArrayList<CategoriesBean>();
						for (int j = 0; j <uitems.length(); j++) {
							CategoriesBean cb=new CategoriesBean();
							if(uitems.getJSONObject(j).has("name")){
								cb.setName(uitems.getJSONObject(j).optString("name"));
							}
							if(uitems.getJSONObject(j).has("value")){
								cb.setValue(uitems.getJSONObject(j).optString("value"));
							}
							list.add(cb);
						}
						map.put("edu", list);
					}else if(category.equals("其他-工作经历")){
						List<CategoriesBean> list=new ArrayList<CategoriesBean>();
						for (int j = 0; j <uitems.length(); j++) {
							CategoriesBean cb=new CategoriesBean();
							if(uitems.getJSONObject(j).has("name")){
								cb.setName(uitems.getJSONObject(j).optString("name"));
							}
							if(uitems.getJSONObject(j).has("value")){
								cb.setValue(uitems.getJSONObject(j).optString("value"));
							}
							list.add(cb);
						}
						map.put("otherwork", list);	
					}else if(category.equals("其他-个人兴趣")){
						List<CategoriesBean> list=new ArrayList<CategoriesBean>();
						for (int j = 0; j <uitems.length(); j++) {
							CategoriesBean cb=new CategoriesBean();
							if(uitems.getJSONObject(j).has("name")){
								cb.setName(uitems.getJSONObject(j).optString("name"));
							}
							if(uitems.getJSONObject(j).has("value")){
								cb.setValue(uitems.getJSONObject(j).optString("value"));
							}
							list.add(cb);
						}
						map.put("otherhobbies", list);
					}
					
				}
				// The user bean is put in every successful case, even when no phone or email items
				// matched.
				map.put("user", user);
				if(jsonObject.has("custom_fields")){
					// For each circle, items from all its categories go into one flat list, so
					// category grouping is lost.
					JSONArray custom_fields = jsonObject.getJSONArray("custom_fields");
					List<CircleBean> circleList=new ArrayList<CircleBean>();
					for (int i = 0; i < custom_fields.length(); i++) {
						JSONObject circleObject=custom_fields.getJSONObject(i);
						CircleBean circle=new CircleBean();
						circle.setCircle_name(circleObject.optString("circle_name"));
						circle.setCircl_id(circleObject.optString("circle_id"));
						if(circleObject.has("categories")){
							List<CategoriesBean> cglist=new ArrayList<CategoriesBean>();
							JSONArray cgArr=circleObject.getJSONArray("categories");
							for (int j = 0; j < cgArr.length(); j++) {
								JSONObject cgObject=cgArr.getJSONObject(j);
								if(cgObject.has("items")){
									JSONArray item = cgObject.getJSONArray("items");
									// Only name and value are kept for custom items; a missing
									// value leaves the bean's default.
									for (int k = 0; k < item.length(); k++) {
										JSONObject itemObj=item.getJSONObject(k);
										CategoriesBean categories=new CategoriesBean();
										categories.setName(itemObj.optString("name"));
										if(itemObj.has("value")){
											categories.setValue(itemObj.optString("value"));
										}
										cglist.add(categories);
									}
								}
							}
							circle.setCategories(cglist);
						}
					circleList.add(circle);
					}
					map.put("circleList", circleList);
				}
				// follow holds the raw JSON value from user_relation via get, so its type depends
				// on the reply; false is used when either key is missing.
				if(jsonObject.has("user_relation")){
					if(jsonObject.getJSONObject("user_relation").has("follow")){
						map.put("follow", jsonObject.getJSONObject("user_relation").get("follow"));
					}else{
						map.put("follow", false);
					}
				}else{
					map.put("follow", false);
				}
			}else{
				// null means no usable reply; an exception also ends in null.
				map=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			map=null;
		}
		return map;
	}
	
	//获取我关注的人的列表
	public List<UserBean> getFollowList(String uid,int page){
		// Fetches one page of followed users; a non-empty list on page 1 or lower is saved through
		// DBUtil.saveFollowList.
		String url = "http://api.mycircle.example/mobile";
		url += "/user/followlist?";
		url += "uid=" + uid + "&page=" + page;
		List<UserBean> list = new ArrayList<UserBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				// resolveFollowList does not return null; on a parse failure it returns the users
				// read so far.
				list = resolveFollowList(result);
				// 只保存第一页的非空结果
				if (list != null && list.size() > 0 && page<=1) {
					DBUtil.saveFollowList(result, uid);
				}
			} else {
			    // null for an unusable reply or an exception, while an empty list means the server
			    // listed no one.
			    list=null;
			}
		} catch (Exception e) {
			list=null;
			e.printStackTrace();
		}
		return list;
	}

	public static List<UserBean> resolveFollowList(String result){
		// Parses info.users into UserBeans; any failure returns the users parsed before it rather
		// than null.
		List<UserBean> list = new ArrayList<UserBean>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("info");
			JSONArray userArr = jsonObject.getJSONArray("users");
			for (int i = 0; i < userArr.length(); i++) {
				JSONObject userObject = userArr.getJSONObject(i);
				UserBean user = new UserBean();
				user.setF_user_id(userObject.optString("f_user_id"));
				user.setF_user_name(userObject.optString("f_user_name"));
				user.setF_user_name_en(userObject.optString("f_user_name_en"));
				String avatar="";
				String f_avatar_big="";
				// Small and big avatar URLs stay empty when avatar_image is absent.
				if(userObject.optJSONObject("avatar_image")!=null){
					avatar=userObject.getJSONObject("avatar_image").optString("f_pic_url_50");
					f_avatar_big=userObject.getJSONObject("avatar_image").optString("f_pic_url_640");
				}
				user.setF_avatar_url(avatar);
				user.setF_avatar_big(f_avatar_big);
				user.setF_company_name(userObject.optString("f_company_name"));
				list.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	//获取最近联系人的列表
	public List<CommentBean> getRecent(String uid,String lid){
		// lid "0" asks for the newest contacts; only that reply is saved.
		String url = "http://api.mycircle.example/mobile/user/calluserlist?uid="
				+ uid
				+ "&lid="+lid;
		List<CommentBean> list = new ArrayList<CommentBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				// resovleRecent returns null when any entry fails to parse.
				list = resovleRecent(result);
				// A null lid throws here, the catch turns the result into null, and nothing is
				// saved.
				if(lid.equals("0")){//只需要将最新的数据保存,过往数据不保存
					DBUtil.saveRecent(result, uid);
				}
			} else {
				list=null;
			}
		} catch (Exception e) {
			list=null;
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<CommentBean> resovleRecent(String result){
		// Each entry needs subject_user, whose details become the comment's user; any failure
		// returns null for the whole list.
		List<CommentBean> list = new ArrayList<CommentBean>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("info");
			JSONArray commArr = jsonObject.getJSONArray("comment");
			for (int i = 0; i < commArr.length(); i++) {
				JSONObject commObject = commArr.getJSONObject(i);
				CommentBean comment=new CommentBean();
				comment.setF_comment_id(commObject.optString("f_comment_id"));
				comment.setF_comment_type(commObject.optString("f_comment_type"));
				String pub_time=commObject.optString("f_pub_time");
				// f_pub_time is formatted with TimeUtil.formatRecent before being stored.
				pub_time=TimeUtil.formatRecent(pub_time);
				comment.setF_pub_time_formated(pub_time);
				UserBean user = new UserBean();
				// A missing subject_user throws and makes the whole list null.
				JSONObject userObject = commObject.getJSONObject("subject_user");
				user.setF_user_name(userObject.optString("f_user_name"));
				user.setF_user_id(userObject.optString("f_user_id"));
				user.setF_user_name_en(userObject.optString("f_user_name_en"));
				String avatar="";
				String f_avatar_big="";
				if(userObject.optJSONObject("avatar_image")!=null){
					avatar=userObject.getJSONObject("avatar_image").optString("f_pic_url_50");
					f_avatar_big=userObject.getJSONObject("avatar_image").optString("f_pic_url_640");
				}
				user.setF_avatar_url(avatar);
				user.setF_avatar_big(f_avatar_big);
				user.setF_company_name(userObject.optString("f_company_name"));
				// Mobile and email are copied only when present and non-empty, so blank strings
				// never overwrite the bean's defaults.
				if(userObject.has("f_mobile_num")){
					if(userObject.optString("f_mobile_num")!=null&&!userObject.optString("f_mobile_num").equals("")){
						user.setF_mobile_num(userObject.optString("f_mobile_num"));
					}
				}
				
				if(userObject.has("f_email")){
					if(userObject.optString("f_email")!=null&&!userObject.optString("f_email").equals("")){
						user.setF_email(userObject.optString("f_email"));
					}
				}
				comment.setUser(user);
				list.add(comment);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	//关注/取消关注
	public String follow(boolean follow,String uid,String target_uid){
		// Returns "ok" only when the reply's msg is "ok", and "error" for any other msg, an
		// unusable reply or an exception.
		String url ="http://api.mycircle.example/mobile";
		// follow true means the user is already followed, so the unfollow endpoint is called.
		if (follow) {//已经关注则取关
			url += "/user/unfollow?";
		} else {
			url += "/user/follow?";
		}
		url+="uid=" + uid + "&target_uid="+target_uid;
		try {
			String result=new HttpUtil(context).queryStringForGet(url);
			if(result!=null&&!result.equals("当前网络不可用，请检查您的网络设置")&&!result.equals("")){
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.optString("msg").equals("ok")){
					return "ok";
				}else{
					return "error";
				}
			}else return "error";
		} catch (Exception e) {
			return "error";
		}
	}
		
	//拨打电话或发邮件
	public void call(String type,String uid,String target_uid){
		// Sends a record of a call or mail of the given type to target_uid; the reply and any
		// error are ignored.
		String url = "http://api.mycircle.example/mobile/user/call?";
		url += "type="+type+"&uid=" + uid + "&target_uid="+target_uid;
		try {
			new HttpUtil(context).queryStringForGet(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取某人的代办邀请
	public List<CommentBean> getTodoList(String uid){
		// Returns the parsed list, or null on any failure, including a missing info or comment
		// key.
		List<CommentBean> list = new ArrayList<CommentBean>();
		String url = "http://api.mycircle.example/mobile";
		url+="/at/todo?";
		url+="uid=" + uid;
		try {
			HttpUtil hp=new HttpUtil(context);
			String result=hp.queryStringForGet(url);
			JSONObject jsonObject=new JSONObject(result);
			jsonObject=jsonObject.getJSONObject("info");
			JSONArray jsonArray=jsonObject.getJSONArray("comment");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				CommentBean comm = new CommentBean();
				comm.setF_comment_id(object.optString("f_comment_id"));
				comm.setF_comment_type(object.optString("f_comment_type"));
				comm.setF_pub_time_formated(object
						.optString("f_pub_time_formated"));
				String content = "";
				if (object.has("f_content")) {// 有些评论有，有些没有
					content = object.optString("f_content");
				}
				if (object.has("f_desc")) {
					comm.setF_desc(object.optString("f_desc"));
				}
				comm.setF_content(content);
				// The type name is stored as the comment title.
				comm.setF_title(object.optString("f_type_name"));
				// Each entry needs user and circle objects; a missing one throws and the whole
				// result becomes null.
				JSONObject userObject = object.getJSONObject("user");
				UserBean user = new UserBean();
				user.setF_user_id(userObject.optString("f_user_id"));
				user.setF_user_name(userObject.optString("f_user_name"));
				String avatar="";
				String f_avatar_big="";
				if (userObject.optJSONObject("avatar_image") != null) {
					avatar = userObject.getJSONObject("avatar_image")
							.optString("f_pic_url_50");
					f_avatar_big = userObject.getJSONObject("avatar_image")
							.optString("f_pic_url_640");
				}
				user.setF_avatar_big(f_avatar_big);
				user.setF_avatar_url(avatar);
				JSONObject circleObject = object.getJSONObject("circle");
				CircleBean circle = new CircleBean();
				circle.setCircl_id(circleObject.optString("f_circle_id"));
				circle.setCircle_name(circleObject.optString("f_circle_name"));
				comm.setUser(user);
				comm.setCircle(circle);
				list.add(comm);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//搜索圈子
	public List<CircleBean> findCircle(String uid,String lid){
		// Each circle goes through resolveCircleDetail and gets the page's hasnextpage. All
		// failures are silent and return the circles parsed so far.
		List<CircleBean> list = new ArrayList<CircleBean>();
		String url = "http://api.mycircle.example/mobile/circle/circlelist?uid="
				+ uid + "&lid=" + lid;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("info");
			int nextpage = jsonObject.optInt("hasnextpage");
			JSONArray circleArr = jsonObject.getJSONArray("circles");
			for (int i = 0; i < circleArr.length(); i++) {
				JSONObject circleObj = circleArr.getJSONObject(i);
				CircleBean circle = resolveCircleDetail(circleObj);
				// resolveCircleDetail never returns null, so the setter call is always on a bean.
				circle.setHasnextpage(nextpage);
				list.add(circle);
			}
			return list;
		} catch (Exception e) {
		}
		return list;
	}
	
	public  List<CircleBean> resolveCircleList(JSONArray circleArr){
		// A lighter circle parser for square lists: id and name always, other fields only when
		// present. Any failure returns null instead of a partial list.
		List<CircleBean> list =new ArrayList<CircleBean>();
		try {
			for (int i = 0; i < circleArr.length(); i++) {
				JSONObject circleObject=circleArr.getJSONObject(i);
				CircleBean circle = new CircleBean();
				circle.setCircl_id(circleObject.optString("f_circle_id"));
				circle.setCircle_name(circleObject.optString("f_circle_name"));
				String introduce="";
				// Introduction falls back to "" while the other optional fields keep the bean's
				// defaults.
				if(circleObject.has("f_introduce")){
					introduce=circleObject.optString("f_introduce");
				}
				circle.setF_introduce(introduce);
				if(circleObject.has("f_zuobiao_update_time")){
					circle.setF_zuobiao_update_time(circleObject.optString("f_zuobiao_update_time"));
				}
				if(circleObject.has("f_nearby_distance")){
					circle.setF_nearby_distance(circleObject.optString("f_nearby_distance"));
				}
				if(circleObject.has("f_logo_url")){
					circle.setF_avatar_url(circleObject.optString("f_logo_url"));
				}
				if(circleObject.has("f_status")){
					circle.setF_status(circleObject.optString("f_status"));
				}
				if(circleObject.has("f_circle_user_size")){
					circle.setF_circle_user_size(circleObject.optInt("f_circle_user_size"));
				}
				list.add(circle);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	//获取我的圈子列表  支持获取任意第三方用户的圈子列表
	public  List<CircleBean> getMyCircleList(String uid,String target_uid){
		// Returns null on any failure; with target_uid set, the list is that user's circles.
		List<CircleBean> list =new ArrayList<CircleBean>();
		String url = "http://api.mycircle.example/mobile/circle/usercirclelist?";
		// size=10000 requests the whole list in a single reply instead of paging.
		url += "uid=" + uid+"&size=10000";
		if(target_uid!=null){
			url+="&target_uid="+target_uid;
		}
		try {
			String result = new HttpUtil(context)
					.queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("info");
			JSONArray circleArr = jsonObject.getJSONArray("circles");
			for (int i = 0; i < circleArr.length(); i++) {
				CircleBean circleBean = new CircleBean();
				JSONObject object = circleArr.getJSONObject(i);
				circleBean.setCircl_id(object.optString("f_circle_id"));
				circleBean.setCircle_name(object.optString("f_circle_name"));
				int f_privacy_join=object.optInt("f_privacy_join");
				circleBean.setF_privacy_join(f_privacy_join);
				String creat_uid="";
				if(object.has("f_create_user_id")){
					creat_uid=object.optString("f_create_user_id");
				}
				circleBean.setF_circle_user_size(object.optInt("f_circle_user_size"));
				circleBean.setF_create_user_id(creat_uid);
				list.add(circleBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}


	public HashMap<String, Object> getUserProfile(String uid, String target_uid, String cid, String include_basic_info) {
		// Returns null for an unusable reply or any exception; otherwise resultcode plus optional
		// system_fields, custom_fields and follow entries.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = "http://app.backend.example/mobile/circle/getFriendProfile?";
		url += "target_uid=" + target_uid + "&uid=" + uid;
		if (cid != null) {
			url += "&cid=" + cid;
		}
		// include_basic_info is appended verbatim, so it must bring its own "&name=value" form.
		url += include_basic_info;
		
		try {
			HttpUtil hu = new HttpUtil(context);
			String result = hu.queryStringForGet(url);
			if (result == null || result.equals("当前网络不可用，请检查您的网络设置") || result.equals("")) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(result);		
			// resultcode is put before info is read, but a missing info throws and the map becomes
			// null anyway.
			map.put("resultcode", jsonObject.optInt("result"));
			jsonObject = jsonObject.getJSONObject("info");
			
			if (jsonObject.has("system_fields")) {
				JSONArray sysArr = jsonObject.getJSONArray("system_fields");
				List<SystemFieldsBean> list = new ArrayList<SystemFieldsBean>();
				for (int i = 0; i < sysArr.length(); i++) {
					JSONObject sysObj = sysArr.getJSONObject(i);
					SystemFieldsBean sysfb = new SystemFieldsBean();
					sysfb.setCategory(sysObj.optString("category"));
					
					JSONArray itemArr = sysObj.getJSONArray("items");
					List<CategoriesBean> cblist = new ArrayList<CategoriesBean>();
					for (int j = 0; j < itemArr.length(); j++) {
						JSONObject cbObj = itemArr.getJSONObject(j);
						CategoriesBean cb = new CategoriesBean();
						// verified is set only when present, so the bean's default remains
						// otherwise.
						if (cbObj.has("verified")) {
							cb.setVerified(cbObj.optInt("verified"));
						}
						cb.setName(cbObj.optString("name"));
						// optString stores "" for an item without a value.
						cb.setValue(cbObj.optString("value"));
						cblist.add(cb);
					}
					sysfb.setList(cblist);
					list.add(sysfb);
				}
				map.put("system_fields", list);
			}
			
			if (jsonObject.has("custom_fields")) {
				// Every circle's categories are flattened into one CategoriesBean list, with value
				// and verified copied only when present.
				JSONArray custom_fields = jsonObject.getJSONArray("custom_fields");
				List<CircleBean> circleList = new ArrayList<CircleBean>();
				for (int i = 0; i < custom_fields.length(); i++) {
					JSONObject circleObject = custom_fields.getJSONObject(i);
					CircleBean circle = new CircleBean();
					circle.setCircle_name(circleObject.optString("circle_name"));
					circle.setCircl_id(circleObject.optString("circle_id"));
					
					if (circleObject.has("categories")) {
						List<CategoriesBean> cglist = new ArrayList<CategoriesBean>();
						JSONArray cgArr = circleObject.getJSONArray("categories");
						for (int j = 0; j < cgArr.length(); j++) {
							JSONObject cgObject = cgArr.getJSONObject(j);
							if (cgObject.has("items")) {
								JSONArray item = cgObject.getJSONArray("items");
								for (int k = 0; k < item.length(); k++) {
									JSONObject itemObj = item.getJSONObject(k);
									CategoriesBean categories = new CategoriesBean();
									categories.setName(itemObj.optString("name"));
									if (itemObj.has("value")) {
										categories.setValue(itemObj.optString("value"));
									}
									if (itemObj.has("verified")) {
										categories.setVerified(itemObj.optInt("verified"));
									}
									cglist.add(categories);
								}
							}
						}
						circle.setCategories(cglist);
					}
					circleList.add(circle);
				}
				map.put("custom_fields", circleList);
			}
			
			// follow is put only when user_relation has it; unlike getProfile there is no false
			// default.
			if (jsonObject.has("user_relation")) {
				if (jsonObject.getJSONObject("user_relation").has("follow")) {
					map.put("follow", jsonObject.getJSONObject("user_relation").get("follow"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	public int approval(String uid, String cid, int auth, String msg, String target_uid, String comment_id_refer) {
		// Returns the server result code, or -1 on any failure.
		String url = "http://app.backend.example/mobile/circle/ratifyJoinCircle?";
		url += "uid=" + uid + "&cid=" + cid + "&auth=" + auth + "&msg=" + msg
				+ "&target_uid=" + target_uid + "&comment_id_refer=" + comment_id_refer;
		int result = -1;
		try {
			HttpUtil userhu = new HttpUtil(context);
			String data = userhu.queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(data);
			result = jsonObject.optInt("result");
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public HashMap<String, Object> checkVersion (String uid, String v, String os) {
		// Sends the client version v and system os; returns flag, v and url, with the last two ""
		// when absent, or null on failure.
		String url = "http://app.backend.example/mobile/version/index?";
		url += "v=" + v + "&s=" + os + "&uid=" + uid;
		HashMap<String, Object> map =new HashMap<String, Object>();
		try {
			HttpUtil hu = new HttpUtil(context);
			String result = hu.queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject object = jsonObject.getJSONObject("info");
			// optInt gives flag 0 when the reply has none.
			int flag = object.optInt("flag");
			String version = "";
			if (object.has("version")) {
				version = object.optString("version");
			}
			String update_url = "";
			if (object.has("url")) {
				update_url = object.optString("url");
			}
			map.put("flag", flag);
			map.put("v", version);
			map.put("url", update_url);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	public List<CircleBean> searchCircle(String uid, String keyword, int page) {
		// Searches circles by keyword, ten per page; returns null for an unusable reply or any
		// failure.
		List<CircleBean> list =new ArrayList<CircleBean>();
		String url = "http://app.backend.example/mobile/search/go?";
		url += "keyword=" + keyword + "&uid=" + uid + "&type=circle" + "&page=" + page + "&pagesize=10";
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			
			if (data == null || data.equals("当前网络不可用，请检查您的网络设置") || data.equals("")) {
				return null;
			} else {
				JSONObject jsonObj = new JSONObject(data);
				JSONObject object = jsonObj.getJSONObject("info");
				JSONArray circleArr = object.getJSONArray("circles");
				for (int i = 0; i < circleArr.length(); i++) {
					JSONObject circleObj = circleArr.getJSONObject(i);
					CircleBean circle = new CircleBean();
					// Every circle on the page gets the same hasnextpage from info.
					circle.setHasnextpage(object.optInt("hasnextpage"));
					circle.setCircl_id(circleObj.optString("f_circle_id"));
					circle.setCircle_name(circleObj.optString("f_circle_name"));
					UserBean user = new UserBean();
					// create_user_info is required; a missing one makes the whole result null.
					user.setF_user_id(circleObj.getJSONObject("create_user_info").optString("f_user_id"));
					user.setF_user_name(circleObj.getJSONObject("create_user_info").optString("f_user_name"));
					circle.setCreateUser(user);
					list.add(circle);
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public HashMap<String, Object> getjoin (String uid, String cid) {
		// Returns a map with system_fields and custom_fields as lists of SystemFieldsBean, each
		// holding CategoriesBean items, or null on any failure.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = "http://app.backend.example/mobile/circle/getSelfProfile?";
		url += "uid=" + uid + "&cid=" + cid;
		try {
			HttpUtil hu = new HttpUtil(context);
			String result = hu.queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("info");
			
			//系统数据
			if (jsonObject.has("system_fields")) {
				JSONArray sysArr = jsonObject.getJSONArray("system_fields");
				List<SystemFieldsBean> syslist = new ArrayList<SystemFieldsBean>();
				for (int i = 0; i < sysArr.length(); i++) {
					JSONObject sysObj = sysArr.getJSONObject(i);
					SystemFieldsBean sysfb = new SystemFieldsBean();
					// Category is set only when present.
					if (sysObj.has("category")) {
						sysfb.setCategory(sysObj.optString("category"));
					}
					
					JSONArray itemArr = sysObj.getJSONArray("items");
					List<CategoriesBean> cblist = new ArrayList<CategoriesBean>();
					for (int j = 0; j < itemArr.length(); j++) {
						JSONObject cbObj = itemArr.getJSONObject(j);
						CategoriesBean cb = new CategoriesBean();
						cb.setName(cbObj.optString("name"));
						if (cbObj.has("value")) {
							cb.setValue(cbObj.optString("value"));
						}
						// required defaults to 0; verified and readonly are set only when present.
						if (cbObj.has("required")) {
							cb.setRequired(cbObj.optInt("required"));
						} else {
							cb.setRequired(0);
						}
						if (cbObj.has("verified")) {
							cb.setVerified(cbObj.optInt("verified"));
						}
						if (cbObj.has("readonly")) {
							cb.setReadonly(cbObj.optInt("readonly"));
						}
						String type = cbObj.optString("type");
						cb.setType(type);
						// hide defaults to -1 when absent, apart from any value the server sends.
						if (cbObj.has("hide")) {
							cb.setEnable_hide(cbObj.optInt("hide"));
						} else {
							cb.setEnable_hide(-1);
						}
						
						// A multi-select value that arrives as an array is stored in mul_values
						// and also joined without a separator into value; e.g. ["a","b"] gives
						// "ab".
						if(type.equals("select:multi")) {
							JSONArray mayBeArray=cbObj.optJSONArray("value");
							if(mayBeArray != null){
								String newValue="";
								cb.mul_values=new String[mayBeArray.length()];
								for(int mm=0;mm<mayBeArray.length();mm++){
									cb.mul_values[mm]=mayBeArray.optString(mm);
									newValue+=cb.mul_values[mm];
								}
								cb.setValue(newValue);
							}
						}
						
						// Options are read only for the two select types.
						if(type.equals("select:multi") || type.equals("select:single")) {
							String[] select_options=null;
							String[] select_values=null;
							// select_options is either an array, giving options only with
							// select_values left null, or an object, giving options and values in
							// matching order.
							JSONArray array=cbObj.optJSONArray("select_options");
							if(array==null){
								// options given as an object: split its text into name/value pairs
								String optionsJson=cbObj.getJSONObject("select_options").toString();
								// Example: the object text {"1":"x","2":"y"} splits at commas into
								// {"1":"x" and "2":"y"}; braces and quotes are removed, leaving
								// "1:x" and "2:y", so options become "1","2" and values "x","y".
								String[] select_kv=optionsJson.split(",");
								select_options=new String[select_kv.length];
								select_values=new String[select_kv.length];
								for(int mm=0;mm<select_kv.length;mm++){
									String row=select_kv[mm];
									row = row.replaceAll("\\{", "");
									row = row.replaceAll("\\}", "");
									row = row.replaceAll("\"", "");
									String [] rowParts=row.split(":");
									select_options[mm] = rowParts[0];
									select_values[mm] = rowParts[1];
								}
							}else{
							    // The array is read again with getJSONArray; select_values stays
							    // null in this branch.
							    JSONArray optArr = cbObj.getJSONArray("select_options");
							    select_options = new String[optArr.length()];
							    for(int k = 0; k < optArr.length(); k++) {
								    select_options[k] = optArr.optString(k);
							    }
							}
							cb.select_options=select_options;
							cb.select_values=select_values;
						}
						
						cblist.add(cb);
					}
					sysfb.setList(cblist);
					syslist.add(sysfb);
				}
				map.put("system_fields", syslist);
			}
			
			// Each entry's categories become separate SystemFieldsBeans in one list, so groups
			// from all circles sit side by side.
			if (jsonObject.has("custom_fields")) {
				JSONArray cusArr = jsonObject.getJSONArray("custom_fields");
				List<SystemFieldsBean> cuslist = new ArrayList<SystemFieldsBean>();
				for (int h = 0; h < cusArr.length(); h++) {
					JSONObject cusObj = cusArr.getJSONObject(h);
					JSONArray cateArr = cusObj.getJSONArray("categories");
					// Every custom entry needs a categories array, and every category an items
					// array; a missing one makes the whole map null.
					for (int i = 0; i < cateArr.length(); i++) {
						JSONObject sysObj = cateArr.getJSONObject(i);
						SystemFieldsBean sysfb = new SystemFieldsBean();
						if (sysObj.has("category")) {
							sysfb.setCategory(sysObj.optString("category"));
						}
						JSONArray itemArr = sysObj.getJSONArray("items");
						List<CategoriesBean> cblist = new ArrayList<CategoriesBean>();
					    for (int j = 0; j < itemArr.length(); j++) {
						    JSONObject cbObj = itemArr.getJSONObject(j);
						    CategoriesBean cb = new CategoriesBean();
						    // Custom items always get hide -1.
						    cb.setEnable_hide(-1);
						    cb.setName(cbObj.optString("name"));
						    if (cbObj.has("value")) {
							    cb.setValue(cbObj.optString("value"));
						    } else {
						    	// value is explicitly null when absent, unlike the system fields
						    	// above, which keep the bean's default.
						    	cb.setValue(null);
						    }
						    if (cbObj.has("required")) {
							    cb.setRequired(cbObj.optInt("required"));
						    } else {
						    	cb.setRequired(0);
						    }
						    String type = cbObj.optString("type");
						    cb.setType(type);
						    
						    if(type.equals("select:multi")) {
						    	JSONArray mayBeArray = cbObj.optJSONArray("value");
						    	if(mayBeArray != null){
								    String newValue = "";
								    cb.mul_values = new String[mayBeArray.length()];
								    for(int mm = 0; mm < mayBeArray.length(); mm++) {
									    cb.mul_values[mm] = mayBeArray.optString(mm);
									    newValue += cb.mul_values[mm];
								    }
								    cb.setValue(newValue);
							    }
						    }
						    
						    if (type.equals("select:multi") || type.equals("select:single")) {
						    	JSONArray array = cbObj.optJSONArray("select_options");
						    	String[] select_options=null;
								String[] select_values=null;
								// The array case is tested first here, the reverse order of the
								// system-field code, with the same outcome.
								if(array != null) {
								    select_options = new String[array.length()];
								    for(int k = 0; k < array.length(); k++) {
									    select_options[k] = array.optString(k);
								    }
								} else {
									// options given as an object: split its text into name/value pairs
									String optionsJson = cbObj.getJSONObject("select_options").toString();
									String[] select_kv = optionsJson.split(",");
									select_options = new String[select_kv.length];
									select_values = new String[select_kv.length];
									for(int mm = 0; mm < select_kv.length; mm++) {
										String row = select_kv[mm];
										row = row.replaceAll("\\{", "");
										row = row.replaceAll("\\}", "");
										row = row.replaceAll("\"", "");
										String [] rowParts = row.split(":");
										select_options[mm] = rowParts[0];
										select_values[mm] =  rowParts[1];
									}
								}
								cb.select_options=select_options;
								cb.select_values=select_values;
						    }
						    cblist.add(cb);
					    }
					    sysfb.setList(cblist);
					    cuslist.add(sysfb);
				    }
				}
				map.put("custom_fields", cuslist);
			}
		} catch (Exception e) {
			// Any failure discards both lists and returns null.
			map = null;
			e.printStackTrace();
		}
		return map;
	}

	public String joinCircle(String uid, String cid, List<NameValuePair> params, String share_weibo) {
		// The form fields in params are sent as a UTF-8 body, while uid, cid and the share flag go
		// in the query; returns the server msg or "error".
		String url = "http://app.backend.example/mobile/circle/joinCircle?";
		url += "uid=" + uid + "&cid=" + cid + "&share_weibo=" + share_weibo;
		String result = "error";
		try {
			HttpPost post = new HttpPost(url);
			// UrlEncodedFormEntity encodes the caller's name/value pairs.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForPost(post);
			JSONObject jsonObject = new JSONObject(data);
			result = jsonObject.optString("msg");
		}catch (Exception e) {
			result = "error";
		}
		return result;
	}

	public String postUserInfoToServer(String mod, String uid, List<NameValuePair> params) {
		// Saves profile fields from params under mode mod; returns the server msg or "error".
		String url = "http://app.backend.example/mobile/circle/setUserProfile?";
		url += "mod=" + mod + "&uid=" + uid;
		String result = "error";
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForPost(post);
			JSONObject jsonObject = new JSONObject(data);
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			result = "error";
		}
		return result;
	}

	public String postCustomCirclefoToServer(String mod, String uid, String cid, List<NameValuePair> params) {
		// Same as postUserInfoToServer with the circle id cid added to the query.
		String url = "http://app.backend.example/mobile/circle/setUserProfile?";
		url += "mod=" + mod + "&uid=" + uid + "&cid=" + cid;
		String result = "error";
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForPost(post);
			JSONObject jsonObject = new JSONObject(data);
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			result = "error";
		}
		return result;
	}

	public String registerTokenId(String md5MacAddress, String tokenId, String uid) {
		// Registers the push token for this device and user; returns the server msg or "error".
		String url = "http://app.backend.example/mobile/user/devicetoken?";
		url += "machine_num=" + md5MacAddress + "&device_token=" + tokenId + "&uid=" + uid;
		String result = "error";
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(data);
			result = jsonObject.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}

	public String changeUserPassword(String newPassword, String olderPassword, String uid) {
		// Returns the server msg, or "error" on failure.
		String url = "http://app.backend.example/mobile/login/changepassword?";
		url += "oldPassword=" + olderPassword + "&newPassword=" + newPassword + "&uid=" + uid;
		String result = "error";
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			JSONObject jsonObj = new JSONObject(data);
			result = jsonObj.optString("msg");
			// The new session id and usecret from info.user are saved through DBUtil.saveSession;
			// a reply lacking them throws and returns "error" even when msg was read first.
			String secret = jsonObj.getJSONObject("info").getJSONObject("user").getString("usecret");
			DBUtil dbUtil = new DBUtil(context);
			dbUtil.saveSession(jsonObj.getJSONObject("info").getJSONObject("user").getString("session_id"), secret, uid);
		} catch (Exception e) {
			e.printStackTrace();
			result = "error"; 
		}
		return result;
	}

	public Map<String, String> getVeriCode(String mobile) {
		// Returns a map with result (as text), msg and session_id; null only when the reply is
		// null, and an exception returns the map as filled so far.
		String url = "http://app.backend.example/mobile/login/getRegisterCode?";
		Map<String, String> resultMap = new HashMap<String, String>();
		url += "mobile=" + mobile;
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			// Only null is checked; an empty or network-message reply fails JSON parsing and is
			// caught below.
			if (data == null) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(data);
			// The integer code is stored as text, e.g. 0 becomes "0".
			resultMap.put("result", String.valueOf(jsonObj.optInt("result")));
			resultMap.put("msg", jsonObj.optString("msg"));
			jsonObj = jsonObj.getJSONObject("info");
			if (jsonObj != null) {
				resultMap.put("session_id", jsonObj.optString("session_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	public String checkVeriCode(String sessionid, String mobile, String regCode) {
		// Returns "-1" or "0" for those codes, and null for any other code or a failure.
		String url = "http://app.backend.example/mobile/login/checkRegisterCode?";
		url += "session_id=" + sessionid + "&mobile=" + mobile + "&regCode=" + regCode;
		String result = null;
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			JSONObject jsonObj = new JSONObject(data);
			
			// A missing code reads as 0 through optInt and so returns "0".
			if (jsonObj.optInt("result") == -1) {
				result = "-1";
			} else if (jsonObj.optInt("result") == 0) {
				result = "0";
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public HashMap<String, Object> finishReg(String session_id, String mobile, String regCode, String name, String password, String avatarUrl) {
		// Completes registration and returns a login-style map with uname, uid, avatar, secret,
		// session_id and user, or null on any failure.
		String url = "http://app.backend.example/mobile/login/finishRegister?";
		url += "session_id=" + session_id + "&mobile=" + mobile + "&regCode=" + regCode + "&name=" + name + "&password=" + password + "&avatarUrl=" + avatarUrl;
		String uid = "";
		String uname = "";
		String avatar = "";
		String secret = "";
		String session = "";
		HashMap<String, Object> loginInfo = new HashMap<String, Object>();
		UserBean user = new UserBean();
		try {
			HttpUtil hu = new HttpUtil(context);
			String result = hu.queryStringForGet(url);
			JSONObject jsonObj = new JSONObject(result);
			JSONObject infoObj = jsonObj.getJSONObject("info");
			JSONObject userObj = infoObj.getJSONObject("user");
			// A missing or JSON-null id leaves avatar, secret and session empty and sets uid to
			// the login-failed text.
			if (!userObj.isNull("f_user_id")){
				uid = userObj.optString("f_user_id");
				uname = userObj.optString("f_user_name");
				loginInfo.put("uname", uname);
				// avatar_image is required here; a missing one throws and the method returns null.
				avatar = userObj.getJSONObject("avatar_image").optString("f_pic_url_50");
				secret = userObj.optString("usecret");
				session = userObj.optString("session_id");	
				user.setF_user_id(userObj.optString("f_user_id"));
				user.setF_user_name(userObj.optString("f_user_name"));
				user.setF_company_name(userObj.optString("f_company_name"));
				user.setF_post(userObj.optString("f_post"));
				user.setF_enable_change_password(userObj.optInt("f_enable_change_password"));
				avatar = userObj.getJSONObject("avatar_image").optString("f_pic_url_50");
				String avatar_big = userObj.getJSONObject("avatar_image").optString("f_pic_url_640");
				user.setF_avatar_big(avatar_big);
				user.setF_avatar_url(avatar);
			}else {
				uid = "登录失败";
			}
			loginInfo.put("uid", uid);
			loginInfo.put("avatar", avatar);
			loginInfo.put("secret", secret);
			loginInfo.put("session_id", session);
			loginInfo.put("user", user);
			// The map is returned only from inside the try, so every exception ends at the null
			// below.
			return loginInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


    public String upload_avatar(File file, String type, String regCode, String mobile, String session_id)
    {
        // Uploads an avatar during registration, identified by regCode, mobile and session_id
        // parts instead of session headers. Returns info.name for type "0" and "ok" otherwise when
        // msg is "ok", any other msg verbatim, "" for a non-200 status and "error" on exceptions.
        String result="";
        String url="http://a.circle-service.example/mobile/pub/picture?";
        try {

            // The listener is empty, so no progress is shown and totalSize is not touched.
            UpLoadMultiPartEntity mulentity = new UpLoadMultiPartEntity(
                    new UpLoadMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                        }
                    });
            mulentity.addPart("type", new StringBody(type));
            String filetype=ActivityUtil.getMIMEType(file);
            mulentity.addPart("picInput", new FileBody(file,filetype));
            mulentity.addPart("regCode", new StringBody(regCode));
            mulentity.addPart("mobile", new StringBody(mobile));
            // StringBody may throw UnsupportedEncodingException, which the outer catch turns into
            // "error".
            mulentity.addPart("session_id", new StringBody(session_id));
            //请求
            HttpPost request = new HttpPost(url);
            request.setEntity(mulentity);
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            // Only status 200 is parsed; any other leaves result "".
            if (httpResponse.getStatusLine().getStatusCode()== 200){
                result=EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                JSONObject jsonObject=new JSONObject(result);
                result=jsonObject.optString("msg");
                if(result.equals("ok")){
                    JSONObject object = jsonObject.getJSONObject("info");
                    if(type.equals("0")){
                        result=object.optString("name");
                    }
                    else {
                        result="ok";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        }

        return  result;
    }

    public String editAndUpdateAvatar(File file, String type, String uid) {
        // Replaces the avatar of user uid through HttpUtil.queryStringForPost. Returns info.name
        // for type "0", "ok" for other types, the server msg otherwise, or "" when a later step
        // fails silently.
        String result ="";
        String url="http://a.circle-service.example/mobile/pub/picture?";
        UpLoadMultiPartEntity mulentity = new UpLoadMultiPartEntity(
                new UpLoadMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                    }
                });
        // Only the string parts can fail here; their failure returns "error" before anything is
        // sent.
        try{
            mulentity.addPart("type", new StringBody(type));
            mulentity.addPart("uid", new StringBody(uid));

        }catch (UnsupportedEncodingException e){
            // This is the only path that returns "error"; exceptions after this point leave result
            // as "" or the msg already read.
            return "error";
        }

        String filetype= ActivityUtil.getMIMEType(file);
        mulentity.addPart("picInput", new FileBody(file,filetype));
        //请求
        HttpPost request = new HttpPost(url);
        request.setEntity(mulentity);
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            // HttpUtil sends this POST, unlike upload_img, which builds its own client and
            // headers.
            String requestResult = httpUtil.queryStringForPost(request);

            JSONObject jsonObject = new JSONObject(requestResult);
            result = jsonObject.optString("msg");
            if(result.equals("ok")){
                JSONObject object = jsonObject.getJSONObject("info");
                if(type.equals("0")){
                    result = object.optString("name");
                }
                else {
                    result = "ok";
                }
            }
        }catch(Exception e){}
        // Holds "" when the request or parsing threw before msg was read.
        return result;
    }
    public List<FaceBean> getPicFace(String lid,String sid,String uid,String pid){
        // Fetches up to 1000 likes on picture pid; only the face id and the 50-pixel avatar are
        // kept. Returns null on any failure.
        List<FaceBean> list=new ArrayList<FaceBean>();
        String url="http://a.circle-service.example/mobile/photo/attr?";
        url+="attr=face&lid="+lid+"&sid="+sid+"&uid="+uid+"&limit=1000"+"&pid="+pid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            jsonObject=jsonObject.getJSONObject("info");
            JSONArray faceArray=jsonObject.getJSONArray("face");
            for(int i=0;i<faceArray.length();i++){
                FaceBean face=new FaceBean();
                JSONObject faceObject=faceArray.getJSONObject(i);
                face.setFaceId(faceObject.optString("f_face_id"));
                JSONObject face_userObject=faceObject.getJSONObject("user");
                String face_avatar="";
                // Avatar stays "" when avatar_image is absent.
                if(face_userObject.optJSONObject("avatar_image")!=null){
                    face_avatar=face_userObject.getJSONObject("avatar_image").optString("f_pic_url_50");
                }
                face.setAvatar(face_avatar);
                list.add(face);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public List<CommentBean> getPicComm(String lid,String sid,String uid,String pid){
        // Fetches up to ten comments on picture pid after lid, each carrying the page's
        // hasnextpage; null on any failure.
        List<CommentBean> list=new ArrayList<CommentBean>();
        String url="http://a.circle-service.example/mobile/photo/attr?";
        url+="attr=comment&lid="+lid+"&sid="+sid+"&uid="+uid+"&limit=10"+"&pid="+pid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            jsonObject=jsonObject.getJSONObject("info");
            int hasnextpage=jsonObject.optInt("hasnextpage");
            JSONArray commArray=jsonObject.getJSONArray("comment");
            for(int i=0;i<commArray.length();i++){
                CommentBean comm=new CommentBean();
                comm.setHasnextpage(hasnextpage);
                JSONObject commObject=commArray.getJSONObject(i);
                comm.setF_content(commObject.optString("f_content"));
                comm.setF_pub_time(commObject.optString("f_pub_time"));
                comm.setF_pub_user_name(commObject.getJSONObject("user").optString("f_user_name"));
                comm.setF_user_id(commObject.getJSONObject("user").optString("f_user_id"));
                comm.setF_company_name(commObject.getJSONObject("user").optString("f_company_name"));
                comm.setF_subject_id(commObject.optString("f_subject_id"));
                String avatar = "";
                String f_avatar_big = "";
                if(commObject.getJSONObject("user").optJSONObject("avatar_image")!=null){
                    avatar = commObject.getJSONObject("user").getJSONObject("avatar_image").optString("f_pic_url_50");
                    f_avatar_big = commObject.getJSONObject("user").getJSONObject("avatar_image").optString("f_pic_url_640");
                }
                // Only the replied-to user's name is kept.
                if(commObject.optJSONObject("prev_user")!=null){
                    UserBean prev_user = new UserBean();
                    prev_user.setF_user_name(commObject.getJSONObject("prev_user").optString("f_user_name"));
                    comm.setPrev_user(prev_user);
                }
                comm.setF_avatar_big(f_avatar_big);
                comm.setF_avatar_url(avatar);
                comm.setF_comment_id(commObject.optString("f_comment_id"));
                list.add(comm);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
    public List<SubjectBean> getActNow(String uid){
        // Lists the current activities of the user with their enroll and check-in flags; null on
        // any failure.
        List<SubjectBean> list=new ArrayList<>();
        String url="http://a.circle-service.example/mobile/activity/current?";
        url+="uid="+uid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            jsonObject=jsonObject.getJSONObject("info");
            JSONArray subArr=jsonObject.getJSONArray("subjects");
            for(int i=0;i<subArr.length();i++){
                SubjectBean subject=new SubjectBean();
                JSONObject subObj=subArr.getJSONObject(i);
                subject.setF_subject_id(subObj.optString("f_subject_id"));
                subject.setF_circle_id(subObj.optString("f_circle_id"));
                subject.setF_title(subObj.optString("f_title"));
                subject.setF_activity_time(subObj.optString("f_activity_time"));
                subject.setActive_enrolled(subObj.optInt("f_active_enrolled"));
                subject.setActive_checkin(subObj.optInt("f_active_checkin"));
                list.add(subject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /***
     * 圈子自定义字段
     */
    public HashMap<String, Object> getUserProfileAndCircleRequired(
            String uid, String cid) {
        // Reads circle cid's custom fields for the user into CustomCircleBeans with CategoriesBean
        // items; a failure returns the map as filled so far, not null.
        HashMap<String,Object> map = new HashMap<String, Object>();
        String url = "http://a.circle-service.example/mobile/circle/userprofile?";
        // mod is fixed at 2 for this request.
        url += "mod="+String.valueOf(2)+"&uid="+uid+"&cid="+cid;
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            String result = httpUtil.queryStringForGet(url);
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("info");
            if(jsonObject.has("custom_fields")){
                JSONArray custom_fields = jsonObject.getJSONArray("custom_fields");
                List<CustomCircleBean> circleList = new ArrayList<CustomCircleBean>();
                for(int i=0; i<custom_fields.length();i++){
                    JSONObject customCircleBeanObj = custom_fields.getJSONObject(i);
                    CustomCircleBean customCircleBean = new CustomCircleBean();
                    if(customCircleBeanObj.has("category")){
                        customCircleBean.setCategory(customCircleBeanObj.optString("category"));
                    }
                    List<CategoriesBean> cblist = new ArrayList<CategoriesBean>();
                    // Every custom entry needs an items array; a missing one ends parsing and
                    // leaves custom_fields unset.
                    JSONArray itemArr = customCircleBeanObj.getJSONArray("items");
                    for(int j=0;j<itemArr.length();j++){
                        JSONObject cbObj = itemArr.getJSONObject(j);
                        CategoriesBean cb = new CategoriesBean();
                        cb.setName(cbObj.optString("name"));
                        if(cbObj.has("value")){
                            cb.setValue(cbObj.optString("value"));
                        }
                        else {
                            cb.setValue(null);
                        }
                        if(cbObj.has("required")){
                            cb.setRequired(cbObj.optInt("required"));
                        }else{
                            cb.setRequired(0);
                        }

                        String type = cbObj.optString("type");
                        cb.setType(type);

                        // Multi-select array values go into mul_values and are joined without a
                        // separator into value, e.g. ["a","b"] becomes "ab".
                        if(type.equals("select:multi")){
                            JSONArray mayBeArray = cbObj.optJSONArray("value");
                            if(mayBeArray!=null){
                                String newValue = "";
                                cb.mul_values = new String[mayBeArray.length()];
                                for (int mm = 0; mm < mayBeArray.length();mm++){
                                    cb.mul_values[mm]=mayBeArray.optString(mm);
                                    newValue +=cb.mul_values[mm];
                                }
                                cb.setValue(newValue);
                            }
                        }

                        if(type.equals("select:multi")||type.equals("select:single")){
                            String[] select_options = null,select_values = null;

                            JSONArray array = cbObj.optJSONArray("select_options");
                            // Object-form options are split from the object text at commas, then
                            // braces and quotes are stripped and each part split at ":"; e.g.
                            // {"k":"v"} gives option "k" and value "v".
                            if(array==null){
                                String selectOptionAndValues =
                                        cbObj.getJSONObject("select_options").toString();
                                String [] splitNameAndValues =selectOptionAndValues.split(",");

                                select_options = new String[splitNameAndValues.length] ;
                                select_values = new String[splitNameAndValues.length] ;
                                for(int mm = 0; mm<splitNameAndValues.length;mm++){
                                    String oneRowData = splitNameAndValues[mm];
                                    oneRowData = oneRowData.replaceAll("\\{","");
                                    oneRowData= oneRowData.replaceAll("\\}","");
                                    oneRowData= oneRowData.replaceAll("\"","");
                                    String oneRowDataArray[]= oneRowData.split(":");
                                    select_options[mm] = oneRowDataArray[0];
                                    select_values[mm] = oneRowDataArray[1];
                                }
                            }else{
                                JSONArray optArr = cbObj.getJSONArray("select_options");
                                select_options = new String[optArr.length()] ;
                                for(int k=0;k<optArr.length();k++){
                                    select_options[k]=optArr.optString(k);
                                }
                            }
                            cb.select_options = select_options;
                            cb.select_values = select_values;
                        }
                        cblist.add(cb);
                    }
                    customCircleBean.setList(cblist);
                    circleList.add(customCircleBean);
                }
                map.put("custom_fields", circleList);
            }
        } catch (Exception e) {
            // No null is returned here; an empty map means the fields could not be read.
            e.printStackTrace();
        }
        return map;
    }

    /***
     * 用户资料
     */
    public HashMap<String,Object> getUserProfile(String uid) {
        // Reads the user's own profile (mod 1) into system_fields and circles lists; null on any
        // failure.
        HashMap<String,Object> map = new HashMap<String,Object>();
        String url = "http://a.circle-service.example/mobile/circle/getSelfProfile?";
        url += "mod=" + String.valueOf(1) + "&uid=" + uid;
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            String result = httpUtil.queryStringForGet(url);
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("info");
            if (jsonObject.has("system_fields")) {
                JSONArray sysArr = jsonObject.getJSONArray("system_fields");
                List<SystemFieldsBean> syslist = new ArrayList<SystemFieldsBean>();
                for (int i = 0; i < sysArr.length(); i++) {
                    JSONObject sysObj = sysArr.getJSONObject(i);
                    SystemFieldsBean sysfb = new SystemFieldsBean();
                    if(sysObj.has("category")){
                        sysfb.setCategory(sysObj.optString("category"));
                    }
                    JSONArray itemArr = sysObj.getJSONArray("items");
                    List<CategoriesBean> cblist = new ArrayList<CategoriesBean>();
                    for (int j = 0; j < itemArr.length(); j++) {
                        JSONObject cbObj = itemArr.getJSONObject(j);
                        CategoriesBean cb = new CategoriesBean();
                        cb.setName(cbObj.optString("name"));
                        if(cbObj.has("value")){
                            cb.setValue(cbObj.optString("value"));
                        }
                        else {
                            cb.setValue(null);
                        }
                        if(cbObj.has("required")){
                            cb.setRequired(cbObj.optInt("required"));
                        }else{
                            cb.setRequired(0);
                        }

                        String type = cbObj.optString("type");
                        cb.setType(type);
                        if(cbObj.has("verified")){
                            cb.setVerified(cbObj.optInt("verified"));
                        }
                        // Multi-select array values are kept as mul_values and joined without a
                        // separator into value.
                        if(type.equals("select:multi")){
                            JSONArray mayBeArray = cbObj.optJSONArray("value");
                            if(mayBeArray!=null){
                                String newValue = "";
                                cb.mul_values = new String[mayBeArray.length()];
                                for (int mm = 0; mm < mayBeArray.length();mm++){
                                    cb.mul_values[mm]=mayBeArray.optString(mm);
                                    newValue +=cb.mul_values[mm];
                                }
                                cb.setValue(newValue);
                            }
                        }

                        if (type.equals("select:multi") || type.equals("select:single")) {
                            String[] select_options = null, select_values = null;
                            // A field with the gender label and no options array gets two fixed
                            // options with values "0" and "1", whatever object the server sent.
                            if(cbObj.optJSONArray("select_options")==null &&
                                    cbObj.optString("name").equals("性别")){
                                select_options = new String[2] ;
                                select_values = new String[2] ;
                                select_options[0] ="男";
                                select_options[1] ="女";
                                select_values[0]="0";
                                select_values[1]="1";
                            }else if(cbObj.optString("name").equals("星座")){
                                // The zodiac-sign field always gets thirteen fixed options, index
                                // 0 the keep-private label and 1 to 12 the signs, with values "0"
                                // to "12", regardless of any server options.
                                select_options = new String[13] ;
                                select_options[0] ="保密";
                                select_options[1] ="白羊座";
                                select_options[2] ="金牛座";
                                select_options[3] ="双子座";
                                select_options[4] ="巨蟹座";
                                select_options[5] ="狮子座";
                                select_options[6] ="处女座";
                                select_options[7] ="天秤座";
                                select_options[8] ="天蝎座";
                                select_options[9] ="射手座";
                                select_options[10] ="摩羯座";
                                select_options[11] ="水瓶座";
                                select_options[12] ="双鱼座";

                                select_values = new String[13] ;
                                select_values[0] ="0";
                                select_values[1] ="1";
                                select_values[2] ="2";
                                select_values[3] ="3";
                                select_values[4] ="4";
                                select_values[5] ="5";
                                select_values[6] ="6";
                                select_values[7] ="7";
                                select_values[8] ="8";
                                select_values[9] ="9";
                                select_values[10] ="10";
                                select_values[11] ="11";
                                select_values[12] ="12";
                            }else if(cbObj.optJSONArray("select_options")==null ){
                                // Any other object-form options are split from the object text as
                                // in getjoin: {"a":"1"} gives option "a" and value "1".
                                String selectOptionAndValues =
                                        cbObj.getJSONObject("select_options").toString();
                                String [] splitNameAndValues =selectOptionAndValues.split(",");

                                select_options = new String[splitNameAndValues.length] ;
                                select_values = new String[splitNameAndValues.length] ;
                                for(int mm = 0; mm<splitNameAndValues.length;mm++){
                                    String oneRowData = splitNameAndValues[mm];
                                    oneRowData = oneRowData.replaceAll("\\{","");
                                    oneRowData= oneRowData.replaceAll("\\}","");
                                    oneRowData= oneRowData.replaceAll("\"","");
                                    String oneRowDataArray[]= oneRowData.split(":");
                                    select_options[mm] = oneRowDataArray[0];
                                    select_values[mm] = oneRowDataArray[1];
                                }
                            }else {
                                // Array-form options fill select_options only; select_values stays
                                // null.
                                JSONArray optArr = cbObj.getJSONArray("select_options");
                                select_options = new String[optArr.length()] ;
                                for(int k=0;k<optArr.length();k++){
                                    select_options[k]=optArr.optString(k);
                                }
                            }

                            cb.select_options = select_options;
                            cb.select_values = select_values;

                        }
                        cblist.add(cb);
                    }
                    sysfb.setList(cblist);
                    syslist.add(sysfb);
                }
                map.put("system_fields", syslist);
            }
            // Circles carry only id and name, each copied only when present.
            if (jsonObject.has("circles")) {
                JSONArray circles = jsonObject.getJSONArray("circles");
                List<CircleBean> circleList = new ArrayList<CircleBean>();
                for (int h = 0; h < circles.length(); h++) {
                    JSONObject circleObject = circles.getJSONObject(h);
                    CircleBean circleBean = new CircleBean();
                    if (circleObject.has("f_circle_id")) {
                        circleBean.setCircl_id(circleObject
                                .optString("f_circle_id"));
                    }
                    if (circleObject.has("f_circle_name")) {
                        circleBean.setCircle_name(circleObject
                                .optString("f_circle_name"));
                    }
                    circleList.add(circleBean);
                }
                map.put("circles", circleList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards both lists and returns null.
            map = null;
        }
        return map;
    }
 //获取用户信息
    public UserBean getUserInfo(String uid){
        // Returns null on any failure, including a missing avatar_image.
        UserBean user=new UserBean();
        String url="http://a.circle-service.example/mobile/user/userinfo?";
        url+="uid="+uid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            // info is an array here, and the first element is taken as the user.
            JSONArray info=jsonObject.getJSONArray("info");
            JSONObject userObj=info.getJSONObject(0);
            user.setF_user_id(userObj.optString("f_user_id"));
            user.setF_user_name(userObj.optString("f_user_name"));
            user.setF_company_name(userObj.optString("f_company_name"));
            user.setF_post(userObj.optString("f_post"));
            user.setF_enable_change_password(userObj.optInt("f_enable_change_password"));
            // avatar_image is required; its absence throws and the result becomes null.
            String avatar=userObj.getJSONObject("avatar_image").optString("f_pic_url_50");
            String avatar_big = userObj.getJSONObject("avatar_image").optString("f_pic_url_640");
            user.setF_avatar_big(avatar_big);
            user.setF_avatar_url(avatar);
        } catch (Exception e) {
            e.printStackTrace();
            user=null;
        }
        return user;
    }

    // 删除评论接口
    public String delComm(String commid,String uid){
        String result;
        // Deletes comment commid; returns the server msg or "error".
        String url="http://a.circle-service.example/mobile/pub/deletecomment?";
        url+="comment_id="+commid+"&uid="+uid;
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            result = httpUtil.queryStringForGet(url);
            JSONObject jsonObject = new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            result="error";
        }
        return result;
    }

    //删除动态
    public String delSubject(String sid,String uid, int sms, int type) {
        String result;
        String url="http://a.circle-service.example/mobile/pub/deletesubject?";
        url+="sid="+sid+"&uid="+uid;
        // Only type 23 adds sms and type to the query; other types send just sid and uid.
        if(type==23)
        {
            url+="&sms="+sms+"&type="+type;
        }
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }
 //收藏动态
    public String collectSub(String sid,String uid){
        String result;
        // Adds subject sid to the user's favorites; returns the server msg or "error".
        String url="http://a.circle-service.example/mobile/favor/set?";
        url+="uid="+uid+"&sid="+sid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }
    /**
     * 取消收藏
     */
    public String cancleCollect(String sid,String uid){
        String result;
        // Removes subject sid from favorites; returns the server msg or "error".
        String url="http://a.circle-service.example/mobile/favor/cancel?";
        url+="uid="+uid+"&sid="+sid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }
    //踢出/删除 圈子成员
    public String removeMenber(String uid, String cid, String target_uid) {
        String result;
        // Removes target_uid from circle cid; returns the server msg or "error".
        String url="http://a.circle-service.example/mobile/circle/remmember?";
        url+="uid="+uid+"&cid="+cid+"&target_uid="+target_uid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }


	public List<UserBean> searchUser(String uid, String keyword,String cid, int size,  int page) {
		// Searches users by keyword, size per page, optionally inside circle cid; a failure
		// returns the users parsed so far.
		String url = "http://api.circle-app.example/mobile/search/go?";
		url += "uid="+uid+"&keyword="+keyword+"&size="+size+"&type=user"+"&page="+page;
		if (cid!=null) {
			url+= "&cid="+cid;
		}
		List<UserBean> list =  new ArrayList<UserBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject info = jsonObject.getJSONObject("info");
			// Every user on the page gets the same hasnextpage.
			int hasnextpage = info.optInt("hasnextpage");
			JSONArray userArr = info.getJSONArray("users");
			for (int i = 0; i < userArr.length(); i++) {
				JSONObject userObject  = userArr.getJSONObject(i);
				UserBean user = new UserBean();
				user.setHasnextpage(hasnextpage);
				user.setF_user_id(userObject.optString("f_user_id"));
				String avatar_url="";
				String f_avatar_big = "";
				if (userObject.optJSONObject("avatar_image")!=null) {
					JSONObject avatar_image = userObject.getJSONObject("avatar_image");
					avatar_url = avatar_image.optString("f_pic_url_50");
					f_avatar_big  = userObject.getJSONObject("avatar_image").optString("f_pic_url_640");
				}
				user.setF_avatar_url(avatar_url);
				user.setF_avatar_big(f_avatar_big);
				user.setF_user_name(userObject.optString("f_user_name"));
				user.setF_user_name_en(userObject.optString("f_user_name_en"));
				user.setF_company_name(userObject.optString("f_company_name"));
				list.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<TimelineBean> getMySubject(int type,String uid, int page, String lid,int limit,int rev) {
			// Type 1, 2 and 3 choose the published, favorites and read-activity endpoints; any
			// other type sends the query to the bare /mobile path.
			List<TimelineBean> list = new ArrayList<TimelineBean>();
			String url = "http://api.circle-app.example/mobile";
			List<TimelineBean> datalist = null;
			if (type == 1) {
				url += "/subject/userpublist?";
			}else if (type == 2) {
				url += "/favor/index?";
			}else if (type == 3) {
				url += "/activity/readlist?";
			}
			// lid, limit and rev are sent as given; a null lid is sent as "null".
			url += "uid=" + uid+"&page="+page+"&lid="+lid+"&limit="+limit+"&rev="+rev;
			try {
				String result = new HttpUtil(context).queryStringForGet(url);
				datalist = resolveTimeLine(result);
				// A non-null page 1 result is saved through DBUtil.SaveCollectList under type,
				// even when it has no items.
				if (page==1 && datalist != null) {
					DBUtil.SaveCollectList(result, type);
				}
			} catch (Exception e) {
				datalist = null;
			}
			return datalist;
	}
	
	public List<TimelineBean> getMyCircleSubject(int type,String uid, String mod, String calendar, String lid,String ltime) {
			List<TimelineBean> list = new ArrayList<TimelineBean>();
			String url = "http://api.circle-app.example/mobile";
			List<TimelineBean> datalist = null;
			// Requests the circle timeline for a calendar value; lid "0" asks for the newest
			// entries.
			url += "/timeline?uid=" + uid+"&mod="+mod+"&calendar="+calendar+"&lid="+lid+"&ltime="+ltime;
			try {
				String result = new HttpUtil(context).queryStringForGet(url);
				datalist = resolveTimeLine(result);
				// Only the lid "0" reply is saved, under the given type; a null lid throws and
				// yields null.
				if (lid.equals("0") && datalist != null) {
					DBUtil.SaveCollectList(result, type);
				}
			} catch (Exception e) {
				datalist = null;
			}
			return datalist;
	}
	
	public List<TimelineBean> getMyAvalableAct(String uid, String lid,int type,int page){
		List<TimelineBean> list = new ArrayList<TimelineBean>();
		String url = "http://api.circle-app.example/mobile/home/unexpireActivity?";
		List<TimelineBean> timelineList = null;
		// Lists the user's activities that have not expired, after lid.
		url +="uid="+uid+"&lid="+lid;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			timelineList = resolveTimeLine(result);
			// A non-null page 1 result is saved under type.
			if (page==1 && timelineList!=null) {
				DBUtil.SaveCollectList(result, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			timelineList = null;
		}
		return timelineList;
	}
     /**
      * 清除新消息数量
      */
	public void cleanfeed(String uid) {
		// Resets the unread counters of all circles; the reply and any error are ignored.
		String url = "http://api.circle-app.example/mobile/home/resetcount?cids=all";
		url += "&uid=" + uid;
		try {
			new HttpUtil(context).queryStringForGet(url);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 忽略@mySelf的内容
	 */
	
	public void ignoreInvite(String uid,String comment_id){
		// Dismisses the to-do invitation comment_id; errors are only printed.
		String url = "http://api.circle-app.example/mobile/at/ignoretodo?";
		url +="uid="+uid+"&comment_id="+comment_id;
		try {
			new HttpUtil(context).queryStringForGet(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 个人主页
	 */
	public List<TimelineBean>  getFriendPub(String uid,String target_uid,String lid){
		String url = "http://api.circle-app.example/mobile/subject/friendPubList?";
		url += "uid="+uid+"&target_uid="+target_uid;
		// lid "0" omits the cursor to get the newest posts; lid is dereferenced before the try, so
		// it must not be null.
		if (!lid.equals("0")) {
			url += "&lid="+lid;
		}
		List<TimelineBean> list = new ArrayList<TimelineBean>();
			try {
				String result = new HttpUtil(context).queryStringForGet(url);
				// resolveTimeLine returns null for an unusable reply, and that null is returned.
				list = resolveTimeLine(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return list;
		
	}
	/**
	 * 发送登录请求
	 */
	public Map<String, Object> checkLogin(int type,String mobile,String email,String password,String openid,String accesstoken) {
		// Returns null for an unusable reply; otherwise a map with result (as text) and msg, plus
		// user when the code is 0 and an id is present. An exception returns the map as filled so
		// far.
		String url = "http://api.circle-app.example/mobile/login?type=" + type;
		
			// Type 0 logs in with mobile and password, type 3 with email and password, and types
			// 1, 2 and 4 with openid and access token; other types send only the type.
			if (type == 0) {
				url += "&mobile="+mobile + "&password=" + password;
			}else if(1 == type) {
				url += "&openid="+openid+"&access_token="+accesstoken;
			}else if (2==type) {
				url += "&openid="+openid+"&access_token="+accesstoken;
			}else if (3==type) {
				url += "&email="+email+"&password="+password;
			}else if(4==type){
				url += "&openid="+openid+"&access_token="+accesstoken;
			}
		
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null && !result.equals("当前网络不可用，请检查您的网络设置") && !result.equals("")) {
				UserBean user = new UserBean();
				JSONObject jsonObject = new JSONObject(result);
				int resultcode =  jsonObject.optInt("result");
				
				// The code is stored as text, e.g. 0 becomes "0".
				map.put("result", jsonObject.optInt("result") + "");
				map.put("msg", jsonObject.optString("msg"));
				if (resultcode == 0) {
					JSONObject info = jsonObject.getJSONObject("info");
					
					JSONObject userObj = info.getJSONObject("user");
					// A missing or JSON-null id leaves user out of the map even with code 0.
					if (!userObj.isNull("f_user_id")) {
						user.setF_user_id(userObj.optString("f_user_id"));
						user.setF_mobile_num(userObj.optString("f_mobile_num"));
						user.setF_email(userObj.optString("f_email"));
						user.setF_qq_weibo_uid(userObj.optString("f_qq_weibo_uid"));
						user.setF_qq_weibo_access_token(userObj
								.optString("f_qq_weibo_access_token"));
						user.setF_sina_weibo_uid(userObj
								.optString("f_sina_weibo_uid"));
						user.setF_sina_weibo_access_token(userObj
								.optString("f_sina_weibo_access_token"));
						user.setF_user_name(userObj.optString("f_user_name"));
						user.setF_user_name_pinyin(userObj
								.optString("f_user_name_pinyin"));
						user.setF_user_name_en(userObj.optString("f_user_name_en"));
						user.setF_user_nick(userObj.optString("f_user_nick"));
						user.setF_sex(userObj.optString("f_sex"));
						user.setF_birthday(userObj.optString("f_birthday"));
						user.setF_constellation(userObj
								.optString("f_constellation"));
						user.setF_birthday_show_flag(userObj
								.optString("f_birthday_show_flag"));
						user.setF_zone_country(userObj
								.optString("f_zone_country"));
						user.setF_zone_province(userObj
								.optString("f_zone_province"));
						user.setF_zone_city(userObj.optString("f_zone_city"));
						user.setF_zone_distract(userObj
								.optString("f_zone_distract"));
						user.setF_hometown_country(userObj
								.optString("f_hometown_country"));
						user.setF_hometown_province(userObj
								.optString("f_hometown_province"));
						user.setF_hometown_city(userObj
								.optString("f_hometown_city"));
						user.setF_hometown_distract(userObj
								.optString("f_hometown_distract"));
						user.setF_qq(userObj.optString("f_qq"));
						user.setF_msn(userObj.optString("f_msn"));
						// f_avatar_url is set from the reply here but replaced further down by the
						// small avatar URL, or null when avatar_image is absent.
						user.setF_avatar_url(userObj.optString("f_avatar_url"));
						user.setF_company_name(userObj
								.optString("f_company_name"));
						user.setF_post(userObj.optString("f_post"));
						user.setF_office_phone(userObj
								.optString("f_office_phone"));
						user.setF_office_fax(userObj.optString("f_office_fax"));
						user.setF_office_addr(userObj.optString("f_office_addr"));
						user.setF_office_post_code(userObj
								.optString("f_office_post_code"));
						user.setF_home_addr(userObj.optString("f_home_addr"));
						user.setF_home_post_code(userObj
								.optString("f_home_post_code"));
						user.setF_user_hobby(userObj.optString("f_user_hobby"));
						user.setF_user_introduce(userObj
								.optString("f_user_introduce"));
						user.setF_register_time(userObj
								.optString("f_register_time"));
						user.setF_update_time(userObj.optString("f_update_time"));
						user.setF_login_time(userObj.optString("f_login_time"));
						user.setF_logout_time(userObj.optString("f_logout_time"));
						user.setF_status(userObj.optString("f_status"));
						user.setF_enable_change_password(userObj
								.optInt("f_enable_change_password"));
						// uid is read as an integer, 0 when missing.
						user.setUid(userObj.optInt("uid"));
						user.setSession_id(userObj.optString("session_id"));
						user.setUsecret(userObj.optString("usecret"));
						int user_circle_size = 0;
						if (userObj.has("user_circle_size")) {
							user_circle_size = userObj.optInt("user_circle_size");
						}
						user.setUser_circle_size(user_circle_size);
						user.setF_user_name(userObj.optString("f_user_name"));
						user.setF_company_name(userObj
								.optString("f_company_name"));
						user.setF_post(userObj.optString("f_post"));
						// These start as null rather than "", so a user without avatar_image ends
						// with null avatar URLs.
						String avatar_url = null;
						String f_avatar_big = null;
						if (userObj.optJSONObject("avatar_image") != null) {
							avatar_url = userObj.getJSONObject("avatar_image")
									.optString("f_pic_url_50");
							f_avatar_big = userObj.getJSONObject("avatar_image")
									.optString("f_pic_url_640");
						}
						user.setF_avatar_big(f_avatar_big);
						user.setF_avatar_url(avatar_url);
						map.put("user", user);
					}
				}
			}else {
				map = null;
			}
		} catch (Exception e) {
			// An exception after the map was filled leaves result and msg in it without a user.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 绑定已有账号
	 */
	public Map<String, Object> bindPhone(int type, String mobile, String password,String openid,String accesstoken) {
		String url = null;
		// With both mobile and password null the account is bound to the stored uid from DBUtil;
		// otherwise mobile and password are sent instead of a uid.
		if (mobile==null && password==null) {
			String uid = DBUtil.getUid();
			url = "http://api.circle-app.example/mobile/login/bindWeiboAccount?"
					+ "type=" + type + "&openid=" + openid + "&access_token=" + accesstoken +"&uid="+uid;
		}else {

			url = "http://api.circle-app.example/mobile/login/bindWeiboAccount?"
					+ "type=" + type + "&openid=" + openid + "&access_token=" + accesstoken +"&mobile="+mobile+"&password="+password;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			// Only null is rejected; an empty or non-JSON reply fails in parsing and the empty map
			// is returned.
			if (result==null) {
				map = null;
			}else {
				UserBean user = new UserBean();
				JSONObject jsonObject = new JSONObject(result);
				int resultcode =  jsonObject.optInt("result");
				
				// Code and msg are stored as in checkLogin, and the user fields below are read the
				// same way.
				map.put("result", jsonObject.optInt("result") + "");
				map.put("msg", jsonObject.optString("msg"));
				if (resultcode ==0) {
					JSONObject info = jsonObject.getJSONObject("info");
					
					JSONObject userObj = info.getJSONObject("user");
					if (!userObj.isNull("f_user_id")) {
						user.setF_user_id(userObj.optString("f_user_id"));
						user.setF_mobile_num(userObj.optString("f_mobile_num"));
						user.setF_email(userObj.optString("f_email"));
						user.setF_qq_weibo_uid(userObj.optString("f_qq_weibo_uid"));
						user.setF_qq_weibo_access_token(userObj
								.optString("f_qq_weibo_access_token"));
						user.setF_sina_weibo_uid(userObj
								.optString("f_sina_weibo_uid"));
						user.setF_sina_weibo_access_token(userObj
								.optString("f_sina_weibo_access_token"));
						user.setF_user_name(userObj.optString("f_user_name"));
						user.setF_user_name_pinyin(userObj
								.optString("f_user_name_pinyin"));
						user.setF_user_name_en(userObj.optString("f_user_name_en"));
						user.setF_user_nick(userObj.optString("f_user_nick"));
						user.setF_sex(userObj.optString("f_sex"));
						user.setF_birthday(userObj.optString("f_birthday"));
						user.setF_constellation(userObj
								.optString("f_constellation"));
						user.setF_birthday_show_flag(userObj
								.optString("f_birthday_show_flag"));
						user.setF_zone_country(userObj
								.optString("f_zone_country"));
						user.setF_zone_province(userObj
								.optString("f_zone_province"));
						user.setF_zone_city(userObj.optString("f_zone_city"));
						user.setF_zone_distract(userObj
								.optString("f_zone_distract"));
						user.setF_hometown_country(userObj
								.optString("f_hometown_country"));
						user.setF_hometown_province(userObj
								.optString("f_hometown_province"));
						user.setF_hometown_city(userObj
								.optString("f_hometown_city"));
						user.setF_hometown_distract(userObj
								.optString("f_hometown_distract"));
						user.setF_qq(userObj.optString("f_qq"));
						user.setF_msn(userObj.optString("f_msn"));
						user.setF_avatar_url(userObj.optString("f_avatar_url"));
						user.setF_company_name(userObj
								.optString("f_company_name"));
						user.setF_post(userObj.optString("f_post"));
						user.setF_office_phone(userObj
								.optString("f_office_phone"));
						user.setF_office_fax(userObj.optString("f_office_fax"));
						user.setF_office_addr(userObj.optString("f_office_addr"));
						user.setF_office_post_code(userObj
								.optString("f_office_post_code"));
						user.setF_home_addr(userObj.optString("f_home_addr"));
						user.setF_home_post_code(userObj
								.optString("f_home_post_code"));
						user.setF_user_hobby(userObj.optString("f_user_hobby"));
						user.setF_user_introduce(userObj
								.optString("f_user_introduce"));
						user.setF_register_time(userObj
								.optString("f_register_time"));
						user.setF_update_time(userObj.optString("f_update_time"));
						user.setF_login_time(userObj.optString("f_login_time"));
						user.setF_logout_time(userObj.optString("f_logout_time"));
						user.setF_enable_change_password(userObj
								.optInt("f_enable_change_password"));
						user.setF_status(userObj.optString("f_status"));
						user.setUid(userObj.optInt("uid"));
						user.setSession_id(userObj.optString("session_id"));
						user.setUsecret(userObj.optString("usecret"));
						int user_circle_size = 0;
						if (userObj.has("user_circle_size")) {
							user_circle_size = userObj.optInt("user_circle_size");
						}
						user.setUser_circle_size(user_circle_size);
						user.setF_user_name(userObj.optString("f_user_name"));
						user.setF_company_name(userObj
								.optString("f_company_name"));
						user.setF_post(userObj.optString("f_post"));
						String avatar_url = null;
						String f_avatar_big = null;
						if (userObj.optJSONObject("avatar_image") != null) {
							avatar_url = userObj.getJSONObject("avatar_image")
									.optString("f_pic_url_50");
							f_avatar_big = userObj.getJSONObject("avatar_image")
									.optString("f_pic_url_640");
						}
						user.setF_avatar_big(f_avatar_big);
						user.setF_avatar_url(avatar_url);
						map.put("user", user);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 第三方账号注册
	 */
	public Map<String, Object> weiboRegister(int type,String openid,String access_token,String name,String avatarUrl,int isShare) {
		// Registers a new account from an openid and access token; the name goes through
		// StringUtil.toUTF8 and isShare is sent as addshare. Returns null for a null reply,
		// otherwise a map as in checkLogin.
		String url  = "http://api.circle-app.example/mobile/login/weiboRegister?type="+type+"&openid="+openid+"&access_token="+access_token+"&name="+StringUtil.toUTF8(name)+
		"&avatarUrl="+avatarUrl+"&addshare="+isShare;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			// Empty or non-JSON replies are not filtered here and end in the empty map.
			if (result==null) {
				map = null;
			}else {
				UserBean user = new UserBean();
				JSONObject jsonObject = new JSONObject(result);
				int resultcode =  jsonObject.optInt("result");
				
				map.put("result", jsonObject.optInt("result") + "");
				map.put("msg", jsonObject.optString("msg"));
				if (resultcode ==0) {
					JSONObject info = jsonObject.getJSONObject("info");
					
					JSONObject userObj = info.getJSONObject("user");
					if (!userObj.isNull("f_user_id")) {
						user.setF_user_id(userObj.optString("f_user_id"));
						user.setF_mobile_num(userObj.optString("f_mobile_num"));
						user.setF_email(userObj.optString("f_email"));
						user.setF_qq_weibo_uid(userObj.optString("f_qq_weibo_uid"));
						user.setF_qq_weibo_access_token(userObj
								.optString("f_qq_weibo_access_token"));
						user.setF_sina_weibo_uid(userObj
								.optString("f_sina_weibo_uid"));
						user.setF_sina_weibo_access_token(userObj
								.optString("f_sina_weibo_access_token"));
						user.setF_user_name(userObj.optString("f_user_name"));
						user.setF_user_name_pinyin(userObj
								.optString("f_user_name_pinyin"));
						user.setF_user_name_en(userObj.optString("f_user_name_en"));
						user.setF_user_nick(userObj.optString("f_user_nick"));
						user.setF_sex(userObj.optString("f_sex"));
						user.setF_birthday(userObj.optString("f_birthday"));
						user.setF_constellation(userObj
								.optString("f_constellation"));
						user.setF_birthday_show_flag(userObj
								.optString("f_birthday_show_flag"));
						user.setF_zone_country(userObj
								.optString("f_zone_country"));
						user.setF_zone_province(userObj
								.optString("f_zone_province"));
						user.setF_zone_city(userObj.optString("f_zone_city"));
						user.setF_zone_distract(userObj
								.optString("f_zone_distract"));
						user.setF_hometown_country(userObj
								.optString("f_hometown_country"));
						user.setF_hometown_province(userObj
								.optString("f_hometown_province"));
						user.setF_hometown_city(userObj
								.optString("f_hometown_city"));
						user.setF_hometown_distract(userObj
								.optString("f_hometown_distract"));
						user.setF_qq(userObj.optString("f_qq"));
						user.setF_msn(userObj.optString("f_msn"));
						user.setF_avatar_url(userObj.optString("f_avatar_url"));
						user.setF_company_name(userObj
								.optString("f_company_name"));
						user.setF_post(userObj.optString("f_post"));
						user.setF_office_phone(userObj
								.optString("f_office_phone"));
						user.setF_office_fax(userObj.optString("f_office_fax"));
						user.setF_office_addr(userObj.optString("f_office_addr"));
						user.setF_office_post_code(userObj
								.optString("f_office_post_code"));
						user.setF_home_addr(userObj.optString("f_home_addr"));
						user.setF_home_post_code(userObj
								.optString("f_home_post_code"));
						user.setF_user_hobby(userObj.optString("f_user_hobby"));
						user.setF_user_introduce(userObj
								.optString("f_user_introduce"));
						user.setF_register_time(userObj
								.optString("f_register_time"));
						user.setF_update_time(userObj.optString("f_update_time"));
						user.setF_login_time(userObj.optString("f_login_time"));
						user.setF_logout_time(userObj.optString("f_logout_time"));
						user.setF_enable_change_password(userObj
								.optInt("f_enable_change_password"));
						user.setF_status(userObj.optString("f_status"));
						user.setUid(userObj.optInt("uid"));
						user.setSession_id(userObj.optString("session_id"));
						user.setUsecret(userObj.optString("usecret"));
						int user_circle_size = 0;
						if (userObj.has("user_circle_size")) {
							user_circle_size = userObj.optInt("user_circle_size");
						}
						user.setUser_circle_size(user_circle_size);
						user.setF_user_name(userObj.optString("f_user_name"));
						user.setF_company_name(userObj
								.optString("f_company_name"));
						user.setF_post(userObj.optString("f_post"));
						String avatar_url = null;
						String f_avatar_big = null;
						if (userObj.optJSONObject("avatar_image") != null) {
							avatar_url = userObj.getJSONObject("avatar_image")
									.optString("f_pic_url_50");
							f_avatar_big = userObj.getJSONObject("avatar_image")
									.optString("f_pic_url_640");
						}
						user.setF_avatar_big(f_avatar_big);
						user.setF_avatar_url(avatar_url);
						map.put("user", user);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获取圈友
	 */
	public List<UserBean> getAllFriends(String uid, int page) {
		// Returns the page of circle friends from resolveFriendList, or null on failure.
		String url = "http://api.circle-app.example/mobile/user/allcirclefriend?";
		url += "uid=" + uid+"&page="+page;
		List<UserBean> userList = new ArrayList<UserBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result);
			JSONObject info = object.getJSONObject("info");
			int  hasnextpage = info.optInt("hasnextpage");
			JSONArray userArr = info.getJSONArray("users");
			// resolveFriendList copies hasnextpage into every user and may itself return null.
			userList = resolveFriendList(userArr, hasnextpage);
		} catch (Exception e) {
            e.printStackTrace();
			userList = null;
		}
		return userList;
	}
	


	/**
	 * 获取附近的圈子
	 * @return hasnextpage 与圈子列表
	 */
	public HashMap<String, Object> getNearbyCircles(String uid,String zb_x,String zb_y,String trade_type,int page)
	{
		// Returns a map in every case; list is null on failure and hasnextpage then stays 0.
		List<CircleBean> list = new ArrayList<CircleBean>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = "http://a.circle.example/mobile/square/nearbyCircles?";
		url+="uid="+uid+"&zb_x="+zb_x+"&zb_y="+zb_y+"&page="+page;
		// trade_type is added only when non-null.
		if(trade_type != null){
			url+= "&trade_type="+trade_type; 
		}
		int hasnextpage = 0;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result).getJSONObject("info");
			hasnextpage = object.optInt("hasnextpage");
			JSONArray circleArr = object.getJSONArray("circles");
			// resolveCircleList returns null if any circle fails to parse.
			list = resolveCircleList(circleArr);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		// Both keys are put even after a failure, so callers test list for null.
		map.put("hasnextpage", hasnextpage);
		map.put("list", list);
		return map;
	}
	
	public HashMap<String, Object> getHotCircles(String uid,String trade_type,int page,String order)
	{
		// Returns hasnextpage and list as in getNearbyCircles, ordered by order and optionally
		// filtered by trade_type.
		List<CircleBean> list = new ArrayList<CircleBean>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		int hasnextpage = 0;
		String url = "http://a.circle.example/mobile/square/hotCircles?";
		// page and order are always sent; a null order is sent as "null".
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
		// Returns null for a null reply; otherwise result and msg, plus info with FilterBeans when
		// the code is 0. An exception returns the map as filled so far.
		String url = "http://a.circle.example/mobile/circle/getTradeType?uid="+DBUtil.getUid();
		Map<String,Object> getTT = new HashMap<String,Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			// Only null is rejected; an empty reply fails in parsing and is caught below.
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
			// info must be an array for this endpoint.
			if(object.optInt("result")==0){
				List<FilterBean> list = new ArrayList<FilterBean>();
				JSONArray arr = object.getJSONArray("info");
				for(int i=0;i<arr.length();i++)
				{
					JSONObject jsobj = arr.getJSONObject(i);
					boolean isSelect = false;
					// selected 1 marks a preselected filter; any other value or a missing key
					// gives false.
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
		// Returns null for a null reply; otherwise result, msg and, with code 0, a BannersBean
		// list. An exception returns the map as filled so far.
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
				// info.banners is required when the code is 0.
				JSONArray arr = object.getJSONObject("info").getJSONArray("banners");
				JSONObject jsobj;
				JSONObject jsitem;
				String type;
				for(int i=0;i<arr.length();i++)
				{
					jsobj = arr.getJSONObject(i);
					// An entry with a circle is taken as a circle banner even when it also has a
					// subject; entries with neither are skipped.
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
						// Subject banners keep only the subject id and type.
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
		// Returns null for a null reply; otherwise result, msg and, with code 0, a SquareItemBean
		// list.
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
				// info is an array of modules here.
				JSONArray arr = object.getJSONArray("info");
				JSONObject jsobj;
				SquareItemBean item;
				for(int i=0;i<arr.length();i++)
				{
					jsobj = arr.getJSONObject(i);
					item = new SquareItemBean();
					// title, type, value and image are all required through getString; one missing
					// key ends parsing and leaves info unset.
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
		// Returns null for a null reply; otherwise result, msg and circle, where circle is null
		// unless the code is 0 and info exists.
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
			// The new circle's info is parsed with resolveCircleDetail.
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
		// Fetches upcoming activities for city and page; type and pagesize are not sent. Returns
		// null on failure or an unusable reply.
		List<TimelineBean> list = new ArrayList<TimelineBean>();
        String url= "http://a.circle.example/mobile";
    	url+= "/square/recentActivities?city="+city+"&page="+page+"&uid="+uid;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			// resolveTimeLine gives null for no usable reply.
			list = resolveTimeLine(result);
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public String commitTrade(String tradelist)
	{
		// Returns "" for an empty reply or any failure, the success text for code 0, otherwise the
		// server msg or the submit-failed text.
		String result="";
		String url= "http://a.circle.example/mobile";
    	// The trade list goes through StringUtil.toUTF8 before being added to the query.
    	url+= "/square/saveTradeTypes?trade_type="+StringUtil.toUTF8(tradelist)+"&uid="+DBUtil.getUid();
		try {
			String strContent = new HttpUtil(context).queryStringForGet(url);
	    	if(strContent!=null&&!strContent.equals("")){
	    		JSONObject jsobj = new JSONObject(strContent);
	    		// A reply without a result key leaves the result "".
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
			// Any exception, including a non-JSON reply, resets the result to "".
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
		// lscore is the paging cursor taken from the last dialog of the previous page.
		String url = "http://a.circle.example/mobile/message/get?";
		url+="uid="+uid+"&type=dialog&lscore="+lscore;
		CommentBean comm = null;
		List<CommentBean> list = new ArrayList<CommentBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result).getJSONObject("info");
			int hasnextpage = jsonObject.optInt("hasnextpage");
			// f_message_count is required through getInt; its absence throws and the method
			// returns null.
			int unread_msg_total = jsonObject.getInt("f_message_count");
			JSONArray commArr = jsonObject.getJSONArray("dialog");
			for(int i=0;i<commArr.length();i++){
				comm = new CommentBean();
				JSONObject commObj = commArr.getJSONObject(i);
				comm.setHasnextpage(hasnextpage);
				// Every dialog carries the same total unread count and hasnextpage.
				comm.setMessage_unread_total(unread_msg_total);
				// resolveComm fills and returns the same bean, so the values set above are kept.
				comm = resolveComm(commObj, comm);
				list.add(comm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null instead of a partial list.
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Fills comm from a dialog or message object and returns the same instance; a failure returns
	 * it partly filled.
	 */
	public CommentBean resolveComm(JSONObject commObj, CommentBean comm) {
		try {
			comm.setF_comment_id(commObj.optString("f_comment_id"));
			comm.setF_content(commObj.optString("f_content"));
			comm.setF_pub_time(commObj.optString("f_pub_time"));
			comm.setDialog_id(commObj.optString("dialog_id"));
			// lscore is kept so the caller can ask for the next page.
			comm.setLscore(commObj.optString("lscore"));
			comm.setF_message_count(commObj.optInt("dialog_message_count"));
			UserBean user;
			JSONObject userObj = commObj.optJSONObject("user");
			if(userObj!=null){
				user = resolveUser(userObj);
				comm.setUser(user);
			}
			// The subject_user object, when present, is stored as the comment's prev_user.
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

	/**
	 * Builds a UserBean with id, avatars, names, company and special-follow flag; returns null
	 * only if filling throws.
	 */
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
			// optInt stores 0 when the flag is absent.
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
		// Fetches messages of one dialog after lscore, filtered by msgtype; null on any failure.
		String url = "http://a.circle.example/mobile/message/get?";
		// type=message selects messages, where getMessageList sends type=dialog.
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
		// Returns the new message id as text, or null on any failure.
		String url = "http://a.circle.example/mobile/message/send?";
		url += "uid="+uid+"&target_uid="+target_uid+"&type="+type+"&content="+content;
		String uploadresult = null;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			// A missing message_id reads as 0 and returns "0".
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
		// Returns the server msg; if parsing fails the raw reply is returned, and if the request
		// throws, "".
		String url = "http://a.circle.example/mobile/message/deldialog?";
		url += "dialog_id="+dialog_id+"&uid="+uid;
		String uploadresult="";
		try {
			uploadresult = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(uploadresult);
			// getString throws when msg is missing, leaving the raw reply as the result.
			uploadresult = jsonObject.getString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uploadresult;
	}
	
	
	/**
	 * Returns an empty map when the reply is empty or lacks a result key, null on any exception,
	 * otherwise result, msg and, with code 0, the city list.
	 */
	public Map<String,Object> getHotCity(){
		Map<String,Object> get = new HashMap<String,Object>();
		String url= "http://a.circle.example/mobile";
    	url+= "/subject/gethotcity?uid="+DBUtil.getUid();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			// An empty map here means "no data", which differs from the null returned on
			// exceptions.
			if(result==null||result.equals("")){
				return get;
			}
			JSONObject jsobj = new JSONObject(result);
			if(jsobj==null||!jsobj.has("result")){
				return get;
			}
			// getInt and getString need result and msg; a missing msg throws and yields null.
			get.put("result", jsobj.getInt("result"));
			get.put("msg", jsobj.getString("msg"));
			if(jsobj.getInt("result")==0){
				JSONArray hotarr = jsobj.getJSONArray("info");
				List<CityBean> list = new ArrayList<CityBean>();
				for(int i=0;i<hotarr.length();i++)
				{
					JSONObject obj = hotarr.getJSONObject(i);
					// Each city needs Name and Code keys, capitalised as shown.
					CityBean city = new CityBean(obj.getString("Name"),obj.getString("Code"));
					list.add(city);
				}
				get.put("info", list);
			}
		} catch (Exception e) {
			// A failure midway discards everything, including result and msg.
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
		
		// Returns a map with list (one RecentActForCalendarBean per day) and map (subjects keyed
		// by id), or null on any failure.
		RecentActForCalendarBean racb = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = "http://a.circle.example/mobile/square/recentActivities?";
		url+="uid="+uid+"&month="+month+"&calendar_begin="+calendar_begin+"&calendar_end="+calendar_end;
		// The city filter is left out for a null, empty or "all" value.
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
				// date defaults to 0 when missing.
				int date = calendarObj.optInt("date");
				// Ids in the calendar are ints, while map keys are f_subject_id strings, so a
				// lookup converts, e.g. 42 to "42".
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
				// Subjects go through resolveSubject with hasnextpage 0, since this reply is not
				// paged.
				timeline = resolveSubject(actArr.getJSONObject(i),0);
				// A repeated subject id replaces the earlier bean.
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
		// Joins circle cid for the stored uid. Returns null for an empty reply or an exception,
		// otherwise a map with result as text and msg, or an empty map when the reply lacks
		// result.
		Map<String,String> get = new HashMap<String,String>();
		String url= "http://a.circle.example/mobile";
		// cid goes through StringUtil.toUTF8 before being added to the query.
		String s =StringUtil.toUTF8(cid);
    	url+= "/twodcode/joincircle?uid="+DBUtil.getUid()+"&cid="+s;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			// The URL and the reply are written to the error log.
			Log.e("result",url);
			Log.e("result",result);
			
			// An empty reply returns null before any parsing.
			if(result==null||result.equals("")){
				get = null;
				return get;
			}
			JSONObject jsobj = new JSONObject(result);
			// getString needs msg whenever result is present; a missing msg throws and returns
			// null.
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
		// Other types send only cid, type and uid.
		if(type == 1){
			url+="&zb_x="+zb_x+"&zb_y="+zb_y+"&zb_addr="+zb_addr;
		}
		String result = "";
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			// optString gives "" when the reply has no msg.
			result = new JSONObject(result).optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
