package com.app.net.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.bean.MusicListInfo;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.PlayMusicLrcUI;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the playback tests share: the player service run as the system would, and the seeded songs. */
abstract class PlaybackTestBase {
	/**
	 * The table is indexed by song id, so row 0 is empty. Each row holds the id, name, singer,
	 * album and the number of the album picture.
	 */
	static final String[][] SONGS = { {}, { "1", "夏日微风", "林小雨", "四季", "1" }, { "2", "城市灯火", "陈远", "夜行", "2" },
			{ "3", "远方的信", "林小雨", "四季", "1" } };
	/** Each start of the turning disc (a 12 s animation) moves Robolectric's clock on by 12 s: songs last longer. */
	static final int SONG_MS = 300000;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built by startServiceCommands on the first player intent and kept for the rest of the test.
	 */
	ServiceController<MediaPlayerService> service;
	/**
	 * The create listener sets this to the shadow of the most recently created MediaPlayer.
	 */
	ShadowMediaPlayer player;
	/** The other services the app started on the way. */
	final List<Intent> otherServices = new ArrayList<Intent>();

	@Before
	public void songsLastFiveMinutesAndTheCardIsIn() {
		// Every data source reports a SONG_MS duration.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			// This is replaced each time the app creates a player, so it always follows the newest
			// one.
			player = shadow;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The seeded songs as a playlist screen hands them to the player. */
	static ArrayList<MusicListInfo> songs(int... ids) {
		ArrayList<MusicListInfo> list = new ArrayList<MusicListInfo>();
		for (int id : ids) {
			String[] s = SONGS[id];
			// The JSON uses single quotes, which Gson's fromJson accepts. For example, songs(3)
			// gives song 3 with singer and album taken from row 3 and album picture number 1.
			list.add(new Gson().fromJson("{songid:'" + s[0] + "',songname:'" + s[1] + "',singername:'" + s[2] + "',albumname:'" + s[3]
					+ "',album_pic:'/media/album" + s[4] + ".jpg',music_url:'http://www.musicapp.example/media/song" + s[0] + ".mp3'}",
					MusicListInfo.class));
		}
		return list;
	}

	Intent playerIntent(List<MusicListInfo> list, int position) {
		// The playid is always "1", and the list is copied into a new ArrayList.
		return new Intent(app, PlayMusicLrcUI.class).putExtra("clickPosition", position).putExtra("playid", "1")
				.putParcelableArrayListExtra("currentMusicList", new ArrayList<MusicListInfo>(list));
	}

	PlayMusicLrcUI openPlayer(Intent i) {
		PlayMusicLrcUI a = Robolectric.buildActivity(PlayMusicLrcUI.class, i).setup().get();
		// runService lets the service take the play intent the screen sent.
		runService();
		return a;
	}

	/** Runs the player service with the intents the app started,, then lets the app take what it sent. */
	void runService() {
		startServiceCommands();
		// Idling afterwards runs whatever the service posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void startServiceCommands() {
		Intent i;
		// getNextStartedService removes each intent it returns, so the loop drains them all,
		// including any started while it runs.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (!"com.net.music.service.meidaplayer".equals(i.getAction())) {
				otherServices.add(i);
				continue;
			}
			// The first player intent builds and creates the service and lists it as a running
			// service, so app code that asks ActivityManager finds it running.
			if (service == null) {
				service = Robolectric.buildService(MediaPlayerService.class, i).create();
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, MediaPlayerService.class);
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
			}
			// Every intent is delivered with flags 0 and start id 1.
			service.get().onStartCommand(i, 0, 1);
		}
	}

	/** The texts of one view in each row the list shows. */
	static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// getView with a null convertView builds each row even when it is off screen. Footer rows
		// are left out, but header rows are counted.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Taps an item of the popup window on show. */
	void popupTap(int id) {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The device is on Wi-Fi (Robolectric's default network is mobile data). */
	void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as connected Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Taps a view and lets the service take what the tap sent. */
	void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// runService delivers the intents the click started and idles the main looper.
		runService();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pass(long ms) {
		// idleFor moves the clock on by ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The lines a view draws, with the colour each is drawn in. */
	static List<String[]> drawnLines(View v) {
		// Laying the view out at 480 by 800 gives it a size before it draws.
		v.layout(0, 0, 480, 800);
		Canvas c = new Canvas();
		v.draw(c);
		ShadowCanvas sc = shadowOf(c);
		List<String[]> lines = new ArrayList<String[]>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++) {
			// The colour is given as ARGB hex, so opaque black reads ff000000.
			lines.add(new String[] { sc.getDrawnTextEvent(i).text, Integer.toHexString(sc.getDrawnTextEvent(i).paint.getColor()) });
		}
		return lines;
	}

	/** A row of the stub server's data now. */
	static JsonObject serverRow(String table, String key, String value) throws Exception {
		for (JsonElement e : com.app.net.TestUtil.serverState().getAsJsonArray(table)) {
			JsonObject o = e.getAsJsonObject();
			// Values are compared as strings, so a numeric 1 matches "1". The first matching row
			// is returned, or null when none matches.
			if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
		}
		return null;
	}
}
