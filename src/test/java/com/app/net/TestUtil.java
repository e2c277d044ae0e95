/*
 * Static helpers shared by the tests. waitFor pumps the Robolectric main looper until a condition
 * holds, and loginAs stores user data. get, override, stub and serverState talk plain HTTP to the
 * stub server, whose host comes from the stub.ip property.
 */
package com.app.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waits for HTTP replies on the main looper, and reads the stub server's state. */
public final class TestUtil {
	private TestUtil() {
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive there), or fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so even waitFor(() -> true) runs pending main-looper work
			// once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// fail throws an AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
			try {
				// A short sleep gives background HTTP threads time to post their replies before
				// the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stores a seeded user's login as LoginUI does after a successful login. */
	public static void loginAs(String id, String mobile, String nickname) {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		com.app.net.utils.CommonUtils.cacheUserStringData(c, "username", mobile);
		com.app.net.utils.CommonUtils.cacheUserStringData(c, "id", id);
		com.app.net.utils.CommonUtils.cacheUserStringData(c, "nickname", nickname);
		// The isLogin flag is written last, after the id, username and nickname it refers to.
		com.app.net.utils.CommonUtils.cacheUserbooleanData(c, "isLogin", true);
	}

	/** Logs in as seed user 1 (小雨点, 13800000001). */
	public static void login() {
		loginAs("1", "13800000001", "小雨点");
	}

	/** A GET on the stub server, as text. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// "\A" matches only at the start of the input, so the next token is the whole body; an
			// empty body has no token and yields "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** From now until the test ends, the stub server answers this path (e.g. "/api/login") with this status and body. */
	public static void override(String path, int status, String body) throws Exception {
		get(stub() + "/__override?path=" + java.net.URLEncoder.encode(path, "UTF-8") + "&status=" + status
				+ "&body=" + java.net.URLEncoder.encode(body, "UTF-8"));
	}

	/** The stub server's own address. */
	public static String stub() {
		// Only the host comes from stub.ip; with no port given, http uses port 80.
		return "http://" + System.getProperty("stub.ip", "127.0.0.1");
	}

	/** What the stub server holds now. */
	public static JsonObject serverState() throws Exception {
		return JsonParser.parseString(get(stub() + "/__state")).getAsJsonObject();
	}
}
