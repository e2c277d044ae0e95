/*
 * Covers following people from the add-focus screen and from a user's page, against the stub
 * server. Each test logs in a fresh user, then builds every activity itself from the intent its
 * parent started, because Robolectric does not launch them. opened and openList do this and wait
 * until the list has loaded. openList also keeps the page, the started list and its intent in
 * fields, which openRow then uses to hand the list's result back to the page. Follow state is
 * checked both on screen and in the stub's follows rows, and failedPushUpThenAnswered covers
 * load-more after a server error.
 */
package com.app.net.friends;

import static com.app.net.friends.Stub.find;
import static com.app.net.friends.Stub.row;
import static com.app.net.friends.Stub.started;
import static com.app.net.friends.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.AddFocusAppUsersUI;
import com.app.net.ui.AddFocusSearchUserUI;
import com.app.net.ui.AddFocusUI;
import com.app.net.ui.PrivateLetterUI;
import com.app.net.ui.UserFansUI;
import com.app.net.ui.UserFollowUI;
import com.app.net.ui.UserInfoUI;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Following people: the star and common users and the user search (AddFocusUI), and the fans and follows lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowsTest {
	private String[] me;
	/**
	 * Maps each seeded user's shown name to its id, so openRow can turn a tapped row's name back
	 * into the id.
	 */
	private final Map<String, String> ids = new HashMap<String, String>();
	/**
	 * The intent my page started for a list; it is reused to rebuild lists and to return a list's
	 * result.
	 */
	private Intent asked;
	private Activity page, list;

	private void login() throws Exception {
		me = Stub.newUser("我");
		TestUtil.loginAs(me[0], "", me[1]);
	}

	/**
	 * Scans who's follows rows for the one whose memberid is whom and returns its status as text,
	 * or null when there is no such row.
	 */
	private static String followStatus(String who, String whom) throws Exception {
		for (JsonObject f : Stub.rows("follows", "userid", who)) if (whom.equals(f.get("memberid").getAsString())) return f.get("status").getAsString();
		return null;
	}

	/** A list that AddFocusUI opens, once it shows that user. */
	private static ListView opened(Activity add, Class<? extends Activity> type, String user) {
		// Stub.started gives the intent add launched for that type, and the new activity is built
		// from it; the wait lets callers read rows without racing the first load.
		ListView lv = Robolectric.buildActivity(type, started(add, type)).setup().get().findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> find(lv, user) >= 0);
		return lv;
	}

	/** A push up whose request fails ends its loading and says so; the next one, answered, shows that many rows. */
	private static void failedPushUpThenAnswered(ListView lv, String path, int rows) throws Exception {
		// Counting toasts first makes the wait below look for exactly one new toast, not an older
		// one with the same text.
		int toasts = ShadowToast.shownToastCount();
		TestUtil.override(path, 500, "");
		Stub.pushUp(lv);
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		// The failed request must clear the loading flag, or the next push up would be ignored.
		assertFalse(Stub.loadingMore(lv));
		// Asks the stub to drop the override, so the next push up gets a normal answer.
		TestUtil.get(TestUtil.stub() + "/__override");
		Stub.pushUp(lv);
		// Waits for both the row count and the end of loading, because rows can appear before the
		// flag clears.
		TestUtil.waitFor(() -> Stub.texts(lv).size() == rows && !Stub.loadingMore(lv));
	}

	@Test
	public void starAndCommonListsFollowAndUnfollowLoadMoreAndOpenAUsersPage() throws Exception {
		login();
		for (int i = 0; i < 40; i++) Stub.newUser("路人"); // more common users than two pages of 20, even when this test runs alone
		Activity add = Robolectric.buildActivity(AddFocusUI.class).setup().get();
		add.findViewById(R.id.ll_add_focus_star_users).performClick();
		ListView lv = opened(add, AddFocusAppUsersUI.class, "苏苏电台");
		// The star list holds only star users, so a common user's name must be absent.
		assertEquals(-1, find(lv, "木子"));
		View r = row(lv, find(lv, "苏苏电台"));
		assertEquals("关注", text(r, R.id.tv_star_users_focus));
		r.findViewById(R.id.ll_star_users_focus).performClick();
		TestUtil.waitFor(() -> "已关注".equals(text(r, R.id.tv_star_users_focus)));
		// Both the row's label and the stored follow change; unfollowing leaves the row with
		// status "0" instead of deleting it.
		assertEquals("1", followStatus(me[0], "22"));
		r.findViewById(R.id.ll_star_users_focus).performClick();
		TestUtil.waitFor(() -> "关注".equals(text(r, R.id.tv_star_users_focus)));
		assertEquals("0", followStatus(me[0], "22"));
		// two follow taps before either answer: each row keeps its own user's state
		int su = find(lv, "苏苏电台"), ache = find(lv, "阿澈");
		// The drawn row views are kept so both taps and the checks hit the same views; each answer
		// must update its own row, so the second reply must not land on the first row.
		List<View> rows = Stub.drawn(lv);
		rows.get(su).findViewById(R.id.ll_star_users_focus).performClick();
		rows.get(ache).findViewById(R.id.ll_star_users_focus).performClick();
		TestUtil.waitFor(() -> "已关注".equals(text(rows.get(su), R.id.tv_star_users_focus)) && "已关注".equals(text(rows.get(ache), R.id.tv_star_users_focus)));
		// Joins both statuses: "11" means both follows were stored as followed.
		assertEquals("11", followStatus(me[0], "22") + followStatus(me[0], "21"));
		assertTrue(Stub.texts(lv).get(su).contains("已关注") && Stub.texts(lv).get(ache).contains("已关注"));
		Stub.tapRow(lv, find(lv, "阿澈"));
		// Tapping a row opens that user's page with the user's id as jumpContent.
		assertEquals("21", started((Activity) lv.getContext(), UserInfoUI.class).getStringExtra("jumpContent"));

		add.findViewById(R.id.ll_add_focus_common_users).performClick();
		ListView common = opened(add, AddFocusAppUsersUI.class, "木子");
		assertEquals(-1, find(common, "苏苏电台"));
		// The common list's first page is 20 rows; the 40 extra users make sure a second page
		// exists.
		assertEquals(20, Stub.texts(common).size());
		// a push up that fails ends its loading; the next one asks for the next 20 rows again
		failedPushUpThenAnswered(common, "/api/listCelebrity", 40);
		assertTrue(common.getLastVisiblePosition() >= 20); // the 20th row, pushed up, stays in view
	}

	@Test
	public void searchFindsUsersByNameAndOpensTheirPage() throws Exception {
		login();
		Activity add = Robolectric.buildActivity(AddFocusUI.class).setup().get();
		add.findViewById(R.id.ib_add_focus_search).performClick();
		// With the search box empty, tapping search starts nothing.
		assertNull(shadowOf(add).getNextStartedActivity());
		((EditText) add.findViewById(R.id.et_add_focus_search)).setText("苏苏");
		add.findViewById(R.id.ib_add_focus_search).performClick();
		ListView lv = opened(add, AddFocusSearchUserUI.class, "苏苏电台");
		assertEquals(1, Stub.texts(lv).size());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_search_user_icon_v).getVisibility());
		Stub.tapRow(lv, 0);
		assertEquals("22", started((Activity) lv.getContext(), UserInfoUI.class).getStringExtra("jumpContent"));

		// With search failing, the search screen still opens, shows the network toast and hides
		// its loading spinner.
		TestUtil.override("/api/search", 500, "");
		add.findViewById(R.id.ib_add_focus_search).performClick();
		Activity failed = Robolectric.buildActivity(AddFocusSearchUserUI.class, started(add, AddFocusSearchUserUI.class)).setup().get();
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, failed.findViewById(R.id.pb_user_loading).getVisibility());
	}

	private String shown(int id) {
		// Looks the id up from the page's decor view, so any view in the page's window can be
		// read.
		return text(page.getWindow().getDecorView(), id);
	}

	/** My page, and the list that its counter opens, once that list shows that many rows; returns the list. */
	private ListView openList(int counter, Class<? extends Activity> type, int rows) {
		page = Robolectric.buildActivity(UserInfoUI.class, new Intent().putExtra("jumpContent", me[0])).setup().get();
		// The title showing my name marks that the page has loaded before its counter is tapped.
		TestUtil.waitFor(() -> me[1].equals(shown(R.id.tv_title)));
		page.findViewById(counter).performClick();
		// The counter starts the list for a result; the intent is kept in asked so openRow can
		// return the result to this page.
		asked = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(me[0], asked.getStringExtra("jumpParameter"));
		list = Robolectric.buildActivity(type, asked).setup().get();
		ListView lv = list.findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> Stub.texts(lv).size() == rows);
		return lv;
	}

	/** Taps a row of the list: the list closes and my page shows that user instead; returns the user's id. */
	private String openRow(ListView lv, int index) {
		// The name is read before the tap so the wait below can compare the page's title with it.
		String name = text(row(lv, index), R.id.iv_user_follow_name);
		Stub.tapRow(lv, index);
		assertTrue(list.isFinishing());
		// Robolectric does not deliver the result itself, so the list's result intent is handed to
		// the page by hand, and the page then loads that user.
		shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		TestUtil.waitFor(() -> name.equals(shown(R.id.tv_title)));
		return ids.get(name);
	}

	@Test
	public void fansListLoadsMoreUntilAllAreShownAndAFanCanBeFollowedBack() throws Exception {
		login();
		// Twelve fans: the first load shows 10 and one push up brings the last 2.
		for (int i = 0; i < 12; i++) {
			String[] fan = Stub.newUser("粉丝");
			Stub.follow(fan[0], me[0]);
			ids.put(fan[1], fan[0]);
		}
		ListView lv = openList(R.id.ll_user_info_fans, UserFansUI.class, 10);
		Stub.pushUp(lv);
		TestUtil.waitFor(() -> Stub.texts(lv).size() == 12 && !Stub.loadingMore(lv));
		Stub.pushUp(lv);
		// With all 12 shown, another push up must not start loading.
		assertFalse(Stub.loadingMore(lv));

		// Following a fan back from their page stores status "1" for me following them.
		String fan = openRow(lv, 3);
		page.findViewById(R.id.ll_user_info_focus).performClick();
		TestUtil.waitFor(() -> "已关注".equals(shown(R.id.tv_user_info_focus)));
		assertEquals("1", followStatus(me[0], fan));

		// a push up that fails, then one answered without fans: each ends the loading and says so;
		// after the failure, the next push up asks for the same 20 fans
		for (int i = 0; i < 13; i++) Stub.follow(Stub.newUser("粉丝")[0], me[0]);
		ListView again = openList(R.id.ll_user_info_fans, UserFansUI.class, 10);
		failedPushUpThenAnswered(again, "/api/listFollow", 20);
		int toasts = ShadowToast.shownToastCount();
		// An empty object carries no fans; the screen must still end loading and show a toast.
		TestUtil.override("/api/listFollow", 200, "{}");
		Stub.pushUp(again);
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(again.getAdapter().getCount(), again.getCount()); // the list knows its rows changed
		assertFalse(Stub.loadingMore(again));
	}

	@Test
	public void followsListShowsAllAtOnceAndOpensTheChatOrTheUserToUnfollow() throws Exception {
		login();
		// Nine follows fit in one load, so a push up finds nothing more to load.
		for (int i = 0; i < 9; i++) {
			String[] star = Stub.newUser("关注");
			Stub.follow(me[0], star[0]);
			ids.put(star[1], star[0]);
		}
		ListView lv = openList(R.id.ll_user_info_follow, UserFollowUI.class, 9);
		Stub.pushUp(lv);
		assertFalse(Stub.loadingMore(lv));

		View r = row(lv, 2);
		// The chat icon on a row opens the private letter screen with that user's id and name.
		r.findViewById(R.id.iv_follow_send_email).performClick();
		Intent chat = started(list, PrivateLetterUI.class);
		assertEquals(ids.get(text(r, R.id.iv_user_follow_name)), chat.getStringExtra("id"));
		assertEquals(text(r, R.id.iv_user_follow_name), chat.getStringExtra("nickname"));

		String star = openRow(lv, 2);
		// A followed user's page opens already followed; tapping unfollows and stores status "0".
		assertEquals("已关注", shown(R.id.tv_user_info_focus));
		page.findViewById(R.id.ll_user_info_focus).performClick();
		TestUtil.waitFor(() -> "关注".equals(shown(R.id.tv_user_info_focus)));
		assertEquals("0", followStatus(me[0], star));

		// with 21 follows: a first load that fails hides its spinner; after a push up that fails, the
		// next asks for the same 20 follows; a push up answered without follows
		for (int i = 0; i < 13; i++) Stub.follow(me[0], Stub.newUser("关注")[0]);
		TestUtil.override("/api/listFollow", 500, "");
		// Rebuilt from the saved intent, this list's first load fails and must leave its spinner
		// invisible.
		Activity failed = Robolectric.buildActivity(UserFollowUI.class, asked).setup().get();
		TestUtil.waitFor(() -> failed.findViewById(R.id.pb_user_loading).getVisibility() == View.INVISIBLE);
		TestUtil.get(TestUtil.stub() + "/__override");
		// With the override dropped, a fresh list shows the first 10 follows.
		ListView ten = Robolectric.buildActivity(UserFollowUI.class, asked).setup().get().findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> Stub.texts(ten).size() == 10);
		failedPushUpThenAnswered(ten, "/api/listFollow", 20);
		TestUtil.override("/api/listFollow", 200, "{}");
		int shown = ShadowToast.shownToastCount();
		Stub.pushUp(ten);
		// This screen answers an empty object with the network toast, so the wait checks for a new
		// toast and its text.
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() > shown && "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ten.getAdapter().getCount(), ten.getCount()); // the list knows its rows changed
		assertFalse(Stub.loadingMore(ten));
	}
}
