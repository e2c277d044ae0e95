/*
 * Record of a user who praised or complained about a song list, built with the no-argument
 * constructor and filled through setters. MusicPraiseAdapter reads its nickname and photo.
 */
package com.app.net.bean;

/**
 * 对歌单点赞或吐槽的用户
 */
public class PraiseAndSpitslotInfo {

	/**
	 * 用户ID
	 */
	private String id;
	private String nickname;
	/**
	 * 头像地址
	 */
	private String photo;
	/**
	 * isv大咖标识，"0"为否
	 */
	private String isv;

	/**
	 * This is the only constructor, so every field starts null until a setter runs.
	 */
	public PraiseAndSpitslotInfo() {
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

	/**
	 * MusicPraiseAdapter treats this as a server-relative path and prepends a host before loading
	 * it.
	 */
	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	@Override
	public String toString() {
		return "PraiseAndSpitslotInfo [id=" + id + ", nickname=" + nickname
				+ ", photo=" + photo + ", isv=" + isv + "]";
	}

}
