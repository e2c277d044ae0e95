/*
 * Checks the singer and album detail screens reached from search results, reusing the
 * search-screen and song-row helpers. openFromSearch searches, taps a row in a tab, takes the
 * captured intent and builds the started activity from it, so each test drives the real
 * destination with the extras search passed. Singles rows read "number|song|album" and album
 * tracks start with their number; names() strips that number. Download tests mount external
 * storage and set WiFi before tapping.
 */
package com.app.net.discovery;

import static com.app.net.discovery.SearchMusicUITest.next;
import static com.app.net.discovery.SearchMusicUITest.open;
import static com.app.net.discovery.SearchMusicUITest.rows;
import static com.app.net.discovery.SearchMusicUITest.search;
import static com.app.net.discovery.SearchMusicUITest.tab;
import static com.app.net.discovery.SearchMusicUITest.tap;
import static com.app.net.discovery.SearchMusicUITest.waitRows;
import static com.app.net.discovery.SongRowActionsTest.act;
import static com.app.net.discovery.SongRowActionsTest.collected;
import static com.app.net.discovery.SongRowActionsTest.downloaded;
import static com.app.net.discovery.SongRowActionsTest.played;
import static com.app.net.discovery.SongRowActionsTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.DownloadInfo;
import com.app.net.ui.AlbumDetailUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.SearchMusicUI;
import com.app.net.ui.SingerDetailUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingerAndAlbumPagesTest {

	/** Searches the keyword, taps the row in the given tab and opens the screen it starts. */
	static <T extends android.app.Activity> T openFromSearch(String keyword, String tabTitle, String rowText, Class<T> screen) {
		SearchMusicUI a = open();
		search(a, keyword);
		tap(tab(a, tabTitle), rowText);
		Intent i = next();
		// The target class is checked before the screen is built, so a wrong destination fails
		// here instead of later.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// setup() brings the new screen to visible; its data still arrives asynchronously.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	static ListView list(android.app.Activity a, int id) {
		// The list and its adapter may appear only after the screen's reply arrives, so both are
		// awaited; a missing view only keeps the wait going.
		TestUtil.waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
		return a.findViewById(id);
	}

	/** The rows' texts without the leading track number. */
	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<>();
		// Keeps everything after the first "|", so "1|听雨" gives "听雨"; a row without "|" stays
		// whole because indexOf gives -1.
		for (String r : rows(lv)) out.add(r.substring(r.indexOf('|') + 1));
		return out;
	}

	@Test
	public void aSingerRowOpensTheSingerPageWithSinglesAlbumsAndIntroduction() {
		SingerDetailUI s = openFromSearch("林小雨", "歌手", "林小雨", SingerDetailUI.class);
		assertEquals("林小雨", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
		// The singles tab shows first, one row per song as "number|song|album".
		waitRows(list(s, R.id.lv_singer_detail_pager), "1|夏日微风|四季", "2|远方的信|四季", "3|听雨|听雨", "4|细雨中的等待|听雨");
		assertEquals(View.VISIBLE, s.findViewById(R.id.sc_singer_detail).getVisibility());

		// The radio buttons switch what the same list shows, so later waits read it again through
		// list().
		s.findViewById(R.id.rg_albums).performClick();
		// Album rows read "name|发行时间: date".
		TestUtil.waitFor(() -> rows(list(s, R.id.lv_singer_detail_pager)).equals(List.of("四季|发行时间: 2013-03-21", "听雨|发行时间: 2015-04-02")));

		s.findViewById(R.id.rg_introduce).performClick();
		// The web view may be created only on this switch; with an introduction present it shows
		// and the plain-text view stays invisible.
		TestUtil.waitFor(() -> s.findViewById(R.id.wv_singer_introduce) != null);
		assertEquals(View.VISIBLE, s.findViewById(R.id.wv_singer_introduce).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_singer_detail_introduct).getVisibility());
	}

	@Test
	public void aSingerWithoutIntroductionSaysSo() {
		SingerDetailUI s = openFromSearch("苏晴", "歌手", "苏晴", SingerDetailUI.class);
		list(s, R.id.lv_singer_detail_pager);
		// The list wait above makes the singer's data load before the introduction tab opens.
		s.findViewById(R.id.rg_introduce).performClick();
		TestUtil.waitFor(() -> s.findViewById(R.id.tv_singer_detail_introduct) != null);
		assertTrue(s.findViewById(R.id.tv_singer_detail_introduct).isShown());
		// Without an introduction the text view is shown with "暂无简介" instead.
		assertEquals("暂无简介", ((TextView) s.findViewById(R.id.tv_singer_detail_introduct)).getText().toString());
	}

	@Test
	public void aSingleOnTheSingerPagePlaysTheTappedSongAndAnAlbumOpensTheAlbumPage() {
		SingerDetailUI s = openFromSearch("林小雨", "歌手", "林小雨", SingerDetailUI.class);
		// The "|" rule in row matching lets "3|听雨" pick out the row "3|听雨|听雨".
		tap(list(s, R.id.lv_singer_detail_pager), "3|听雨");
		assertEquals("听雨", played(next()).getSongname());

		s.findViewById(R.id.rg_albums).performClick();
		TestUtil.waitFor(() -> rows(list(s, R.id.lv_singer_detail_pager)).contains("听雨|发行时间: 2015-04-02"));
		tap(list(s, R.id.lv_singer_detail_pager), "听雨");
		Intent album = next();
		assertEquals(AlbumDetailUI.class.getName(), album.getComponent().getClassName());
		// The album row opens the album screen with that album's id as a string extra.
		assertEquals("4", album.getStringExtra("albumid"));
	}

	@Test
	public void theSingerPageRecreatedComesBackAndPlays() {
		// Built directly with singerid and singername extras, the same extras a singer row passes.
		ActivityController<SingerDetailUI> c = Robolectric.buildActivity(SingerDetailUI.class, new Intent(RuntimeEnvironment.getApplication(),
				SingerDetailUI.class).putExtra("singerid", "1").putExtra("singername", "林小雨")).setup();
		String[] singles = {"1|夏日微风|四季", "2|远方的信|四季", "3|听雨|听雨", "4|细雨中的等待|听雨"};
		waitRows(list(c.get(), R.id.lv_singer_detail_pager), singles);
		// Each other tab is selected and then the screen recreated. Every time it comes back on
		// singles with the same rows, and afterwards the singles button is checked.
		for (int tab : new int[] {R.id.rg_introduce, R.id.rg_albums}) {
			c.get().findViewById(tab).performClick();
			c.recreate();
			TestUtil.waitFor(() -> rows(list(c.get(), R.id.lv_singer_detail_pager)).equals(List.of(singles)));
		}
		tap(list(c.get(), R.id.lv_singer_detail_pager), "3|听雨");
		assertEquals("听雨", played(next()).getSongname());
		assertTrue(((RadioButton) c.get().findViewById(R.id.rg_single)).isChecked());
	}

	@Test
	public void aSingleOnTheSingerPageDownloadsOnWifi() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wifi();
		SingerDetailUI s = openFromSearch("陈远", "歌手", "陈远", SingerDetailUI.class);
		// Opens the row's action bar with its more button and taps download; storage and WiFi were
		// set first so the download starts.
		act(list(s, R.id.lv_singer_detail_pager), "2|雨后彩虹", R.id.iv_singer_single_more, R.id.ll_singer_single_down);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// downloaded() waits until the entry has left the waiting and loading states.
		DownloadInfo d = downloaded("雨后彩虹");
		assertEquals(DownloadInfo.STATE_SUCCESS, d.getState());
		assertEquals("http://www.music.example/media/song5.mp3", d.getDownloadUrl());
	}

	@Test
	public void anAlbumRowOpensTheAlbumPageWhoseTrackPlaysTheTappedSong() {
		// The album tab's row for "听雨" is found by its first part, so its singer suffix does not
		// matter.
		AlbumDetailUI al = openFromSearch("雨", "专辑", "听雨", AlbumDetailUI.class);
		ListView tracks = list(al, R.id.lv_album_detail);
		TestUtil.waitFor(() -> names(tracks).size() == 2);
		assertEquals(List.of("听雨", "细雨中的等待"), names(tracks));
		assertTrue(rows(tracks).get(0).startsWith("1|听雨"));
		assertEquals("听雨", ((TextView) al.findViewById(R.id.tv_album_name)).getText().toString());
		assertEquals("林小雨", ((TextView) al.findViewById(R.id.tv_album_singer_name)).getText().toString());
		assertEquals("2015-04-02", ((TextView) al.findViewById(R.id.tv_album_date)).getText().toString());
		assertEquals(View.INVISIBLE, al.findViewById(R.id.pb_album_loading).getVisibility());

		// The second track is tapped by its full row text. The player must get that song, and
		// currentPager is passed as "sharePager8".
		tap(tracks, rows(tracks).get(1));
		Intent play = next();
		assertEquals("细雨中的等待", played(play).getSongname());
		assertEquals("sharePager8", play.getStringExtra("currentPager"));
	}

	@Test
	public void theAlbumTrackActionsWorkAsForSongs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wifi();
		AlbumDetailUI al = openFromSearch("雨", "专辑", "四季", AlbumDetailUI.class);
		ListView tracks = list(al, R.id.lv_album_detail);
		TestUtil.waitFor(() -> names(tracks).contains("远方的信"));
		// The track's full row text is taken from the name's index, so the test does not depend on
		// its number.
		String track = rows(tracks).get(names(tracks).indexOf("远方的信"));

		act(tracks, track, R.id.iv_album_single_more, R.id.ll_album_single_collect);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("四季", collected("3").getAlbumname());
		assertEquals("1", collected("3").getSingerid());
		// A second collect finds the song already stored and only says so.
		act(tracks, track, R.id.iv_album_single_more, R.id.ll_album_single_collect);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

		act(tracks, track, R.id.iv_album_single_more, R.id.ll_album_single_down);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.music.example/media/song3.mp3", downloaded("远方的信").getDownloadUrl());
		assertEquals(DownloadInfo.STATE_SUCCESS, downloaded("远方的信").getState());

		act(tracks, track, R.id.iv_album_single_more, R.id.ll_album_single_share);
		// Sharing without a login opens the login screen.
		assertEquals(LoginUI.class.getName(), next().getComponent().getClassName());

		act(tracks, track, R.id.iv_album_single_more, R.id.ll_album_single_singer);
		Intent singer = next();
		// The singer action passes the track's singer id and name.
		assertEquals(SingerDetailUI.class.getName(), singer.getComponent().getClassName());
		assertEquals("1", singer.getStringExtra("singerid"));
		assertEquals("林小雨", singer.getStringExtra("singername"));
	}
}
