/*
 * Checks the friend circle tab of MainUI against the stub server. openFriends has a user follow
 * the given ids and logs in when a user is given. It then opens the main screen, selects the tab
 * and returns the list views of the pager's first two children. It also sets main, where later
 * checks look for started activities. The shadow registered in Config lets the player service
 * start by action. Tests seed shares through Stub.call, drive rows found by their text, and check
 * what the rows show, what they start and what the stub stored.
 */
package com.app.net.friends;

import static com.app.net.friends.Stub.call;
import static com.app.net.friends.Stub.enc;
import static com.app.net.friends.Stub.find;
import static com.app.net.friends.Stub.row;
import static com.app.net.friends.Stub.started;
import static com.app.net.friends.Stub.text;
import static com.app.net.friends.Stub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.MusicListInfo;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.ui.FocusDetailUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.UserInfoUI;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The friend circle tab of the main screen: the friends page (shares and their rows) and the nearby page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FriendCircleTest.ImplicitServices.class)
public class FriendCircleTest {
	/** The app starts its player service by action, as its target SDK allows; Robolectric refuses that by default. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServices extends ShadowContextImpl {
		/**
		 * An empty body skips the check, so service intents naming only an action are accepted
		 * while these tests run.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	private MainUI main;

	/** Logs in as a fresh user who follows those users, opens the main screen and taps the friends tab; returns the two pages' lists. */
	private ListView[] openFriends(String[] me, String... follows) throws Exception {
		// Follows are stored before login so the first load already includes their shares.
		for (String f : follows) Stub.follow(me[0], f);
		// An empty user array leaves the app logged out.
		if (me.length > 0) TestUtil.loginAs(me[0], "", me[1]);
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.rb_search).performClick();
		// Lets pending layout run so the pager has created both pages before their children are
		// read.
		Stub.settle();
		ViewPager vp = main.findViewById(R.id.vp_friend);
		// Child 0 is the friends page and child 1 the nearby page; both use a list with the same
		// id.
		return new ListView[] { vp.getChildAt(0).findViewById(R.id.lv_friend_focus), vp.getChildAt(1).findViewById(R.id.lv_friend_focus) };
	}

	@Test
	public void loggedOutBothPagesOfferLogin() throws Exception {
		for (ListView lv : openFriends(new String[0])) {
			// Logged out, each page hides its list and shows a login prompt whose button opens
			// LoginUI.
			View page = (View) lv.getParent();
			assertEquals(View.VISIBLE, page.findViewById(R.id.ll_friend_login).getVisibility());
			assertEquals(View.GONE, lv.getVisibility());
			page.findViewById(R.id.bt_friend_login).performClick();
			started(main, LoginUI.class);
		}
	}

	@Test
	public void friendsPageListsMyAndMyFollowsSharesAndForwardsNewestFirstAndPullRefreshes() throws Exception {
		String[] me = Stub.newUser("我"), friend = Stub.newUser("好友");
		call("/api/share?id=" + me[0] + "&songid=1&parentid=301&content=" + enc("转发阿澈"));
		// Also follows two seeded users whose shares are checked below.
		ListView lv = openFriends(me, "21", "22", friend[0])[0];
		TestUtil.waitFor(() -> find(lv, "转发阿澈") >= 0);
		List<String> rows = texts(lv);
		int mine = find(lv, "转发阿澈"), radio = find(lv, "今晚电台的歌单"), song = find(lv, "夏天就该听这首歌");
		// Rows come newest first: my forward, then the two seeded shares in order, while one other
		// seeded share must not be listed at all.
		assertTrue(rows.toString(), mine < radio && radio < song && find(lv, "夜里开车必备") == -1);
		assertTrue(rows.toString(), rows.get(radio).startsWith("苏苏电台|分享了歌单：|") && rows.get(radio).contains("|夏日午后的轻音乐|小雨点|"));
		assertTrue(rows.toString(), rows.get(song).startsWith("阿澈|分享了歌曲|") && rows.get(song).contains("|夏日微风|林小雨|"));

		call("/api/share?id=" + friend[0] + "&songid=4&content=" + enc("新的分享"));
		// A new share does not appear until the list is refreshed.
		assertEquals(-1, find(lv, "新的分享"));
		Stub.pullDown(lv);
		TestUtil.waitFor(() -> find(lv, "新的分享") >= 0);

		// a pull-down that fails ends its refreshing
		TestUtil.override("/api/listDynamic", 500, "");
		Stub.pullDown(lv);
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		// The header row is back to its pull-down label, showing that refreshing has ended.
		assertTrue(Stub.text(lv.getAdapter().getView(0, null, lv)).startsWith("下拉刷新|"));
	}

	@Test
	public void friendsPageLoadsMoreSharesPastTheFirstTen() throws Exception {
		String[] me = Stub.newUser("我");
		// 25 shares in pages of 10 give 10, then 20, then 25 rows.
		for (int i = 0; i < 25; i++) call("/api/share?id=" + me[0] + "&songid=1&content=" + i);
		ListView lv = openFriends(me)[0];
		TestUtil.waitFor(() -> texts(lv).size() == 10);
		Stub.pushUp(lv);
		TestUtil.waitFor(() -> texts(lv).size() == 20);
		Stub.pushUp(lv);
		TestUtil.waitFor(() -> texts(lv).size() == 25);
		// A pull-down reloads from the first page, so the list drops back to 10 and the next push
		// up brings 20 again.
		Stub.pullDown(lv);
		TestUtil.waitFor(() -> texts(lv).size() == 10);
		Stub.pushUp(lv);
		TestUtil.waitFor(() -> texts(lv).size() == 20);
	}

	@Test
	public void shareRowPraisesOnceForwardsWithACommentAndOpensTheDetail() throws Exception {
		String[] me = Stub.newUser("我"), friend = Stub.newUser("好友");
		call("/api/share?id=" + friend[0] + "&songid=1&content=" + enc("听这首"));
		String shareId = Stub.last("shares", "user_id", friend[0]).get("shareid").getAsString();
		ListView lv = openFriends(me, friend[0])[0];
		TestUtil.waitFor(() -> find(lv, "听这首") >= 0);

		View r = row(lv, find(lv, "听这首"));
		r.findViewById(R.id.rl_friend_focus_praise).performClick();
		TestUtil.waitFor(() -> "1".equals(text(r, R.id.tv_friend_focus_praise)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertTrue(r.findViewById(R.id.iv_friend_focus_praise).isEnabled());
		// The stored love row carries me as id and the share as dynamic_id.
		assertEquals(me[0], Stub.last("loves", "dynamic_id", shareId).get("id").getAsString());
		r.findViewById(R.id.rl_friend_focus_praise).performClick();
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());

		r.findViewById(R.id.rl_friend_focus_share).performClick();
		// The forward dialog names the shared song.
		assertEquals("分享了歌曲:夏日微风", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_diaglog_friend_focus_share_music));
		Stub.forward("转给大家");
		assertEquals("1", text(r, R.id.tv_friend_focus_share));
		JsonObject fwd = Stub.last("shares", "user_id", me[0]);
		// The forward is a new share by me whose parentid is the original share and whose content
		// is the typed text.
		assertEquals(shareId + "转给大家", fwd.get("parentid").getAsString() + fwd.get("content").getAsString());
		TestUtil.override("/api/share", 500, "");
		r.findViewById(R.id.rl_friend_focus_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_diaglog_friend_focus_send).performClick();
		TestUtil.waitFor(() -> "转发失败".equals(ShadowToast.getTextOfLatestToast()));
		// With forwarding failing, the dialog stays open after the failure toast.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		r.findViewById(R.id.rl_friend_focus_comment).performClick();
		// The comment button opens the detail with the same share parcelled as focusDetail.
		assertEquals(shareId, ((ShareFriendFocus) started(main, FocusDetailUI.class).getParcelableExtra("focusDetail")).getShareid());
	}

	@Test
	public void shareRowPlaysTheSharedSongOrOpensTheSharedPlaylist() throws Exception {
		ListView lv = openFriends(Stub.newUser("我"), "21", "22")[0];
		TestUtil.waitFor(() -> find(lv, "今晚电台的歌单") >= 0);
		row(lv, find(lv, "今晚电台的歌单")).findViewById(R.id.ll_friend_focus_share_music).performClick();
		Intent list = started(main, PlayMusicListUI.class);
		assertEquals("1", list.getStringExtra("playid"));
		assertEquals(2, list.getIntExtra("type", 0));

		row(lv, find(lv, "夏天就该听这首歌")).findViewById(R.id.ll_friend_focus_share_music).performClick();
		// A song share first fetches the song, so the activity starts only after that answer; peek
		// waits without taking it off the queue.
		TestUtil.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent lrc = shadowOf(main).getNextStartedActivity();
		assertEquals("夏日微风", lrc.<MusicListInfo>getParcelableArrayListExtra("currentMusicList").get(0).getSongname());
		assertTrue(Stub.plays(lrc, "http://www.app.example/media/song1.mp3"));

		TestUtil.override("/api/playSongs", 200, "{\"list\":false}"); // the song is gone
		// Counting toasts first makes the wait see the new failure toast, not an earlier one.
		int shown = ShadowToast.shownToastCount();
		row(lv, find(lv, "夏天就该听这首歌")).findViewById(R.id.ll_friend_focus_share_music).performClick();
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() > shown && "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// When the song cannot be fetched, nothing is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void nearbyPageListsUsersNearTheReportedPlaceWithDistanceAndLastSong() throws Exception {
		ListView lv = openFriends(Stub.newUser("我"))[1];
		main.findViewById(R.id.tv_friend_side).performClick();
		// The side label switches the pager to the nearby page.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_friend)).getCurrentItem());
		TestUtil.waitFor(() -> find(lv, "阿澈") >= 0);
		String ache = texts(lv).get(find(lv, "阿澈"));
		// Each nearby row shows the user's distance from the reported place and the user's last
		// song.
		assertTrue(ache, ache.contains("阿澈|1.4km|") && ache.contains("|夏日微风|林小雨|"));
		assertTrue(texts(lv).get(find(lv, "苏苏电台")).contains("苏苏电台|2.81km|"));

		View r = row(lv, find(lv, "阿澈"));
		r.findViewById(R.id.rl_user_info).performClick();
		assertEquals("21", started(main, UserInfoUI.class).getStringExtra("jumpContent"));
		// The listen area starts the player with that user's song.
		r.findViewById(R.id.rl_listen).performClick();
		assertTrue(Stub.plays(started(main, PlayMusicLrcUI.class), "http://www.musicshare.example/media/song1.mp3"));
	}
}
