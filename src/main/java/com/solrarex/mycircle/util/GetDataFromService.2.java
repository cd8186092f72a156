package com.solrarex.mycircle.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.FaceBean;
import com.solrarex.mycircle.entity.ImageBean;
import com.solrarex.mycircle.entity.MessageBean;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.entity.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataFromService {

	private Context context;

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
				if (objects.optInt("result") == -1) {
					return null;
				}
				discuss = new SubjectBean();
				objects = objects.getJSONObject("info")
						.getJSONObject("subject");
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
				JSONArray imgArray2 = objects.getJSONArray("subject_image");
				for (int i = 0; i < imgArray2.length(); i++) {
					ImageBean img = new ImageBean();
					JSONObject imgObject = imgArray2.getJSONObject(i);
					img.setF_pic_url(imgObject.optString("f_pic_url_small"));
					img.setF_pic_url_big(imgObject.optString("f_pic_url_big"));
					img.setF_pic_url_ori(imgObject.optString("f_pic_url"));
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
				JSONArray commArray = objects.getJSONObject("info")
						.getJSONArray("comment");
				for (int i = 0; i < commArray.length(); i++) {
					CommentBean comm = new CommentBean();
					JSONObject commObject = commArray.getJSONObject(i);
					comm.setF_content(commObject.optString("f_content"));
					comm.setF_pub_time(commObject.optString("f_pub_time"));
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
				JSONArray arry = jsonObject.getJSONArray("image");
				for (int i = 0; i < arry.length(); i++) {
					JSONObject photoObject = arry.getJSONObject(i);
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
		PhotoBean photo = new PhotoBean();
		try {
			photo.setNexpage(jsonObject.optInt("hasnextpage"));
			photo.setF_picture_id(photoObject.optString("f_comment_id"));
			photo.setF_pic_url_small(photoObject.getJSONObject(
					"comment_image").optString("f_pic_url_small_0"));
			photo.setF_pic_url_big(photoObject.getJSONObject("comment_image")
					.optString("f_pic_url_big"));
			photo.setF_pic_url(photoObject.getJSONObject("comment_image")
					.optString("f_pic_url"));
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
		List<MessageBean> list = new ArrayList<MessageBean>();
		String url = "http://api.service.example/mobile/at/feed?uid=";
		url = url + uid + "&lid=" + lid + "&limit=10" + "&ltime=" + ltime;
		try {
			HttpUtil httpUtil = new HttpUtil(context);
			String result = httpUtil.queryStringForGet(url);
			if (result != null
					&& !result.equals("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e")
					&& !result.equals("")) {
				list = resolveMessageList(result);
				if (page == 1 && list != null && list.size() > 0) {
					DBUtil.saveMessageList(result, uid);
				}
			}
		} catch (Exception e) {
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
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			JSONObject objects = new JSONObject(result);
			if (objects.optString("msg").equals("ok")) {
				JSONArray msgArr = objects.getJSONObject("info").getJSONArray(
						"comment");
				for (int i = 0; i < msgArr.length(); i++) {
					try {
						MessageBean message = new MessageBean();
						message.setHavanextpage(objects.getJSONObject("info")
								.optInt("hasnextpage"));
						JSONObject msgObj = msgArr.getJSONObject(i);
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
							PhotoBean photo = resovlPhoto(
									objects.getJSONObject("info"), photoObject);
							message.setPhoto(photo);
						}
						String name = msgObj.getJSONObject("user").optString(
								"f_user_name");
						UserBean user = new UserBean();
						user.setF_user_name(name);
						user.setF_user_id(msgObj.getJSONObject("user")
								.optString("f_user_id"));
						String avatar = "";
						if (msgObj.getJSONObject("user").optJSONObject(
								"avatar_image") != null) {
							avatar = msgObj.getJSONObject("user")
									.getJSONObject("avatar_image")
									.optString("f_pic_url_640");
						}
						user.setF_avatar_big(avatar);
						message.setUser(user);
						String text1 = msgObj.optString("action");
						String text2 = msgObj.optString("target");
						String content = msgObj.optString("content");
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

	long totalSize = 0;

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
		Bitmap bitmap = null;
		String bmpurl = url;
		int size = 0;
		try {
			URL bmpURL = new URL(bmpurl);
			HttpURLConnection conn = (HttpURLConnection) bmpURL
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			final int totalSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numread = 0;
			while ((numread = is.read(buf)) > 0) {
				bos.write(buf, 0, numread);
				bos.flush();
				size += numread;
				int length = (size / (float) totalSize * 100 + "").length();
				if (length >= 4) {
					length = 4;
				}
				final String progress = (size / (float) totalSize * 100 + "")
						.substring(0, length) + "%";
				if (tv != null) {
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
			bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
					imgBytes.length);
			is.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
}
