/*
 * Tests the my-music tab of MainUI. Each test logs in a fresh user through Fixture, seeds
 * playlists on the server and local counts on the device, and opens the tab with openTab(). It
 * then checks the counts, the playlist rows under 我喜欢, and which screens, popups, dialogs and
 * toasts follow from taps. The manage screen is started for a result that the test hands back to
 * MainUI by hand. The last test collects a song from a singer screen and plays it from 我喜欢.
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

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.MineCenterMusicListInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.db.RecentlyplayerListDao;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.DownLoadMusicUI;
import com.app.net.ui.LocalMusicUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.ManageMusicListUI;
import com.app.net.ui.MineCollectMusicUI;
import com.app.net.ui.MusicListUI;
import com.app.net.ui.RecentlyPlayMusicUI;
import com.app.net.ui.SingerDetailUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The "my music" tab: its counts, the user's playlists, creating and managing them. */
@RunWith(RobolectricTestRunner.class)
public class MineCenterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * rows counts 我喜欢 and the user's playlists; the header adds one more, so openTab(3) waits for
	 * a count of 4.
	 */
	private MainUI openTab(int rows) {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.rb_myMusic).performClick();
		TestUtil.waitFor(() -> {
			ListView lv = main.findViewById(R.id.lv_mine_center_mine_music_list);
			return lv != null && lv.getAdapter() != null && lv.getCount() == rows + 1;
		});
		settle();
		// Drains activities started while opening, so later checks see only the ones their own
		// taps start.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return main;
	}

	/**
	 * Returns the activity the click started, or null if it started none.
	 */
	private Intent opened(View v) {
		v.performClick();
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String name(ListView lv, int position) {
		return text(row(lv, position), R.id.tv_mine_center_music_list_name);
	}

	/**
	 * The popup is read as the latest one shown after the click.
	 */
	private PopupWindow managePopup(MainUI main) {
		main.findViewById(R.id.bt_mine_center_manager_music_list).performClick();
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void theTabShowsTheCountsAndTheUsersListsUnder我喜欢AndEachEntryOpensItsScreen() throws Exception {
		String user = Fixture.loginNewUser();
		String first = "晨跑" + user, second = "夜读" + user;
		String firstId = Fixture.newPlaylist(user, first, "1");
		Fixture.newPlaylist(user, second, "");
		// These three seeds feed the local, download and recent counts the tab must show: 7, 1 and
		// 1.
		CommonUtils.cacheIntData(app, "localMusicTotal", 7);
		MusicListInfo recent = new MusicListInfo();
		recent.setSongid("3");
		recent.setSongname("远方的信");
		new RecentlyplayerListDao(app).add(recent);
		DownloadManager downloads = DownloadService.getDownloadManager(app);
		downloads.addNewDownload(Fixture.server() + "/media/song4.mp3", "4", "山间小路", "周默", "旅途", Constants.CACHE_MUSIC + "山间小路.mp3", true, false, null);
		// The tab is opened only after getDownloadInfoListCount(2) reports the new download.
		TestUtil.waitFor(() -> downloads.getDownloadInfoListCount(2) == 1);

		MainUI main = openTab(3);
		assertEquals("7", text(main, R.id.tv_mine_center_local_music));
		assertEquals("1", text(main, R.id.tv_mine_center_download_music));
		assertEquals("1", text(main, R.id.tv_mine_center_play_music));
		ListView lv = main.findViewById(R.id.lv_mine_center_mine_music_list);
		assertEquals("我喜欢", name(lv, 1));
		assertEquals(first, name(lv, 2));
		assertEquals(second, name(lv, 3));

		assertEquals(LocalMusicUI.class.getName(), opened(main.findViewById(R.id.ll_mine_center_local_music)).getComponent().getClassName());
		assertEquals(DownLoadMusicUI.class.getName(), opened(main.findViewById(R.id.ll_mine_center_download_music)).getComponent().getClassName());
		assertEquals(RecentlyPlayMusicUI.class.getName(), opened(main.findViewById(R.id.ll_mine_center_play_music)).getComponent().getClassName());
		// Position 1 is 我喜欢, since the header takes position 0.
		tapRow(lv, 1);
		assertEquals(MineCollectMusicUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tapRow(lv, 2);
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicListUI.class.getName(), list.getComponent().getClassName());
		// The extra carries the playlist's name, and its favoritesid must equal the id the server
		// gave the playlist.
		MineCenterMusicListInfo info = list.getParcelableExtra("jumpToMusicList");
		assertEquals(first, info.getName());
		assertEquals(firstId, info.getFavoritesid());
		// Tapping the header starts nothing.
		tapRow(lv, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theManagePopupCreatesAPlaylistOnTheServerAndListsIt() throws Exception {
		String user = Fixture.loginNewUser();
		MainUI main = openTab(1);
		// With no playlists yet, managing is refused with a toast instead of opening a screen.
		managePopup(main).getContentView().findViewById(R.id.tv_list_manager).performClick();
		assertEquals("您还没有添加歌单", ShadowToast.getTextOfLatestToast());

		managePopup(main).getContentView().findViewById(R.id.tv_add_list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty name is rejected with a toast and leaves the dialog open.
		dialog.findViewById(R.id.bt_ok).performClick();
		assertEquals("请输入歌单名", ShadowToast.getTextOfLatestToast());
		String name = "新歌单" + user;
		((EditText) dialog.findViewById(R.id.et_add_music_list_name)).setText("  " + name + " ");
		dialog.findViewById(R.id.bt_ok).performClick();
		ListView lv = main.findViewById(R.id.lv_mine_center_mine_music_list);
		// Header, 我喜欢 and the new playlist make 3.
		TestUtil.waitFor(() -> lv.getCount() == 3);
		assertEquals("歌单添加成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals(name, name(lv, 2));
		assertEquals(user, Fixture.playlist(name).get("userid").getAsString());
	}

	@Test
	public void loggedOutTheManageButtonLeadsToLogin() {
		// No login was stored in this test, so the manage button leads to LoginUI.
		MainUI main = openTab(1);
		assertEquals(LoginUI.class.getName(), opened(main.findViewById(R.id.bt_mine_center_manager_music_list)).getComponent().getClassName());
	}

	@Test
	public void aLongPressShowsDeleteWhichRemovesTheListOnTheServerAndBackHandsTheListToTheTab() throws Exception {
		String user = Fixture.loginNewUser();
		String first = "旧歌单" + user, second = "留下的" + user;
		Fixture.newPlaylist(user, first, "");
		Fixture.newPlaylist(user, second, "");
		MainUI main = openTab(3);
		managePopup(main).getContentView().findViewById(R.id.tv_list_manager).performClick();
		// Read from the activity's shadow because it was started for a result; the same intent is
		// used later to deliver that result.
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(ManageMusicListUI.class.getName(), request.getComponent().getClassName());

		ManageMusicListUI manage = Robolectric.buildActivity(ManageMusicListUI.class, request).setup().get();
		ListView ml = manage.findViewById(R.id.lv_manage_music_list);
		// The manage screen lists only the user's own playlists, with no header and no 我喜欢 row.
		assertEquals(2, ml.getCount());
		assertEquals(first, text(row(ml, 0), R.id.tv_manage_music_list_name));
		// a real long press: the finger stays down, then lifts
		View r = row(ml, 0);
		float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ml.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the long-press timeout, plus a 300 ms margin, makes the press a long press.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
		ml.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		View delete = row(ml, 0).findViewById(R.id.ib_manage_music_list_delte);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Only the pressed row shows delete; the other rows keep it GONE.
		assertEquals(View.GONE, row(ml, 1).findViewById(R.id.ib_manage_music_list_delte).getVisibility());

		delete.performClick();
		// Waits for the server delete to finish and the list to shrink.
		TestUtil.waitFor(() -> ml.getCount() == 1);
		assertEquals(second, text(row(ml, 0), R.id.tv_manage_music_list_name));
		assertNull(Fixture.playlist(first));

		manage.findViewById(R.id.ib_back).performClick();
		assertTrue(manage.isFinishing());
		ShadowActivity shadow = shadowOf(manage);
		// Back must finish the screen with result code 100.
		assertEquals(100, shadow.getResultCode());
		// Robolectric does not deliver results by itself, so the result is passed to MainUI here.
		shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
		ListView lv = main.findViewById(R.id.lv_mine_center_mine_music_list);
		settle();
		// Header, 我喜欢 and the remaining playlist make 3.
		assertEquals(3, lv.getCount());
		assertEquals(second, name(lv, 2));
	}

	@Test
	public void 我喜欢ListsTheSongsCollectedFromASingerAndATapPlaysTheTappedSong() throws Exception {
		MineCollectMusicUI empty = Robolectric.buildActivity(MineCollectMusicUI.class).setup().get();
		// With nothing collected yet, the screen shows an empty message.
		assertEquals("您还没有收藏过歌曲", text(empty, R.id.tv_mine_local_music));

		Intent singer = new Intent(app, SingerDetailUI.class).putExtra("singerid", "2").putExtra("singername", "陈远");
		SingerDetailUI s = Robolectric.buildActivity(SingerDetailUI.class, singer).setup().get();
		TestUtil.waitFor(() -> s.findViewById(R.id.lv_singer_detail_pager) != null);
		ListView songs = s.findViewById(R.id.lv_singer_detail_pager);
		// The collect action sits in the row's more panel, which has to be opened first.
		row(songs, 1).findViewById(R.id.iv_singer_single_more).performClick();
		row(songs, 1).findViewById(R.id.ll_singer_single_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// A new instance reads the collection, so it sees the song just collected.
		MineCollectMusicUI loved = Robolectric.buildActivity(MineCollectMusicUI.class).setup().get();
		ListView lv = loved.findViewById(R.id.lv_local_music);
		assertEquals(1, lv.getCount());
		assertEquals("雨后彩虹", text(row(lv, 0), R.id.tv_search_album_name));
		// The second line shows the album and the singer joined by " - ".
		assertEquals("夜行 - 陈远", text(row(lv, 0), R.id.tv_search_album_singerName));
		tapRow(lv, 0);
		Intent play = shadowOf(loved).getNextStartedActivity();
		assertEquals(0, play.getIntExtra("clickPosition", -1));
		// The tap must end with the player service playing the tapped song's URL.
		assertTrue(Fixture.plays(play, "http://www.music.example/media/song5.mp3"));
	}
}
