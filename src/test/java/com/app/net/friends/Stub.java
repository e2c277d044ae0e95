/*
 * Builds the friends tests' data by calling the stub server's endpoints over HTTP, and checks
 * results against the server's recorded state through `TestUtil.serverState`. It also drives a
 * `ListView` the way a user would: rows are drawn through the adapter, the list is scrolled and
 * laid out by hand, and drags are made from synthetic touch events to pull down or push up. Most
 * list helpers run the main looper through `settle`, so they must be called on the test thread.
 * Further helpers type into the forward dialog, consume the next started activity, read the
 * footer's loading line, and run `PlayMusicLrcUI` and `MediaPlayerService` to see whether a URL
 * plays.
 */
package com.app.net.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.PlayMusicLrcUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The friends tests' own data, made through the stub server's endpoints; reading and moving lists as a user does. */
final class Stub {
	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private Stub() {
	}

	static JsonElement call(String path) throws Exception {
		// The host comes from the system property `stub.ip`, defaulting to 127.0.0.1. The path
		// must start with "/" and carry an already encoded query, and the answer must be JSON or
		// parsing throws.
		return JsonParser.parseString(TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + path));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Registers a user with a fresh phone number and nickname; returns {id, nickname}. */
	static String[] newUser(String name) throws Exception {
		// `nextInt(899999999)` gives 0..899999998, so the suffix is always nine digits
		// (100000000..999999998) and the number has eleven digits.
		String mobile = "17" + (100000000 + new Random().nextInt(899999999));
		// The nickname is `name` plus the last six digits of the number. For example, mobile
		// 17123456789 gives `substring(5)` = "456789".
		call("/api/register?mobile=" + mobile + "&password=123456&nickname=" + enc(name + mobile.substring(5)));
		// The id comes from a second lookup by mobile, so it only works when the registration
		// above stored the user.
		return new String[] { call("/api/getMemberInfo?mobile=" + mobile).getAsJsonObject().get("id").getAsString(), name + mobile.substring(5) };
	}

	static void follow(String who, String whom) throws Exception {
		call("/api/addFollow?id=" + who + "&memberid=" + whom);
	}

