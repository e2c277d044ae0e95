// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a request on a background thread with HttpURLConnection and gives the answer (UTF-8 text)
 * to the callback on the main thread. Nothing is cached.
 */
public class HttpUtils {
	private long cacheExpiry;

	public HttpUtils() {
	}

	/** Kept only: this stand-in never caches. */
	public void configCurrentHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = request(method, url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			String full = encodeUrl(url);
			byte[] body = null;
			String type = null;
			if (params != null) {
				if (method == HttpMethod.GET) {
					String query = params.toFormString();
					if (query.length() > 0) full += (full.indexOf('?') < 0 ? "?" : "&") + query;
				} else if (params.hasFile()) {
					String boundary = "----xutils" + System.nanoTime();
					body = params.toMultipart(boundary);
					type = "multipart/form-data; boundary=" + boundary;
				} else {
					body = params.toFormString().getBytes("UTF-8");
					type = "application/x-www-form-urlencoded; charset=UTF-8";
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
			try {
				conn.setRequestMethod(method.name());
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setUseCaches(false);
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", type);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new HttpException(code + " " + conn.getResponseMessage());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
				in.close();
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	/** Percent-encodes (UTF-8) the characters a URL may not hold as they are: non-ASCII, spaces, controls, "<>\^`{|}. */
	static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int cp = url.codePointAt(i);
			int n = Character.charCount(cp);
			if (cp <= 0x20 || cp >= 0x7f || "\"<>\\^`{|}".indexOf(cp) >= 0) {
				for (byte b : url.substring(i, i + n).getBytes("UTF-8")) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			} else {
				sb.append((char) cp);
			}
			i += n;
		}
		return sb.toString();
	}
}
