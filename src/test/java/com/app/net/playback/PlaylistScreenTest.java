/*
 * Robolectric tests of the playlist screen, opened with playid "2" and type 3 against the test
 * server. Tests wait for the header count to read "共3首" before acting, because that marks a loaded
 * list. Actions that need a login are tried logged out first and then as a newly registered user,
 * so each praise or comment is new to the server. Results are confirmed by reading the server's
 * rows back and by looking at the launched intents, the toasts and the list rows. A failing-fetch
 * override checks the error path and recreation.
 */
package com.app.net.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.MusicListInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.ImageViewUI;
import com.app.net.ui.MusicPraiseUI;
import com.app.net.ui.MusicStepOnUI;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.ShareToEveryoneUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The playlist screen (PlayMusicListUI with playid and type): header, songs, introduction, comments, praise, download, share. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest extends PlaybackTestBase {

	/** Starts playlist 2 (夜行者 by 夜行的猫: 城市灯火, 雨后彩虹, 老街记忆) as the discovery lists do. */
	private ActivityController<PlayMusicListUI> start() {
		// Returns the controller, not just the activity, so a test can recreate the screen.
		return Robolectric.buildActivity(PlayMusicListUI.class,
				new Intent(app, PlayMusicListUI.class).putExtra("playid", "2").putExtra("type", 3)).setup();
	}

	private PlayMusicListUI open() {
		PlayMusicListUI a = start().get();
		// The count header only reads "共3首" once the three songs have loaded.
		TestUtil.waitFor(() -> "共3首".equals(text(a, R.id.tv_music_conount)));
		return a;
	}

	/** Registers a new user on the server and logs in as them; returns the id. */
	private static String freshUser() throws Exception {
		// nextInt(89999999) yields 0 to 89999998, so adding 10000000 always gives 8 digits. The
		// number is "139" plus those digits, 11 digits long, and new each run.
		String mobile = "139" + (10000000 + new Random().nextInt(89999999));
		// The nickname holds non-ASCII text, so it is URL-encoded as UTF-8.
		TestUtil.get("http://www.musicapp.example/api/register?mobile=" + mobile + "&password=123456&nickname="
				+ URLEncoder.encode("听众" + mobile, "UTF-8"));
		// The new user's id is read back from the server's users table, then used to log in.
		String id = serverRow("users", "mobile", mobile).get("id").getAsString();
		TestUtil.loginAs(id, mobile, "听众" + mobile);
		return id;
	}

	@Test
	public void theHeaderAndTheSongsTabAndATappedSongPlaysHighlighted() throws Exception {
		PlayMusicListUI a = open();
		assertEquals("夜行者", text(a, R.id.tv_music_list_name));
		assertEquals("夜行的猫", text(a, R.id.tv_music_username));
		// The play count must match the playlist row's browse_num.
		assertEquals("播放次数:" + serverRow("playlists", "playlistid", "2").get("browse_num").getAsString() + "次", text(a, R.id.tv_play_conount));
		TestUtil.waitFor(() -> {
			ImageView cover = a.findViewById(R.id.iv_music_bg);
			// The cover counts as loaded only once it is no longer the placeholder
			// play_music_list_bg drawable.
			return cover.getDrawable() != null && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.play_music_list_bg;
		});

		ListView lv = a.findViewById(R.id.lv_music_list);
		assertEquals(List.of("城市灯火", "雨后彩虹", "老街记忆"), rows(lv, R.id.tv_play_music_listview_item_music_name));
		lv.performItemClick(null, 1, 1);
		Intent play = shadowOf(a).getNextStartedActivity();
		// The tapped position and the whole list are handed on to the player, so the player can
		// step through the list.
		assertEquals(1, play.getIntExtra("clickPosition", -1));
		ArrayList<MusicListInfo> handed = play.getParcelableArrayListExtra("currentMusicList");
		assertEquals("http://www.musicapp.example/media/song5.mp3", handed.get(1).getMusic_url());
		// Only the tapped row shows the play marker.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_play_music_listview_item_play).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_play_music_listview_item_play).getVisibility());
	}

	@Test
	public void theIntroductionTabAndTheCoverInThePictureViewer() {
		PlayMusicListUI a = open();
		a.findViewById(R.id.tv_introduce).performClick();
		// Idling the main looper lets the tab switch finish before the text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("深夜开车时陪伴你的城市之声。", text(a, R.id.tv_introduce_describe));
		a.findViewById(R.id.iv_music_bg).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageViewUI.class.getName(), viewer.getComponent().getClassName());
		// The picture viewer gets the cover path as stored on the server, not a full URL.
		assertEquals("/media/playlist2.jpg", viewer.getStringExtra("imageview"));
	}

	@Test
	public void theCommentsTabListsThePlaylistsCommentsAndAPostedOneJoinsThem() throws Exception {
		PlayMusicListUI a = open();
		a.findViewById(R.id.tv_comment_on).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(R.id.lv_comment_on);
		TestUtil.waitFor(() -> lv.getAdapter() != null && rows(lv, R.id.tv_plconn).contains("适合夜里开车的时候听"));
		a.findViewById(R.id.btn_comment_on_send).performClick();
		// Sending while logged out only shows the login prompt.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		String id = freshUser();
		String words = "夜里听" + System.nanoTime();
		((EditText) a.findViewById(R.id.et_comment_on)).setText(words);
		a.findViewById(R.id.btn_comment_on_send).performClick();
		TestUtil.waitFor(() -> rows(lv, R.id.tv_plconn).contains(words));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		com.google.gson.JsonObject posted = serverRow("comments", "plconn", words);
		// The stored comment is tied to playlist 2 and to the new user's id.
		assertEquals("2", posted.get("playid").getAsString());
		assertEquals(id, posted.get("id").getAsString());

		int row = rows(lv, R.id.tv_plconn).indexOf(words);
		// Praising the new comment's row must add the user to that comment's loveUsers on the
		// server.
		lv.getChildAt(row).findViewById(R.id.iv_comment_praise).performClick();
		TestUtil.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(serverRow("comments", "plconn", words).get("loveUsers").toString().contains("\"" + id + "\""));
		((android.widget.BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		pass(200); // the rows drawn again, as after scrolling
		for (int i = 0; i < lv.getChildCount(); i++) {
			assertEquals(i == row, !lv.getChildAt(i).findViewById(R.id.iv_comment_praise).isEnabled());
		}
	}

	@Test
	public void praiseAndStepOnNeedALoginReachTheServerAndTheirListsOpen() throws Exception {
		PlayMusicListUI a = open();
		a.findViewById(R.id.iv_praise).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.iv_step_on).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The praise count is shown in parentheses and must equal the size of the server's
		// loveUsers array.
		String loves = "(" + serverRow("playlists", "playlistid", "2").getAsJsonArray("loveUsers").size() + ")";
		TestUtil.waitFor(() -> loves.equals(text(a, R.id.tv_music_list_praise)));

		String id = freshUser();
		// A fresh screen is opened after the login so it picks up the logged-in user.
		PlayMusicListUI b = open();
		b.findViewById(R.id.iv_praise).performClick();
		TestUtil.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful praise disables the button, which stops a second praise.
		assertFalse(b.findViewById(R.id.iv_praise).isEnabled());
		b.findViewById(R.id.iv_step_on).performClick();
		TestUtil.waitFor(() -> "吐槽成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(serverRow("playlists", "playlistid", "2").getAsJsonArray("loveUsers").toString().contains("\"" + id + "\""));
		assertTrue(serverRow("playlists", "playlistid", "2").getAsJsonArray("complaintUsers").toString().contains("\"" + id + "\""));

		b.findViewById(R.id.ll_music_praise).performClick();
		Intent list = shadowOf(b).getNextStartedActivity();
		assertEquals(MusicPraiseUI.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("playlistid"));
		b.findViewById(R.id.ll_music_step_on).performClick();
		list = shadowOf(b).getNextStartedActivity();
		assertEquals(MusicStepOnUI.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("playlistid"));
	}

	@Test
	public void downloadAllQueuesEverySongAndShareHandsThePlaylistOn() throws Exception {
		PlayMusicListUI a = open();
		// The first try, without wifi, is refused and queues nothing.
		a.findViewById(R.id.tv_download).performClick();
		assertEquals("已开启仅WiFi下联网", ShadowToast.getTextOfLatestToast());
		wifi();
		a.findViewById(R.id.tv_download).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		DownloadManager queue = DownloadService.getDownloadManager(app);
		List<String> queued = new ArrayList<String>();
		for (com.app.net.bean.DownloadInfo d : queue.getDownloadInfoList()) queued.add(d.getSongname());
		// Every song is queued, in list order.
		assertEquals(List.of("城市灯火", "雨后彩虹", "老街记忆"), queued);

		a.findViewById(R.id.iv_share).performClick();
		// Sharing also needs a login.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		freshUser();
		PlayMusicListUI b = open();
		b.findViewById(R.id.iv_share).performClick();
		popupTap(R.id.tv_share_to_everyone);
		Intent share = shadowOf(b).getNextStartedActivity();
		assertEquals(ShareToEveryoneUI.class.getName(), share.getComponent().getClassName());
		assertEquals("2", share.getStringExtra("playlistid"));
		assertEquals("夜行者", share.getStringExtra("playlistname"));
		assertEquals("夜行的猫", share.getStringExtra("author"));
		assertEquals("/media/playlist2.jpg", share.getStringExtra("playlistphoto"));
		b.findViewById(R.id.iv_share).performClick();
		popupTap(R.id.tv_share_the_platform);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		// Sharing to a platform closes the popup and starts no screen.
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void aPlaylistThatFailsToLoadSaysSoAndItsIntroductionCoverAndShareWait() throws Exception {
		TestUtil.login();
		// Makes the playlist fetch answer 500 with an empty body.
		TestUtil.override("/api/findPlay", 500, "");
		PlayMusicListUI a = start().get();
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.rl_music_list_loading).getVisibility());
		a.findViewById(R.id.tv_introduce).performClick();
		a.findViewById(R.id.iv_music_bg).performClick();
		a.findViewById(R.id.iv_share).performClick();
		// With no playlist loaded, the introduction, the cover and share start no screen and open
		// no popup.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void theSongsTabComesBackWhenTheSystemRecreatesTheScreen() throws Exception {
		ActivityController<PlayMusicListUI> c = start();
		TestUtil.waitFor(() -> "共3首".equals(text(c.get(), R.id.tv_music_conount)));
		// The fetch fails after recreation. The songs shown must therefore come from what the
		// screen kept across recreation.
		TestUtil.override("/api/findPlay", 500, "");
		PlayMusicListUI b = c.recreate().get();
		String loves = "(" + serverRow("playlists", "playlistid", "2").getAsJsonArray("loveUsers").size() + ")";
		// The praise count still loads from the server even though the playlist fetch fails.
		TestUtil.waitFor(() -> loves.equals(text(b, R.id.tv_music_list_praise)));
		assertEquals(List.of("城市灯火", "雨后彩虹", "老街记忆"), rows(b.findViewById(R.id.lv_music_list), R.id.tv_play_music_listview_item_music_name));
		b.findViewById(R.id.ll_music_praise).performClick();
		assertEquals(MusicPraiseUI.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}
}
