package com.solrarex.mycircle.util;
import android.content.Context;
import com.solrarex.mycircle.entity.TimelineBean;
import com.solrarex.mycircle.entity.UserBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataFromService {
	private Context context;

	public List<UserBean> searchUser(String uid, String keyword,String cid, int size,  int page) {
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
			url += "uid=" + uid+"&page="+page+"&lid="+lid+"&limit="+limit+"&rev="+rev;
			try {
				String result = new HttpUtil(context).queryStringForGet(url);
				datalist = resolveTimeLine(result);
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
			url += "/timeline?uid=" + uid+"&mod="+mod+"&calendar="+calendar+"&lid="+lid+"&ltime="+ltime;
			try {
				String result = new HttpUtil(context).queryStringForGet(url);
				datalist = resolveTimeLine(result);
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
		url +="uid="+uid+"&lid="+lid;
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			timelineList = resolveTimeLine(result);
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
		if (!lid.equals("0")) {
			url += "&lid="+lid;
		}
		List<TimelineBean> list = new ArrayList<TimelineBean>();
			try {
				String result = new HttpUtil(context).queryStringForGet(url);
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
		String url = "http://api.circle-app.example/mobile/login?type=" + type;
		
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
				
				map.put("result", jsonObject.optInt("result") + "");
				map.put("msg", jsonObject.optString("msg"));
				if (resultcode == 0) {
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
						user.setF_status(userObj.optString("f_status"));
						user.setF_enable_change_password(userObj
								.optInt("f_enable_change_password"));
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
			}else {
				map = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 绑定已有账号
	 */
	public Map<String, Object> bindPhone(int type, String mobile, String password,String openid,String accesstoken) {
		String url = null;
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
	 * 第三方账号注册
	 */
	public Map<String, Object> weiboRegister(int type,String openid,String access_token,String name,String avatarUrl,int isShare) {
		String url  = "http://api.circle-app.example/mobile/login/weiboRegister?type="+type+"&openid="+openid+"&access_token="+access_token+"&name="+name+
		"&avatarUrl="+avatarUrl+"&addshare="+isShare;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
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
		String url = "http://api.circle-app.example/mobile/user/allcirclefriend?";
		url += "uid=" + uid+"&page="+page;
		List<UserBean> userList = new ArrayList<UserBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result);
			JSONObject info = object.getJSONObject("info");
			int  hasnextpage = info.optInt("hasnextpage");
			JSONArray userArr = info.getJSONArray("users");
			userList = resolveFriendList(userArr, hasnextpage);
		} catch (Exception e) {
            e.printStackTrace();
			userList = null;
		}
		return userList;
	}
	
}
