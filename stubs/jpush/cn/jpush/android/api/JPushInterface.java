// Stand-in for the JPush push service: a plain stand-in written from the app's calls. No push arrives;
// it only keeps the on/off state it is told.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean pushStopped;

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}
}
