/*
 * Checks the home tab of MainUI: the banner pager with its dots and timed turning, the grid of
 * mood and scenario cells, a saved choice of cells, and the title buttons. The helpers are static
 * and package-visible, and next and text come from SearchMusicUITest. Time moves only when the
 * main looper is idled, so each five-second banner step is triggered explicitly. Lifecycle changes
 * go through the ActivityController.
 */
package com.app.net.discovery;

import static com.app.net.discovery.SearchMusicUITest.next;
import static com.app.net.discovery.SearchMusicUITest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.ActivityDetailUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.MyMusicListUI;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.SearchMusicUI;
import com.app.net.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab 发现音乐 as MainUI shows it. */
@RunWith(RobolectricTestRunner.class)
public class FindMusicFragmentTest {

	static View home(MainUI main) {
		// Waits until MainUI's findMusicFragment has a view, because the fragment's view may not
		// exist yet when setup returns.
		TestUtil.waitFor(() -> main.findMusicFragment.getView() != null);
		return main.findMusicFragment.getView();
	}

	static List<String> cells(GridView gv) {
		List<String> out = new ArrayList<>();
		// Reads the text of each child the grid has laid out, in layout order.
		for (int i = 0; i < gv.getChildCount(); i++) out.add(text(gv.getChildAt(i)));
		return out;
	}

	static List<String> waitCells(View home, String... expected) {
		GridView gv = home.findViewById(R.id.gv_main_home);
		// Waits until the grid shows exactly these names in this order, then returns them.
		TestUtil.waitFor(() -> cells(gv).equals(Arrays.asList(expected)));
		return cells(gv);
	}

	static void tapCell(View home, String name) {
		GridView gv = home.findViewById(R.id.gv_main_home);
		int pos = cells(gv).indexOf(name);
		// The cell's index among the children serves as both its position and its id in the item
		// click.
		gv.performItemClick(gv.getChildAt(pos), pos, pos);
	}

