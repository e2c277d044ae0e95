package com.app.net.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.TestUtil;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.PlayMusicLrcUI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The friends tests' own data, made through the stub server's endpoints, and a few list gestures. */
final class Stub {
	private static final Random RANDOM = new Random();

	private Stub() {
	}

	static JsonElement call(String path) throws Exception {
		return JsonParser.parseString(TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + path));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Registers a user with a fresh phone number and nickname; returns {id, nickname}. */
	static String[] newUser(String name) throws Exception {
		String mobile = "17" + (100000000 + RANDOM.nextInt(899999999));
		String nick = name + mobile.substring(7);
		call("/api/register?mobile=" + mobile + "&password=123456&nickname=" + enc(nick));
		return new String[] { call("/api/getMemberInfo?mobile=" + mobile).getAsJsonObject().get("id").getAsString(), nick };
	}

	static void follow(String who, String whom) throws Exception {
		call("/api/addFollow?id=" + who + "&memberid=" + whom);
	}

	/** The server's rows of a list whose field has that value. */
	static List<JsonObject> rows(String list, String field, String value) throws Exception {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonArray a = TestUtil.serverState().getAsJsonArray(list);
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && value.equals(o.get(field).getAsString())) out.add(o);
		}
		return out;
	}

	/** The newest row of a list whose field has that value. */
	static JsonObject last(String list, String field, String value) throws Exception {
		List<JsonObject> r = rows(list, field, value);
		return r.get(r.size() - 1);
	}

	/** The data rows of a list as the adapter draws them (headers and footers left out). */
	static List<View> drawn(ListView lv) {
		List<View> out = new ArrayList<View>();
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(a.getView(i, null, lv));
		}
		return out;
	}

	/** The texts of a view tree that are shown, joined with '|'. */
	static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts of each data row. */
	static List<String> texts(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (View v : drawn(lv)) out.add(text(v));
		return out;
	}

	/** The index of the first data row whose texts contain the words, or -1. */
	static int find(ListView lv, String words) {
		List<String> t = texts(lv);
		for (int i = 0; i < t.size(); i++) {
			if (t.get(i).contains(words)) return i;
		}
		return -1;
	}

	/** Scrolls the list to data row i and returns the row on screen. */
	static View row(ListView lv, int i) {
		int p = i + lv.getHeaderViewsCount();
		lv.setSelection(p);
		layout(lv);
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	/** Lets the main looper run what is due in the next 200 ms (layout passes, posted work). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static void layout(View v) {
		settle();
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** A tap on data row i of the list, as the list reports it. */
	static void tapRow(ListView lv, int i) {
		View v = row(lv, i);
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(v, p, lv.getAdapter().getItemId(p));
	}

	/** A finger that moves on the list from y0 to y1 and lifts. */
	static void drag(ListView lv, float y0, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (y0 + y1) / 2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y1, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** Pulls the list down from its top and lets go. */
	static void pullDown(ListView lv) {
		lv.setSelection(0);
		layout(lv);
		drag(lv, 20, 320);
	}

	/** Scrolls to the end of the list and pushes it further up (load more). */
	static void pushUp(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		layout(lv);
		drag(lv, 300, 100);
	}

	/** Opens the player with the intent a screen started and runs the player service: does it play that URL? */
	static boolean plays(Intent lrc, String url) throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertEquals(PlayMusicLrcUI.class.getName(), lrc.getComponent().getClassName());
		final List<ShadowMediaPlayer> made = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
		Robolectric.buildActivity(PlayMusicLrcUI.class, lrc).setup();
		Intent service;
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!"com.net.music.service.meidaplayer".equals(service.getAction()));
		Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1);
		ShadowMediaPlayer mp = made.get(made.size() - 1);
		return mp.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(mp.getDataSource());
	}

	/** Whether the list's footer shows "正在加载...". */
	static boolean loadingMore(ListView lv) {
		ListAdapter a = lv.getAdapter();
		View footer = a.getView(a.getCount() - 1, null, lv);
		ArrayList<View> found = new ArrayList<View>();
		footer.findViewsWithText(found, "正在加载...", View.FIND_VIEWS_WITH_TEXT);
		return ((View) found.get(0).getParent()).getVisibility() == View.VISIBLE;
	}
}
