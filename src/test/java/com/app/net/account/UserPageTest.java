/*
 * Checks a user's page, UserInfoUI, against the server named by stub.ip. Users, follows, shares
 * and loves are set up through api() calls, then the page is opened for a member id, and its card,
 * share list, follow toggle and navigation are checked. Share rows are counted through the adapter
 * that the pull-to-refresh list's header adapter wraps. Paging starts by scrolling to the end and
 * reporting an idle scroll state, follow state is read back from the server through followStatus,
 * and navigation is checked through Robolectric's record of started intents.
 */
package com.app.net.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.UserInfo;
import com.app.net.ui.LoginUI;
import com.app.net.ui.PrivateLetterUI;
import com.app.net.ui.UserFansUI;
import com.app.net.ui.UserFollowUI;
import com.app.net.ui.UserInfoUI;
import com.app.net.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A user's page (UserInfoUI with jumpContent): card, counts, shares, load more, follow, lists, letter. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

	private static String api(String pathAndQuery) throws Exception {
		// stub.ip picks the host, with loopback as the default; pathAndQuery must begin with a
		// slash.
		return TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + pathAndQuery);
	}

	/** Registers a fresh phone user on the server; returns {id, mobile, nickname}. */
	private static String[] newUser() throws Exception {
		// Same derivation as for the profile users: a fixed prefix plus eight zero-padded random
		// digits, with the nickname ending in the mobile's last six digits.
		String mobile = "136" + String.format("%08d", new Random().nextInt(100000000));
		String nick = "主页" + mobile.substring(5);
		api("/api/register?mobile=" + mobile + "&nickname=" + URLEncoder.encode(nick, "UTF-8") + "&password=123456");
		// Returns {id, mobile, nickname}, with the id read back from member info by mobile after
		// registering.
		return new String[] { new Gson().fromJson(api("/api/getMemberInfo?mobile=" + mobile), UserInfo.class).getId(), mobile, nick };
	}

	private static UserInfoUI openPage(String memberId) {
		// The member id travels in the jumpContent extra. setup runs create, start and resume, so
		// loading has begun before the page is returned.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInfoUI.class).putExtra("jumpContent", memberId);
		return Robolectric.buildActivity(UserInfoUI.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListAdapter shares(UserInfoUI page) {
		// Returns null until the list has an adapter, which the tests use as the sign that the
		// first load arrived. Otherwise it unwraps the HeaderViewListAdapter around the page's
		// adapter, so only share rows are counted, not headers or footers.
		ListAdapter a = ((PullToRefreshListView) page.findViewById(R.id.lv_focus_detail)).getAdapter();
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/** Scrolls the page's list to its end and stops there, as a finger does; returns the list. */
	private static PullToRefreshListView scrollToEnd(UserInfoUI page) {
		PullToRefreshListView lv = page.findViewById(R.id.lv_focus_detail);
		// Scrolls 200 pixels at a time, at most 30 times (6000 pixels), until the last row is
		// visible. The assertion after the loop fails if the end was never reached.
		for (int i = 0; i < 30 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(200);
		}
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		// Tells the list that the scroll came to rest by calling its onScrollStateChanged directly
		// with SCROLL_STATE_IDLE, the state a lifted finger produces.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return lv;
	}

	/**
	 * Finds the follows record for this userid and memberid pair and returns its status as text,
	 * or null if the pair was never followed. The tests expect 1 while following and 0 after an
	 * unfollow.
	 */
	private static String followStatus(String userId, String memberId) throws Exception {
		for (JsonElement e : TestUtil.serverState().getAsJsonArray("follows")) {
			JsonObject f = e.getAsJsonObject();
			if (userId.equals(f.get("userid").getAsString()) && memberId.equals(f.get("memberid").getAsString())) {
				return f.get("status").getAsString();
			}
		}
		return null;
	}

	private static String started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The private letter screen is expected to read the member id from the id extra, and every
		// other screen from jumpParameter.
		return i.getStringExtra(c == PrivateLetterUI.class ? "id" : "jumpParameter");
	}

	@Test
	public void showsTheUsersCardAndSharesLoadsMoreFollowsAndOpensHisLists() throws Exception {
		String[] member = newUser();
		String m = member[0];
		String[] friend = newUser();
		String me = newUser()[0];
		// m and friend follow each other, so both of m's counts read 1, and m then posts seven
		// shares.
		api("/api/addFollow?id=" + m + "&memberid=" + friend[0]);
		api("/api/addFollow?id=" + friend[0] + "&memberid=" + m);
		for (int i = 1; i <= 7; i++) {
			api("/api/share?id=" + m + "&songid=1&content=" + URLEncoder.encode("分享" + i, "UTF-8"));
		}
		// Finds the shareid of m's third share by its content so that me can love exactly that
		// one. Its row alone must then show a praise count of 1 and an enabled praise icon.
		String loved = null;
		for (JsonElement e : TestUtil.serverState().getAsJsonArray("shares")) {
			JsonObject s = e.getAsJsonObject();
			if (m.equals(s.get("user_id").getAsString()) && "分享3".equals(s.get("content").getAsString())) loved = s.get("shareid").getAsString();
		}
		api("/api/love?id=" + me + "&dynamic_id=" + loved);
		TestUtil.loginAs(me, "13600000000", "我");

		UserInfoUI page = openPage(m);
		TestUtil.waitFor(() -> shares(page) != null);
		assertEquals(member[2], text(page, R.id.tv_user_info_name));
		assertEquals(member[2], text(page, R.id.tv_title));
		assertEquals("1", text(page, R.id.tv_user_info_follow));
		assertEquals("1", text(page, R.id.tv_user_info_fans));
		assertEquals("动态(7)", text(page, R.id.tv_user_info_dynamic));
		assertEquals("这个人很懒，什么都没留下", text(page, R.id.tv_user_introduce));
		assertEquals("关注", text(page, R.id.tv_user_info_focus));
		// The first load shows 5 of the 7 shares while the dynamic count already reads 7, so
		// scrolling to the end must fetch the remaining 2.
		assertEquals(5, shares(page).getCount());

		// scrolled to the end, the list loads the rest
		PullToRefreshListView lv = scrollToEnd(page);
		TestUtil.waitFor(() -> shares(page).getCount() == 7);
		for (int i = 0; i < 7; i++) {
			// getView builds each row with no recycled view, so all 7 rows are checked even when
			// some are off screen. The row's content is the assertion message, to name a failing
			// row.
			View row = shares(page).getView(i, null, lv);
			String content = text(row, R.id.tv_friend_focus_share_content);
			assertEquals("分享了歌曲", text(row, R.id.tv_friend_focus_share_type));
			assertEquals("夏日微风", text(row, R.id.tv_friend_focus_music_name));
			assertEquals(content, content.equals("分享3"), row.findViewById(R.id.iv_friend_focus_praise).isEnabled());
			assertEquals(content.equals("分享3") ? "1" : "0", text(row, R.id.tv_friend_focus_praise));
		}

		// follow, unfollow
		page.findViewById(R.id.ll_user_info_focus).performClick();
		TestUtil.waitFor(() -> "已关注".equals(text(page, R.id.tv_user_info_focus)));
		assertEquals("1", followStatus(me, m));
		page.findViewById(R.id.ll_user_info_focus).performClick();
		TestUtil.waitFor(() -> "关注".equals(text(page, R.id.tv_user_info_focus)));
		assertEquals("0", followStatus(me, m));
		page.findViewById(R.id.ll_user_info_focus).performClick();
		TestUtil.waitFor(() -> "已关注".equals(text(page, R.id.tv_user_info_focus)));
		assertEquals("1", followStatus(me, m));

		page.findViewById(R.id.iv_send_private_letter).performClick();
		assertEquals(m, started(page, PrivateLetterUI.class));
		page.findViewById(R.id.ll_user_info_follow).performClick();
		assertEquals(m, started(page, UserFollowUI.class));
		page.findViewById(R.id.ll_user_info_fans).performClick();
		// The fans screen's intent is checked by hand, since the result below is fed back to this
		// same intent.
		Intent fans = shadowOf(page).getNextStartedActivity();
		assertEquals(m, fans.getStringExtra("jumpParameter"));
		// a fan picked in the list comes back and his page is shown
		shadowOf(page).receiveResult(fans, Activity.RESULT_OK, new Intent().putExtra("jumpContent", friend[0]));
		TestUtil.waitFor(() -> friend[2].equals(text(page, R.id.tv_user_info_name)));
		assertEquals("动态(0)", text(page, R.id.tv_user_info_dynamic));
		assertEquals(0, shares(page).getCount());
	}

	@Test
	public void ownPageHidesFollowAndLetterAndLoggedOutTheyLeadToLogin() throws Exception {
		String[] lonely = newUser();
		TestUtil.loginAs(lonely[0], lonely[1], lonely[2]);
		UserInfoUI own = openPage(lonely[0]);
		TestUtil.waitFor(() -> lonely[2].equals(text(own, R.id.tv_user_info_name)));
		// On one's own page the follow and letter controls are INVISIBLE. With no follows and no
		// fans, the count controls show a toast and start nothing.
		assertEquals(View.INVISIBLE, own.findViewById(R.id.ll_user_info_focus).getVisibility());
		assertEquals(View.INVISIBLE, own.findViewById(R.id.iv_send_private_letter).getVisibility());
		own.findViewById(R.id.ll_user_info_follow).performClick();
		assertEquals("您还没有关注用户", ShadowToast.getTextOfLatestToast());
		own.findViewById(R.id.ll_user_info_fans).performClick();
		assertEquals("您还没有粉丝", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(own).getNextStartedActivity());

		// Clearing the cached id and isLogin logs the user out. The page for id 2 relies on a user
		// the server already holds, since none is registered here.
		com.app.net.utils.CommonUtils.cacheUserStringData(own, "id", null);
		com.app.net.utils.CommonUtils.cacheUserbooleanData(own, "isLogin", false);
		UserInfoUI page = openPage("2");
		TestUtil.waitFor(() -> "夜行的猫".equals(text(page, R.id.tv_user_info_name)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_user_info_focus).getVisibility());
		// Logged out, both follow and letter lead to LoginUI, and the page itself must stay open.
		page.findViewById(R.id.ll_user_info_focus).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.iv_send_private_letter).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertFalse(page.isFinishing());
	}

	@Test
	public void aPageOpenedWithoutAUserOrAnsweredEmptyStaysOpenOnTapsAndScrolls() throws Exception {
		TestUtil.login();
		// Built with no extra, the page has no member id: it shows the failure toast and must
		// ignore taps on all four controls.
		UserInfoUI blank = Robolectric.buildActivity(UserInfoUI.class).setup().get();
		assertEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast());
		for (int v : new int[] { R.id.ll_user_info_follow, R.id.ll_user_info_fans, R.id.ll_user_info_focus, R.id.iv_send_private_letter }) {
			blank.findViewById(v).performClick();
		}
		assertEquals(null, shadowOf(blank).getNextStartedActivity());

		// a fan picked in the list whose page comes back empty: scrolling that page loads nothing more
		String[] member = newUser();
		// User 1 follows the member, so the fans control starts the fans screen instead of showing
		// a toast.
		api("/api/addFollow?id=1&memberid=" + member[0]);
		UserInfoUI page = openPage(member[0]);
		TestUtil.waitFor(() -> shares(page) != null);
		page.findViewById(R.id.ll_user_info_fans).performClick();
		Intent fans = shadowOf(page).getNextStartedActivity();
		// findMembers is made to answer 200 with an empty body before the result arrives, so the
		// reload for the picked fan gets nothing. The page must still hide its progress bar, keep
		// the previous name and survive a scroll to the end.
		TestUtil.override("/api/findMembers", 200, "");
		shadowOf(page).receiveResult(fans, Activity.RESULT_OK, new Intent().putExtra("jumpContent", member[0]));
		TestUtil.waitFor(() -> page.findViewById(R.id.pb_user_loading).getVisibility() == View.INVISIBLE);
		scrollToEnd(page);
		assertEquals(member[2], text(page, R.id.tv_user_info_name));
		assertFalse(page.isFinishing());
	}
}
