// Stand-in for ShareSDK (social sharing and sign-in): a plain stand-in written from the app's calls.
// The signed-in user of a platform; nobody signs in here, so both are null.
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}
}
