/*
 * Parcelable holder for one followed-user entry: four strings and an int isv. The private Parcel
 * constructor reads in the order writeToParcel writes: follow_user_id, followid, isv as an int,
 * nickname, photo. Changing isv's type or position on one side alone shifts every value read after
 * it.
 */
package com.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我关注的人列表
 * 
 * 
 */
public class FollowUserInfo implements Parcelable {

	/**
	 * 关注人ID
	 */
	private String follow_user_id;
	/**
	 * 关注ID
	 */
	private String followid;
	/**
	 * isv大咖标识
	 */
	private int isv;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 头像地址
	 */
	private String photo;

	public FollowUserInfo() {
		super();
	}

	public FollowUserInfo(String follow_user_id, String followid, int isv,
			String nickname, String photo) {
		super();
		this.follow_user_id = follow_user_id;
		this.followid = followid;
		this.isv = isv;
		this.nickname = nickname;
		this.photo = photo;
	}

	/**
	 * This getter and setter pair serves follow_user_id under the names getFllowuserid and
	 * setFllowuserid. Code that goes by property names sees that spelling, not the field name.
	 */
	public String getFllowuserid() {
		return follow_user_id;
	}

	public void setFllowuserid(String fllowuserid) {
		this.follow_user_id = fllowuserid;
	}

	public String getFollowid() {
		return followid;
	}

	public void setFollowid(String followid) {
		this.followid = followid;
	}

	public int getIsv() {
		return isv;
	}

	public void setIsv(int isv) {
		this.isv = isv;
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

	/**
	 * Instance method that returns the same static CREATOR.
	 */
	public Parcelable.Creator<FollowUserInfo> getCREATOR() {
		return CREATOR;
	}

	public static final Parcelable.Creator<FollowUserInfo> CREATOR = new Parcelable.Creator<FollowUserInfo>() {
		public FollowUserInfo createFromParcel(Parcel in) {
			return new FollowUserInfo(in);
		}

		public FollowUserInfo[] newArray(int size) {
			return new FollowUserInfo[size];
		}
	};

	private FollowUserInfo(Parcel in) {
		follow_user_id = in.readString();
		followid = in.readString();
		// Read with readInt to match writeInt in writeToParcel at this third position.
		isv = in.readInt();
		nickname = in.readString();
		photo = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(follow_user_id);
		out.writeString(followid);
		out.writeInt(isv);
		out.writeString(nickname);
		out.writeString(photo);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Labels follow_user_id as fllowuserid in the output text.
		return "FollowUserInfo [fllowuserid=" + follow_user_id + ", followid="
				+ followid + ", isv=" + isv + ", nickname=" + nickname
				+ ", photo=" + photo + "]";
	}

}
