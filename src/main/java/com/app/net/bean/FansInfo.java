/*
 * Plain data holder with four string fields and an int isv, exposed through getters and setters,
 * with no validation or parceling.
 */
package com.app.net.bean;

public class FansInfo {
	private String fansid;
	private String fid;
	private String nickname;
	private String photo;
	private int isv;

	public FansInfo() {
		super();
	}

	/**
	 * This four-argument form leaves isv at 0. Use the five-argument form or setIsv when the flag
	 * matters.
	 */
	public FansInfo(String fansid, String fid, String nickname, String photo) {
		super();
		this.fansid = fansid;
		this.fid = fid;
		this.nickname = nickname;
		this.photo = photo;
	}

	public FansInfo(String fansid, String fid, String nickname, String photo,
			int isv) {
		super();
		this.fansid = fansid;
		this.fid = fid;
		this.nickname = nickname;
		this.photo = photo;
		this.isv = isv;
	}

	public String getFansid() {
		return fansid;
	}

	public void setFansid(String fansid) {
		this.fansid = fansid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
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

	public int getIsv() {
		return isv;
	}

	public void setIsv(int isv) {
		this.isv = isv;
	}

	@Override
	public String toString() {
		// Prints the four string fields only, so isv does not appear in the output.
		return "FansInfo [fansid=" + fansid + ", fid=" + fid + ", nickname="
				+ nickname + ", photo=" + photo + "]";
	}

}
