/*
 * The current user's song list entry, made Parcelable so it can be passed between Android
 * components in an Intent or Bundle. writeToParcel and the private Parcel constructor mirror each
 * other field by field, and CREATOR connects them for the framework.
 */
package com.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的歌单
 */
public class MineCenterMusicListInfo implements Parcelable {

	/**
	 * 歌单ID
	 */
	private String favoritesid;
	/**
	 * 用户ID
	 */
	private String userid;
	/**
	 * 歌单名称
	 */
	private String name;

	public MineCenterMusicListInfo() {
		super();
	}

	public MineCenterMusicListInfo(String favoritesid, String userid, String name) {
		super();
		this.favoritesid = favoritesid;
		this.userid = userid;
		this.name = name;
	}

	/**
	 * favoritesid has no setter; it is set only by the three-argument constructor or when read
	 * back from a Parcel.
	 */
	public String getFavoritesid() {
		return favoritesid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Android finds this object through its exact public static name CREATOR when unparcelling;
	 * newArray backs typed array creation.
	 */
	public static final Parcelable.Creator<MineCenterMusicListInfo> CREATOR = new Parcelable.Creator<MineCenterMusicListInfo>() {
		public MineCenterMusicListInfo createFromParcel(Parcel in) {
			return new MineCenterMusicListInfo(in);
		}

		public MineCenterMusicListInfo[] newArray(int size) {
			return new MineCenterMusicListInfo[size];
		}
	};

	/**
	 * The reads must follow the same order as writeToParcel, which is favoritesid, userid, name. A
	 * new field has to go in at the same position in both methods, or every later value shifts.
	 */
	private MineCenterMusicListInfo(Parcel in) {
		favoritesid = in.readString();
		userid = in.readString();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(favoritesid);
		out.writeString(userid);
		out.writeString(name);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public String toString() {
		return "MineCenterMusicListInfo [favoritesid=" + favoritesid
				+ ", userid=" + userid + ", name=" + name + "]";
	}

}
