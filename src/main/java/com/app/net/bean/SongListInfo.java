/*
 * One song list shown in a list or grid: its id, name, cover path and a time string.
 * MyMusicListAdapter binds its name and cover.
 */
package com.app.net.bean;

/**
 * 歌单列表中的一个歌单
 */
public class SongListInfo {

	/**
	 * 歌单ID
	 */
	private String playid;
	/**
	 * 歌单名称
	 */
	private String playname;
	/**
	 * 歌单图片地址
	 */
	private String playphoto;
	private String time;

	public SongListInfo() {
		super();
	}

	/**
	 * playid, playname and playphoto have no setters, so this constructor, with string arguments
	 * in this order, is the only shown way to set them.
	 */
	public SongListInfo(String playid, String playname, String playphoto,
			String time) {
		super();
		this.playid = playid;
		this.playname = playname;
		this.playphoto = playphoto;
		this.time = time;
	}

	public String getPlayid() {
		return playid;
	}

	public String getPlayname() {
		return playname;
	}

	/**
	 * A server-relative path; MyMusicListAdapter prefixes a host before loading it.
	 */
	public String getPlayphoto() {
		return playphoto;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "SongListInfo [playid=" + playid + ", playname=" + playname
				+ ", playphoto=" + playphoto + ", time=" + time + "]";
	}

}
