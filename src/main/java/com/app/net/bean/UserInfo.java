/*
 * The user's profile, made Parcelable so it can travel between Android components in an Intent or
 * Bundle. writeToParcel and the private Parcel constructor must handle the same nine fields in the
 * same order. isv and sex are ints here, unlike the string flags in the other beans.
 */
package com.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {

	/**
	 * 用户ID
	 */
	private String id;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 头像地址
	 */
	private String photo;
	/**
	 * 背景图地址
	 */
	private String backdrop;
	/**
	 * 个性签名
	 */
	private String intro;
	/**
	 * isv大咖标识，0为否
	 */
	private int isv;
	/**
	 * 性别：0女，1男
	 */
	private int sex;
	/**
	 * 关注数
	 */
	private String follow;
	/**
	 * 粉丝数
	 */
	private String fans;

	/**
	 * This is the only public constructor; fields stay null or 0 until setters run or the object
	 * is rebuilt from a Parcel.
	 */
	public UserInfo() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getBackdrop() {
		return backdrop;
	}

	public void setBackdrop(String backdrop) {
		this.backdrop = backdrop;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * An int here, so compare it with 0 rather than with the string "0" used by the other beans.
	 */
	public int getIsv() {
		return isv;
	}

	public void setIsv(int isv) {
		this.isv = isv;
	}

	/**
	 * The code expects 0 or 1; any other value is stored without a check.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * follow and fans are strings with no setters, so they are set only when the object is read
	 * from a Parcel.
	 */
	public String getFollow() {
		return follow;
	}

	public String getFans() {
		return fans;
	}

	/**
	 * Android looks up this exact public static field, CREATOR, to rebuild a UserInfo from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * The order is five strings, two ints, then two strings, matching writeToParcel. Reading an
	 * int where a string was written puts every later field out of place.
	 */
	private UserInfo(Parcel in) {
		id = in.readString();
		nickname = in.readString();
		photo = in.readString();
		backdrop = in.readString();
		intro = in.readString();
		isv = in.readInt();
		sex = in.readInt();
		follow = in.readString();
		fans = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(nickname);
		out.writeString(photo);
		out.writeString(backdrop);
		out.writeString(intro);
		out.writeInt(isv);
		out.writeInt(sex);
		out.writeString(follow);
		out.writeString(fans);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", nickname=" + nickname + ", photo="
				+ photo + ", backdrop=" + backdrop + ", intro=" + intro
				+ ", isv=" + isv + ", sex=" + sex + ", follow=" + follow
				+ ", fans=" + fans + "]";
	}

}
