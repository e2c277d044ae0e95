package com.app.net.friends;

import static com.app.net.friends.Stub.call;
import static com.app.net.friends.Stub.enc;
import static com.app.net.friends.Stub.find;
import static com.app.net.friends.Stub.row;
import static com.app.net.friends.Stub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.MusicListInfo;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.ui.FocusDetailUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.PlayMusicListUI;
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

/** The friend circle tab of the main screen: the friends page (shares) and the nearby page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FriendCircleTest.ImplicitServices.class)
public class FriendCircleTest {
	/** The app starts its player service by action, as its target SDK allows; Robolectric refuses that by default. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServices extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	private MainUI main;

	/** Opens the main screen and taps the friends tab; returns its two pages. */
	private ViewGroup[] openFriends() {
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.rb_search).performClick();
		Stub.settle();
		ViewGroup vp = main.findViewById(R.id.vp_friend);
		return new ViewGroup[] { (ViewGroup) vp.getChildAt(0), (ViewGroup) vp.getChildAt(1) };
	}

	private static ListView list(ViewGroup page) {
		return page.findViewById(R.id.lv_friend_focus);
	}

	private Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void loggedOutBothPagesOfferLogin() {
		ViewGroup[] pages = openFriends();
		for (ViewGroup page : pages) {
			assertEquals(View.VISIBLE, page.findViewById(R.id.ll_friend_login).getVisibility());
			assertEquals(View.GONE, list(page).getVisibility());
			page.findViewById(R.id.bt_friend_login).performClick();
			assertEquals(LoginUI.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void friendsPageListsMyAndMyFollowsSharesAndForwardsNewestFirstAndPullRefreshes() throws Exception {
		String[] me = Stub.newUser("我");
		String[] friend = Stub.newUser("好友");
		Stub.follow(me[0], "21");
		Stub.follow(me[0], "22");
		Stub.follow(me[0], friend[0]);
		call("/api/share?id=" + me[0] + "&songid=1&parentid=301&content=" + enc("转发阿澈"));
		TestUtil.loginAs(me[0], "", me[1]);
		ListView lv = list(openFriends()[0]);
		TestUtil.waitFor(() -> find(lv, "转发阿澈") >= 0);
		List<String> rows = texts(lv);
		int mine = find(lv, "转发阿澈"), radio = find(lv, "今晚电台的歌单"), song = find(lv, "夏天就该听这首歌");
		assertTrue(rows.toString(), mine < radio && radio < song);
		assertTrue(rows.toString(), rows.get(radio).startsWith("苏苏电台|分享了歌单：|") && rows.get(radio).contains("|夏日午后的轻音乐|小雨点|"));
		assertTrue(rows.toString(), rows.get(song).contains("阿澈|分享了歌曲|") && rows.get(song).contains("夏日微风|林小雨"));
		assertEquals(-1, find(lv, "夜里开车必备"));

		call("/api/share?id=" + friend[0] + "&songid=4&content=" + enc("新的分享"));
		assertEquals(-1, find(lv, "新的分享"));
		Stub.pullDown(lv);
		TestUtil.waitFor(() -> find(lv, "新的分享") >= 0);
	}

	@Test
	public void shareRowPraisesOnceForwardsWithACommentAndOpensTheDetail() throws Exception {
		String[] me = Stub.newUser("我");
		String[] friend = Stub.newUser("好友");
		Stub.follow(me[0], friend[0]);
		call("/api/share?id=" + friend[0] + "&songid=1&content=" + enc("听这首"));
		String shareId = Stub.last("shares", "user_id", friend[0]).get("shareid").getAsString();
		TestUtil.loginAs(me[0], "", me[1]);
		ListView lv = list(openFriends()[0]);
		TestUtil.waitFor(() -> find(lv, "听这首") >= 0);

		View r = row(lv, find(lv, "听这首"));
		r.findViewById(R.id.rl_friend_focus_praise).performClick();
		TestUtil.waitFor(() -> "1".equals(((TextView) r.findViewById(R.id.tv_friend_focus_praise)).getText().toString()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertTrue(r.findViewById(R.id.iv_friend_focus_praise).isEnabled());
		assertEquals(1, Stub.rows("loves", "dynamic_id", shareId).stream().filter(l -> me[0].equals(l.get("id").getAsString())).count());
		r.findViewById(R.id.rl_friend_focus_praise).performClick();
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());

		r.findViewById(R.id.rl_friend_focus_share).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(Stub.text(d.findViewById(R.id.tv_diaglog_friend_focus_share_music)).contains("分享了歌曲:夏日微风"));
		((EditText) d.findViewById(R.id.et_diaglog_friend_focus_share_content)).setText("转给大家");
		d.findViewById(R.id.bt_diaglog_friend_focus_send).performClick();
		TestUtil.waitFor(() -> !d.isShowing());
		assertEquals("1", ((TextView) r.findViewById(R.id.tv_friend_focus_share)).getText().toString());
		JsonObject fwd = Stub.last("shares", "user_id", me[0]);
		assertEquals(shareId, fwd.get("parentid").getAsString());
		assertEquals("转给大家", fwd.get("content").getAsString());

		r.findViewById(R.id.rl_friend_focus_comment).performClick();
		Intent detail = nextStarted();
		assertEquals(FocusDetailUI.class.getName(), detail.getComponent().getClassName());
		assertEquals(shareId, ((ShareFriendFocus) detail.getParcelableExtra("focusDetail")).getShareid());
	}

	@Test
	public void shareRowPlaysTheSharedSongOrOpensTheSharedPlaylist() throws Exception {
		String[] me = Stub.newUser("我");
		Stub.follow(me[0], "21");
		Stub.follow(me[0], "22");
		TestUtil.loginAs(me[0], "", me[1]);
		ListView lv = list(openFriends()[0]);
		TestUtil.waitFor(() -> find(lv, "今晚电台的歌单") >= 0);

		row(lv, find(lv, "今晚电台的歌单")).findViewById(R.id.ll_friend_focus_share_music).performClick();
		Intent list = nextStarted();
		assertEquals(PlayMusicListUI.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("playid"));
		assertEquals(2, list.getIntExtra("type", 0));

		row(lv, find(lv, "夏天就该听这首歌")).findViewById(R.id.ll_friend_focus_share_music).performClick();
		Intent[] lrc = new Intent[1];
		TestUtil.waitFor(() -> (lrc[0] = nextStarted()) != null);
		MusicListInfo song = lrc[0].<MusicListInfo>getParcelableArrayListExtra("currentMusicList").get(0);
		assertEquals("夏日微风", song.getSongname());
		assertTrue(Stub.plays(lrc[0], "http://www.app.example/media/song1.mp3"));
	}

	@Test
	public void nearbyPageListsUsersNearTheReportedPlaceWithDistanceAndLastSong() throws Exception {
		String[] me = Stub.newUser("我");
		TestUtil.loginAs(me[0], "", me[1]);
		ViewGroup[] pages = openFriends();
		main.findViewById(R.id.tv_friend_side).performClick();
		ListView lv = list(pages[1]);
		TestUtil.waitFor(() -> find(lv, "阿澈") >= 0);
		String ache = texts(lv).get(find(lv, "阿澈"));
		assertTrue(ache, ache.contains("阿澈|1.4km|") && ache.contains("夏日微风|林小雨|"));
		assertTrue(texts(lv).get(find(lv, "苏苏电台")).contains("苏苏电台|2.81km|"));

		View r = row(lv, find(lv, "阿澈"));
		r.findViewById(R.id.rl_user_info).performClick();
		Intent page = nextStarted();
		assertEquals(UserInfoUI.class.getName(), page.getComponent().getClassName());
		assertEquals("21", page.getStringExtra("jumpContent"));

		r.findViewById(R.id.rl_listen).performClick();
		assertTrue(Stub.plays(nextStarted(), "http://www.musicshare.example/media/song1.mp3"));
	}
}
