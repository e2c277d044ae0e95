/*
 * Plain data holder for a user who can be followed, with string flags for the big-name mark and
 * the follow status. It is filled either by the six-argument constructor or by the no-argument one
 * followed by setters.
 */
package com.app.net.bean;

/**
 * 可添加关注的用户
 */
public class AddFocusInfo {

	private String id;
	/**
	 * isv大咖标识，"0"为否
	 */
	private String isv;
	private String nickname;
	private String photo;
	private String tname;
	/**
	 * "1"已关注，"0"未关注
	 */
	private String focus;

	public AddFocusInfo() {
		super();
	}

	/**
	 * All six parameters are strings, so swapping two of them, for example nickname and photo,
	 * still compiles and only shows up at runtime; keep the order id, isv, nickname, photo, tname,
	 * focus.
	 */
	public AddFocusInfo(String id, String isv, String nickname, String photo,
			String tname, String focus) {
		super();
		this.id = id;
		this.isv = isv;
		this.nickname = nickname;
		this.photo = photo;
		this.tname = tname;
		this.focus = focus;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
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

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

}
