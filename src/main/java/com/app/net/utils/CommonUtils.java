/*
 * Static helpers used across the app: typed reads and writes on two private SharedPreferences
 * files (one for app settings, one for the logged-in user), image loading from assets, network and
 * service checks, screen metrics, list height measurement, file copy and delete, input format
 * checks, date text and distance. Each method stands alone and no state is kept between calls.
 */
package com.app.net.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.net.R;

/**
 * 常用工具：配置存储、皮肤资源、网络状态、文件及校验
 */
public class CommonUtils {

	/**
	 * 应用的配置（主题、播放状态、设置开关等）
	 */
	private static final String CONFIG_NAME = "config";
	/**
	 * 登录用户的信息（isLogin、id、username、nickname、uuid）
	 */
	private static final String USER_NAME = "user_info";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Private, so the user file is reached only through the cacheUser and getUser methods below.
	 */
	private static SharedPreferences getUserSharedPreferences(Context context) {
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
	}

	public static void cacheIntData(Context context, String key, int value) {
		// commit writes synchronously on the calling thread, so the value is stored when the call
		// returns.
		getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getIntData(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static void cacheBooleanData(Context context, String key, boolean value) {
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanData(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void cacheStringData(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getStringData(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static void cacheUserbooleanData(Context context, String key, boolean value) {
		getUserSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getUserBooleanData(Context context, String key, boolean defValue) {
		return getUserSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void cacheUserStringData(Context context, String key, String value) {
		getUserSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getUserStringData(Context context, String key, String defValue) {
		return getUserSharedPreferences(context).getString(key, defValue);
	}

	/**
	 * 从assets读取皮肤图片，如"SkinTheme/3/title_bg.png"
	 */
	public static Drawable getDrawable(Context context, String fileName) {
		// Returns null when the asset is missing or can't be decoded, so callers must check for
		// null.
		Bitmap bitmap = getBitmap(context, fileName);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap getBitmap(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// decodeStream returns null for data it can't decode, and that null is passed through.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure to close is ignored; the result has already been decided.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean getNetIsAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：0没有网络，1移动网络，2WiFi
	 */
	public static int hasNetWorkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WiFi is reported as 1.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		return 1;
	}

	/**
	 * 服务是否在运行，参数为服务的完整类名
	 */
	public static boolean isRunService(String serviceName) {
		ActivityManager manager = (ActivityManager) UIUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a match needs the exact full class
		// name.
		List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimen; the result is 0 when no such resource
		// is found.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * 屏幕宽高(px)：[0]宽，[1]高
	 */
	public static int[] getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 根据子条目设置listview的高度（listview嵌在ScrollView中）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh with a null convertView and measured with unspecified specs (0,
		// 0).
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the dividers between rows: 3 rows of 60px with a 1px divider give 180 + 1 × 2 =
		// 182.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns the same result as isSdcardExist.
	 */
	public static boolean isExistSdCard() {
		return isSdcardExist();
	}

	/**
	 * 把应用图标拷贝到SD卡的指定文件
	 */
	public static void copyBigDataToSD(Context context, String strOutFileName) throws IOException {
		InputStream in = context.getResources().openRawResource(R.drawable.app_icon);
		// FileOutputStream overwrites an existing file at this path.
		OutputStream out = new FileOutputStream(strOutFileName);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, and the > 0 test stops the loop there.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * 删除文件或文件夹下的所有文件，deleteThisPath为true时连同该路径一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		// A null or empty path does nothing.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		// Children are always deleted together with their own paths, and deleteThisPath decides
		// only about the top path. For example, deleteFolderFile(dir, false) empties dir but keeps
		// it.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isPhoneNumber(String number) {
		// Matches 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
		return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
	}

	/**
	 * 密码为6到16位的字母、数字或下划线
	 */
	public static boolean isPsw(String psw) {
		// Only letters, digits and underscore, with 6 to 16 characters in all.
		return psw != null && Pattern.matches("^[A-Za-z0-9_]{6,16}$", psw);
	}

	/**
	 * 是否为网络地址（否则为本地歌曲）
	 */
	public static boolean isUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 毫秒转为日期文字
	 */
	public static String longToString(long time) {
		// Formats in the device's default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(time));
	}

	/**
	 * 是否为大咖（加V），"0"为否
	 */
	public static boolean isV(String isv) {
		// Null, empty or "0" means not V; any other value means V.
		return !TextUtils.isEmpty(isv) && !"0".equals(isv);
	}

	/**
	 * 两点之间的距离(公里)，保留两位小数
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula for the central angle in radians between the two points.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Multiplies by the Earth's equatorial radius in km to turn the angle into a distance.
		s = s * 6378.137;
		// Rounds to two decimals: 12.3456 km becomes 1234.56, then 1235, then 12.35.
		return Math.round(s * 100) / 100.0;
	}
}
