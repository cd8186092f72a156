/*
 * Holds process-wide session state that activities read through getApplication(): user identity,
 * secret, session id, counters, cached bitmaps and the circle and photo lists. onCreate sets up
 * the local database helper. The class also implements Parcelable, and writeToParcel and CREATOR
 * must handle the same fields in the same order. user_circle_size is not parcelled, so a restored
 * copy has 0 there.
 */
package com.solrarex.mycircle.activity;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.PhotoBean;
import com.solrarex.mycircle.util.DBUtil;

import java.util.List;

public class ApplicationCfg extends Application implements Parcelable{

	private String uid;
	private String userName;
	private String avatar;
	private String u_secret;
	private String session_id;
	private String msg_count = "0";
	private String todo_count;
	private int user_circle_size;
	
	public int getUser_circle_size() {
		return user_circle_size;
	}

	public void setUser_circle_size(int user_circle_size) {
		this.user_circle_size = user_circle_size;
	}

	private boolean isScrollStop;
	private Bitmap bmp_avatar,bitmap;
	private List<CircleBean> all_circle_list, other_circle_list;
	/**
	 * ActivityAlbumActivity reads this list in onCreate and appends later pages to the same
	 * object.
	 */
	private List<PhotoBean> photo_list;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(String msg_count) {
		this.msg_count = msg_count;
	}

	public String getTodo_count() {
		return todo_count;
	}

	public void setTodo_count(String todo_count) {
		this.todo_count = todo_count;
	}

	public boolean isScrollStop() {
		return isScrollStop;
	}

	public void setScrollStop(boolean isScrollStop) {
		this.isScrollStop = isScrollStop;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public List<PhotoBean> getPhoto_list() {
		return photo_list;
	}

	public void setPhoto_list(List<PhotoBean> photo_list) {
		this.photo_list = photo_list;
	}

	public List<CircleBean> getOther_circle_list() {
		return other_circle_list;
	}

	public void setOther_circle_list(List<CircleBean> other_circle_list) {
		this.other_circle_list = other_circle_list;
	}

	public List<CircleBean> getAll_circle_list() {
		return all_circle_list;
	}

	public void setAll_circle_list(List<CircleBean> all_circle_list) {
		this.all_circle_list = all_circle_list;
	}

	public Bitmap getBmp_avatar() {
		return bmp_avatar;
	}

	public void setBmp_avatar(Bitmap bmp_avatar) {
		this.bmp_avatar = bmp_avatar;
	}

	public String getU_secret() {
		return u_secret;
	}

	public void setU_secret(String u_secret) {
		this.u_secret = u_secret;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The local cache lives in this application's private folder.
		new DBUtil(this);
	}

	@Override
	public int describeContents() {
		// 0 declares that no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// This order is the wire format; createFromParcel reads the same fields in this same
		// order.
		parcel.writeString(uid);
		parcel.writeString(userName);
		parcel.writeString(avatar);
		parcel.writeString(u_secret);
		parcel.writeString(session_id);
		parcel.writeString(msg_count);
		parcel.writeString(todo_count);
		// The boolean is stored as 1 or 0 and decoded back with == 1.
		parcel.writeInt(isScrollStop==true?1:0);
		parcel.writeParcelable(bmp_avatar , 1000);
		parcel.writeList(all_circle_list);
		parcel.writeList(other_circle_list);
		parcel.writeList(photo_list);
		parcel.writeParcelable(bitmap, 1001);
	}
	
	public static final Parcelable.Creator<ApplicationCfg> CREATOR = new Creator<ApplicationCfg>() {

		@Override
		public ApplicationCfg createFromParcel(Parcel source) {
			// This builds a plain object with the constructor, not the Application instance the
			// system runs.
			ApplicationCfg p = new ApplicationCfg();
			p.uid = source.readString();
			p.userName = source.readString();
			p.avatar = source.readString();
			p.u_secret = source.readString();
			p.session_id = source.readString();
			p.msg_count = source.readString();
			p.todo_count = source.readString();
			p.isScrollStop = source.readInt() == 1 ? true:false;
			p.bmp_avatar = source.readParcelable(Bitmap.class.getClassLoader());
			p.all_circle_list = source.readArrayList(List.class.getClassLoader());
			p.other_circle_list = source.readArrayList(List.class.getClassLoader());
			p.photo_list = source.readArrayList(List.class.getClassLoader());
			p.bitmap = source.readParcelable(Bitmap.class.getClassLoader());
			return p;
		}

		@Override
		public ApplicationCfg[] newArray(int size) {
			return null;
		}
	};

}
