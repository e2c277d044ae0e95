/*
 * Checks the personalized recommendation screen for a taste-test result title cached before
 * launch. Expected values are fetched from the stub server with api(), then compared with what the
 * screen shows. open() caches the title, builds the activity and waits for the song rows; rows()
 * and text() read them back. The first test follows a tap through the lyrics screen and the player
 * service to the playing broadcast. The others cover long-press delete, and queueing every song
 * for download, including when the song fetch fails.
 */
package com.app.net.hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.DownloadInfo;
import com.app.net.service.DownloadService;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.PersonalizedRecommendationUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The personalized recommendation (PersonalizedRecommendationUI) for a stored taste-test result. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizedRecommendationTest {
	/**
	 * Prefix joined to each song's relative music_url to form the full URL that the playing
	 * broadcast and the download queue are expected to carry.
	 */
	private static final String HOST = "http://www.music-api.example";
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static JsonElement api(String pathAndQuery) throws Exception {
		return JsonParser.parseString(TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + pathAndQuery));
	}

	/** Opens the screen as the left menu does, after the test stored this result title. */
	private static PersonalizedRecommendationUI open(String result) {
		// The title is cached before the activity is built, so it is already stored when setup()
		// runs the lifecycle.
		CommonUtils.cacheStringData(app(), "http://www.chaofuns.com/api/flavor", result);
		PersonalizedRecommendationUI a = Robolectric.buildActivity(PersonalizedRecommendationUI.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_personalized_recommendation_detail);
		// The header sits at adapter position 0, so a count above 1 means at least one song row
		// has arrived.
		TestUtil.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		// Lets posted layout and adapter work run on the main looper so that the row views exist
		// before the tests read them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The song names of the list rows below the header. */
	private static List<String> rows(ListView lv) {
		List<String> names = new ArrayList<String>();
		// Starts at child 1 to skip the header, and reads only children that are laid out, so it
		// matches the whole song list only while every row fits on screen.
		for (int i = 1; i < lv.getChildCount(); i++) {
			names.add(text(lv.getChildAt(i), R.id.tv_personalized_recommendation_item_music_name));
		}
		return names;
	}

	private static List<String> songNames(JsonArray songs) {
		List<String> names = new ArrayList<String>();
		for (JsonElement s : songs) names.add(s.getAsJsonObject().get("songname").getAsString());
		return names;
	}

	@Test
	public void showsTheResultPlaylistAndATapPlaysTheTappedSong() throws Exception {
		// The title is non-ASCII, so it is URL-encoded as UTF-8 before it goes into the query.
		JsonObject list = api("/api/flavor?title=" + java.net.URLEncoder.encode("热血运动派", "UTF-8")).getAsJsonObject();
		String id = list.get("playlistid").getAsString();
		JsonArray songs = api("/api/findMusic?playlistid=" + id).getAsJsonArray();
		PersonalizedRecommendationUI a = open("热血运动派");
		ListView lv = (ListView) a.findViewById(R.id.lv_personalized_recommendation_detail);

		// The title is read from the decor view, while the next fields are read from the list
		// because they belong to its header view.
		assertEquals("运动节拍", text(a.getWindow().getDecorView(), R.id.tv_personalized_recommendation_title));
		assertEquals("(播放次数" + list.get("browse_num").getAsString() + "次)", text(lv, R.id.tv_personalized_recommendation_music_play_count));
		// The date is today's day of the month padded to two digits; on the 5th it must read "05".
		assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(lv, R.id.tv_personalized_recommendation_date));
		assertEquals("共" + songs.size() + "首", text(lv, R.id.tv_personalized_recommendation_music_count));
		assertEquals(songNames(songs), rows(lv));
		// Numbering shown on the rows starts at 1 on the first song, child 1.
		assertEquals("1", text(lv.getChildAt(1), R.id.tv_personalized_recommendation_item));
		ImageView cover = (ImageView) a.findViewById(R.id.iv_play_list_head);
		// The cover is loaded asynchronously, so the test waits for a drawable instead of checking
		// at once.
		TestUtil.waitFor(() -> cover.getDrawable() != null);

		// Position 2 counts the header, so this is the second song, songs[1]; the expected
		// clickPosition below is therefore 1.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.iv_personalized_recommendation_item_play).getVisibility());
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayMusicLrcUI.class, shadowOf(play).getIntentClass());
		assertEquals(1, play.getIntExtra("clickPosition", -1));
		assertEquals(id, play.getStringExtra("playid"));

		// The URL the player must end up with: HOST plus songs[1]'s music_url.
		String url = HOST + songs.get(1).getAsJsonObject().get("music_url").getAsString();
		// Registers a 60000 ms duration and no preparation delay for that URL, so the shadow media
		// player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<PlayMusicLrcUI> lrc = Robolectric.buildActivity(PlayMusicLrcUI.class, play).setup();
		Intent service = null;
		// Drains every started service and keeps the last one carrying the player action, skipping
		// any other services started on the way.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if ("com.net.music.service.meidaplayer".equals(i.getAction())) service = i;
		}
		assertNotNull(service);
		// The service is driven by hand, since Robolectric does not run started services on its
		// own.
		Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1);
		Intent playing = null;
		// Keeps the last broadcast with that action, which must describe the tapped song.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("com.app.list".equals(i.getAction())) playing = i;
		}
		assertEquals(songs.get(1).getAsJsonObject().get("songname").getAsString(), playing.getStringExtra("songname"));
		assertEquals(url, playing.getStringExtra("music_url"));
		// After pausing the lyrics screen, the playlist id is expected to be stored under the
		// playid key.
		lrc.pause();
		assertEquals(id, CommonUtils.getStringData(app(), "playid", null));
	}

	@Test
	public void longPressOffersDeleteWhichRemovesTheRow() throws Exception {
		PersonalizedRecommendationUI a = open("温柔治愈派");
		ListView lv = (ListView) a.findViewById(R.id.lv_personalized_recommendation_detail);
		List<String> before = rows(lv);
		View row = lv.getChildAt(2);
		View delete = row.findViewById(R.id.bt_personalized_recommendation_item_delete);
		// Before any long press, the row's delete button is hidden but still takes up its space.
		assertEquals(View.INVISIBLE, delete.getVisibility());

		// Touch point a quarter of the way across the row and at its vertical middle; the y value
		// adds the row's top because list touch coordinates are relative to the list.
		float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the finger down for 1000 ms on the looper turns the press into a long press
		// before ACTION_UP arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The row is looked up again, because the list may have laid out its children anew after
		// the press.
		delete = lv.getChildAt(2).findViewById(R.id.bt_personalized_recommendation_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Index 1 of the song names is the long-pressed row, child 2, since child 0 is the header.
		before.remove(1);
		assertEquals(before, rows(lv));

		// with a row's delete showing, a tap on the header above the songs plays nothing
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void downloadAllQueuesEverySong() throws Exception {
		// External storage is reported as mounted before the tap, so the download path sees
		// storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalizedRecommendationUI a = open("深夜情歌派");
		JsonArray songs = api("/api/findMusic?playlistid=11").getAsJsonArray();

		a.findViewById(R.id.ib_personalized_recommendation_download_all_music).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// The queue must hold one entry per song in list order, each with HOST plus music_url and
		// a save path of CACHE_MUSIC, the song name and ".mp3".
		List<DownloadInfo> queued = DownloadService.getDownloadManager(app()).getDownloadInfoList();
		assertEquals(songs.size(), queued.size());
		for (int i = 0; i < songs.size(); i++) {
			JsonObject s = songs.get(i).getAsJsonObject();
			assertEquals(HOST + s.get("music_url").getAsString(), queued.get(i).getDownloadUrl());
			assertEquals(Constants.CACHE_MUSIC + s.get("songname").getAsString() + ".mp3", queued.get(i).getFileSavePath());
		}

		// the songs could not be fetched: download all has nothing to queue
		TestUtil.override("/api/findMusic", 500, "");
		// Built without open(): the title cached earlier is still stored, so only the song fetch
		// fails.
		PersonalizedRecommendationUI failed = Robolectric.buildActivity(PersonalizedRecommendationUI.class).setup().get();
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		failed.findViewById(R.id.ib_personalized_recommendation_download_all_music).performClick();
		// The download manager keeps the earlier queue, so an unchanged size shows the second tap
		// queued nothing.
		assertEquals(songs.size(), DownloadService.getDownloadManager(app()).getDownloadInfoList().size());
	}
}
