/*
 * Groups one UserInfo with a list of ShareFriendFocus entries, a share count, a follow flag and a
 * list of PraiseInfo results. Fields are public and also have getter and setter pairs, so callers
 * may use either. The only constructor takes all five values.
 */
package com.app.net.bean;

import java.util.List;

public class UserDynamicInfo {
	public List<ShareFriendFocus> shar;
	public UserInfo userinfo;
	public int sharCount;
	public int isfollow;

	public List<PraiseInfo> result;

	/**
	 * Relies on each list's own toString, which prints every element, so output grows with the
	 * number of entries and shows null for an unset list.
	 */
	@Override
	public String toString() {
		return "UserDynamicInfo [shar=" + shar + ", userinfo=" + userinfo
				+ ", sharCount=" + sharCount + ", isfollow=" + isfollow
				+ ", result=" + result + "]";
	}

	public UserDynamicInfo(List<ShareFriendFocus> shar, UserInfo userinfo,
			int sharCount, int isfollow, List<PraiseInfo> result) {
		super();
		this.shar = shar;
		this.userinfo = userinfo;
		this.sharCount = sharCount;
		this.isfollow = isfollow;
		this.result = result;
	}

	public List<ShareFriendFocus> getShar() {
		return shar;
	}

	public void setShar(List<ShareFriendFocus> shar) {
		this.shar = shar;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public int getSharCount() {
		return sharCount;
	}

	public void setSharCount(int sharCount) {
		this.sharCount = sharCount;
	}

	public int getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(int isfollow) {
		this.isfollow = isfollow;
	}

	public List<PraiseInfo> getResult() {
		return result;
	}

	public void setResult(List<PraiseInfo> result) {
		this.result = result;
	}

}
