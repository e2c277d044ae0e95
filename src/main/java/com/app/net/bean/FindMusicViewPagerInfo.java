/*
 * Data for one image in the rotating banner at the top of the music discovery screen. The same
 * fields describe either a song list or an activity image, as the field comments explain.
 */
package com.app.net.bean;

/**
 * 发现音乐顶部轮播的一张图
 */
public class FindMusicViewPagerInfo {

	/**
	 * 歌单名称，活动图为null
	 */
	private String name;
	/**
	 * 图片地址
	 */
	private String photo;
	/**
	 * 歌单ID，活动图为活动ID
	 */
	private String playlistid;

	public FindMusicViewPagerInfo() {
		super();
	}

	/**
	 * All three parameters are strings in the order name, photo, playlistid; a swapped argument
	 * still compiles.
	 */
	public FindMusicViewPagerInfo(String name, String photo, String playlistid) {
		super();
		this.name = name;
		this.photo = photo;
		this.playlistid = playlistid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPlaylistid() {
		return playlistid;
	}

	public void setPlaylistid(String playlistid) {
		this.playlistid = playlistid;
	}

	@Override
	public String toString() {
		return "FindMusicViewPagerInfo [name=" + name + ", photo=" + photo
				+ ", playlistid=" + playlistid + "]";
	}

}