	/** The page the banner shows now; its image opens what it advertises. */
	static View shownPage(ViewPager vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			// A page is shown when its left edge sits at the current item times the pager width:
			// for item 2 in a 480-wide pager, that is the child whose left is 960. Child order
			// need not follow item order, hence the search.
			if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) return vp.getChildAt(i);
		}
		throw new AssertionError("no page shown");
	}

	static int enabledDot(ViewGroup dots) {
		int found = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (dots.getChildAt(i).isEnabled()) {
				// A second enabled dot fails here, so the result is the single enabled index, or
				// -1 when none is enabled.
				assertEquals(-1, found);
				found = i;
			}
		}
		return found;
	}

	@Test
	public void theBannerShowsTheActivityAndPlaylistsWithDotsTurnsByItselfAndOpensThem() throws Exception {
		// Reads the banner from the server first, so the expected activity id and playlist names
		// come from the same data the screen loads.
		JsonObject banner = JsonParser.parseString(TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + "/api/findBanner")).getAsJsonObject();
		JsonArray lists = banner.getAsJsonArray("playlist");
		ActivityController<MainUI> screen = Robolectric.buildActivity(MainUI.class).setup();
		View home = home(screen.get());
		ViewGroup dots = home.findViewById(R.id.ll_pager_point_group);
		// One dot per playlist plus one for the activity.
		TestUtil.waitFor(() -> dots.getChildCount() == 1 + lists.size());
		TestUtil.waitFor(() -> home.findViewById(R.id.sv_main_home_pager).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.pb_main_home_loading).getVisibility());
		assertEquals(0, enabledDot(dots));
		ViewPager vp = home.findViewById(R.id.vp_home_pager);

		shownPage(vp).findViewById(R.id.iv_find_music_view_pager).performClick();
		Intent activity = next();
		assertEquals(ActivityDetailUI.class.getName(), activity.getComponent().getClassName());
		assertEquals(banner.getAsJsonObject("activity").get("id").getAsString(), activity.getStringExtra("activityid"));

		// Idling the main looper for 5000 ms must move the pager exactly one page and the enabled
		// dot with it. Page 1 shows the first playlist's name and opens PlayMusicListUI with its
		// playlistid and type 3.
		int before = vp.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(before + 1, vp.getCurrentItem());
		assertEquals(1, enabledDot(dots));
		assertEquals(lists.get(0).getAsJsonObject().get("name").getAsString(),
				((TextView) home.findViewById(R.id.tv_pager_description)).getText().toString());
		TestUtil.waitFor(() -> true);
		shownPage(vp).findViewById(R.id.iv_find_music_view_pager).performClick();
		Intent playlist = next();
		assertEquals(PlayMusicListUI.class.getName(), playlist.getComponent().getClassName());
		assertEquals(lists.get(0).getAsJsonObject().get("playlistid").getAsString(), playlist.getStringExtra("playid"));
		assertEquals(3, playlist.getIntExtra("type", 0));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(before + 2, vp.getCurrentItem());
		assertEquals(2, enabledDot(dots));

		// it rests while the user is away from the screen, and turns again on return
		screen.pause().stop();
		// 12000 ms covers more than two steps, yet the page must not move while stopped; after
		// restart, a single 5000 ms step moves it once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
		assertEquals(before + 2, vp.getCurrentItem());
		screen.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(before + 3, vp.getCurrentItem());

		// on another bottom tab it rests too, also when the user comes back to that tab
		screen.get().findViewById(R.id.rb_myMusic).performClick();
		// Neither time on another tab nor a stop and restart there may move the banner. Only
		// switching back to rb_home does, once the looper has run the tab's transaction.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
		screen.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
		assertEquals(before + 3, vp.getCurrentItem());
		screen.get().findViewById(R.id.rb_home).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the tab's transaction
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(before + 4, vp.getCurrentItem());
	}

	@Test
	public void leavingBeforeTheRepliesArriveShowsNothing() {
		// the user leaves at once: the home tab's replies come to a closed screen
		Robolectric.buildActivity(MainUI.class).create().start().stop().destroy();
		// Waits until no thread named HttpUtils is alive, so every request started during create
		// has finished. Then it runs the main looper's queued work and expects no toast from the
		// destroyed screen.
		TestUtil.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theGridShowsTheFirstEightAndMoreAndACellOpensItsPlaylists() {
		View home = home(Robolectric.buildActivity(MainUI.class).setup().get());
		// The grid holds the first eight names in server order plus the more cell.
		waitCells(home, "开心", "安静", "伤感", "浪漫", "励志", "午后", "夜晚", "旅行", "更多");

		// A cell opens MyMusicListUI, with findMusic naming the cell's kind and scenarioId its id.
		tapCell(home, "伤感");
		Intent mood = next();
		assertEquals(MyMusicListUI.class.getName(), mood.getComponent().getClassName());
		assertEquals("mood", mood.getStringExtra("findMusic"));
		assertEquals("3", mood.getStringExtra("scenarioId"));
		tapCell(home, "夜晚");
		Intent scenario = next();
		assertEquals("scenario", scenario.getStringExtra("findMusic"));
		assertEquals("2", scenario.getStringExtra("scenarioId"));
	}

	@Test
	public void aSavedChoiceShowsThoseCellsInServerOrder() {
		// The cached comma list selects the cells, but they appear in the server's order, not the
		// cached order, with the more cell last.
		CommonUtils.cacheStringData(RuntimeEnvironment.getApplication(), "scenarioname", "睡前,安静,运动");
		ImageLoader.getInstance().pause(); // the names show before the pictures
		View home = home(Robolectric.buildActivity(MainUI.class).setup().get());
		waitCells(home, "安静", "运动", "睡前", "更多");
	}

	@Test
	public void theTitleOpensTheMenuTheSearchAndThePlayer() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		View home = home(main);
		// The menu button toggles the sliding menu on each click. The search field and the listen
		// button start SearchMusicUI and PlayMusicLrcUI.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.ib_title_meun).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.ib_title_meun).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());

		home.findViewById(R.id.et_find_music_search).performClick();
		assertEquals(SearchMusicUI.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.ib_title_listen_music).performClick();
		assertEquals(PlayMusicLrcUI.class.getName(), next().getComponent().getClassName());
	}
}
