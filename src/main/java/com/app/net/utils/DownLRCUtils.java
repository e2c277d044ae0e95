/*
 * Fetches lyrics for a song. downLoadLrc tidies the title and artist, and getUrl builds a search
 * query from them. getLrcID sends that query on a background thread, where parserXmlToId reads
 * each lrcid. downLoad then fetches that .lrc on another thread and saves it under Chao/lrc on
 * external storage, named after the title first passed in. Results reach the listener through
 * mHandler: what 0 carries the saved File, and what 1 reports failure with null. musicName is
 * static and is read when the download thread names the file, so it holds whatever title
 * downLoadLrc set last.
 */
package com.app.net.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.app.net.inter.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

/**
 * 下载歌词
 * 
 */
public class DownLRCUtils {
	/**
	 * Static, so the last parsed id is shared by every instance.
	 */
	private static int idnumber = 0;
	private static String musicName = null;
	/**
	 * May be null; mHandler checks it before each callback.
	 */
	private DownloadListener listener;

	public DownLRCUtils(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 下载歌词
	 * 
	 * @param title
	 *            歌曲
	 * @param artist
	 *            歌手
	 */
	public void downLoadLrc(String title, String artist) {
		musicName = title;
		// Treats the title as "artist - song": "A - B" becomes title "B" and artist "A"; with no
		// text after the dash, only the artist is replaced.
		if (title.contains("-")) {
			String[] titleStr = title.split("-");
			if (titleStr.length > 1) {
				title = titleStr[1].trim();
			}
			artist = titleStr[0].trim();
		} else if (title.contains("（")) {
			String[] titleStr = title.split("（");
			title = titleStr[0];
		} else if (artist.contains("[")) {
			String[] artistStr = artist.split("\\[");
			artist = artistStr[0];
		}
		// 获取下载歌词的网址
		String url = getUrl(title, artist);
		// getUrl returns null when encoding fails and has already sent the failure message, so
		// nothing more is done here.
		if (!TextUtils.isEmpty(url)) {
			// 访问网络,将返回的xml文档中解析出来
			getLrcID(url);
		}
	}

	/**
	 * 访问网络,将返回的xml文档中解析出来
	 * 
	 * @param urlStr
	 *            网址
	 */
	public void getLrcID(final String urlStr) {
		// Runs the request on its own thread so the network call stays off the calling thread;
		// results come back only through mHandler.
		new Thread() {

			@Override
			public void run() {
				try {
					// 采用get的方式从网络上获取xml文档
					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(urlStr);
					HttpResponse response = client.execute(request);

					// Any status other than 200 is reported as failure, and no parsing happens.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 返回数据
						InputStream inputStream = response.getEntity()
								.getContent();

						// Parsing runs on this same background thread.
						parserXmlToId(inputStream);
					} else {
						Message msg = Message.obtain();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 从xml文档中解析出歌词id并下载
	 * 
	 * @param is
	 *            xml数据流
	 */
	public void parserXmlToId(InputStream is) {
		if (is != null) {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(is, "UTF-8");
				// 获取事件类型
				int eventType = parser.getEventType();
				boolean hasId = false;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if ("lrcid".equals(name)) {
							hasId = true;
							// A non-numeric id throws and goes to the catch below, which reports
							// failure; each lrcid tag found starts its own download thread.
							idnumber = Integer.parseInt(parser.nextText());
							downLoad(idnumber);
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
				// 没有歌词id才算失败, 其他标签不算
				if (!hasId) {
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 下载
	 * 
	 * @param idnumber
	 *            歌词id
	 */
	public void downLoad(final int idnumber) {
		new Thread() {
			@Override
			public void run() {
				int number = idnumber;
				try {
					// An id of 0 skips the request, and no message is sent.
					if (number != 0) {
						// 获取单个的歌词资源文件
						String urlLrc = "http://box.zhangmen.baidu.com/bdlrc/"
								+ number / 100 + "/" + number + ".lrc";
						LogUtils.i("歌词地址:" + urlLrc);
						// 采用get的方式从网络上获取歌词文件
						HttpClient client = new DefaultHttpClient();
						HttpGet request = new HttpGet(urlLrc);
						HttpResponse response = client.execute(request);

						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// 返回数据
							InputStream is = response.getEntity().getContent();
							// 创建文件
							File fileDir = new File(Environment
									.getExternalStorageDirectory()
									+ "/Chao/lrc");
							if (!fileDir.exists()) {
								// 如果没有此目录则在根目录根创建这个文件夹
								fileDir.mkdirs();
							}
							// 创建SD卡文件
							File file = new File(fileDir, musicName + ".lrc");
							// Resolves both paths; a musicName such as "../x" ends up outside
							// fileDir, so the stream is closed and the catch reports failure.
							if (!isInsideDir(fileDir, file)) {
								is.close();
								throw new IOException("Invalid lyrics file name: " + musicName);
							}
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
							int len = -1;
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
							fos.close();
							is.close();

							// On success, the handler receives the saved File in obj.
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = file;

							mHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Network, file and path errors all end here as the same failure code.
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The separator is added so a sibling folder such as "lrc2" does not pass a plain prefix
		// test against "lrc".
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 获取下载歌词的网址
	 * 
	 * @param title
	 *            歌曲
	 * @param artist
	 *            歌手
	 */
	public String getUrl(String title, String artist) {
		// Spaces become "+", which URLEncoder turns into "%2B"; the replaceAll below turns that
		// back into "+", so "My Song" becomes "My+Song".
		String newTitle = title.replace(' ', '+');
		String newArtist = artist.replace(' ', '+');
		String path = null;
		try {
			newTitle = URLEncoder.encode(newTitle, "UTF-8");
			newArtist = URLEncoder.encode(newArtist,
					"UTF-8"); /* 为防止乱码,采用UTF-8编码方式 ,英文不编码 ,汉字编码 */
			path = "http://box.zhangmen.baidu.com/x?op=12&count=1&title="
					+ newTitle.replaceAll("%2B", "+") + "$$"
					+ newArtist.replaceAll("%2B", "+") + "$$$$";// %2B为+,空格也解析为+
			LogUtils.i("歌曲地址:" + path);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}

		return path;
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so the listener
	 * runs on that thread, not on the download threads.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println("下载成功");
				File file = (File) msg.obj;
				if (listener != null) {
					listener.notifyDownloadResult(file, 0);
				}
				break;
			case 1:
				if (listener != null) {
					listener.notifyDownloadResult(null, 1);
				}
				break;
			default:
				break;
			}
		};
	};

}
