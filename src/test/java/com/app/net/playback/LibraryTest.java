/*
 * Tests the library screens around the player, namely recently played, local device music and
 * downloads, and checks each against the count MineCenterFragment shows for it. The class builds
 * on PlaybackTestBase: runService hands the app's service intents to MediaPlayerService, and
 * player is the shadow of the newest MediaPlayer. A test therefore drives a screen, runs the
 * service, and then reads the data source or the list rows. Local music is faked by a content
 * provider for the media authority that returns a fixed cursor.
 */
package com.app.net.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.DownLoadMusicUI;
import com.app.net.ui.LocalMusicUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.RecentlyPlayMusicUI;
import com.app.net.ui.fragment.MineCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** Recently played, local music and downloads, with their counts on the my-music tab. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends PlaybackTestBase {

	/** The my-music tab as the main screen shows it. */
	private FragmentActivity myMusic() {
		// Every call builds a fresh host, so the tab's counts reflect the data as it is now.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineCenterFragment()).commit();
		// Idling the main looper runs the commit and the fragment's loading, so the counts can be
		// read right after.
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	@Test
	public void playedSongsShowNewestFirstInRecentlyPlayedAndPlayAgainFromThere() {
		// Plays songs 1, 2 and 3 from position 0. runService makes the service start song 1.
		ActivityController<PlayMusicLrcUI> first = Robolectric.buildActivity(PlayMusicLrcUI.class, playerIntent(songs(1, 2, 3), 0)).setup();
		runService();
		// Next moves to song 2, so two songs have been played, and the player screen is destroyed
		// before the tab is read.
		tap(first.get(), R.id.ib_music_next);
		first.pause().stop().destroy();
		assertEquals("2", text(myMusic(), R.id.tv_mine_center_play_music));

		RecentlyPlayMusicUI r = Robolectric.buildActivity(RecentlyPlayMusicUI.class).setup().get();
		ListView lv = r.findViewById(R.id.lv_local_music);
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		// Recently played is newest first, so song 2 comes before song 1. The tv_album view shows
		// the singer.
		assertEquals(List.of("城市灯火", "夏日微风"), rows(lv, R.id.tv_name));
		assertEquals(List.of("陈远", "林小雨"), rows(lv, R.id.tv_album));
		// getView builds row 1 fresh, and clicking its ll_recent_play area opens the player for
		// song 1.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_recent_play).performClick();
		PlayMusicLrcUI b = openPlayer(shadowOf(r).getNextStartedActivity());
		assertEquals("夏日微风", text(b, R.id.tv_music_name));
		// The data source is song 1's music_url as songs() builds it.
		assertEquals(DataSource.toDataSource("http://www.musicapp.example/media/song1.mp3"), player.getDataSource());
	}

	@Test
	public void musicFoundOnTheDeviceIsListedCountedAndPlays() {
		String music = Environment.getExternalStorageDirectory() + "/Music/";
		// These are the media columns the screen reads. The provider returns this same cursor
		// whatever uri is asked.
		MatrixCursor found = new MatrixCursor(new String[] { "_id", "title", "artist", "album_id", "album", "duration", "is_music", "_data" });
		found.addRow(new Object[] { 7, "晴天", "歌手甲", 3, "专辑甲", 240000, 1, music + "晴天.mp3" });
		// This row differs from row 7 only in its shorter duration, 120000 against 240000.
		found.addRow(new Object[] { 8, "片头", "歌手甲", 3, "专辑甲", 120000, 1, music + "片头.mp3" });
		// This row has is_music 0.
		found.addRow(new Object[] { 9, "铃声", "<unknown>", 4, "铃声", 240000, 0, music + "铃声.mp3" });
		// This row's path lies outside the external storage directory.
		found.addRow(new Object[] { 10, "别处", "歌手乙", 5, "专辑乙", 240000, 1, "/elsewhere/别处.mp3" });
		// This row is under external storage but in another folder, and its <unknown> artist is
		// shown as 未知歌手.
		found.addRow(new Object[] { 11, "雨", "<unknown>", 6, "专辑丙", 240000, 1, Environment.getExternalStorageDirectory() + "/Chao/music/雨.mp3" });
		// Registering under the authority media sends the screen's media queries to this provider.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return found; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});

		LocalMusicUI l = Robolectric.buildActivity(LocalMusicUI.class).setup().get();
		ListView lv = l.findViewById(R.id.lv_local_music);
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		// Only rows 7 and 11 are kept, in cursor order.
		assertEquals(List.of("晴天", "雨"), rows(lv, R.id.tv_name));
		assertEquals(List.of("歌手甲 - 专辑甲", "未知歌手 - 专辑丙"), rows(lv, R.id.tv_album));
		assertEquals("2", text(myMusic(), R.id.tv_mine_center_local_music));

		// performItemClick with position 0 and no view opens the player for the first row, whose
		// data source is its _data path.
		lv.performItemClick(null, 0, 0);
		PlayMusicLrcUI a = openPlayer(shadowOf(l).getNextStartedActivity());
		assertEquals("晴天", text(a, R.id.tv_music_name));
		assertEquals(DataSource.toDataSource(music + "晴天.mp3"), player.getDataSource());
	}

	@Test
	public void aSongQueuedWhileListeningDownloadsUnderDownloadingThenDownloadedAndIsCountedOnMyMusic() {
		// The download screen exists before the song is queued, so it sees the queueing.
		DownLoadMusicUI d = Robolectric.buildActivity(DownLoadMusicUI.class).setup().get();
		// Opening the player with song 3 sends the play intent, but the main looper is not idled
		// here.
		Robolectric.buildActivity(PlayMusicLrcUI.class, playerIntent(songs(3), 0)).setup();
		startServiceCommands(); // playing with download-while-listening on (the default) queues the song
		d.findViewById(R.id.bt_download_music_loading).performClick();
		d.getSupportFragmentManager().executePendingTransactions(); // before the download's end reaches the main thread
		ListView loading = d.findViewById(R.id.lv_music_loading);
		// The row shows the song name followed by the singer.
		assertEquals(List.of("远方的信 - 林小雨"), rows(loading, R.id.tv_loading_name));
		String state = rows(loading, R.id.tv_loading_state).get(0);
		// The state depends on how far the download has got, so both the waiting and the
		// downloading text are accepted, and the assert message shows the actual text.
		assertTrue(state, state.equals("等待下载") || state.startsWith("正在下载"));

		DownloadManager queue = DownloadService.getDownloadManager(app);
		TestUtil.waitFor(() -> queue.getDownloadSuccess().size() == 1);
		// A finished download leaves the loading list.
		assertEquals(0, loading.getAdapter().getCount());
		File saved = new File(queue.getDownloadSuccess().get(0).getFileSavePath());
		assertEquals("远方的信.mp3", saved.getName());
		// The stub server serves the placeholder file for this song, so an equal length shows the
		// whole file was written.
		assertEquals(new File("stubs/server/placeholder.wav").length(), saved.length());
		d.findViewById(R.id.bt_download_music_downloaded).performClick();
		// Idling lets the downloaded tab's fragment show its list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("远方的信"), rows(d.findViewById(R.id.lv_music_loaded), R.id.tv_loaded_name));
		assertEquals("1", text(myMusic(), R.id.tv_mine_center_download_music));
	}
}
