/*
 * Holds nineteen string fields and four int counters as a mutable bean, and lets Android pass it
 * between components through a Parcel. writeToParcel flattens the fields in a fixed order, and
 * CREATOR hands each incoming Parcel to a private constructor that reads them back in that same
 * order. Either constructor or the setters may fill the object, and nothing here checks or
 * defaults the string fields.
 */
package com.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareFriendFocus implements Parcelable {

	private String content;
	private String id;
	private String isv;
	private String nickname;
	private String parentid;
	private String photo;
	private String member_name;
	private String playlist_id;
	private String playlistname;
	private String playlistphoto;
	private String scenarioid;
	private String sdate;
	private String shareid;
	private String user_id;
	private String song_id;
	private String songname;
	private String song_photo;
	private String singer_name;
	private String music_url;
	/**
	 * The four counters come after all string fields in writeToParcel and in the Parcel
	 * constructor, so a new field must be added to both at the same position.
	 */
	private int love;
	private int comments;
	private int tran;
	private int praise;

	/**
	 * The text follows declaration order and ends at tran; praise does not appear in it, so read
	 * getPraise directly when checking that counter.
	 */
	@Override
	public String toString() {
		return "ShareFriendFocus [content=" + content + ", id=" + id + ", isv="
				+ isv + ", nickname=" + nickname + ", parentid=" + parentid
				+ ", photo=" + photo + ", member_name=" + member_name
				+ ", playlist_id=" + playlist_id + ", playlistname="
				+ playlistname + ", playlistphoto=" + playlistphoto
				+ ", scenarioid=" + scenarioid + ", sdate=" + sdate
				+ ", shareid=" + shareid + ", user_id=" + user_id
				+ ", song_id=" + song_id + ", songname=" + songname
				+ ", song_photo=" + song_photo + ", singer_name=" + singer_name
				+ ", music_url=" + music_url + ", love=" + love + ", comments="
				+ comments + ", tran=" + tran + "]";
	}

	/**
	 * Leaves every string null and every counter zero until setters run; a Parcel round trip keeps
	 * those nulls because writeString accepts null and readString returns it.
	 */
	public ShareFriendFocus() {
		super();
	}

	/**
	 * Arguments follow field declaration order, with the counters last as love, comments, tran,
	 * praise; each value is stored as given without checks.
	 */
	public ShareFriendFocus(String content, String id, String isv,
			String nickname, String parentid, String photo,
			String member_name, String playlist_id, String playlistname,
			String playlistphoto, String scenarioid, String sdate,
			String shareid, String user_id, String song_id, String songname,
			String song_photo, String singer_name, String music_url, int love,
			int comments, int tran, int praise) {
		super();
		this.content = content;
		this.id = id;
		this.isv = isv;
		this.nickname = nickname;
		this.parentid = parentid;
		this.photo = photo;
		this.member_name = member_name;
		this.playlist_id = playlist_id;
		this.playlistname = playlistname;
		this.playlistphoto = playlistphoto;
		this.scenarioid = scenarioid;
		this.sdate = sdate;
		this.shareid = shareid;
		this.user_id = user_id;
		this.song_id = song_id;
		this.songname = songname;
		this.song_photo = song_photo;
		this.singer_name = singer_name;
		this.music_url = music_url;
		this.love = love;
		this.comments = comments;
		this.tran = tran;
		this.praise = praise;
	}

	/**
	 * @return the praise
	 */
	public int getPraise() {
		return praise;
	}

	/**
	 * @param praise
	 *            the praise to set
	 */
	public void setPraise(int praise) {
		this.praise = praise;
	}

	/**
	 * @return the love
	 */
	public int getLove() {
		return love;
	}

	/**
	 * @param love
	 *            the love to set
	 */
	public void setLove(int love) {
		this.love = love;
	}

	/**
	 * @return the comments
	 */
	public int getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(int comments) {
		this.comments = comments;
	}

	/**
	 * @return the tran
	 */
	public int getTran() {
		return tran;
	}

	/**
	 * @param tran
	 *            the tran to set
	 */
	public void setTran(int tran) {
		this.tran = tran;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getPlaylist_id() {
		return playlist_id;
	}

	public void setPlaylist_id(String playlist_id) {
		this.playlist_id = playlist_id;
	}

	public String getPlaylistname() {
		return playlistname;
	}

	public void setPlaylistname(String playlistname) {
		this.playlistname = playlistname;
	}

	public String getPlaylistphoto() {
		return playlistphoto;
	}

	public void setPlaylistphoto(String playlistphoto) {
		this.playlistphoto = playlistphoto;
	}

	public String getScenarioid() {
		return scenarioid;
	}

	public void setScenarioid(String scenarioid) {
		this.scenarioid = scenarioid;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getShareid() {
		return shareid;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSong_id() {
		return song_id;
	}

	public void setSong_id(String song_id) {
		this.song_id = song_id;
	}

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getSong_photo() {
		return song_photo;
	}

	public void setSong_photo(String song_photo) {
		this.song_photo = song_photo;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public void setSinger_name(String singer_name) {
		this.singer_name = singer_name;
	}

	public String getMusic_url() {
		return music_url;
	}

	public void setMusic_url(String music_url) {
		this.music_url = music_url;
	}

	/**
	 * Returns the same static CREATOR instance that the Parcelable mechanism looks up by name.
	 */
	public static Parcelable.Creator<ShareFriendFocus> getCreator() {
		return CREATOR;
	}

	/**
	 * Zero tells Android that the flattened form carries no file descriptors, which holds because
	 * only strings and ints are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored; the 19 strings followed by love, comments, tran and praise form the layout
	 * that the Parcel constructor must mirror exactly, or every later field would be read into the
	 * wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(id);
		dest.writeString(isv);
		dest.writeString(nickname);
		dest.writeString(parentid);
		dest.writeString(photo);
		dest.writeString(member_name);
		dest.writeString(playlist_id);
		dest.writeString(playlistname);
		dest.writeString(playlistphoto);
		dest.writeString(scenarioid);
		dest.writeString(sdate);
		dest.writeString(shareid);
		dest.writeString(user_id);
		dest.writeString(song_id);
		dest.writeString(songname);
		dest.writeString(song_photo);
		dest.writeString(singer_name);
		dest.writeString(music_url);
		dest.writeInt(love);
		dest.writeInt(comments);
		dest.writeInt(tran);
		dest.writeInt(praise);
	}

	/**
	 * Android needs a public static field named CREATOR to rebuild Parcelable objects, for example
	 * from an Intent extra, so this name must not change.
	 */
	public final static Parcelable.Creator<ShareFriendFocus> CREATOR = new Creator<ShareFriendFocus>() {
		@Override
		public ShareFriendFocus createFromParcel(Parcel in) {
			return new ShareFriendFocus(in);
		}

		@Override
		public ShareFriendFocus[] newArray(int size) {
			// The new array's elements all start as null.
			return new ShareFriendFocus[size];
		}
	};

	/**
	 * Private so that instances are rebuilt from a Parcel only through CREATOR; the first
	 * readString yields content and the last readInt yields praise, matching writeToParcel.
	 */
	private ShareFriendFocus(Parcel in) {
		this.content = in.readString();
		this.id = in.readString();
		this.isv = in.readString();
		this.nickname = in.readString();
		this.parentid = in.readString();
		this.photo = in.readString();
		this.member_name = in.readString();
		this.playlist_id = in.readString();
		this.playlistname = in.readString();
		this.playlistphoto = in.readString();
		this.scenarioid = in.readString();
		this.sdate = in.readString();
		this.shareid = in.readString();
		this.user_id = in.readString();
		this.song_id = in.readString();
		this.songname = in.readString();
		this.song_photo = in.readString();
		this.singer_name = in.readString();
		this.music_url = in.readString();
		this.love = in.readInt();
		this.comments = in.readInt();
		this.tran = in.readInt();
		this.praise = in.readInt();
	}
}
