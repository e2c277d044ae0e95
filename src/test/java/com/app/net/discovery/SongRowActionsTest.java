/*
 * Checks the actions on a song row in the search results. Tapping a row plays it, and its action
 * bar collects, downloads, shares and opens the singer or album page. The helpers here are shared
 * with the singer and album tests: act opens a row's action bar and taps one action, played reads
 * the song given to the player, wifi fakes a WiFi connection, downloaded polls the download
 * manager, and collected reads the favourites database. Outcomes are checked through the latest
 * toast, the captured intent, the download list or the database.
 */
package com.app.net.discovery;

import static com.app.net.discovery.SearchMusicUITest.next;
import static com.app.net.discovery.SearchMusicUITest.open;
import static com.app.net.discovery.SearchMusicUITest.row;
import static com.app.net.discovery.SearchMusicUITest.search;
import static com.app.net.discovery.SearchMusicUITest.tab;
import static com.app.net.discovery.SearchMusicUITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.DownloadInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.service.DownloadService;
import com.app.net.ui.AlbumDetailUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.SearchMusicUI;
import com.app.net.ui.ShareToEveryoneUI;
import com.app.net.ui.SingerDetailUI;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The actions of a song row in the search results. */
@RunWith(RobolectricTestRunner.class)
public class SongRowActionsTest {

	static ListView songs(String keyword) {
		SearchMusicUI a = open();
		search(a, keyword);
		ListView lv = tab(a, "单曲");
		// Waits for at least one song row, so every caller starts from a filled list.
		TestUtil.waitFor(() -> SearchMusicUITest.rows(lv).size() > 0);
		return lv;
	}

	/** Opens the row's action bar with its "more" button (unless it is open) and taps one action. */
	static void act(ListView lv, String song, int more, int action) {
		// Each step looks the row up again because the list may lay out a different view for it.
		// More is clicked only while the action is hidden, so a bar left open by an earlier act is
		// used as it is.
		if (!row(lv, song).findViewById(action).isShown()) row(lv, song).findViewById(more).performClick();
		TestUtil.waitFor(() -> row(lv, song).findViewById(action).isShown());
		row(lv, song).findViewById(action).performClick();
	}

