package com.app.net.utils;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {
	/**
	 * 下载的音频地址
	 */
	public static final String CACHE_MUSIC = Environment
			.getExternalStorageDirectory().toString() + "/Chao/music/";
}
