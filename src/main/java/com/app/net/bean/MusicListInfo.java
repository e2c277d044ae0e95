/*
 * Describes one song and can be passed in a Parcel. Instances come from the ten-string
 * constructor, from the eight-string one that leaves date and singer_name null, or from the empty
 * one plus setters. writeToParcel writes the ten strings in declaration order, and CREATOR reads
 * them back in that order through the private Parcel constructor. The fields are package-private,
 * so classes in the same package can set them without the setters.
 */
package com.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Song entry that is Parcelable. Its ten String fields survive a Parcel round trip; id does not.
 */
public class MusicListInfo implements Parcelable {

	String album_pic;
	String albumid;
	String albumname;
	String music_url;
	String singerid;
	String singername;
	String songid;
	String songname;
	String date;
	/**
	 * This is a separate field from singername. Each has its own accessor, and both are parceled.
	 */
	String singer_name;

	public String getAlbum_pic() {
		return album_pic;
	}

	public void setAlbum_pic(String album_pic) {
		this.album_pic = album_pic;
	}

	public String getAlbumid() {
		return albumid;
	}

	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public String getMusic_url() {
		return music_url;
	}

	public void setMusic_url(String music_url) {
		this.music_url = music_url;
	}

	public String getSingerid() {
		return singerid;
	}

	public void setSingerid(String singerid) {
		this.singerid = singerid;
	}

	public String getSingername() {
		return singername;
	}

	public void setSingername(String singername) {
		this.singername = singername;
	}

	public String getSongid() {
		return songid;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public void setSinger_name(String singer_name) {
		this.singer_name = singer_name;
	}

	/**
	 * The arguments follow the field and parcel order, so the ten values line up one-to-one with
	 * writeToParcel.
	 */
	public MusicListInfo(String album_pic, String albumid, String albumname,
			String music_url, String singerid, String singername,
			String songid, String songname, String date, String singer_name) {
		super();
		this.album_pic = album_pic;
		this.albumid = albumid;
		this.albumname = albumname;
		this.music_url = music_url;
		this.singerid = singerid;
		this.singername = singername;
		this.songid = songid;
		this.songname = songname;
		this.date = date;
		this.singer_name = singer_name;
	}

	/**
	 * Static accessor that returns CREATOR, the same object Android reads by field name.
	 */
	public static Parcelable.Creator<MusicListInfo> getCreator() {
		return CREATOR;
	}

	/**
	 * Eight-argument form in which date and singer_name stay null; writeToParcel still writes them
	 * as null strings.
	 */
	public MusicListInfo(String album_pic, String albumid, String albumname,
			String music_url, String singerid, String singername,
			String songid, String songname) {
		super();
		this.album_pic = album_pic;
		this.albumid = albumid;
		this.albumname = albumname;
		this.music_url = music_url;
		this.singerid = singerid;
		this.singername = singername;
		this.songid = songid;
		this.songname = songname;
	}

	/**
	 * Starts at 0. No constructor or accessor here sets it, so only code in the same package can
	 * change it, and a copy rebuilt from a Parcel holds 0.
	 */
	long id;

	/**
	 * Every string is null and id is 0 until something sets them.
	 */
	public MusicListInfo() {
		super();
	}

	@Override
	public String toString() {
		// Prints eight fields and leaves date, singer_name and id out of the text.
		return "MusicListInfo [album_pic=" + album_pic + ", albumid=" + albumid
				+ ", albumname=" + albumname + ", music_url=" + music_url
				+ ", singerid=" + singerid + ", singername=" + singername
				+ ", songid=" + songid + ", songname=" + songname + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// To add a field, insert a write here and a read at the same position in the private
		// Parcel constructor.
		out.writeString(album_pic);
		out.writeString(albumid);
		out.writeString(albumname);
		out.writeString(music_url);
		out.writeString(singerid);
		out.writeString(singername);
		out.writeString(songid);
		out.writeString(songname);
		out.writeString(date);
		out.writeString(singer_name);

	}

	/**
	 * newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<MusicListInfo> CREATOR = new Parcelable.Creator<MusicListInfo>() {
		public MusicListInfo createFromParcel(Parcel in) {
			return new MusicListInfo(in);
		}

		public MusicListInfo[] newArray(int size) {
			return new MusicListInfo[size];
		}
	};

	/**
	 * Must read the same ten strings in the same order that writeToParcel wrote them.
	 */
	private MusicListInfo(Parcel in) {
		album_pic = in.readString();
		albumid = in.readString();
		albumname = in.readString();
		music_url = in.readString();
		singerid = in.readString();
		singername = in.readString();
		songid = in.readString();
		songname = in.readString();
		date = in.readString();
		singer_name = in.readString();

	}
}
