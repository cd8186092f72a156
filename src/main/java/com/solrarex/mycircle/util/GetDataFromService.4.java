package com.solrarex.mycircle.util;
import android.content.Context;
import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.UserBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataFromService {
	
	private Context context;
	
	public static List<UserBean> resolveFriendList(JSONArray userArr,int hasnextpage){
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
				if(resultcode!=0){
					return map;
				}
				jsonObject = jsonObject.getJSONObject("info");
				if(!jsonObject.has("system_fields")){
					return map;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("system_fields");
				UserBean user=new UserBean();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject userObject=jsonArray.getJSONObject(i);
					 JSONArray uitems=userObject.getJSONArray("items");
					String category=userObject.optString("category");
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
								cb.setVerified(-1);
							}
							
							list.add(cb);
						}
						map.put("social", list);
					}else if(category.equals("工作")){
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
				map.put("user", user);
				if(jsonObject.has("custom_fields")){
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
		String url = "http://api.mycircle.example/mobile";
		url += "/user/followlist?";
		url += "uid=" + uid + "&page=" + page;
		List<UserBean> list = new ArrayList<UserBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				list = resolveFollowList(result);
				// 只保存第一页的非空结果
				if (list != null && list.size() > 0 && page<=1) {
					DBUtil.saveFollowList(result, uid);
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

	public static List<UserBean> resolveFollowList(String result){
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
		String url = "http://api.mycircle.example/mobile/user/calluserlist?uid="
				+ uid
				+ "&lid="+lid;
		List<CommentBean> list = new ArrayList<CommentBean>();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
			if (result != null
					&& !result.equals("当前网络不可用，请检查您的网络设置")
					&& !result.equals("")) {
				list = resovleRecent(result);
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
				pub_time=TimeUtil.formatRecent(pub_time);
				comment.setF_pub_time_formated(pub_time);
				UserBean user = new UserBean();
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
		String url ="http://api.mycircle.example/mobile";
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
				comm.setF_title(object.optString("f_type_name"));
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
				circle.setHasnextpage(nextpage);
				list.add(circle);
			}
			return list;
		} catch (Exception e) {
		}
		return list;
	}
	
	public  List<CircleBean> resolveCircleList(JSONArray circleArr){
		List<CircleBean> list =new ArrayList<CircleBean>();
		try {
			for (int i = 0; i < circleArr.length(); i++) {
				JSONObject circleObject=circleArr.getJSONObject(i);
				CircleBean circle = new CircleBean();
				circle.setCircl_id(circleObject.optString("f_circle_id"));
				circle.setCircle_name(circleObject.optString("f_circle_name"));
				String introduce="";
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
		List<CircleBean> list =new ArrayList<CircleBean>();
		String url = "http://api.mycircle.example/mobile/circle/usercirclelist?";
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
}
