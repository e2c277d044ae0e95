/*
 * Holds one comment record as thirteen strings and lets it be passed in a Parcel. Values come in
 * through the full constructor or the setters. writeToParcel flattens them in a fixed order, and
 * CREATOR rebuilds an instance through the private Parcel constructor, which reads them back in
 * that same order. No field is checked or converted, so nulls and empty strings pass through
 * unchanged; a null written with writeString is read back as null.
 */
package com.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentInfo implements Parcelable {
	private String commentid;
	private String nickname;
	private String parentid;
	private String plconn;
	private String pldate;
	private String id;
	private String form_userid;
	private String content;
	private String commentNickname;
	private String photo;
	private String love;
	private String isv;
	private String commentidinit;

	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public CommentInfo() {
		super();
	}

	/**
	 * Assigns the thirteen values in parameter order. All are Strings, so two swapped arguments
	 * still compile and store the values in the wrong fields.
	 */
	public CommentInfo(String commentid, String nickname, String parentid,
			String plconn, String pldate, String id, String form_userid,
			String content, String commentNickname, String photo, String love,
			String isv, String commentidinit) {
		super();
		this.commentid = commentid;
		this.nickname = nickname;
		this.parentid = parentid;
		this.plconn = plconn;
		this.pldate = pldate;
		this.id = id;
		this.form_userid = form_userid;
		this.content = content;
		this.commentNickname = commentNickname;
		this.photo = photo;
		this.love = love;
		this.isv = isv;
		this.commentidinit = commentidinit;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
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

	public String getPlconn() {
		return plconn;
	}

	public void setPlconn(String plconn) {
		this.plconn = plconn;
	}

	public String getPldate() {
		return pldate;
	}

	public void setPldate(String pldate) {
		this.pldate = pldate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getForm_userid() {
		return form_userid;
	}

	public void setForm_userid(String form_userid) {
		this.form_userid = form_userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentNickname() {
		return commentNickname;
	}

	public void setCommentNickname(String commentNickname) {
		this.commentNickname = commentNickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLove() {
		return love;
	}

	public void setLove(String love) {
		this.love = love;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getCommentidinit() {
		return commentidinit;
	}

	public void setCommentidinit(String commentidinit) {
		this.commentidinit = commentidinit;
	}

	@Override
	public String toString() {
		// Prints all thirteen fields in declaration order, and a null field shows as the text
		// null.
		return "CommentInfo [commentid=" + commentid + ", nickname=" + nickname
				+ ", parentid=" + parentid + ", plconn=" + plconn + ", pldate="
				+ pldate + ", id=" + id + ", form_userid=" + form_userid
				+ ", content=" + content + ", commentNickname="
				+ commentNickname + ", photo=" + photo + ", love=" + love
				+ ", isv=" + isv + ", commentidinit=" + commentidinit + "]";
	}

	@Override
	public int describeContents() {
		// Zero tells the framework that the flattened form carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is the format. The private Parcel constructor reads strings by position,
		// so adding, removing or reordering a field here needs the same change there. Otherwise
		// every later field is read into the wrong slot.
		out.writeString(commentid);
		out.writeString(nickname);
		out.writeString(parentid);
		out.writeString(plconn);
		out.writeString(pldate);
		out.writeString(id);
		out.writeString(form_userid);
		out.writeString(content);
		out.writeString(commentNickname);
		out.writeString(photo);
		out.writeString(love);
		out.writeString(isv);
		out.writeString(commentidinit);
	}

	/**
	 * Android finds this static field by the name CREATOR when unparceling. newArray only
	 * allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
		public CommentInfo createFromParcel(Parcel in) {
			return new CommentInfo(in);
		}

		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}
	};

	/**
	 * Reads the strings in exactly the order writeToParcel wrote them. For example, the third
	 * string read lands in parentid because parentid was the third string written.
	 */
	private CommentInfo(Parcel in) {
		commentid = in.readString();
		nickname = in.readString();

		parentid = in.readString();

		plconn = in.readString();
		pldate = in.readString();
		id = in.readString();
		form_userid = in.readString();
		content = in.readString();
		commentNickname = in.readString();
		photo = in.readString();
		love = in.readString();
		isv = in.readString();
		commentidinit = in.readString();
	}
}
