/*
 * Drives the search screen under Robolectric against the server named by the stub.ip property, and
 * checks what the user sees and what gets stored. The static helpers read a list the way a user
 * reads it: each data row is flattened to its visible texts joined by "|". They can also find and
 * scroll to a row, tap it, switch result tabs, and wait for asynchronous replies through
 * TestUtil.waitFor. The other discovery tests import these helpers. Search history lives in
 * CommonUtils under "searchHistory" as a ", "-separated list with the newest first. Tests seed it
 * before open() and read it back after searching.
 */
package com.app.net.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.SearchMusicUI;
import com.app.net.ui.UserInfoUI;
import com.app.net.utils.CommonUtils;
import com.app.net.view.PullToRefreshListView;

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
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SearchMusicUITest {

	// ---- helpers shared by the discovery tests ----

	/** The visible texts of a view, joined by "|". */
	static String text(View v) {
		// A TextView gives its whole text, even an empty one; any other view gives the joined
		// texts of its visible children.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				// Hidden and gone children add nothing, and empty texts are skipped so no
				// separator is doubled; children "A", "" and "B" give "A|B".
				String t = c.getVisibility() == View.VISIBLE ? text(c) : "";
				if (!t.isEmpty()) sb.append(sb.length() > 0 ? "|" : "").append(t);
			}
		}
		return sb.toString();
	}

	/** The list's rows (without its own header and footer rows) as the user reads them. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		if (a == null) return out;
		// Header and footer views take the adapter's first and last positions, so only the data
		// rows between them are read. Each row is built fresh by getView with no recycled view, so
		// it reflects the adapter's data rather than what is laid out on screen.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(text(a.getView(i, null, lv)));
		}
		return out;
	}

	/** The row (laid out on screen) whose text is the given text or starts with it and "|". */
	static View row(ListView lv, String text) {
		// Waits until the text is among the data rows, then adds the header count to turn the data
		// index into an adapter position.
		TestUtil.waitFor(() -> find(lv, text) >= 0);
		int pos = lv.getHeaderViewsCount() + find(lv, text);
		// getChildAt only reaches laid-out rows, and its index counts from the first visible
		// position; position 12 with first visible 9 is child 3.
		scrollTo(lv, pos, () -> pos >= lv.getFirstVisiblePosition() && pos <= lv.getLastVisiblePosition());
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static int find(ListView lv, String text) {
		List<String> r = rows(lv);
		for (int i = 0; i < r.size(); i++) {
			// Gives the first row equal to the text, or whose first part is the text. "听雨" matches
			// "听雨|林小雨 - 听雨" but not "听雨的日子|…", and a name ending in "1" never matches the row for
			// the same name ending in "11".
			if (r.get(i).equals(text) || r.get(i).startsWith(text + "|")) return i;
		}
		return -1;
	}

	/**
	 * performItemClick with the row's real position and id fires the list's item-click listener as
	 * a user tap would, without going through touch dispatch.
	 */
	static void tap(ListView lv, String text) {
		View v = row(lv, text);
		int pos = lv.getPositionForView(v);
		lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
	}

	/** A finger tap on the middle of the view, through the window (so a view on top of it takes it). */
	static void touch(Activity a, View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The tap lands on the view's centre in window coordinates, so whichever view is topmost
		// at that point receives it.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP go to the same point 50 ms apart, forming a single short tap.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper for 500 ms lets the click posted on UP, and work it schedules,
		// run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Pops one recorded activity start per call and gives null once none remain, so a null after
	 * several taps shows none of them started a screen.
	 */
	static Intent next() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	static SearchMusicUI open() {
		// setup() runs the activity through create, start, resume and visible. The wait for the
		// "热门搜索" row makes every test start from a screen whose hot list has loaded.
		SearchMusicUI a = Robolectric.buildActivity(SearchMusicUI.class).setup().get();
		ListView hot = a.findViewById(R.id.lv_hot_music_recommend);
		TestUtil.waitFor(() -> rows(hot).contains("热门搜索"));
		return a;
	}

	/** Types the keyword and taps the search button. */
	static void search(SearchMusicUI a, String keyword) {
		((TextView) a.findViewById(R.id.actv_music_name)).setText(keyword);
		// The search runs from the button click; setting the text alone only brings up
		// suggestions, as the first test shows.
		a.findViewById(R.id.ib_search_actv_content).performClick();
	}

	/** Taps a result tab by its title and gives the list shown under it. */
	static ListView tab(SearchMusicUI a, String title) {
		// The tab's page index is its title's position in the resource array, and the tab is
		// clicked only when the pager is not already on that page.
		String[] titles = a.getResources().getStringArray(R.array.search_tab_names);
		int page = Arrays.asList(titles).indexOf(title);
		View tabView = viewWithText(a.findViewById(R.id.search_tabs), title);
		if (((ViewPager) a.findViewById(R.id.vp_search_music)).getCurrentItem() != page) tabView.performClick();
		ViewPager vp = a.findViewById(R.id.vp_search_music);
		// Page views are created after the tab switch, so this waits until the adapter's fragment
		// for the page has a view before its list is looked up.
		TestUtil.waitFor(() -> ((FragmentPagerAdapter) vp.getAdapter()).getItem(page).getView() != null);
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(page).getView().findViewById(R.id.lv_search_music_pager);
	}

	static View viewWithText(View v, String text) {
		// Depth-first search for the first TextView whose text equals the given text exactly;
		// gives null when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = viewWithText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static ListView waitRows(ListView lv, String... expected) {
		// Needs the exact data rows in order, and returns the list so calls can chain.
		TestUtil.waitFor(() -> rows(lv).equals(Arrays.asList(expected)));
		return lv;
	}

	// ---- the search screen ----

	@Test
	public void historyAndHotSearchesShowAndTypingShowsEverySuggestion() throws Exception {
		// Seeded before open() so the screen reads this history as it starts.
		CommonUtils.cacheStringData(RuntimeEnvironment.getApplication(), "searchHistory", "听雨, 夜行");
		SearchMusicUI a = open();
		List<String> hot = rows(a.findViewById(R.id.lv_hot_music_recommend));
		List<String> expected = new ArrayList<>(Arrays.asList("搜索历史", "听雨", "夜行", "热门搜索"));
		// The expected hot songs come straight from the server's countHits reply, so the check
		// follows whatever it serves. They must appear in its order, after the history block and
		// the "热门搜索" header.
		for (com.google.gson.JsonElement s : com.google.gson.JsonParser.parseString(TestUtil.get(
				"http://" + System.getProperty("stub.ip", "127.0.0.1") + "/api/countHits?type=2")).getAsJsonArray()) {
			expected.add(s.getAsJsonObject().get("songname").getAsString());
		}
		assertEquals(expected, hot);

		((TextView) a.findViewById(R.id.actv_music_name)).setText("雨");
		ListView suggestions = a.findViewById(R.id.lv_search_music);
		// Suggestions start with a "搜索“雨“" row for the typed text, followed by matching song
		// names.
		waitRows(suggestions, "搜索“雨“", "夏日微风", "远方的信", "雨后彩虹", "听雨", "细雨中的等待", "雨中漫步");
		assertEquals(View.VISIBLE, suggestions.getVisibility());
	}

	@Test
	public void aSearchByTheButtonFillsTheFiveTabsForTheKeyword() {
		SearchMusicUI a = open();
		search(a, "雨");
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_search_vp).getVisibility());
		// Song rows read "song|singer - album".
		waitRows(tab(a, "单曲"), "夏日微风|林小雨 - 四季", "远方的信|林小雨 - 四季", "雨后彩虹|陈远 - 夜行",
				"听雨|林小雨 - 听雨", "细雨中的等待|林小雨 - 听雨", "雨中漫步|苏晴 - 晴天日记");
		waitRows(tab(a, "歌手"), "林小雨");
		waitRows(tab(a, "专辑"), "四季|林小雨", "听雨|林小雨");
		ListView lists = tab(a, "歌单");
		// Play counts change between runs, so the playlist rows are matched by pattern once both
		// are present.
		TestUtil.waitFor(() -> rows(lists).size() == 2);
		assertTrue(rows(lists).get(0).matches("雨天听什么\\|播放: \\d+次"));
		assertTrue(rows(lists).get(1).matches("听雨的日子\\|播放: \\d+次"));
		ListView users = tab(a, "用户");
		TestUtil.waitFor(() -> rows(users).contains("小雨点"));
		// With no earlier history, one search leaves exactly its keyword stored.
		assertEquals("雨", CommonUtils.getStringData(a, "searchHistory", null));
	}

	@Test
	public void aSuggestionSearchesItAndTypingAgainBringsSuggestionsBack() {
		SearchMusicUI a = open();
		TextView box = a.findViewById(R.id.actv_music_name);
		box.setText("雨");
		ListView suggestions = a.findViewById(R.id.lv_search_music);
		// Tapping a suggestion copies it into the box and searches it; the suggestion list then
		// turns INVISIBLE rather than GONE.
		tap(suggestions, "雨中漫步");
		assertEquals("雨中漫步", box.getText().toString());
		waitRows(tab(a, "单曲"), "雨中漫步|苏晴 - 晴天日记");
		assertEquals(View.INVISIBLE, suggestions.getVisibility());

		box.setText("夏");
		// Typing after a search must bring the suggestion list back visible with fresh rows; the
		// wait covers both.
		TestUtil.waitFor(() -> suggestions.getVisibility() == View.VISIBLE && rows(suggestions).contains("夏天的风"));
		// The search row is touched through the window, so it only gets the tap if the suggestion
		// list really lies on top of the results.
		touch(a, row(suggestions, "搜索“夏“"));
		waitRows(tab(a, "单曲"), "夏日微风|林小雨 - 四季", "夏天的风|夏川 - 夏天的风", "蝉鸣|夏川 - 夏天的风");
		// The new keyword goes in front of the earlier one.
		assertEquals("夏, 雨中漫步", CommonUtils.getStringData(a, "searchHistory", null));
	}

	@Test
	public void historyAndHotRowsSearchForTheirText() {
		CommonUtils.cacheStringData(RuntimeEnvironment.getApplication(), "searchHistory", "晴天, 周默");
		SearchMusicUI a = open();
		ListView hot = a.findViewById(R.id.lv_hot_music_recommend);
		// A history row searches its own text and moves it to the front, so "晴天, 周默" becomes "周默,
		// 晴天".
		tap(hot, "周默");
		assertEquals("周默", ((TextView) a.findViewById(R.id.actv_music_name)).getText().toString());
		waitRows(tab(a, "单曲"), "山间小路|周默 - 旅途", "老街记忆|周默 - 旅途");
		assertEquals("周默, 晴天", CommonUtils.getStringData(a, "searchHistory", null));

		a = open();
		hot = a.findViewById(R.id.lv_hot_music_recommend);
		// Index 4 is the first hot song, after "搜索历史", the two history rows and "热门搜索" at indexes
		// 0 to 3.
		String song = rows(hot).get(4);
		tap(hot, song);
		ListView songs = tab(a, "单曲");
		TestUtil.waitFor(() -> rows(songs).size() > 0 && rows(songs).get(0).startsWith(song + "|"));
	}

	@Test
	public void anEmptyKeywordAsksForASongAndNoMatchShowsTheNoResultsRow() {
		SearchMusicUI a = open();
		// A keyword of only spaces counts as empty: a toast asks for a song and the result pager
		// stays invisible.
		search(a, "  ");
		assertEquals("请输入歌曲名字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_search_vp).getVisibility());

		search(a, "无此歌");
		// A keyword with no match shows a single message row in each tab, and tapping that row
		// starts nothing, as the final null from next() confirms.
		ListView songs = waitRows(tab(a, "单曲"), "未找到与”无此歌“相关的内容");
		tap(songs, "未找到与”无此歌“相关的内容");
		ListView lists = waitRows(tab(a, "歌单"), "未找到与”无此歌“相关的内容");
		tap(lists, "未找到与”无此歌“相关的内容");
		waitRows(tab(a, "专辑"), "未找到与”无此歌“相关的内容");
		waitRows(tab(a, "歌手"), "未找到与”无此歌“相关的内容");
		assertNull(next());
	}

	@Test
	public void historyKeepsTheLastFiveNewestFirst() {
		// Five entries is the limit. Searching an existing one moves it to the front without
		// duplicating it, and a new one drops the oldest, "一".
		CommonUtils.cacheStringData(RuntimeEnvironment.getApplication(), "searchHistory", "五, 四, 三, 二, 一");
		SearchMusicUI a = open();
		search(a, "三");
		assertEquals("三, 五, 四, 二, 一", CommonUtils.getStringData(a, "searchHistory", null));
		search(a, "六");
		assertEquals("六, 三, 五, 四, 二", CommonUtils.getStringData(a, "searchHistory", null));
		// A fresh screen lists the stored history in order between the two headers.
		List<String> shown = rows(open().findViewById(R.id.lv_hot_music_recommend));
		assertEquals(Arrays.asList("搜索历史", "六", "三", "五", "四", "二", "热门搜索"), shown.subList(0, 7));
	}

	@Test
	public void playlistsLoadMoreAndARowOpensThatPlaylist() throws Exception {
		// Eleven playlists share one name: the first reply shows 10, and scrolling to the end
		// brings the 11th.
		String name = elevenPlaylists();
		SearchMusicUI a = open();
		search(a, name);
		ListView lists = tab(a, "歌单");
		TestUtil.waitFor(() -> rows(lists).size() == 10);
		loadMore(lists);
		TestUtil.waitFor(() -> rows(lists).size() == 11);

		tap(lists, name + "11");
		Intent open = next();
		assertEquals(PlayMusicListUI.class.getName(), open.getComponent().getClassName());
		// The screen is built from the captured intent, so the test checks that it loads that
		// playlist's name and hides its loading view.
		Activity screen = Robolectric.buildActivity(PlayMusicListUI.class, open).setup().get();
		TextView title = screen.findViewById(R.id.tv_music_list_name);
		TestUtil.waitFor(() -> (name + "11").equals(title.getText().toString()));
		TestUtil.waitFor(() -> screen.findViewById(R.id.rl_music_list_loading).getVisibility() == View.GONE);
	}

	@Test
	public void aNewKeywordLoadsMoreAgainAfterAShortResult() throws Exception {
		String name = elevenPlaylists();
		SearchMusicUI a = open();
		// A one-row result, shorter than a page, comes first. The next keyword must still be able
		// to load more, so paging state cannot carry over from the short result.
		search(a, name + "11");
		ListView lists = tab(a, "歌单");
		TestUtil.waitFor(() -> rows(lists).size() == 1);
		search(a, name);
		TestUtil.waitFor(() -> rows(lists).size() == 10);
		loadMore(lists);
		TestUtil.waitFor(() -> rows(lists).size() == 11);
	}

	@Test
	public void aKeywordWithAHashOrAnAmpersandIsSearchedWhole() throws Exception {
		// A random suffix of 1000 to 9999 keeps names apart across runs on a shared server.
		String name = "C#小调" + (1000 + new Random().nextInt(9000)), server = "http://" + System.getProperty("stub.ip", "127.0.0.1");
		TestUtil.get(server + "/api/addPlayList?id=1&name=" + java.net.URLEncoder.encode(name, "UTF-8"));
		// 100000000 + nextInt(899999999) always has 9 digits, so the mobile is 11 digits starting
		// with "17". The nickname equals the playlist name, so the users tab has a match too.
		TestUtil.get(server + "/api/register?mobile=17" + (100000000 + new Random().nextInt(899999999)) + "&password=123456&nickname=" + java.net.URLEncoder.encode(name, "UTF-8"));
		SearchMusicUI a = open();
		// "&" must travel inside the keyword rather than split the request, so this search finds
		// nothing instead of matching "蝉鸣".
		search(a, "蝉鸣&小调");
		waitRows(tab(a, "单曲"), "未找到与”蝉鸣&小调“相关的内容");
		search(a, name);
		ListView lists = tab(a, "歌单");
		TestUtil.waitFor(() -> rows(lists).size() == 1 && rows(lists).get(0).startsWith(name + "|"));
		waitRows(tab(a, "用户"), name);
	}

	@Test
	public void theScreenRecreatedSearchesInEveryTabAgain() {
		// The controller is kept so the same activity can be recreated later.
		ActivityController<SearchMusicUI> c = Robolectric.buildActivity(SearchMusicUI.class).setup();
		search(c.get(), "无此歌");
		ListView songs = waitRows(tab(c.get(), "单曲"), "未找到与”无此歌“相关的内容");
		// The no-result row sits at adapter position 1; its layout height must be the same after
		// recreation.
		int height = songs.getAdapter().getView(1, null, songs).getLayoutParams().height;
		// Every tab is visited so each page exists before recreation, then the songs tab is shown
		// again.
		for (String t : c.get().getResources().getStringArray(R.array.search_tab_names)) tab(c.get(), t);
		tab(c.get(), "单曲");
		// After recreate() the restored pages must still answer new searches in every tab.
		c.recreate();
		SearchMusicUI a = c.get();
		search(a, "无此歌");
		ListView again = waitRows(tab(a, "单曲"), "未找到与”无此歌“相关的内容");
		assertEquals(height, again.getAdapter().getView(1, null, again).getLayoutParams().height);
		search(a, "雨");
		waitRows(tab(a, "歌手"), "林小雨");
		waitRows(tab(a, "专辑"), "四季|林小雨", "听雨|林小雨");
		ListView lists = tab(a, "歌单");
		TestUtil.waitFor(() -> rows(lists).size() == 2);
		ListView users = tab(a, "用户");
		TestUtil.waitFor(() -> rows(users).contains("小雨点"));
	}

	@Test
	public void aFailedSearchOrLoadMoreSaysSoAndKeepsTheRowsShown() throws Exception {
		// Every search request now fails with status 500; in the singers and users tabs the
		// progress bar must stop and a network toast appear.
		TestUtil.override("/api/search", 500, "");
		SearchMusicUI a = open();
		search(a, "歌");
		for (String t : new String[] {"歌手", "用户"}) {
			View pb = ((View) tab(a, t).getParent()).findViewById(R.id.pb_search_music);
			TestUtil.waitFor(() -> pb.getVisibility() != View.VISIBLE);
			assertEquals("当前网络不可用,请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		}
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 20; i++) {
			// Each of the 20 items carries song, singer, album and playlist fields, so one reply
			// fills four different tabs with 20 rows.
			rows.append(i > 1 ? "," : "").append("{\"songid\":" + i + ",\"songname\":\"歌" + i + "\",\"singerid\":1,\"singername\":\"歌手\",\"singer_pic\":\"/s.jpg\","
					+ "\"albumid\":1,\"albumname\":\"专辑\",\"album_pic\":\"/a.jpg\",\"music_url\":\"/m.mp3\",\"playlistid\":" + i
					+ ",\"playlist_name\":\"单" + i + "\",\"photo\":\"/p.jpg\",\"browse_num\":1}");
		}
		TestUtil.override("/api/search", 200, "[" + rows + "]");
		search(a, "歌曲");
		for (String t : new String[] {"单曲", "歌手", "专辑", "歌单"}) {
			// Set again before each tab because the previous pass left requests failing, and
			// opening a tab can search.
			TestUtil.override("/api/search", 200, "[" + rows + "]");
			ListView lv = tab(a, t);
			TestUtil.waitFor(() -> rows(lv).size() == 20);
			List<String> shown = rows(lv);
			// Only the load-more request fails. The rows shown must stay the same, a toast must
			// appear, and the footer must stop showing loading.
			TestUtil.override("/api/search", 500, "");
			ShadowToast.reset();
			loadMore(lv);
			TestUtil.waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals("当前网络不可用,请检查你的网络设置", ShadowToast.getTextOfLatestToast());
			assertEquals(shown, rows(lv));
			assertFalse(loading(lv));
		}

		StringBuilder users = new StringBuilder();
		for (int i = 1; i <= 15; i++) users.append(i > 1 ? "," : "").append("{\"id\":\"" + i + "\",\"nickname\":\"歌友" + i + "\",\"sex\":0}");
		// The users reply is an object holding membersList, unlike the array the other tabs read.
		TestUtil.override("/api/search", 200, "{\"membersList\":[" + users + "]}");
		ListView lv = tab(a, "用户");
		TestUtil.waitFor(() -> rows(lv).size() == 15);
		loadMore(lv);
		TestUtil.waitFor(() -> !loading(lv));
		// Once the first load-more has finished, a second scroll to the end must leave the footer
		// not loading right after the call.
		loadMore(lv);
		assertFalse(loading(lv));
	}

	/** Whether the list's footer shows that more rows are loading. */
	private static boolean loading(ListView lv) {
		// The footer is the adapter's last position. Loading counts as shown when the parent of
		// its "正在加载..." text is visible.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		return ((View) viewWithText(footer, "正在加载...").getParent()).getVisibility() == View.VISIBLE;
	}

	/** Adds playlists 1..11 under a fresh name and gives the name. */
	private static String elevenPlaylists() throws Exception {
		// The random number keeps each run's playlists apart from earlier ones.
		String name = "歌单" + (1000 + new Random().nextInt(9000)) + "号";
		for (int i = 1; i <= 11; i++) {
			TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + "/api/addPlayList?id=1&name="
					+ java.net.URLEncoder.encode(name + i, "UTF-8"));
		}
		return name;
	}

	/**
	 * Selects the position until the list shows it: a reply that lands between the selection and
	 * the layout (the users tab asks twice as it opens) keeps the list where it was.
	 */
	private static void scrollTo(ListView lv, int pos, java.util.function.BooleanSupplier shown) {
		TestUtil.waitFor(() -> {
			// setSelection is repeated only while the position is still off screen, and the wait
			// ends as soon as the check passes.
			if (shown.getAsBoolean()) return true;
			lv.setSelection(pos);
			return false;
		});
	}

	/** Scrolls to the end of the list, which asks for more rows. */
	private static void loadMore(ListView lv) {
		// Selecting the second-to-last position is repeated until the footer is the last visible
		// row. The idle scroll state is then reported by hand, because selection alone does not
		// send one.
		scrollTo(lv, lv.getCount() - 2, () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		((PullToRefreshListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void aUserRowOpensThatUsersPage() {
		SearchMusicUI a = open();
		search(a, "夜行的猫");
		ListView users = tab(a, "用户");
		tap(users, "夜行的猫");
		// The user row's intent carries the user's id from the server as jumpContent.
		Intent open = next();
		assertEquals(UserInfoUI.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("jumpContent"));
	}
}
