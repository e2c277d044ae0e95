/*
 * One private message, used both as an entry in the conversation list and as a line in a chat
 * history. The meaning of receiverid differs between those two uses. The unread count is filled in
 * locally after the server data is parsed.
 */
package com.app.net.bean;

/**
 * 一条私信
 */
public class MessagePrivateLetterInfo {

	private String content;
	private String isv;
	private String nickname;
	private String photo;
	/**
	 * 会话对方的ID（私信列表）；聊天记录中为发送人的ID
	 */
	private String receiverid;
	/**
	 * 发送时间(秒)
	 */
	private String sendtime;
	/**
	 * 未读条数，不在服务器数据中
	 */
	private String unRead;

	public MessagePrivateLetterInfo() {
		super();
	}

	/**
	 * This constructor leaves unRead null; it is set separately through setUnRead.
	 */
	public MessagePrivateLetterInfo(String content, String isv,
			String nickname, String photo, String receiverid, String sendtime) {
		super();
		this.content = content;
		this.isv = isv;
		this.nickname = nickname;
		this.photo = photo;
		this.receiverid = receiverid;
		this.sendtime = sendtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getReceiverid() {
		return receiverid;
	}

	public void setReceiverid(String receiverid) {
		this.receiverid = receiverid;
	}

	/**
	 * A string of seconds; convert with Long.parseLong and multiply by 1000 for milliseconds, for
	 * example "1400000000" becomes 1400000000000.
	 */
	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * Stored as a string, so numeric checks such as greater than zero need parsing first.
	 */
	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

	@Override
	public String toString() {
		return "MessagePrivateLetterInfo [content=" + content + ", isv=" + isv
				+ ", nickname=" + nickname + ", photo=" + photo
				+ ", receiverid=" + receiverid + ", sendtime=" + sendtime
				+ ", unRead=" + unRead + "]";
	}

}
