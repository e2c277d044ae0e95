/*
 * Drives the main activity under Robolectric to check tab switching, the no-network layer with its
 * retry button, and leaving the app with the back key. Static helpers fake connectivity through
 * the ConnectivityManager shadow and fake running services through the ActivityManager shadow.
 * Other helpers feed in taps and swipes, then idle the main looper so posted work has run before
 * anything is asserted. The network state is set before the activity is built, so setup sees it.
 * Other test classes in this package reuse tap.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.app.net.R;
import com.app.net.service.DownloadService;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.MainUI;
import com.app.net.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen: its tabs, the no-network layer and leaving with back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Online installs a connected Wi-Fi NetworkInfo as the active network. Offline sets it to
	 * null, which is how ConnectivityManager reports that there is no connection at all.
	 */
	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Marks services as running, as ActivityManager reports them. */
	static void running(Class<?>... services) {
		// Each entry sets only its component, so the services count as running by class alone. The
		// other RunningServiceInfo fields keep their defaults.
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (Class<?> c : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			// The ComponentName pairs the application's package with the given class, the same
			// form a running service of this app would report.
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), c);
			list.add(info);
		}
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// The whole list is replaced, so calling with no classes clears any services marked by an
		// earlier call.
		shadowOf(am).setServices(list);
	}

	/** A finger swiping right across the middle of the screen. */
	static void swipeRight(MainUI main) {
		View root = main.getSlidingMenu();
		// The swipe runs along the vertical middle and is scaled to the width. For a 1000-pixel
		// root the finger goes down at x=100, moves through 200 to 900 every 10 ms, and lifts at
		// 900 after 100 ms.
		int w = root.getWidth(), y = root.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 10, y, 0));
		for (int i = 2; i <= 9; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * i / 10, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 9 / 10, y, 0));
		// Idling lets the menu's posted opening or closing finish before a test reads
		// isMenuShowing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the tab button with the given id, then idles so the resulting fragment change is
	 * committed before checks run.
	 */
	static void tap(MainUI main, int tab) {
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(Fragment f) {
		// All three conditions are required: added, not hidden, and the view and its ancestors on
		// screen. The && short-circuits, so getView is not called on a fragment that was never
		// added.
		return f.isAdded() && f.isVisible() && f.getView().isShown();
	}

	@Test
	public void eachTabShowsItsFragmentAndComingBackShowsItAgain() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// Both arrays are indexed by tab, so tabs[i] should show only all[i].
		Fragment[] all = { main.findMusicFragment, main.mineCenterFragment, main.circleOfFriendsFragment, main.moreMusicFragment };
		int[] tabs = { R.id.rb_home, R.id.rb_myMusic, R.id.rb_search, R.id.rb_more };
		// The sequence moves to each other tab, then comes back to tab 1 and tab 0, so showing a
		// fragment again is covered. After each tap exactly one fragment must be shown. The "i/j"
		// message names the failing pair.
		for (int i : new int[] { 1, 2, 3, 1, 0 }) {
			tap(main, tabs[i]);
			for (int j = 0; j < all.length; j++) {
				assertEquals(i + "/" + j, i == j, shown(all[j]));
			}
		}
		// the second visit to "my music" filled in its counts
		assertTrue(main.mineCenterFragment.getRecentMusic().getText().toString().matches("\\d+"));
	}

	@Test
	public void withoutNetworkTheLayerShowsAndRetryBuildsTheTabsOnceTheNetworkIsBack() {
		// Offline before the build, so the activity starts without a network.
		setOnline(false);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		View layer = main.findViewById(R.id.ll_main_home_not_net);
		assertEquals(View.VISIBLE, layer.getVisibility());
		// Without a network the home fragment is never created, so the field stays null.
		assertNull(main.findMusicFragment);
		// The swipe must not open the side menu while the layer covers the screen.
		swipeRight(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// A retry while still offline only shows the toast and leaves the layer up.
		main.findViewById(R.id.tv_retry).performClick();
		assertEquals("当前网络不可用,请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, layer.getVisibility());

		setOnline(true);
		// Once online, a retry hides the layer and builds the tabs, which then switch normally.
		// The swipe now opens the menu.
		main.findViewById(R.id.tv_retry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(layer.isShown());
		assertTrue(shown(main.findMusicFragment));
		tap(main, R.id.rb_more);
		assertTrue(shown(main.moreMusicFragment));
		tap(main, R.id.rb_home);
		swipeRight(main);
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// The flag is stored as true first, so the final check proves that leaving reset it to
		// false.
		CommonUtils.cacheBooleanData(main, "isOpenTimingClose", true);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// A second press within the two-second window finishes the activity. ShadowProcess records
		// the kill instead of ending the test run.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(CommonUtils.getBooleanData(main, "isOpenTimingClose", true));
	}

	@Test
	public void leavingWhileThePlayerAndADownloadRunStopsBothServices() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// Both services are marked running after setup, so the back presses see them.
		running(MediaPlayerService.class, DownloadService.class);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<String> stopped = new ArrayList<>();
		// Drains every stopped-service intent. getNextStoppedService returns null once the queue
		// is empty, which ends the loop.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
			stopped.add(i.getAction());
		}
		assertTrue(stopped.toString(), stopped.contains("download.service.action"));
		assertTrue(stopped.toString(), stopped.contains("com.net.music.service.meidaplayer"));
		// On this path, with services running, the services are stopped and the process is not
		// killed.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
