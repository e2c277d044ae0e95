/*
 * A posted topic with its author, text, optional image, send time and like data. It implements
 * Serializable, so it can be put into an Intent extra or a Bundle as a whole object. Every field
 * is set through setters after the no-argument constructor.
 */
package com.app.net.bean;

import java.io.Serializable;

/**
 * 话题
 */
public class TopicInfo implements Serializable {

	/**
	 * A fixed UID lets serialized forms written earlier still load after compatible field changes;
	 * any field added later comes back with its default value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 话题ID
	 */
	private String topic_id;
	/**
	 * 发布人ID
	 */
	private String user_id;
	private String nickname;
	private String photo;
	/**
	 * isv大咖标识，"0"为否
	 */
	private String isv;
	/**
	 * 话题内容
	 */
	private String content;
	/**
	 * 话题图片地址，没有图片时为null
	 */
	private String images;
	/**
	 * 发布时间(秒)
	 */
	private long sendtime;
	/**
	 * 点赞数
	 */
	private int love;
	/**
	 * "0"为已点过赞
	 */
	private String praise;

	public TopicInfo() {
		super();
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * null means the topic has no image, so check it before building an image address.
	 */
	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	/**
	 * Seconds, not milliseconds; multiply by 1000 for Date, for example 1400000000 becomes
	 * 1400000000000.
	 */
	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * An int count, while the praise flag beside it is a string.
	 */
	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	/**
	 * "0" means already praised here, the opposite sense of the isv flag, where "0" means no. A
	 * check written as "0".equals(getPraise()) is false for null.
	 */
	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	@Override
	public String toString() {
		return "TopicInfo [topic_id=" + topic_id + ", user_id=" + user_id
				+ ", nickname=" + nickname + ", photo=" + photo + ", isv="
				+ isv + ", content=" + content + ", images=" + images
				+ ", sendtime=" + sendtime + ", love=" + love + ", praise="
				+ praise + "]";
	}

}
