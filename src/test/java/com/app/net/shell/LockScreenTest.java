/*
 * Starts MediaPlayerService with a two-song list, broadcasts screen-off, and builds the UnLockUI
 * that the service started. The service controller and the player shadow are shared fields, set by
 * screenOff and by the create listener. Clicks on the lock screen only queue intents for the
 * service, so each click is followed by runService before the player or the shown text is checked.
 * The tests cover the display, the buttons, the repeat-one mode, the device keyguard, song
 * completion and the swipe to dismiss.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.UnLockUI;
import com.app.net.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The lock screen (UnLockUI) that the player service shows when the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlayerService> service;
	private ShadowMediaPlayer player;

	@Before
	public void songsLastThreeMinutes() {
		// Every source reports 200000 ms, which is 3 min 20 s and is shown as "/03:20".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// The player field always points at the shadow of the most recently created MediaPlayer.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			player = shadow;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
		});
		// Cached as false before every test, so no test inherits another's value.
		CommonUtils.cacheBooleanData(app, "isOpenListenDown", false);
	}

	private static MusicListInfo song(String id, String name, String singer) {
		MusicListInfo s = new MusicListInfo();
		s.setSongid(id);
		s.setSongname(name);
		s.setSingername(singer);
		s.setMusic_url("http://www.musicapp.example/media/song" + id + ".mp3");
		return s;
	}

	/** Hands the service what the lock screen sent, as the system would. */
	private void runService() {
		// Drains every started service but forwards only the player's action, using a fixed
		// startId of 2; the idle then runs what the service posted.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if ("com.net.music.service.meidaplayer".equals(i.getAction())) {
				service.withIntent(i).startCommand(0, 2);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Activity a) {
		return shadowOf(a.findViewById(R.id.ibtn_play).getBackground()).getCreatedFromResId();
	}

	private UnLockUI screenOff() {
		return screenOff("城市灯火");
	}

	/** Plays two songs, turns the screen off and opens what the service starts. */
	private UnLockUI screenOff(String second) {
		ArrayList<MusicListInfo> songs = new ArrayList<>();
		songs.add(song("1", "夏日微风", "林小雨"));
		songs.add(song("2", second, "陈远"));
		Intent play = new Intent("com.net.music.service.meidaplayer").putParcelableArrayListExtra("currentMusicList", songs)
				.putExtra("playState", 0).putExtra("position1", 0);
		service = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1);
		// Drains the queue, so runService later sees only the intents the lock screen sends.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent is reused to build the activity, so the lock screen receives exactly
		// the extras the service put on it.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UnLockUI.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UnLockUI.class, started).setup().get();
	}

	@Test
	public void screenOffShowsTheSongTheTimeAndTheDay() {
		// The time is read before and after setup so that a minute change in between does not fail
		// the check.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		UnLockUI a = screenOff();
		String after = new SimpleDateFormat("HH:mm").format(new Date());
		assertEquals("夏日微风", text(a, R.id.tv_name));
		assertEquals("林小雨", text(a, R.id.tv_singer));
		assertEquals("/03:20", text(a, R.id.tv_durationtTime));
		assertTrue(text(a, R.id.tv_time), text(a, R.id.tv_time).trim().equals(before) || text(a, R.id.tv_time).trim().equals(after));
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), text(a, R.id.tv_date));
		// Calendar counts Sunday as 1, so subtracting 1 maps Sunday to the first character and
		// Saturday to the last.
		assertEquals("星期" + "天一二三四五六".charAt(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1),
				text(a, R.id.tv_week));
		// music_stop shows while playing, and music_play_01 shows while paused.
		assertEquals(R.drawable.music_stop, icon(a));
	}

	@Test
	public void itsButtonsDriveThePlayer() {
		UnLockUI a = screenOff();
		a.findViewById(R.id.ibtn_play).performClick();
		runService();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(R.drawable.music_play_01, icon(a));
		a.findViewById(R.id.ibtn_play).performClick();
		runService();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(R.drawable.music_stop, icon(a));

		a.findViewById(R.id.ibtn_next).performClick();
		runService();
		assertEquals("城市灯火", text(a, R.id.tv_name));
		assertEquals("陈远", text(a, R.id.tv_singer));
		assertEquals(DataSource.toDataSource("http://www.musicapp.example/media/song2.mp3"), player.getDataSource());
		// Right after next, the next button is unclickable; 3000 ms of looper time later it
		// accepts clicks again.
		assertFalse(a.findViewById(R.id.ibtn_next).isClickable());

		a.findViewById(R.id.ibtn_prev).performClick();
		runService();
		assertEquals("夏日微风", text(a, R.id.tv_name));
		assertEquals(DataSource.toDataSource("http://www.musicapp.example/media/song1.mp3"), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
		assertTrue(a.findViewById(R.id.ibtn_next).isClickable());

		// the next screen-off opens one lock screen, with the song now playing
		a.findViewById(R.id.ibtn_next).performClick();
		runService();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).getNextStartedActivity();
		// The second screen-off must start exactly one lock screen, showing the song now playing.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("城市灯火", text(Robolectric.buildActivity(UnLockUI.class, again).setup().get(), R.id.tv_name));
	}

	@Test
	public void pauseAndPlayKeepTheRepeatOneMode() {
		CommonUtils.cacheIntData(app, "playMode", 2);
		UnLockUI a = screenOff();
		// Sends the mode to the running service as well as caching it; the test then expects
		// completion after pause and play to reload song 1 rather than move on.
		service.withIntent(new Intent("com.net.music.service.meidaplayer").putExtra("position1", 0).putExtra("mode", 2)).startCommand(0, 3);
		a.findViewById(R.id.ibtn_play).performClick();
		runService();
		a.findViewById(R.id.ibtn_play).performClick();
		runService();
		player.invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource("http://www.musicapp.example/media/song1.mp3"), player.getDataSource());
	}

	@Test
	public void aNameEndingInADashShowsWholeAndStoppingThePlayerGivesTheDeviceLockBack() {
		UnLockUI a = screenOff("城市灯火-");
		KeyguardManager.KeyguardLock lock = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		// The device keyguard reads as disabled while the service runs and as enabled again once
		// the service is destroyed.
		assertFalse(shadowOf(lock).isEnabled());
		a.findViewById(R.id.ibtn_next).performClick();
		runService();
		// A name ending in a dash is shown whole, with the singer kept in its own field.
		assertEquals("城市灯火-", text(a, R.id.tv_name));
		assertEquals("陈远", text(a, R.id.tv_singer));
		service.destroy();
		assertTrue(shadowOf(lock).isEnabled());
	}

	@Test
	public void afterASongEndsTheNextScreenOffShowsTheSongThatFollows() {
		screenOff();
		// Completing the first song moves on to the second, and the next screen-off shows it.
		player.invokeCompletionListener();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		UnLockUI a = Robolectric.buildActivity(UnLockUI.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("城市灯火", text(a, R.id.tv_name));
	}

	@Test
	public void swipingRightDismissesIt() {
		UnLockUI a = screenOff();
		View root = a.getWindow().getDecorView();
		// A swipe at mid-height from 10% to 80% of the window width must finish the lock screen.
		int w = root.getWidth(), y = root.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 10, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 8 / 10, y, 0));
		assertTrue(a.isFinishing());
	}
}