	/** The song the player is asked to play. */
	static MusicListInfo played(Intent i) {
		assertEquals(PlayMusicLrcUI.class.getName(), i.getComponent().getClassName());
		List<MusicListInfo> list = i.getParcelableArrayListExtra("currentMusicList");
		// The song is the list entry at clickPosition, with 0 used when the extra is missing.
		return list.get(i.getIntExtra("clickPosition", 0));
	}

	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active, connected WiFi network so downloads pass the WiFi-only check.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Waits until the download queue has fetched the song, and gives its entry. */
	static DownloadInfo downloaded(String songname) {
		// A one-element array lets the polling lambda hand back the entry it found.
		DownloadInfo[] found = new DownloadInfo[1];
		TestUtil.waitFor(() -> {
			for (DownloadInfo d : DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).getDownloadInfoList()) {
				// Only an entry that has left the waiting and loading states counts, so a finished
				// download of either outcome is returned and callers check its state.
				if (songname.equals(d.getSongname()) && d.getState() != DownloadInfo.STATE_WAITING && d.getState() != DownloadInfo.STATE_LOADING) {
					found[0] = d;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static MusicListInfo collected(String songid) throws Exception {
		// Reads the "CHAO" database through xUtils; gives the first favourite with that song id,
		// or null when none is stored.
		return DbUtils.create(RuntimeEnvironment.getApplication(), "CHAO")
				.findFirst(Selector.from(MusicListInfo.class).where("songid", "=", songid));
	}

	@Test
	public void tappingASongOpensThePlayerWithThatSong() {
		ListView lv = songs("雨");
		tap(lv, "听雨");
		MusicListInfo song = played(next());
		assertEquals("听雨", song.getSongname());
		// The player gets the song's id and full media address from the search reply.
		assertEquals("7", song.getSongid());
		assertEquals("http://www.music.example/media/song7.mp3", song.getMusic_url());
	}

	@Test
	public void collectSavesTheSongIntoMyFavouritesOnce() throws Exception {
		ListView lv = songs("雨");
		act(lv, "雨后彩虹", R.id.iv_single_more, R.id.ll_single_collect);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The collected row keeps the song's name and singer as the search result gave them.
		assertEquals("雨后彩虹", collected("5").getSongname());
		assertEquals("陈远", collected("5").getSingername());

		act(lv, "雨后彩虹", R.id.iv_single_more, R.id.ll_single_collect);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadKeepsToWifiUnlessTheSettingIsOff() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListView lv = songs("雨");
		// With storage mounted but no WiFi, the download is refused with the WiFi-only toast and
		// nothing is queued.
		act(lv, "听雨", R.id.iv_single_more, R.id.ll_single_down);
		assertEquals("已开启仅WiFi下联网", ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).getDownloadInfoList().isEmpty());

		wifi();
		act(lv, "听雨", R.id.iv_single_more, R.id.ll_single_down);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		DownloadInfo d = downloaded("听雨");
		assertEquals(DownloadInfo.STATE_SUCCESS, d.getState());
		assertEquals("http://www.music.example/media/song7.mp3", d.getDownloadUrl());
		assertEquals("林小雨", d.getSingername());
	}

	@Test
	public void downloadOnAMobileNetworkWhenWifiOnlyIsOff() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Turning the WiFi-only setting off lets the download start with no WiFi connection set.
		CommonUtils.cacheBooleanData(RuntimeEnvironment.getApplication(), "isOpenOnlyWiFI", false);
		ListView lv = songs("雨");
		act(lv, "细雨中的等待", R.id.iv_single_more, R.id.ll_single_down);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadInfo.STATE_SUCCESS, downloaded("细雨中的等待").getState());
	}

	@Test
	public void shareAsksForALoginThenSharesTheSong() {
		ListView lv = songs("雨");
		act(lv, "听雨", R.id.iv_single_more, R.id.ll_single_share);
		// Without a login, share opens the login screen first.
		assertEquals(LoginUI.class.getName(), next().getComponent().getClassName());

		TestUtil.login();
		act(lv, "听雨", R.id.iv_single_more, R.id.ll_single_share);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// After login, share shows a popup. Its share-to-everyone item closes the popup and opens
		// the share screen with the song's id, name, singer and picture path.
		popup.getContentView().findViewById(R.id.tv_share_to_everyone).performClick();
		assertFalse(popup.isShowing());
		Intent share = next();
		assertEquals(ShareToEveryoneUI.class.getName(), share.getComponent().getClassName());
		assertEquals("7", share.getStringExtra("songid"));
		assertEquals("听雨", share.getStringExtra("song_name"));
		assertEquals("林小雨", share.getStringExtra("song_author"));
		assertEquals("/media/album4.jpg", share.getStringExtra("song_photo"));
	}

	@Test
	public void theSingerAndAlbumActionsOpenThosePages() {
		ListView lv = songs("雨");
		// The singer action opens the singer page with the row's singer id and name.
		act(lv, "雨后彩虹", R.id.iv_single_more, R.id.ll_single_singer);
		Intent singer = next();
		assertEquals(SingerDetailUI.class.getName(), singer.getComponent().getClassName());
		assertEquals("2", singer.getStringExtra("singerid"));
		assertEquals("陈远", singer.getStringExtra("singername"));

		// The album action opens the album page with the row's album id.
		act(lv, "雨后彩虹", R.id.iv_single_more, R.id.ll_single_album);
		Intent album = next();
		assertEquals(AlbumDetailUI.class.getName(), album.getComponent().getClassName());
		assertEquals("2", album.getStringExtra("albumid"));
	}
}
