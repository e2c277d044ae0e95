/*
 * Starts the share screen with either song extras or playlist extras and checks the name and
 * author taken from them. It waits for the cover to load from the server, sends the text, and
 * reads the stored share through FeedbackTest.serverRow. A stored row holds the session user's id
 * and exactly one of song_id and playlist_id. When the user is logged out or the server refuses,
 * the screen stays open and shows a toast.
 */
package com.app.net.posting;

import static com.app.net.posting.FeedbackTest.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.ShareToEveryoneUI;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 分享到大家: a song (as the song lists and the player start it) or a playlist (as PlayMusicListUI starts it). */
@RunWith(RobolectricTestRunner.class)
public class ShareToEveryoneTest {

	/**
	 * Only songid varies, so the refusal test can pass an id the server does not know.
	 */
	private static Intent song(String songid) {
		return new Intent(RuntimeEnvironment.getApplication(), ShareToEveryoneUI.class)
				.putExtra("songid", songid).putExtra("song_photo", "/media/album1.jpg")
				.putExtra("song_name", "夏日微风").putExtra("song_author", "林小雨");
	}

	private static String text(ShareToEveryoneUI a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The cover loaded from the server: the 64 px placeholder picture, not the 32 px default_image. */
	private static boolean coverLoaded(ShareToEveryoneUI a) {
		Drawable d = ((ImageView) a.findViewById(R.id.iv_share_music_list_pic)).getDrawable();
		// The width tells the 64 px server cover apart from the 32 px default image shown before
		// loading; a type check alone would match both.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
	}

	private static void send(ShareToEveryoneUI a, String content) {
		((EditText) a.findViewById(R.id.ed_share_text)).setText(content);
		a.findViewById(R.id.tv_share_send).performClick();
	}

	@Test
	public void aSongShowsItsCoverNameAndSingerAndIsSharedByTheUser() throws Exception {
		TestUtil.login();
		ShareToEveryoneUI a = Robolectric.buildActivity(ShareToEveryoneUI.class, song("1")).setup().get();
		assertEquals("分享", text(a, R.id.tv_title));
		assertEquals("夏日微风", text(a, R.id.tv_share_music_list_name));
		assertEquals("林小雨", text(a, R.id.tv_share_music_author));
		// Waiting for the cover before sending keeps the image load from racing with the activity
		// finishing.
		TestUtil.waitFor(() -> coverLoaded(a));
		String content = "这首歌很适合夏天 " + System.nanoTime();
		send(a, content);
		TestUtil.waitFor(a::isFinishing);
		// The success toast is checked after finishing, because it is shown as the screen closes.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		JsonObject s = serverRow("shares", "content", content);
		assertNotNull(s);
		assertEquals("1", s.get("user_id").getAsString());
		assertEquals("1", s.get("song_id").getAsString());
		// A song share must not carry playlist_id; the playlist test checks the reverse.
		assertFalse(s.has("playlist_id"));
	}

	@Test
	public void aPlaylistShowsItsCoverNameAndAuthorAndIsShared() throws Exception {
		// Logging in as user "2" while the author extra names someone else shows that user_id
		// comes from the session, not from the extras.
		TestUtil.loginAs("2", "13800000002", "夜行的猫");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareToEveryoneUI.class)
				.putExtra("playlistid", "1").putExtra("playlistphoto", "/media/playlist1.jpg")
				.putExtra("playlistname", "夏日午后的轻音乐").putExtra("scenarioid", "1").putExtra("author", "小雨点");
		ShareToEveryoneUI a = Robolectric.buildActivity(ShareToEveryoneUI.class, i).setup().get();
		assertEquals("夏日午后的轻音乐", text(a, R.id.tv_share_music_list_name));
		assertEquals("小雨点", text(a, R.id.tv_share_music_author));
		TestUtil.waitFor(() -> coverLoaded(a));
		String content = "午后就听这个歌单 " + System.nanoTime();
		send(a, content);
		TestUtil.waitFor(a::isFinishing);
		JsonObject s = serverRow("shares", "content", content);
		assertNotNull(s);
		assertEquals("2", s.get("user_id").getAsString());
		assertEquals("1", s.get("playlist_id").getAsString());
		// A playlist share must not carry song_id.
		assertFalse(s.has("song_id"));
	}

	@Test
	public void loggedOutItWarnsAndSendsNothing() throws Exception {
		ShareToEveryoneUI a = Robolectric.buildActivity(ShareToEveryoneUI.class, song("1")).setup().get();
		String content = "未登录的分享 " + System.nanoTime();
		send(a, content);
		assertEquals("您还未登陆", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give a stray request time to complete before the test asserts that
		// the screen stayed open and nothing was stored.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertNull(serverRow("shares", "content", content));
	}

	@Test
	public void aRefusedShareShowsTheServersMessageAndStaysOpen() throws Exception {
		TestUtil.login();
		ShareToEveryoneUI a = Robolectric.buildActivity(ShareToEveryoneUI.class, song("no-such-song")).setup().get();
		// Empty content still reaches the server here; the refusal comes from the unknown songid,
		// and the toast shows the server's message word for word.
		send(a, "");
		TestUtil.waitFor(() -> "歌曲不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
