/*
 * Record of a nearby user together with the song they last played, including how far away they
 * are. It is filled by the eleven-argument constructor or by the setters; the add_time value is in
 * seconds.
 */
package com.app.net.bean;

/**
 * 附近的人及其最近播放的歌曲
 */
public class FriendSideInfo {

	/**
	 * memberid, song_name and add_time have no setters, so the eleven-argument constructor is the
	 * only shown way to set them; after the no-argument constructor they stay null or 0.
	 */
	private String memberid;
	private String nickname;
	private String photo;
	private String isv;
	private String song_id;
	private String song_name;
	private String singer_name;
	private String album_pic;
	/**
	 * 播放时间(秒)
	 */
	private long add_time;
	private String music_url;
	/**
	 * 距离，如"1.5km"
	 */
	private String distance;

	public FriendSideInfo() {
		super();
	}

	/**
	 * Eleven mostly-string parameters in a fixed order; an accidental swap, such as song_name with
	 * singer_name, compiles without warning.
	 */
	public FriendSideInfo(String memberid, String nickname, String photo,
			String isv, String song_id, String song_name, String singer_name,
			String album_pic, long add_time, String music_url, String distance) {
		super();
		this.memberid = memberid;
		this.nickname = nickname;
		this.photo = photo;
		this.isv = isv;
		this.song_id = song_id;
		this.song_name = song_name;
		this.singer_name = singer_name;
		this.album_pic = album_pic;
		this.add_time = add_time;
		this.music_url = music_url;
		this.distance = distance;
	}

	public String getMemberid() {
		return memberid;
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

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getSong_id() {
		return song_id;
	}

	public void setSong_id(String song_id) {
		this.song_id = song_id;
	}

	public String getSong_name() {
		return song_name;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public void setSinger_name(String singer_name) {
		this.singer_name = singer_name;
	}

	public String getAlbum_pic() {
		return album_pic;
	}

	public void setAlbum_pic(String album_pic) {
		this.album_pic = album_pic;
	}

	/**
	 * The value is in seconds, so multiply by 1000 before using it as milliseconds, for example
	 * 1400000000 becomes 1400000000000.
	 */
	public long getAdd_time() {
		return add_time;
	}

	public String getMusic_url() {
		return music_url;
	}

	public void setMusic_url(String music_url) {
		this.music_url = music_url;
	}

	/**
	 * Already formatted display text with a unit, not a number; parse it before comparing
	 * distances.
	 */
	public String getDistance() {
		return distance;
	}

	@Override
	public String toString() {
		return "FriendSideInfo [memberid=" + memberid + ", nickname="
				+ nickname + ", photo=" + photo + ", isv=" + isv
				+ ", song_id=" + song_id + ", song_name=" + song_name
				+ ", singer_name=" + singer_name + ", album_pic=" + album_pic
				+ ", add_time=" + add_time + ", music_url=" + music_url
				+ ", distance=" + distance + "]";
	}

}
