package com.solrarex.mycircle.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.NoticeBean;
import com.solrarex.mycircle.entity.UserBean;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataFromService {

	long totalSize=0;

	private Context context;

	public String sendComm(String cid, String uid, String sid, String ccont,
			int fid, int ctype, String reply_id, String pid) {
		String url = "http://a.circle-service.example/mobile/pub/comment?";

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
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject object = new JSONObject(result);
			result = object.optString("msg");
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
		String url = "http://a.circle-service.example/mobile/pub/subject?content=";
		url += subjectContent;
		url += "&type=" + subjectType;
		url += "&uid=" + uid;

		url += "&cid=" + circleid;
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

	// 发布活动
	public String publishActivityMessage(String address, String startTime,
			String endTime, String cid, String content, String picName,
			String status, String type, String uid, String title,
			String act_zb_x, String act_zb_y, String act_addr,
			String act_addr_city) {
		String url = "http://a.circle-service.example/mobile/pub/subject?content=";
		url += content + "&type=" + type + "&uid=" + uid + "&cid=" + cid
				+ "&act_addr=" + address + "&act_start_time=" + startTime + "&"
				+

				"&act_end_time=" + endTime + "&status=" + status + "&title="
				+ title + "&act_zb_x=" + act_zb_x + "&act_zb_y=" + act_zb_y
				+ "&act_addr=" + act_addr + "&act_addr_city=" + act_addr_city;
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
		String result = "";
		String url = "http://a.circle-service.example/mobile/pub/picture?";
		try {
			UpLoadMultiPartEntity mulentity = new UpLoadMultiPartEntity(new UpLoadMultiPartEntity.ProgressListener() {

				@Override
				public void transferred(final long num) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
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
			if (uid != null)
				mulentity.addPart("uid", new StringBody(uid));
			mulentity.addPart("type", new StringBody(type));
			String filetype = ActivityUtil.getMIMEType(file);
			mulentity.addPart("picInput", new FileBody(file, filetype));
			if (subjectId != null)
				mulentity.addPart("sid", new StringBody(subjectId));

			if (cid != null)
				mulentity.addPart("cid", new StringBody(cid));

			if (description != null)
				mulentity.addPart("description", new StringBody(description));
			
			totalSize = mulentity.getContentLength();
			
			HashMap<String, String> map = new DBUtil(context).getSession();
			String session_id = map.get("session_id");
			String usecret = map.get("usecret");

			HttpPost request = new HttpPost(url);
			request.addHeader("SESSIONID", session_id);
			request.addHeader("USECRET", usecret); 
			request.addHeader("APPID", Constants.APPID); 
			new DBUtil(context);
			request.addHeader("UID", DBUtil.getUid());

			request.setEntity(mulentity);

			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject jsonObject = new JSONObject(result);
				result = jsonObject.optString("msg");
				if (result.equals("ok")) {
					JSONObject object = jsonObject.getJSONObject("info");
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
		String result = "";
		String url = "http://a.circle-service.example";

		url += "/pub/comment?cid=" + cid + "&" + "type=" + ctype + "&" + "sid="
				+ sid + "&" + "uid=" + uid;
		try {
			result = new HttpUtil(context).queryStringForGet(url);
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optString("msg").equals("ok")) {
				if (ctype == 3) {
					result = "活动报名成功!";
				} else if (ctype == 6) {
					result = "报名取消成功!";
				} else if (ctype == 5) {
					result = "签到成功";
				}
			}
			int resultcode = jsonObject.optInt("result");
			if (resultcode == -14) {
				result = "您操作太快了，歇会儿吧！";
			} else if (resultcode != 0) {
				result = "操作失败,请重试";
			}
		} catch (Exception e) {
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
					JSONObject circle = object.getJSONObject("circle");
					notice.setF_circle_name(circle.optString("f_circle_name"));
					notice.setIndex(i + 1);
					list.add(notice);
				}
				List<NoticeBean> list2 = new ArrayList<NoticeBean>();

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
		String url = "http://a.circle-service.example/mobile/notice/setread";
		String result = "";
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
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}

	public String deleteAct(String subjectId, String uid) {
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

		String url = "http://a.circle-service.example/mobile/circle/circleinfo?";
		url += "uid=" + uid + "&cid=" + cid;
		CircleBean circle = new CircleBean();
		try {
			String result = new HttpUtil(context).queryStringForGet(url);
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
		CircleBean circle = new CircleBean();
		try {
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
			if (circleObject.has("f_logo_url")) {
				logo_url = circleObject.optString("f_logo_url");
			}
			circle.setF_avatar_url(logo_url);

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
				if (resultcode == 0) {

					jsonObject = jsonObject.getJSONObject("info");
					int hasnextpage = jsonObject.optInt("hasnextpage");
					menberMap.put("hasnextpage", hasnextpage);
					menberMap.put("page", jsonObject.optInt("page"));
					JSONArray userArr = jsonObject.getJSONArray("users");
					list = resolveFriendList(userArr, hasnextpage);
					JSONObject circleObject = jsonObject
							.getJSONObject("circle");
					CircleBean circle = resolveCircleDetail(circleObject);

					menberMap.put("list", list);
					menberMap.put("circle", circle);
				}
			} else {
				menberMap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			menberMap = null;
		}
		return menberMap;
	}

}
