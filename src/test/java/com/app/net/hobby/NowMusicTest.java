/*
 * Tests `NowMusicUI`, which shows the playlists of a weekday and time slot in a two-column
 * pull-to-refresh grid. Expected values are fetched straight from the stub server's `findPlayAll`
 * and compared with the adapter and the drawn cells. Some tests seed the cached "week" and "time"
 * values before opening the screen, scroll to the end and pull up, to load more, exhaust the slot
 * or hit overridden failures. The last test opens the select page from the time text and picks a
 * weekday and a slot.
 */
package com.app.net.hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.NowMusicUI;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.utils.CommonUtils;
import com.app.net.view.NowMusicViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Now music (NowMusicUI): the playlists of the current weekday and time slot, and the page to choose another. */
@RunWith(RobolectricTestRunner.class)
public class NowMusicTest {
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The server's playlists of a time slot, in order. */
	private static JsonArray slot(int lowid, int pagesize) throws Exception {
		// `lowid` picks the slot and `pagesize` caps the count. The answer must be a JSON array.
		return JsonParser.parseString(TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1")
				+ "/api/findPlayAll?lowid=" + lowid + "&pagesize=" + pagesize)).getAsJsonArray();
	}

	private static List<String> names(JsonArray lists, int n) {
		List<String> out = new ArrayList<String>();
		// `n` must not exceed the array's size.
		for (int i = 0; i < n; i++) out.add(lists.get(i).getAsJsonObject().get("name").getAsString());
		return out;
	}

	/** The names on the cells the grid shows. */
	private static List<String> cells(GridView grid) {
		List<String> out = new ArrayList<String>();
		// Reads only cells on screen, not the whole adapter.
		for (int i = 0; i < grid.getChildCount(); i++) {
			out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_channel_type_description)).getText().toString());
		}
		return out;
	}

	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Each row view is itself a `TextView`.
		for (int i = 0; i < lv.getChildCount(); i++) out.add(((TextView) lv.getChildAt(i)).getText().toString());
		return out;
	}

	private static NowMusicUI open() {
		NowMusicUI a = Robolectric.buildActivity(NowMusicUI.class).setup().get();
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_now_music)).getRefreshableView();
		// The adapter is set only once the first page has loaded.
		TestUtil.waitFor(() -> grid.getAdapter() != null);
		idle(50);
		return a;
	}

	/** Opens the screen on a cached slot (as a choice on the select page leaves it) and scrolls to the end. */
	private static PullToRefreshGridView atTheEnd(int week, int lowid, int expectFirst) {
		// Caching week and time before opening makes the screen load that slot, as a choice on the
		// select page would.
		CommonUtils.cacheIntData(app(), "week", week);
		CommonUtils.cacheIntData(app(), "time", lowid);
		NowMusicUI a = open();
		PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.gv_now_music);
		GridView grid = ptr.getRefreshableView();
		// The first page must hold `expectFirst` lists before any pull.
		assertEquals(expectFirst, grid.getAdapter().getCount());
		// Selecting the last item puts the grid at its end, so the pull-up starts loading more.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		idle(50);
		return ptr;
	}

	private static void pullUp(PullToRefreshGridView ptr) {
		// Starts 10 px above the bottom, then ten moves of 40 px upward 20 ms apart, lifting 400
		// px higher at t + 220.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Opens the screen at the end of a cached slot, pulls up and waits until the slot is exhausted. */
	private static PullToRefreshGridView pullUpAtTheEnd(int week, int lowid, int expectFirst) {
		PullToRefreshGridView ptr = atTheEnd(week, lowid, expectFirst);
		pullUp(ptr);
		// The grid's mode turns `DISABLED` once the slot has no more lists, which is the wait's
		// end condition.
		TestUtil.waitFor(() -> ptr.getMode() == PullToRefreshBase.Mode.DISABLED);
		return ptr;
	}

	@Test
	public void showsTheCurrentSlotInTwoColumnsAndACellOpensItsPlaylist() throws Exception {
		Calendar c = Calendar.getInstance();
		// `DAY_OF_WEEK` runs from 1 (Sunday), so minus 1 indexes this array.
		String day = new String[] { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" }[c.get(Calendar.DAY_OF_WEEK) - 1];
		// For example, hour 14 gives (15 % 24) / 3 = 5, which is "下午" with lowid 5. Hour 23 gives
		// 0, which is "深夜" with lowid 8.
		int k = (c.get(Calendar.HOUR_OF_DAY) + 1) % 24 / 3;
		String slotName = new String[] { "深夜", "凌晨", "早晨", "上午", "中午", "下午", "傍晚", "晚上" }[k];
		int lowid = new int[] { 8, 9, 2, 3, 4, 5, 6, 7 }[k];
		// 10 matches the first page the screen loads.
		JsonArray lists = slot(lowid, 10);

		NowMusicUI a = open();
		assertEquals("Now音乐", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("现在时刻: " + day + " " + slotName, ((TextView) a.findViewById(R.id.tv_now_music_music)).getText().toString());
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_now_music)).getRefreshableView();
		assertEquals(2, grid.getNumColumns());
		// The adapter holds the whole first page, while the cells check only those drawn.
		assertEquals(lists.size(), grid.getAdapter().getCount());
		assertEquals(names(lists, grid.getChildCount()), cells(grid));
		assertEquals("播放(" + lists.get(0).getAsJsonObject().get("browse_num").getAsString() + "次)",
				((TextView) grid.getChildAt(0).findViewById(R.id.tv_channel_music_total)).getText().toString());

		// Tapping the second cell opens its playlist, passing `playlistid` as "playid" and 3 as
		// "type".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayMusicListUI.class, shadowOf(open).getIntentClass());
		assertEquals(lists.get(1).getAsJsonObject().get("playlistid").getAsString(), open.getStringExtra("playid"));
		assertEquals(3, open.getIntExtra("type", 0));
	}

	@Test
	public void pullingUpAtTheEndLoadsMoreUntilTheSlotIsExhausted() throws Exception {
		JsonArray lists = slot(9, 100);
		// Slot 9 holds 11 lists: 10 on the first page and 1 loaded by the pull-up.
		assertEquals(11, lists.size());
		PullToRefreshGridView ptr = pullUpAtTheEnd(0, 9, 10);
		assertEquals(11, ptr.getRefreshableView().getAdapter().getCount());
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void aPullUpThatBringsNothingNewStillEndsTheRefresh() throws Exception {
		// Slot 8 holds exactly 10, so the pull-up adds nothing yet must still end refreshing and
		// disable the grid.
		assertEquals(10, slot(8, 100).size());
		PullToRefreshGridView ptr = pullUpAtTheEnd(1, 8, 10);
		assertEquals(10, ptr.getRefreshableView().getAdapter().getCount());
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void aFailedPullUpEndsTheRefreshAndSaysWhy() throws Exception {
		PullToRefreshGridView ptr = atTheEnd(0, 9, 10);
		// A 500 answer must end the refresh with the network toast.
		TestUtil.override("/api/findPlayAll", 500, "");
		pullUp(ptr);
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
		// Idles a second before the second pull.
		idle(1000);
		TestUtil.override("/api/findPlayAll", 200, "not json");
		pullUp(ptr);
		TestUtil.waitFor(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
		// Neither failed pull changes the 10 lists already shown.
		assertEquals(10, ptr.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void tappingTheTimeOpensTheSelectPageAndAChoiceShowsThatSlot() throws Exception {
		NowMusicUI a = open();
		NowMusicViewPager vp = (NowMusicViewPager) a.findViewById(R.id.vp_now_music);
		TextView now = (TextView) a.findViewById(R.id.tv_now_music_music);
		now.performClick();
		// Tapping the time text shows page 1, and back returns to page 0.
		assertEquals(1, vp.getCurrentItem());
		a.findViewById(R.id.ib_back).performClick();
		assertEquals(0, vp.getCurrentItem());
		now.performClick();
		assertEquals(1, vp.getCurrentItem());

		ListView week = (ListView) a.findViewById(R.id.lv_now_music_week);
		ListView time = (ListView) a.findViewById(R.id.lv_now_music_time);
		TestUtil.waitFor(() -> time.getAdapter() != null);
		idle(50);
		assertEquals(Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"), rows(week));
		assertEquals(Arrays.asList("早晨", "上午", "中午", "下午", "傍晚", "晚上", "深夜", "凌晨"), rows(time));
		// The weekday row at the cached "week" index is disabled. With no cached value, the -1
		// index gives no row.
		assertFalse(week.getChildAt(CommonUtils.getIntData(app(), "week", -1)).isEnabled());

		// Week row 2 is "星期三" and time row 6 is "深夜", the slot loaded with lowid 8 below.
		week.performItemClick(week.getChildAt(2), 2, 2);
		time.performItemClick(time.getChildAt(6), 6, 6);
		assertEquals(0, vp.getCurrentItem());
		assertEquals("现在时刻: 星期三 深夜", now.getText().toString());
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_now_music)).getRefreshableView();
		JsonArray lists = slot(8, 10);
		// Waits until the grid holds the whole new page before comparing cells.
		TestUtil.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == lists.size());
		idle(50);
		assertEquals(names(lists, grid.getChildCount()), cells(grid));
	}
}
