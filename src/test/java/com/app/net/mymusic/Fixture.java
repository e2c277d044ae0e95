/*
 * Static helpers for the my-music tests: they set up users and playlists on the stub server, read
 * its state back, and drive list taps and the player. post() sends form requests the way the app
 * does; newUser() and loginNewUser() build on it, and newPlaylist() then finds the new id with
 * playlist(). row(), tapRow() and text() settle the main looper before they read or tap views.
 * plays() takes an intent that a list tap started and runs the lyrics screen and the player
 * service to check which URL is playing.
 */
package com.app.net.mymusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.app.net.TestUtil;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.PlayMusicLrcUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

/** Input the my-music tests make on the stub server, and the taps they share. */
final class Fixture {
	private Fixture() {
	}

	/**
	 * Shared across tests so that each call to randomMobile() draws a new number.
	 */
	static final Random RANDOM = new Random();

	/**
	 * The stub host comes from the stub.ip system property, defaulting to 127.0.0.1.
	 */
	static String server() {
		return "http://" + System.getProperty("stub.ip", "127.0.0.1");
	}

	/** A form POST to the stub server, as the app sends it. */
	static JsonObject post(String path, String... nameValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments are read as name, value pairs, so an odd count fails with an index error on
		// the last name; only values are URL-encoded.
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
		// Enabling output makes HttpURLConnection send the request as a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole response body a single token; an empty body makes
			// next() throw.
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** Registers a fresh user and returns its id. */
	static String newUser(String mobile) throws Exception {
		// The register response must carry code 1000, or the test fails here before the id lookup.
		assertEquals("1000", post("/api/register", "mobile", mobile, "nickname", "听众" + mobile, "password", "123456").get("code").getAsString());
		return JsonParser.parseString(TestUtil.get(server() + "/api/getMemberInfo?mobile=" + mobile)).getAsJsonObject().get("id").getAsString();
	}

	static String randomMobile() {
		// nextInt(89999999) yields 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
		// the result always has 11 digits.
		return "139" + (10000000 + RANDOM.nextInt(89999999));
	}

	/** Registers a fresh user and stores its login as LoginUI does; returns its id. */
	static String loginNewUser() throws Exception {
		String mobile = randomMobile();
		String id = newUser(mobile);
		// Logs in with the same mobile and nickname used at registration.
		TestUtil.loginAs(id, mobile, "听众" + mobile);
		return id;
	}

	/** Creates a playlist of the user holding the given songs; returns its id. */
	static String newPlaylist(String userId, String name, String songIds) throws Exception {
		assertEquals("1000", post("/api/addPlayList", "name", name, "id", userId).get("code").getAsString());
		// The id is found by name in the server state, so names must be unique; the tests append
		// the user id to each name.
		String id = playlist(name).get("playlistid").getAsString();
		post("/api/playListAddSongs", "palylistid", id, "song_id", songIds);
		return id;
	}

	/** The server's playlist of that name, or null. */
	static JsonObject playlist(String name) throws Exception {
		// Returns the first playlist whose name matches.
		for (JsonElement e : TestUtil.serverState().getAsJsonArray("playlists")) {
			if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
		}
		return null;
	}

	static String songsOf(String name) throws Exception {
		// The playlist must exist, since a null from playlist() ends this call with an exception.
		return playlist(name).get("songs").toString();
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static View row(AbsListView lv, int position) {
		settle();
		// Children exist only for visible rows, so the position is shifted by the first visible
		// one; position 5 with row 3 first visible is child 2.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static void tapRow(AbsListView lv, int position) {
		// Passes the adapter's own id for that position, as a real tap would.
		lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
		settle();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the player with the intent a list started, runs the player service: does it play that URL? */
	static boolean plays(Intent lrcIntent, String expectedUrl) throws Exception {
		// The URL is registered first so the shadow player can prepare it when the service sets
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(expectedUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertEquals(PlayMusicLrcUI.class.getName(), lrcIntent.getComponent().getClassName());
		Robolectric.buildActivity(PlayMusicLrcUI.class, lrcIntent).setup();
		Intent service;
		// Started services are drained in order until the player action appears; earlier services
		// are skipped.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!"com.net.music.service.meidaplayer".equals(service.getAction()));
		MediaPlayerService s = Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1).get();
		// Reads the service's mp field by reflection; the cast below shows it holds a MediaPlayer.
		Field f = MediaPlayerService.class.getDeclaredField("mp");
		f.setAccessible(true);
		ShadowMediaPlayer mp = shadowOf((MediaPlayer) f.get(s));
		// True only if the player reached STARTED with exactly the expected URL as its data
		// source.
		return mp.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(expectedUrl).equals(mp.getDataSource());
	}
}
