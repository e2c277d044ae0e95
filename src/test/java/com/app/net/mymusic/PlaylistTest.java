/*
 * Tests MusicListUI with a fresh logged-in user's fresh playlist, along with the screens it starts
 * for result with code 100: CollectMusicUI to add downloaded songs and DeleteMusicUI to delete or
 * download several songs. Every test opens the playlist through open, which stores the playlist
 * name in name so Fixture.songsOf can read back the server's saved song ids. A child screen is
 * built from the very intent the parent started and then driven. backTo feeds the child's result
 * code and intent back to MusicListUI, after which the playlist reloads. Downloads go through the
 * shared DownloadManager, where getDownloadInfoListCount(2) serves as the count of finished
 * downloads. Server failures come from TestUtil.override.
 */
package com.app.net.mymusic;

import static com.app.net.mymusic.Fixture.row;
import static com.app.net.mymusic.Fixture.settle;
import static com.app.net.mymusic.Fixture.tapRow;
import static com.app.net.mymusic.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.DownloadInfo;
import com.app.net.bean.MineCenterMusicListInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.CollectMusicUI;
import com.app.net.ui.DeleteMusicUI;
import com.app.net.ui.MusicListUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A playlist's screen (MusicListUI) with adding songs (CollectMusicUI) and batch manage (DeleteMusicUI). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * open sets this field and Fixture.songsOf reads it, so open must run first in each test.
	 */
	private String name;

	@Before
	public void aCardIsIn() {
		// The download tests check files written under Constants.CACHE_MUSIC, so every test starts
		// with external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens a fresh playlist of a fresh logged-in user holding the songs, as the tab opens it. */
	private MusicListUI open(String songIds) throws Exception {
		String user = Fixture.loginNewUser();
		name = "歌单" + user;
		// songIds is a comma-separated list of ids such as "2,5", and "" gives an empty playlist.
		String id = Fixture.newPlaylist(user, name, songIds);
		Intent intent = new Intent(app, MusicListUI.class);
		// The playlist is passed the way the tab passes it, as a MineCenterMusicListInfo built
		// from its id, owner and name.
		intent.putExtra("jumpToMusicList", new MineCenterMusicListInfo(id, user, name));
		MusicListUI a = Robolectric.buildActivity(MusicListUI.class, intent).setup().get();
		ListView lv = a.findViewById(R.id.lv_music_list);
		// The adapter is set once the song load has answered, which is why the method waits for
		// it.
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		settle();
		return a;
	}

	private static String song(ListView lv, int position) {
		// Position 0 of this list is a header, so songs start at position 1.
		return text(row(lv, position), R.id.tv_music_list_item_music_name);
	}

	/** The screen a tap started, built and shown. */
	private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
		// Each call takes the next intent started for result, so two calls in a row see two
		// different starts.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// The screen is built from the exact intent that was started, so its extras arrive as the
		// app sent them.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static void backTo(MusicListUI list, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		// Robolectric looks up the request code by matching this intent against the one started
		// for result, so a fresh intent naming the child's class is enough. settle then lets the
		// reload that the result triggers run.
		shadowOf(list).receiveResult(new Intent(list, child.getClass()), shadow.getResultCode(), shadow.getResultIntent());
		settle();
	}

	private DownloadManager downloaded(String songid, String songname, String singer, String album) throws Exception {
		DownloadManager downloads = DownloadService.getDownloadManager(app);
		// The number of finished downloads is read first, so the wait below works even if earlier
		// downloads exist.
		int done = downloads.getDownloadInfoListCount(2);
		// The song comes from the stub server's /media path and is saved in CACHE_MUSIC as the
		// song name plus .mp3.
		downloads.addNewDownload(Fixture.server() + "/media/song" + songid + ".mp3", songid, songname, singer, album, Constants.CACHE_MUSIC + songname + ".mp3", true, false, null);
		TestUtil.waitFor(() -> downloads.getDownloadInfoListCount(2) == done + 1);
		return downloads;
	}

	@Test
	public void aPlaylistShowsItsSongsFromTheServerAndATapPlaysTheTappedSong() throws Exception {
		MusicListUI a = open("2,5");
		ListView lv = a.findViewById(R.id.lv_music_list);
		assertEquals(name, text(a, R.id.tv_mine_music_list_name));
		assertEquals("2首", text(a, R.id.tv_music_list_count));
		assertEquals(View.GONE, a.findViewById(R.id.pb_music_list_loading).getVisibility());
		// Songs keep the order of the ids given, so song 2 is in row 1 and song 5 is in row 2.
		assertEquals("城市灯火", song(lv, 1));
		assertEquals("陈远", text(row(lv, 1), R.id.tv_music_list_item_music_source));
		assertEquals("雨后彩虹", song(lv, 2));
		// The owner's nickname comes from a separate request. It is 听众 followed by the username
		// saved at login, so it is polled rather than read once.
		String nick = "听众" + CommonUtils.getUserStringData(app, "username", "");
		TestUtil.waitFor(() -> nick.equals(text(a, R.id.tv_mine_music_list_userName)));

		// Row 2 holds the second song. clickPosition counts songs without the header, so it is 1.
		tapRow(lv, 2);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(1, play.getIntExtra("clickPosition", -1));
		assertTrue(Fixture.plays(play, "http://www.music-server.example/media/song5.mp3"));
	}

	@Test
	public void theRowActionsDownloadTheSongIntoTheMusicFolderAndDeleteItOnTheServer() throws Exception {
		MusicListUI a = open("1,3");
		ListView lv = a.findViewById(R.id.lv_music_list);
		// The row's more icon opens that row's action panel.
		row(lv, 1).findViewById(R.id.iv_music_list_more).performClick();
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.ll_music_list_more).getVisibility());
		// The toast appears at once, but the file only exists after the finished count reaches 1.
		// The file is named after song 1.
		row(lv, 1).findViewById(R.id.ll_music_list_download).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = DownloadService.getDownloadManager(app);
		TestUtil.waitFor(() -> downloads.getDownloadInfoListCount(2) == 1);
		assertTrue(new File(Constants.CACHE_MUSIC + "夏日微风.mp3").length() > 0);
		assertEquals("四季", downloads.getDownloadInfoList().get(0).getAlbumname());

		// The panel is reopened for the delete. The count drops to 1, row 1 now shows song 3, and
		// the server keeps only id 3.
		row(lv, 1).findViewById(R.id.iv_music_list_more).performClick();
		row(lv, 1).findViewById(R.id.ll_music_list_delete).performClick();
		TestUtil.waitFor(() -> "1首".equals(text(a, R.id.tv_music_list_count)));
		assertEquals("远方的信", song(lv, 1));
		assertEquals("[\"3\"]", Fixture.songsOf(name));
	}

	@Test
	public void addingDownloadedSongsSavesThemWithTheOnesAlreadyThere() throws Exception {
		MusicListUI a = open("1");
		// Song 4 is downloaded first, so CollectMusicUI has exactly one candidate to offer.
		downloaded("4", "山间小路", "周默", "旅途");
		a.findViewById(R.id.bt_music_list_more).performClick();
		// The popup's add item starts CollectMusicUI for result with request code 100.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_list).performClick();
		CollectMusicUI collect = next(a, CollectMusicUI.class, 100);
		ListView cl = collect.findViewById(R.id.lv_collect_music);
		assertEquals(1, cl.getCount());
		assertEquals("山间小路", text(row(cl, 0), R.id.tv_music_list_item_music_name));
		assertEquals("周默 - 旅途", text(row(cl, 0), R.id.tv_music_list_item_music_source));
		// Collecting with nothing ticked only toasts and leaves the screen open.
		collect.findViewById(R.id.bt_collect_music).performClick();
		assertEquals("请先选择歌曲", ShadowToast.getTextOfLatestToast());

		// Ticking the single row also ticks select-all, because every row is now ticked.
		tapRow(cl, 0);
		assertTrue(((CheckBox) row(cl, 0).findViewById(R.id.cb_music_list_item_select)).isChecked());
		assertTrue(((CheckBox) collect.findViewById(R.id.cb_collect_misic_select_all)).isChecked());
		collect.findViewById(R.id.bt_collect_music).performClick();
		TestUtil.waitFor(collect::isFinishing);
		// The saved list puts the added song before the song already there.
		assertEquals("[\"4\",\"1\"]", Fixture.songsOf(name));

		// Once the result is delivered, the playlist reloads to 2 songs in the saved order.
		backTo(a, collect);
		ListView lv = a.findViewById(R.id.lv_music_list);
		TestUtil.waitFor(() -> "2首".equals(text(a, R.id.tv_music_list_count)));
		assertEquals("山间小路", song(lv, 1));
		assertEquals("夏日微风", song(lv, 2));
	}

	@Test
	public void anEmptyPlaylistOffersToAddSongsAndWithoutDownloadsSaysSo() throws Exception {
		MusicListUI a = open("");
		assertEquals("0首", text(a, R.id.tv_music_list_count));
		// Tapping row 1 of an empty playlist starts no player.
		tapRow(a.findViewById(R.id.lv_music_list), 1);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.bt_music_list_more).performClick();
		// With no songs, the manage item gives a toast instead of starting a screen.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_list_manager).performClick();
		assertEquals("请先添加歌曲", ShadowToast.getTextOfLatestToast());

		// The add button in the empty row starts CollectMusicUI. With no downloads, that screen
		// toasts and makes its collect button INVISIBLE.
		a.findViewById(R.id.bt_music_list_add_music).performClick();
		CollectMusicUI collect = next(a, CollectMusicUI.class, 100);
		assertEquals("您还没有下载歌曲", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, collect.findViewById(R.id.bt_collect_music).getVisibility());
	}

	@Test
	public void batchManageDeletesTheSelectedSongsFromThePlaylistAndQueuesTheSelectedOnes() throws Exception {
		MusicListUI a = open("1,2,3");
		a.findViewById(R.id.bt_music_list_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_list_manager).performClick();
		// DeleteMusicUI lists the songs without a header, so positions start at 0.
		DeleteMusicUI manage = next(a, DeleteMusicUI.class, 100);
		assertEquals("管理歌曲", text(manage, R.id.tv_title));
		ListView ml = manage.findViewById(R.id.lv_music_list);
		assertEquals(3, ml.getCount());
		// Ticking positions 0 and 2 selects ids 1 and 3, so the delete leaves only id 2.
		tapRow(ml, 0);
		tapRow(ml, 2);
		manage.findViewById(R.id.bt_music_list_delete).performClick();
		TestUtil.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ml.getCount());
		assertEquals("城市灯火", text(row(ml, 0), R.id.tv_music_list_item_music_name));
		assertEquals("[\"2\"]", Fixture.songsOf(name));

		// Only the song ticked now is queued, not the ones just deleted, and with its album.
		tapRow(ml, 0);
		manage.findViewById(R.id.bt_music_list_download).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = DownloadService.getDownloadManager(app);
		TestUtil.waitFor(() -> downloads.getDownloadInfoListCount(2) == 1);
		// A finished count of 1 and a list size of 1 together show that nothing else was queued.
		assertEquals(1, downloads.getDownloadInfoList().size());
		DownloadInfo d = downloads.getDownloadInfoList().get(0);
		assertEquals("夜行", d.getAlbumname());
		// Both paths go through File, which drops a trailing separator, so a CACHE_MUSIC ending in
		// a slash still compares equal to the parent directory.
		assertEquals(new File(Constants.CACHE_MUSIC).getPath(), new File(d.getFileSavePath()).getParent());
		// This tap unticks the song again, so select-all below starts with nothing ticked.
		tapRow(ml, 0);

		manage.findViewById(R.id.ll_music_list_select_all).performClick();
		// The first delete left the same toast text, so the record is reset to let the wait match
		// only this second delete.
		ShadowToast.reset();
		manage.findViewById(R.id.bt_music_list_delete).performClick();
		TestUtil.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", Fixture.songsOf(name));
		assertEquals("已经没有歌曲了", text(row(ml, 0), R.id.tv_listview_no_data_content));
		// Tapping the empty-state row must not throw.
		tapRow(ml, 0);

		manage.findViewById(R.id.ib_back).performClick();
		// Back gives result code 200. Once that is fed to MusicListUI, the playlist shows 0 songs
		// and the add button in its empty row.
		assertEquals(200, shadowOf(manage).getResultCode());
		backTo(a, manage);
		assertEquals("0首", text(a, R.id.tv_music_list_count));
		assertTrue(row(a.findViewById(R.id.lv_music_list), 1).findViewById(R.id.bt_music_list_add_music).isShown());
	}

	@Test
	public void theHeaderPlaysNothingAndAFailedDeleteKeepsTheSongsInBatchManageAndHere() throws Exception {
		MusicListUI a = open("1,2");
		ListView lv = a.findViewById(R.id.lv_music_list);
		// Tapping the header at row 0 starts no player.
		tapRow(lv, 0);
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.bt_music_list_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_list_manager).performClick();
		DeleteMusicUI manage = next(a, DeleteMusicUI.class, 100);
		ListView ml = manage.findViewById(R.id.lv_music_list);
		manage.findViewById(R.id.ll_music_list_select_all).performClick();
		View r = row(ml, 0);
		// The centre of row 0 in the list's own coordinates is where the raw tap below lands.
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		String offline = "当前网络不可用,请检查你的网络设置";
		// Deleting here calls playListAddSongs, and this 500 makes that call fail.
		TestUtil.override("/api/playListAddSongs", 500, "");
		manage.findViewById(R.id.bt_music_list_delete).performClick();
		// a quick tap on the list before the server answers
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make one tap on row 0 while the delete is
		// still pending.
		ml.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ml.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestUtil.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure both songs stay listed, and the select-all box is no longer ticked.
		assertEquals("城市灯火", text(row(ml, 1), R.id.tv_music_list_item_music_name));
		assertFalse(((CheckBox) manage.findViewById(R.id.cb_music_list_select_all)).isChecked());
		manage.findViewById(R.id.ib_back).performClick();
		// The result intent carries the song list under the key MusicListUI, still with both
		// songs, and the server is unchanged.
		assertEquals(2, shadowOf(manage).getResultIntent().getParcelableArrayListExtra("MusicListUI").size());
		assertEquals("[\"1\",\"2\"]", Fixture.songsOf(name));

		// This request to the stub's override path carries no arguments. The delete after it
		// succeeds, so the 500 no longer applies.
		TestUtil.get(TestUtil.stub() + "/__override");
		row(lv, 2).findViewById(R.id.iv_music_list_more).performClick();
		// Deleting the second song, in row 2, succeeds and leaves a count of 1.
		row(lv, 2).findViewById(R.id.ll_music_list_delete).performClick();
		TestUtil.waitFor(() -> "1首".equals(text(a, R.id.tv_music_list_count)));
		// With the failure forced again, deleting the remaining song toasts offline and keeps it.
		TestUtil.override("/api/playListAddSongs", 500, "");
		ShadowToast.reset();
		row(lv, 1).findViewById(R.id.iv_music_list_more).performClick();
		row(lv, 1).findViewById(R.id.ll_music_list_delete).performClick();
		// settle lets the click's work run before the toast is polled.
		settle();
		TestUtil.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("夏日微风", song(lv, 1));
		tapRow(lv, 1);
		// Tapping the kept song gives clickPosition 0, which shows the list still holds exactly
		// that song.
		assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("clickPosition", -1));
		assertEquals("[\"1\"]", Fixture.songsOf(name));
	}
}
