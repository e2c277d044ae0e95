/*
 * Robolectric tests that drive the playback service and the player screen through view taps,
 * media-button and phone-state broadcasts and a simulated clock. After each action they check the
 * shadow media player, the views, the notification, the floating window and the test server's
 * rows. Each test opens a player from an intent built by the shared base class. It then calls
 * pass, which advances time (3000 ms adds exactly 3 s to the shown play time), and runService
 * before reading results back, because progress and song changes land on later ticks. Private
 * helpers turn views into plain values that can be asserted: button icons, bullet texts, the
 * highlighted lyric line and overlay windows.
 */
package com.app.net.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.MusicListInfo;
import com.app.net.service.FloatWindowService;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.ShareToEveryoneUI;
import com.app.net.utils.CommonUtils;
import com.lg.lrcview_master.LrcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

/** The player service and the player screen: playing, controls, modes, lyrics, bullet comments, its menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlayerTest extends PlaybackTestBase {

	/**
	 * Reads which drawable resource the button currently shows, through the Robolectric drawable
	 * shadow. Tests compare it with ids such as music_play_01 (shown while paused) and music_stop
	 * (shown while playing) to learn the button's state without rendering anything.
	 */
	private static int icon(PlayMusicLrcUI a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static List<String> bullets(PlayMusicLrcUI a) {
		List<String> out = new ArrayList<String>();
		// String.valueOf turns a null danmaku text into "null" instead of throwing. The size of
		// the result is used to catch comments that get added twice.
		for (BaseDanmaku d : ((DanmakuSurfaceView) a.findViewById(R.id.sv_danmaku)).getDanmakus()) out.add(String.valueOf(d.text));
		return out;
	}

	/** The lyric line drawn highlighted. */
	private static String shownLyric(PlayMusicLrcUI a) {
		// Each drawn line is a pair of text and colour string, and the first line in the highlight
		// colour is returned. Null means nothing is highlighted yet, which lets waitFor wait until
		// the lyrics have loaded.
		for (String[] l : drawnLines(a.findViewById(R.id.lrcView))) if (l[1].equals("ff31c27c")) return l[0];
		return null;
	}

	/** The user drags the bar to a point. */
	private static void drag(SeekBar bar, int ms) {
		bar.setProgress(ms);
		// Calling the listener by hand with fromUser true makes this look like a real drag,
		// because setProgress on its own reports the change as not coming from the user.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
	}

	private static int seconds(String time) {
		// Parses "mm:ss" by fixed positions, so the text must have two-digit minutes and a colon
		// at index 2. For example, "01:05" gives 1 * 60 + 5 = 65.
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	@Test
	public void aSongTappedInAPlaylistPlaysAndShowsOnThePlayerAndTheNotification() throws Exception {
		PlayMusicListUI list = Robolectric.buildActivity(PlayMusicListUI.class,
				new Intent(app, PlayMusicListUI.class).putExtra("playid", "1").putExtra("type", 3)).setup().get();
		// Waits for the count header so the adapter already holds the three songs before the tap.
		// Position 1 is the second row.
		TestUtil.waitFor(() -> "共3首".equals(text(list, R.id.tv_music_conount)));
		((ListView) list.findViewById(R.id.lv_music_list)).performItemClick(null, 1, 1);
		// The list screen only records the player launch, so the test opens the player itself from
		// the recorded intent.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayMusicLrcUI.class.getName(), started.getComponent().getClassName());

		PlayMusicLrcUI a = openPlayer(started);
		assertEquals("远方的信", text(a, R.id.tv_music_name));
		assertEquals("林小雨", text(a, R.id.tv_music_singer));
		assertEquals("专辑《四季》", text(a, R.id.tv_music_album));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource("http://www.musicapp.example/media/song3.mp3"), player.getDataSource());

		assertEquals("05:00", text(a, R.id.tv_music_duration));
		// The play time is read as whole seconds and must grow by exactly 3 over 3000 ms of
		// simulated time.
		int was = seconds(text(a, R.id.tv_play_time));
		pass(3000);
		assertEquals(was + 3, seconds(text(a, R.id.tv_play_time)));
		// The disc image loads asynchronously, so the test waits for it before checking the
		// notification.
		TestUtil.waitFor(() -> ((ImageView) a.findViewById(R.id.ib_show)).getDrawable() != null);

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// contentView is a RemoteViews. Applying it inflates a real view, so the title and singer
		// texts can be read.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("远方的信", ((TextView) shown.findViewById(R.id.tv_custom_music_name)).getText().toString());
		assertEquals("林小雨", ((TextView) shown.findViewById(R.id.tv_custom_music_singer)).getText().toString());
		// Playing the song must also add a row for it to the server's records table.
		assertNotNull(serverRow("records", "song_id", "3"));
	}

	@Test
	public void stoppingThePlayerReleasesItClearsTheNotificationAndNoTickFollows() {
		openPlayer(playerIntent(songs(1, 2), 0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// what the notification's delete button sends (Robolectric's PendingIntents share the one intent the service fills)
		app.sendBroadcast(new Intent("com.app.net.notifications.action.ButtonClick").putExtra("ButtonId", 4));
		// Gives the broadcast time to reach the service's receiver.
		pass(100);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy(); // as the system does with a stopped service
		// END means the media player was released, not just stopped.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		pass(2000); // a progress tick reaching the released player would throw here
	}

	@Test
	public void aServiceTheSystemRestartsWithNoIntentWaitsAndStopsCleanly() {
		service = Robolectric.buildService(MediaPlayerService.class).create();
		// This is a restart with a null intent and start id 1. There is then no song list, so the
		// media keys below only have to be handled without error, and destroy must still release
		// the player.
		service.get().onStartCommand(null, 0, 1);
		headset(KeyEvent.KEYCODE_MEDIA_NEXT);
		headset(KeyEvent.KEYCODE_HEADSETHOOK);
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void aSongNameEndingInADashShowsWhole() {
		ArrayList<MusicListInfo> list = songs(1, 2);
		// A trailing dash must stay part of the title, and the singer must still come from the
		// list entry.
		list.get(1).setSongname("城市灯火-");
		PlayMusicLrcUI a = openPlayer(playerIntent(list, 0));
		tap(a, R.id.ib_music_next);
		assertEquals("城市灯火-", text(a, R.id.tv_music_name));
		assertEquals("陈远", text(a, R.id.tv_music_singer));
	}

	@Test
	public void pauseResumePreviousNextWrapAndTheBarSeeks() {
		PlayMusicLrcUI a = openPlayer(playerIntent(songs(1, 2, 3), 0));
		tap(a, R.id.btn_music_play);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(R.drawable.music_play_01, icon(a, R.id.btn_music_play));
		tap(a, R.id.btn_music_play);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(R.drawable.music_stop, icon(a, R.id.btn_music_play));

		// Previous from the first song (index 0) wraps to the last one (index 2). Next then wraps
		// from index 2 back to index 0, which is also checked by the data source.
		tap(a, R.id.ib_music_last);
		assertEquals("远方的信", text(a, R.id.tv_music_name));
		tap(a, R.id.ib_music_next);
		assertEquals("夏日微风", text(a, R.id.tv_music_name));
		assertEquals(DataSource.toDataSource("http://www.musicapp.example/media/song1.mp3"), player.getDataSource());

		SeekBar bar = a.findViewById(R.id.play_music_seekbar);
		// Seeks to 20000 ms. The extra 700 ms gives a progress tick time to refresh the label to
		// 00:20.
		drag(bar, 20000);
		runService();
		pass(700);
		assertEquals("00:20", text(a, R.id.tv_play_time));
	}

	@Test
	public void theModeIsKeptAcrossPauseAndPlayAndDecidesWhatPlaysWhenASongEnds() {
		PlayMusicLrcUI a = openPlayer(playerIntent(songs(1, 2, 3), 0));
		// Each tap moves the mode on: first to the suiji_09 icon, then to danqu, and later to
		// xunhuan_09.
		tap(a, R.id.btn_mode);
		assertEquals(R.drawable.suiji_09, icon(a, R.id.btn_mode));
		tap(a, R.id.btn_mode);
		assertEquals(R.drawable.danqu, icon(a, R.id.btn_mode));
		// A pause followed by play must leave the chosen mode as it was.
		tap(a, R.id.btn_music_play);
		tap(a, R.id.btn_music_play);
		int before = player.getCurrentPositionRaw();
		// Moves time past the end of the current song by 1 s. In danqu mode the same song starts
		// over, so its position ends up below where it was before.
		pass(SONG_MS - before + 1000);
		assertEquals("夏日微风", text(a, R.id.tv_music_name));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(player.getCurrentPositionRaw() < before);

		tap(a, R.id.btn_mode);
		assertEquals(R.drawable.xunhuan_09, icon(a, R.id.btn_mode));
		// In xunhuan_09 mode the end of song 1 moves on to song 2.
		pass(SONG_MS - player.getCurrentPositionRaw() + 1000);
		assertEquals("城市灯火", text(a, R.id.tv_music_name));
	}

	@Test
	public void inRandomModeAHeadsetPauseStillShowsTheSongThatPlays() {
		List<MusicListInfo> list = songs(1, 2, 3);
		PlayMusicLrcUI a = openPlayer(playerIntent(list, 0));
		tap(a, R.id.btn_mode);
		assertEquals(R.drawable.suiji_09, icon(a, R.id.btn_mode));
		// Five song endings give several random picks. After each one, the shown title must match
		// whichever entry's URL the player actually holds.
		for (int round = 0; round < 5; round++) {
			pass(SONG_MS - player.getCurrentPositionRaw() + 1000);
			headset(KeyEvent.KEYCODE_HEADSETHOOK);
			String playing = null;
			for (MusicListInfo s : list) {
				// The playing entry is found by comparing data sources, because in random mode the
				// screen cannot be trusted to show it.
				if (DataSource.toDataSource(s.getMusic_url()).equals(player.getDataSource())) playing = s.getSongname();
			}
			assertEquals(playing, text(a, R.id.tv_music_name));
			headset(KeyEvent.KEYCODE_HEADSETHOOK);
		}
	}

	@Test
	public void lyricsComeFromTheLyricsServiceAndFollowTheSongAndTheirDragSeeks() {
		PlayMusicLrcUI a = openPlayer(playerIntent(songs(1), 0));
		// The fetched lyrics are saved under external storage as Chao/lrc/<song name>.lrc. The
		// wait requires both the file and a highlighted line.
		File saved = new File(Environment.getExternalStorageDirectory(), "Chao/lrc/夏日微风.lrc");
		LrcView lrc = a.findViewById(R.id.lrcView);
		View bullets = a.findViewById(R.id.sv_danmaku);
		TestUtil.waitFor(() -> saved.exists() && shownLyric(a) != null);

		// Tapping the disc swaps between the lyrics and the bullet comments; a second tap below
		// swaps them back.
		a.findViewById(R.id.ib_show).performClick();
		assertEquals(View.VISIBLE, lrc.getVisibility());
		assertNotEquals(View.VISIBLE, bullets.getVisibility());
		SeekBar bar = a.findViewById(R.id.play_music_seekbar);
		// At 8000 ms the highlighted line must be the one timed near 8 s.
		drag(bar, 8000);
		runService();
		pass(700);
		assertEquals("00:08", text(a, R.id.tv_play_time));
		assertEquals("微风轻轻吹过你的发", shownLyric(a));

		// The test takes one lyric step as twice 16sp in pixels. Dragging up by two steps moves
		// playback from 00:08 to 00:16.
		float line = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, a.getResources().getDisplayMetrics());
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp. The seek only has to happen once the drag ends
		// with ACTION_UP.
		lrc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		lrc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 - 2 * line, 0));
		lrc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 - 2 * line, 0));
		runService();
		pass(700);
		assertEquals("00:16", text(a, R.id.tv_play_time));
		assertEquals("蝉声唱着不变的歌", shownLyric(a));

		a.findViewById(R.id.ib_show).performClick();
		assertEquals(View.VISIBLE, bullets.getVisibility());
		assertNotEquals(View.VISIBLE, lrc.getVisibility());
	}

	@Test
	public void lyricsWithARunOfRepeatedLinesShowTheLineOnce() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Chao/lrc");
		dir.mkdirs();
		// Three lines in a row with the same text, at 1, 2 and 3 s, are followed by a different
		// line. The bytes are encoded as GB2312.
		Files.write(new File(dir, "啦啦歌.lrc").toPath(), "[00:01.00]啦\n[00:02.00]啦\n[00:03.00]啦\n[00:04.00]好\n".getBytes(Charset.forName("GB2312")));
		ArrayList<MusicListInfo> local = songs(2);
		local.get(0).setSongname("啦啦歌");
		// A local path under external storage stands in place of a server URL for this song.
		local.get(0).setMusic_url(Environment.getExternalStorageDirectory() + "/Music/啦啦歌.mp3");
		PlayMusicLrcUI a = openPlayer(playerIntent(local, 0));
		int la = 0;
		for (String[] l : drawnLines(a.findViewById(R.id.lrcView))) la += l[0].equals("啦") ? 1 : 0;
		assertEquals(1, la);
	}

	@Test
	public void theSongsCommentsRunAsBulletCommentsOnceAndAPostedOneJoinsThemAndTheServer() throws Exception {
		TestUtil.login();
		ActivityController<PlayMusicLrcUI> c = Robolectric.buildActivity(PlayMusicLrcUI.class, playerIntent(songs(1), 0)).setup();
		runService();
		PlayMusicLrcUI a = c.get();
		// Bullets read "nickname : comment". The test waits for one of the song's stored comments
		// before counting them all.
		TestUtil.waitFor(() -> bullets(a).contains("夜行的猫 : 这首歌太适合夏天了"));
		int shown = bullets(a).size();
		// The pause and play must not queue the comments again, which the count of shown + 1 below
		// confirms.
		tap(a, R.id.btn_music_play);
		tap(a, R.id.btn_music_play);

		// nanoTime makes the text unique, so the server lookup below finds exactly this post.
		String words = "弹幕" + System.nanoTime();
		a.findViewById(R.id.ib_music_more).performClick();
		popupTap(R.id.tv_windows_comment_on);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_song_comment)).setText(words);
		d.findViewById(R.id.btn_sumbit).performClick();
		// The new bullet is checked before the success toast, so it must appear right after
		// submit.
		assertTrue(bullets(a).contains("小雨点 : " + words));
		TestUtil.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", serverRow("comments", "plconn", words).get("song_id").getAsString());
		assertEquals(shown + 1, bullets(a).size());

		// The lyrics chosen with a tap on the disc still show after the user leaves and comes back.
		a.findViewById(R.id.ib_show).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.lrcView).getVisibility());
		// A full trip out of the screen and back must keep the lyrics view chosen. It must also
		// not add the existing comments a second time.
		c.pause().stop().restart().start().resume();
		runService();
		assertEquals(View.VISIBLE, a.findViewById(R.id.lrcView).getVisibility());
		TestUtil.waitFor(() -> bullets(a).contains("小雨点 : " + words));
		assertEquals(shown + 1, bullets(a).size());
	}

	@Test
	public void theMoreMenuPraisesStepsOnAndQueuesADownloadOnWifiOnly() throws Exception {
		TestUtil.login();
		// With this flag cached false and no wifi connection, the download below is refused and
		// nothing is queued.
		com.app.net.utils.CommonUtils.cacheBooleanData(app, "isOpenListenDown", false);
		PlayMusicLrcUI a = openPlayer(playerIntent(songs(2), 0));
		a.findViewById(R.id.ib_music_more).performClick();
		popupTap(R.id.tv_windows_praise);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The praise must reach the server's loveUsers list for song 2.
		TestUtil.waitFor(() -> inList("loveUsers"));
		popupTap(R.id.tv_windows_step_on);
		assertEquals("吐槽成功", ShadowToast.getTextOfLatestToast());
		TestUtil.waitFor(() -> inList("complaintUsers"));

		com.app.net.manager.DownloadManager queue = com.app.net.service.DownloadService.getDownloadManager(app);
		popupTap(R.id.tv_windows_download);
		assertEquals("已开启仅WiFi下联网", ShadowToast.getTextOfLatestToast());
		assertEquals(0, queue.getDownloadInfoList().size());
		wifi();
		popupTap(R.id.tv_windows_download);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		assertEquals("城市灯火", queue.getDownloadInfoList().get(0).getSongname());
	}

	private boolean inList(String field) {
		try {
			// Checks whether the JSON array's text contains the quoted id "1". Checked exceptions
			// are rethrown unchecked so the method can be called inside a waitFor lambda.
			return serverRow("songs", "songid", "2").getAsJsonArray(field).toString().contains("\"1\"");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theMoreMenuAsksToLogInAndRefusesLocalSongs() {
		PlayMusicLrcUI a = openPlayer(playerIntent(songs(1), 0));
		a.findViewById(R.id.ib_music_more).performClick();
		// When logged out, the menu stops at the login prompt.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		TestUtil.login();
		ArrayList<MusicListInfo> local = songs(2);
		// A filesystem path in place of a URL marks the song as local, which the menu refuses.
		local.get(0).setMusic_url("/sdcard/Music/城市灯火.mp3");
		PlayMusicLrcUI b = openPlayer(playerIntent(local, 0));
		b.findViewById(R.id.ib_music_more).performClick();
		assertEquals("当前播放的是本地歌曲,无法进行更多的操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlayerOpenedByAPlayButtonShowsSharesAndDownloadsTheSongThatPlaysNow() throws Exception {
		TestUtil.login();
		com.app.net.utils.CommonUtils.cacheBooleanData(app, "isOpenListenDown", false);
		ActivityController<PlayMusicLrcUI> first = Robolectric.buildActivity(PlayMusicLrcUI.class, playerIntent(songs(1, 2), 0)).setup();
		runService();
		// The first screen is torn down while the service keeps playing. Moving past the end of
		// song 1 switches playback to song 2.
		first.pause().stop().destroy();
		pass(SONG_MS - player.getCurrentPositionRaw() + 1000);

		// An intent with no extras must open on whatever the service is playing now, which is song
		// 2.
		PlayMusicLrcUI a = openPlayer(new Intent(app, PlayMusicLrcUI.class));
		assertEquals("城市灯火", text(a, R.id.tv_music_name));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		TestUtil.waitFor(() -> ((ImageView) a.findViewById(R.id.ib_show)).getDrawable() != null);
		a.findViewById(R.id.ib_share).performClick();
		popupTap(R.id.tv_share_to_everyone);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareToEveryoneUI.class.getName(), share.getComponent().getClassName());
		// The share extras must describe the song playing now, not the one that was first tapped.
		assertEquals("2", share.getStringExtra("songid"));
		assertEquals("城市灯火", share.getStringExtra("song_name"));
		assertEquals("陈远", share.getStringExtra("song_author"));
		assertEquals("/media/album2.jpg", share.getStringExtra("song_photo"));

		a.findViewById(R.id.ib_share).performClick();
		popupTap(R.id.tv_share_the_platform);
		// Sharing to a platform only has to close the popup; it starts no screen.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		wifi();
		a.findViewById(R.id.ib_music_more).performClick();
		popupTap(R.id.tv_windows_download);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		assertEquals("城市灯火", com.app.net.service.DownloadService.getDownloadManager(app).getDownloadInfoList().get(0).getSongname());
	}

	@Test
	public void aHeadsetButtonPausesPlaysAndSkipsAndACallPausesUntilItEnds() {
		PlayMusicLrcUI a = openPlayer(playerIntent(songs(1, 2, 3), 0));
		headset(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(R.drawable.music_play_01, icon(a, R.id.btn_music_play));
		headset(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		headset(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("城市灯火", text(a, R.id.tv_music_name));
		headset(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("夏日微风", text(a, R.id.tv_music_name));

		TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call must pause playback and switch the icon. Going back to idle must resume
		// it; each pass lets the listener run.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		pass(100);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(R.drawable.music_play_01, icon(a, R.id.btn_music_play));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		pass(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(R.drawable.music_stop, icon(a, R.id.btn_music_play));
	}

	/** The small windows shown over other screens. */
	private List<View> floating() {
		List<View> out = new ArrayList<View>();
		// Only windows of TYPE_PHONE count, which keeps the floating player apart from activity
		// windows.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) out.add(v);
		}
		return out;
	}

	@Test
	public void whileMusicPlaysTheFloatingWindowShowsIfSwitchedOnAndATapOpensThePlayer() {
		openPlayer(playerIntent(songs(1, 2), 0));
		Intent started = null;
		// Robolectric records started services but does not run them. The test therefore picks the
		// last recorded floating-window intent and builds that service by hand.
		for (Intent i : otherServices) if ("com.net.music.service.floatingwindow".equals(i.getAction())) started = i;
		ServiceController<FloatWindowService> window = Robolectric.buildService(FloatWindowService.class, started).create();
		assertEquals(1, floating().size());
		assertEquals("播放", ((TextView) floating().get(0)).getText().toString());
		floating().get(0).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayMusicLrcUI.class.getName(), opened.getComponent().getClassName());
		assertEquals("夏日微风", text(openPlayer(opened), R.id.tv_music_name));

		service.destroy();
		// Destroying the playback service must also ask the window service to stop.
		assertEquals("com.net.music.service.floatingwindow", shadowOf(app).getNextStoppedService().getAction());
		window.destroy();
		assertEquals(0, floating().size());

		// With the switch cached off, a new window service adds no overlay.
		CommonUtils.cacheBooleanData(app, "isOpenFloatWindow", false);
		Robolectric.buildService(FloatWindowService.class, started).create();
		assertEquals(0, floating().size());
	}

	private void headset(int key) {
		// Only an ACTION_UP key event is sent, then 100 ms pass so the broadcast gets handled.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
		pass(100);
	}
}
