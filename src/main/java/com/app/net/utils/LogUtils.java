/*
 * Logs info messages under one fixed tag whenever mDebuggable, which is 4, is at least 3.
 */
package com.app.net.utils;

import android.util.Log;

/**
 * 日志
 * 
 */
public class LogUtils {
	private static String mTag = "com.app.net.test";
	private static int mDebuggable = 4;

	public static void i(String msg) {
		if (mDebuggable >= 3) {
			Log.i(mTag, msg);
		}
	}
}
