/*
 * Drives MyMusicListUI, MusicPraiseUI and MusicStepOnUI under Robolectric against the stub server.
 * Data is seeded through Fixture and TestUtil, and the tests read back views, toasts and the
 * intents each screen starts. The grid tests open the screen with findMusic and scenarioId extras
 * and wait until the grid has cells. They then pull up the pull-refresh view with synthetic touch
 * events to reach the footer. The praise and step-on tests first create fresh users whose praises
 * and complaints give a known count and order, then open the screen with the playlistid extra and
 * page through it. Failures are forced with TestUtil.override, and later screens built in the same
 * test see that override as well.
 */
package com.app.net.mymusic;

import static com.app.net.mymusic.Fixture.row;
import static com.app.net.mymusic.Fixture.settle;
import static com.app.net.mymusic.Fixture.tapRow;
import static com.app.net.mymusic.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.MusicPraiseUI;
import com.app.net.ui.MusicStepOnUI;
import com.app.net.ui.MyMusicListUI;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.UserInfoUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A mood's or scenario's playlists (MyMusicListUI) and who praised or stepped on a playlist. */
@RunWith(RobolectricTestRunner.class)
public class OthersListsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The grid is opened with the extras it reads. The method waits for the first load to put
	 * cells in the grid and then settles, so callers can read cells without polling again.
	 */
	private MyMusicListUI grid(String findMusic, String id) {
		Intent intent = new Intent(app, MyMusicListUI.class).putExtra("findMusic", findMusic).putExtra("scenarioId", id);
		MyMusicListUI a = Robolectric.buildActivity(MyMusicListUI.class, intent).setup().get();
		GridView gv = a.findViewById(R.id.gv_mymusic_list);
		TestUtil.waitFor(() -> gv.getCount() > 0);
		settle();
		return a;
	}

	/** The finger drags the view up from near its bottom, moves times by step pixels. */
	private static void drag(View v, int moves, int step) {
		// The finger starts at the horizontal centre, ten pixels above the bottom edge, so every
		// move stays inside the view. For example, with moves 4 and step 60 the finger ends 240
		// pixels higher.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			// Every move shares the down time t and comes 20 ms after the one before, so all the
			// events form one gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		// The up lands at the final position, 100 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 20 + 100, MotionEvent.ACTION_UP, x, y - moves * step, 0));
	}

	/** The finger pulls up at the end of the grid; returns the footer. */
	private static View pullUp(MyMusicListUI a) {
		ViewGroup pull = a.findViewById(R.id.main_pull_refresh_view);
		drag(pull, 4, 60);
		// The footer is taken to be the pull view's last child, so this depends on the footer
		// being added after the grid.
		return pull.getChildAt(pull.getChildCount() - 1);
	}

	private static String cell(GridView gv, int position) {
		// Grid positions count from 0, so cell 0 is the first playlist.
		return text(row(gv, position), R.id.tv_mymusic_list_name);
	}

	@Test
	public void aScenariosPlaylistsShowInTheGridTheFooterReloadsThemAndACellOpensThePlaylist() {
		MyMusicListUI a = grid("scenario", "1");
		GridView gv = a.findViewById(R.id.gv_mymusic_list);
		assertEquals("歌单列表", text(a, R.id.tv_title));
		// Once the first load has answered, the spinner is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pb_music_loading).getVisibility());
		assertEquals(3, gv.getCount());
		assertEquals("夏日午后的轻音乐", cell(gv, 0));
		assertEquals("周末慢时光", cell(gv, 1));

		// The footer shows its loading text as soon as the pull ends. It hides when the reload
		// answers, and the count stays 3, so the reload does not add a second copy of the cells.
		View footer = pullUp(a);
		assertEquals("正在加载...", ((android.widget.TextView) footer).getText().toString());
		TestUtil.waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(3, gv.getCount());

		// Tapping cell 1 opens that playlist with its id, type 2 for a scenario, and the scenario
		// id passed through.
		tapRow(gv, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayMusicListUI.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("playid"));
		assertEquals(2, open.getIntExtra("type", 0));
		assertEquals("1", open.getStringExtra("scenarioId"));
	}

	@Test
	public void aFailedOrUnreadableLoadOfTheGridSaysSoOrEmptiesItAndEndsTheFooterAndTheSpinner() throws Exception {
		String offline = "当前网络不可用,请检查你的网络设置";
		MyMusicListUI a = grid("scenario", "1");
		GridView gv = a.findViewById(R.id.gv_mymusic_list);
		// A 500 with an empty body must give the offline toast, hide the footer and keep the 3
		// cells already shown.
		TestUtil.override("/api/findPlayAll", 500, "");
		View footer = pullUp(a);
		TestUtil.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(3, gv.getCount());
		// A 200 whose body is not JSON instead empties the grid to 0 cells, and the footer still
		// hides.
		TestUtil.override("/api/findPlayAll", 200, "not json");
		pullUp(a);
		TestUtil.waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(0, gv.getCount());

		TestUtil.override("/api/findPlayAll", 500, "");
		// Clearing the toast record means the wait below can only match a toast from the new
		// screen b.
		ShadowToast.reset();
		// A second screen built from the same intent loads while the 500 is still in force, and
		// its spinner must end INVISIBLE after the toast.
		MyMusicListUI b = Robolectric.buildActivity(MyMusicListUI.class, a.getIntent()).setup().get();
		TestUtil.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, b.findViewById(R.id.pb_music_loading).getVisibility());
	}

	@Test
	public void aMoodsGridAsksByMoodAndOpensThePlaylistAsAMood() {
		// A mood grid opened with id 3 passes type 1 instead of 2 when a cell opens its playlist.
		MyMusicListUI a = grid("mood", "3");
		GridView gv = a.findViewById(R.id.gv_mymusic_list);
		assertEquals(3, gv.getCount());
		assertEquals("在路上", cell(gv, 0));
		tapRow(gv, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("3", open.getStringExtra("playid"));
		assertEquals(1, open.getIntExtra("type", 0));
	}

	/** Fresh users who praise (and the last also steps on) a fresh playlist; returns their mobiles, oldest first. */
	private static List<String> judged(String playlist, int praisers) throws Exception {
		List<String> mobiles = new ArrayList<>();
		for (int i = 0; i < praisers; i++) {
			String mobile = Fixture.randomMobile();
			String id = Fixture.newUser(mobile);
			// Each fresh user praises the playlist once. For every user the list gets the mobile
			// and then the id, so n users give 2n entries, with mobiles at even indexes and ids at
			// odd ones.
			TestUtil.get(Fixture.server() + "/api/love?playid=" + playlist + "&&id=" + id);
			mobiles.add(mobile);
			mobiles.add(id);
		}
		// The last entry is the last user's id, so that user also steps on the playlist. With 11
		// praisers that is the id at index 21.
		TestUtil.get(Fixture.server() + "/api/complaints?playid=" + playlist + "&&id=" + mobiles.get(mobiles.size() - 1));
		return mobiles;
	}

	private static <T extends Activity> T judges(Class<T> type, String playlist, int textId, ListView[] list) {
		T a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("playlistid", playlist)).setup().get();
		// The count line starts with 有 when someone is counted and with 暂时 when nobody is, so
		// either one means the load has answered.
		TestUtil.waitFor(() -> text(a, textId).startsWith("有") || text(a, textId).startsWith("暂时"));
		settle();
		// The list goes back through the one-element array because the activity is already the
		// return value.
		list[0] = a.findViewById(R.id.lv_music_praise_listview);
		return a;
	}

	private static int rows(ListView lv) {
		// Only data rows are counted. For example, a count of 12 with one header and one footer
		// gives 10.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String userOpened(Activity a, ListView lv, int position) {
		tapRow(lv, position);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoUI.class.getName(), open.getComponent().getClassName());
		// Returns the user page's jumpContent extra, so callers can compare it with a user id or
		// mobile.
		return open.getStringExtra("jumpContent");
	}

	/** The finger drags the list up to its end and on. */
	private static void pushUp(ListView lv) {
		// Thirty moves of 80 pixels, 2400 in all, carry the drag well past the list's end, so the
		// list asks for its next page.
		drag(lv, 30, 80);
	}

	@Test
	public void thePraiseListShowsAllWhoPraisedWithTheirCountLoadsMoreAndAUserOpensTheirPage() throws Exception {
		String owner = Fixture.newUser(Fixture.randomMobile());
		String playlist = Fixture.newPlaylist(owner, "赞歌" + owner, "1");
		// Eleven praisers give 22 entries. The newest praiser's mobile is at index 20 and their id
		// is at index 21.
		List<String> users = judged(playlist, 11);
		ListView[] list = new ListView[1];
		MusicPraiseUI a = judges(MusicPraiseUI.class, playlist, R.id.tv_music_praise, list);
		ListView lv = list[0];
		assertEquals("有11个人对该歌单点过赞", text(a, R.id.tv_music_praise));
		// The first page holds 10 of the 11 praisers.
		assertEquals(10, rows(lv));
		// Row 0 is the header, so row 1 is the newest praiser, shown as 听众 followed by their
		// mobile.
		assertEquals("听众" + users.get(20), text(row(lv, 1), R.id.tv_music_praise_user_name));
		assertEquals(users.get(21), userOpened(a, lv, 1));

		// Pushing past the end loads the 11th and oldest praiser. setSelection then scrolls to it
		// so that row 11 is laid out before it is read.
		pushUp(lv);
		TestUtil.waitFor(() -> rows(lv) == 11);
		lv.setSelection(11);
		assertEquals("听众" + users.get(0), text(row(lv, 11), R.id.tv_music_praise_user_name));
	}

	@Test
	public void theStepOnListShowsWhoSteppedOnWithTheirCountLoadsMoreAndAnUnpraisedListSaysSo() throws Exception {
		String owner = Fixture.newUser(Fixture.randomMobile());
		String playlist = Fixture.newPlaylist(owner, "吐槽" + owner, "1");
		// Nine fresh users only step on the playlist.
		for (int i = 0; i < 9; i++) TestUtil.get(Fixture.server() + "/api/complaints?playid=" + playlist + "&&id=" + Fixture.newUser(Fixture.randomMobile()));
		// One more user then praises and steps on it, and the owner steps on it last, which makes
		// 11 in all with the owner newest.
		List<String> users = judged(playlist, 1);
		TestUtil.get(Fixture.server() + "/api/complaints?playid=" + playlist + "&&id=" + owner);
		ListView[] list = new ListView[1];
		MusicStepOnUI a = judges(MusicStepOnUI.class, playlist, R.id.tv_music_step_on, list);
		assertEquals("吐槽的人", text(a, R.id.tv_title));
		assertEquals("有11个人对该歌单吐槽", text(a, R.id.tv_music_step_on));
		assertEquals(10, rows(list[0]));
		// Rows are newest first: row 1 is the owner and row 2 is the praising user, whose mobile
		// is entry 0.
		assertEquals("听众" + users.get(0), text(row(list[0], 2), R.id.tv_music_praise_user_name));
		assertEquals(owner, userOpened(a, list[0], 1));
		pushUp(list[0]);
		TestUtil.waitFor(() -> rows(list[0]) == 11);

		// A playlist with no songs and no judges shows the nobody-yet line on the praise screen.
		// The same array is reused to receive its list.
		String quiet = Fixture.newPlaylist(owner, "无人问津" + owner, "");
		MusicPraiseUI p = judges(MusicPraiseUI.class, quiet, R.id.tv_music_praise, list);
		assertEquals("暂时还没有人对该歌单点过赞", text(p, R.id.tv_music_praise));

		// Both screens load from this one endpoint. With it failing, the step-on screen toasts
		// offline and hides its spinner as GONE, and the praise screen hides its spinner too.
		TestUtil.override("/api/listPraiseAndSpitslot", 500, "");
		MusicStepOnUI failed = Robolectric.buildActivity(MusicStepOnUI.class, a.getIntent()).setup().get();
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, failed.findViewById(R.id.pb_music_step_on_loading).getVisibility());
		MusicPraiseUI praiseFailed = Robolectric.buildActivity(MusicPraiseUI.class, p.getIntent()).setup().get();
		TestUtil.waitFor(() -> praiseFailed.findViewById(R.id.pb_music_praise_loading).getVisibility() == View.GONE);
	}
}
