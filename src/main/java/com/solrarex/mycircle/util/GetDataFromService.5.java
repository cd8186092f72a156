package com.solrarex.mycircle.util;
import android.content.Context;
import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.SystemFieldsBean;
import com.solrarex.mycircle.entity.UserBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataFromService {
	private Context context;

	public HashMap<String, Object> getUserProfile(String uid, String target_uid, String cid, String include_basic_info) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = "http://app.backend.example/mobile/circle/getFriendProfile?";
		url += "target_uid=" + target_uid + "&uid=" + uid;
		if (cid != null) {
			url += "&cid=" + cid;
		}
		url += include_basic_info;
		
		try {
			HttpUtil hu = new HttpUtil(context);
			String result = hu.queryStringForGet(url);
			if (result == null || result.equals("当前网络不可用，请检查您的网络设置") || result.equals("")) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(result);		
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
						if (cbObj.has("verified")) {
							cb.setVerified(cbObj.optInt("verified"));
						}
						cb.setName(cbObj.optString("name"));
						cb.setValue(cbObj.optString("value"));
						cblist.add(cb);
					}
					sysfb.setList(cblist);
					list.add(sysfb);
				}
				map.put("system_fields", list);
			}
			
			if (jsonObject.has("custom_fields")) {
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
		String url = "http://app.backend.example/mobile/version/index?";
		url += "v=" + v + "&s=" + os + "&uid=" + uid;
		HashMap<String, Object> map =new HashMap<String, Object>();
		try {
			HttpUtil hu = new HttpUtil(context);
			String result = hu.queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject object = jsonObject.getJSONObject("info");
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
					circle.setHasnextpage(object.optInt("hasnextpage"));
					circle.setCircl_id(circleObj.optString("f_circle_id"));
					circle.setCircle_name(circleObj.optString("f_circle_name"));
					UserBean user = new UserBean();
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
						if (cbObj.has("hide")) {
							cb.setEnable_hide(cbObj.optInt("hide"));
						} else {
							cb.setEnable_hide(-1);
						}
						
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
						
						if(type.equals("select:multi") || type.equals("select:single")) {
							String[] select_options=null;
							String[] select_values=null;
							JSONArray array=cbObj.optJSONArray("select_options");
							if(array==null){
								// options given as an object: split its text into name/value pairs
								String optionsJson=cbObj.getJSONObject("select_options").toString();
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
			
			if (jsonObject.has("custom_fields")) {
				JSONArray cusArr = jsonObject.getJSONArray("custom_fields");
				List<SystemFieldsBean> cuslist = new ArrayList<SystemFieldsBean>();
				for (int h = 0; h < cusArr.length(); h++) {
					JSONObject cusObj = cusArr.getJSONObject(h);
					JSONArray cateArr = cusObj.getJSONArray("categories");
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
						    cb.setEnable_hide(-1);
						    cb.setName(cbObj.optString("name"));
						    if (cbObj.has("value")) {
							    cb.setValue(cbObj.optString("value"));
						    } else {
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
			map = null;
			e.printStackTrace();
		}
		return map;
	}

	public String joinCircle(String uid, String cid, List<NameValuePair> params, String share_weibo) {
		String url = "http://app.backend.example/mobile/circle/joinCircle?";
		url += "uid=" + uid + "&cid=" + cid + "&share_weibo=" + share_weibo;
		String result = "error";
		try {
			HttpPost post = new HttpPost(url);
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
		String url = "http://app.backend.example/mobile/login/changepassword?";
		url += "oldPassword=" + olderPassword + "&newPassword=" + newPassword + "&uid=" + uid;
		String result = "error";
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			JSONObject jsonObj = new JSONObject(data);
			result = jsonObj.optString("msg");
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
		String url = "http://app.backend.example/mobile/login/getRegisterCode?";
		Map<String, String> resultMap = new HashMap<String, String>();
		url += "mobile=" + mobile;
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			if (data == null) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(data);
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
		String url = "http://app.backend.example/mobile/login/checkRegisterCode?";
		url += "session_id=" + sessionid + "&mobile=" + mobile + "&regCode=" + regCode;
		String result = null;
		try {
			HttpUtil hu = new HttpUtil(context);
			String data = hu.queryStringForGet(url);
			JSONObject jsonObj = new JSONObject(data);
			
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
			if (!userObj.isNull("f_user_id")){
				uid = userObj.optString("f_user_id");
				uname = userObj.optString("f_user_name");
				loginInfo.put("uname", uname);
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
			return loginInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