	/** The server's rows of a list whose field has that value, oldest first. */
	static List<JsonObject> rows(String list, String field, String value) throws Exception {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : TestUtil.serverState().getAsJsonArray(list)) {
			// Rows without the field are skipped, and `getAsString` lets numeric fields match
			// string values such as "401". The order is that of the server's array.
			if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) out.add(e.getAsJsonObject());
		}
		return out;
	}

	static JsonObject last(String list, String field, String value) throws Exception {
		List<JsonObject> r = rows(list, field, value);
		// Throws when no row matches, because index `size() - 1` is then -1.
		return r.get(r.size() - 1);
	}

	/** The data rows of a list as its adapter draws them. */
	static List<View> drawn(ListView lv) {
		List<View> out = new ArrayList<View>();
		ListAdapter a = lv.getAdapter();
		// Counts from the header count to `count` minus the footer count, so index 0 is the first
		// data row. A null `convertView` makes fresh views rather than the on-screen ones, so
		// clicks on these reach nothing. A null adapter yields an empty list.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) out.add(a.getView(i, null, lv));
		return out;
	}

	/** The shown texts of a view tree, each followed by '|'. */
	static String text(View v) {
		// Invisible or gone subtrees add nothing, and a `TextView` ends the recursion with its own
		// text. For example, a row holding visible texts "a" and "b" gives "a|b|".
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		// A view that is neither a `TextView` nor a `ViewGroup` adds an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String text(View root, int id) {
		// The id must name a `TextView` inside `root`.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static List<String> texts(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (View v : drawn(lv)) out.add(text(v));
		return out;
	}

	/** The first data row whose texts contain the words, or -1. */
	static int find(ListView lv, String words) {
		List<String> t = texts(lv);
		// `contains` matches any substring of a row's joined texts, and the index is a data-row
		// index as used by `row` and `tapRow`.
		for (int i = 0; i < t.size(); i++) if (t.get(i).contains(words)) return i;
		return -1;
	}

	/** Lets the main looper run what is due in the next 200 ms (layout passes, posted work). */
	static void settle() {
		// Advances the shadow main looper's clock by 200 ms, running every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Scrolls the list to list position p, as a finger does, and lays it out. */
	private static void scroll(ListView lv, int p) {
		// `setSelection` only records the position. `settle` runs the posted work, and the
		// explicit measure and layout at the list's current size rebuild the children so
		// `getChildAt` reflects the new first position.
		lv.setSelection(p);
		settle();
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
	}

	/** Scrolls the list to data row i and returns the row on screen. */
	static View row(ListView lv, int i) {
		int p = i + lv.getHeaderViewsCount();
		scroll(lv, p);
		// The child index is relative to the first visible position, and the result is null if
		// position `p` is still off screen.
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	static void tapRow(ListView lv, int i) {
		int p = i + lv.getHeaderViewsCount();
		// Passes the on-screen row, the list position including headers, and the adapter's id, as
		// a real tap would.
		lv.performItemClick(row(lv, i), p, lv.getAdapter().getItemId(p));
	}

	/** A finger that moves on the list from y0 to y1 and lifts. */
	private static void drag(ListView lv, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		// Down at y0, a move to the midpoint, a move to y1, then up at y1. The events are 50 ms
		// apart, all at x = 50.
		float[] ys = { y0, (y0 + y1) / 2, y1, y1 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 50, ys[i], 0));
	}

	/** Pulls the list down from its top and lets go (refresh). */
	static void pullDown(ListView lv) {
		scroll(lv, 0);
		// From the top, a 300 px downward drag starting at y = 20.
		drag(lv, 20, 320);
	}

	/** Scrolls to the last row of the list (before its footer) and pushes it further up (load more). */
	static void pushUp(ListView lv) {
		// The last adapter position is taken to be the single footer. For example, with one
		// header, 10 rows and a footer, `getCount()` is 12 and position 10 is the last data row.
		scroll(lv, lv.getCount() - 2);
		// A 200 px upward drag.
		drag(lv, 300, 100);
	}

	/** Types a note into the open forward dialog and sends it; waits until the dialog closes. */
	static void forward(String words) {
		// The latest dialog must be the forward dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_diaglog_friend_focus_share_content)).setText(words);
		// `waitFor` below blocks until the send has closed the dialog.
		d.findViewById(R.id.bt_diaglog_friend_focus_send).performClick();
		TestUtil.waitFor(() -> !d.isShowing());
	}

	/** The activity that a screen started next, which must be of that type. */
	static Intent started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// `getNextStartedActivity` consumes the intent, so each start can be checked only once.
		// The assert fails when the started class differs.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Whether the list's footer shows its "正在加载..." line. */
	static boolean loadingMore(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// The last adapter position is the footer, and its first child is the loading line.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Opens the player with the intent a screen started and runs the player service: does it play that URL? */
	static boolean plays(Intent lrc, String url) {
		assertEquals(PlayMusicLrcUI.class.getName(), lrc.getComponent().getClassName());
		// Registering media info for the URL lets the shadow player prepare it, with a 60000 ms
		// duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<ShadowMediaPlayer> made = new ArrayList<ShadowMediaPlayer>();
		// Records every shadow player created, and the last one is taken as the service's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
		Robolectric.buildActivity(PlayMusicLrcUI.class, lrc).setup();
		Intent service;
		// Consumes started services until the one with the player action appears, so any started
		// before it are dropped.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!"com.net.music.service.meidaplayer".equals(service.getAction()));
		// Runs `onCreate` and then `onStartCommand` with flags 0 and start id 1, which is where
		// the player is made and started.
		Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1);
		ShadowMediaPlayer mp = made.get(made.size() - 1);
		// True only when that player is in `STARTED` state with exactly this URL as its data
		// source.
		return mp.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(mp.getDataSource());
	}
}
