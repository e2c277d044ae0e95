/*
 * Carries one comment entry plus a local isPraise flag as plain fields with getters and setters,
 * and has no parceling. The only constructor takes twelve String values. isPraise is not among
 * them, so it starts false and must be set afterwards through setPraise. Nothing validates or
 * converts the values.
 */
package com.app.net.bean;

/**
 * 动态评论信息
 * 
 * 
 */
public class DynamicCommentInfo {

	/**
	 * 是否点过赞
	 */
	private boolean isPraise;

	/**
	 * 评论ID
	 */
	private String commentid;
	/**
	 * 评论人ID
	 */
	private String form_userid;
	/**
	 * 评论人是否是大咖
	 */
	private String isv;
	/**
	 * 赞次数
	 */
	private String love;
	/**
	 * 评论人名称
	 */
	private String nickname;
	/**
	 * 父结点ID
	 */
	private String parentid;
	/**
	 * 评论人头像
	 */
	private String photo;
	/**
	 * 评论内容
	 */
	private String plconn;
	/**
	 * 评论时间
	 */
	private String pldate;
	private String id;
	/**
	 * 被回复人昵称
	 */
	private String fromNickName;
	/**
	 * Set only by the constructor and setFromContent, and read only through getFromContent;
	 * nothing in this class derives it from the other fields.
	 */
	private String fromContent;

	/**
	 * The parameter order differs from the field declarations: commentid, form_userid, isv, love,
	 * nickname, parentid, photo, plconn, pldate, id, fromNickName, fromContent. Callers must
	 * follow this order, because the compiler cannot catch swapped strings.
	 */
	public DynamicCommentInfo(String commentid, String form_userid,
			String isv, String love, String nickname, String parentid,
			String photo, String plconn, String pldate, String id,
			String fromNickName, String fromContent) {
		super();
		this.commentid = commentid;
		this.form_userid = form_userid;
		this.isv = isv;
		this.love = love;
		this.nickname = nickname;
		this.parentid = parentid;
		this.photo = photo;
		this.plconn = plconn;
		this.pldate = pldate;
		this.id = id;
		this.fromNickName = fromNickName;
		this.fromContent = fromContent;
	}

	/**
	 * Returns false until setPraise is called, since no constructor assigns this flag.
	 */
	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getForm_userid() {
		return form_userid;
	}

	public void setForm_userid(String form_userid) {
		this.form_userid = form_userid;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getLove() {
		return love;
	}

	public void setLove(String love) {
		this.love = love;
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

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getFromContent() {
		return fromContent;
	}

	public void setFromContent(String fromContent) {
		this.fromContent = fromContent;
	}

}
