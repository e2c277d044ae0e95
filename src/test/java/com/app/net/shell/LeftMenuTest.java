/*
 * Builds MainUI, opens its sliding menu from the find-music fragment's title button, and clicks
 * menu rows by position. Which screen each click opened is read from the activity shadow's queue
 * of started activities. The tests cover the header when logged out and logged in, the badge for a
 * verified or unverified user, row navigation, the offline guard and the exit dialog. They also
 * check that exiting while services run stops those services instead of killing the process.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.service.DownloadService;
import com.app.net.service.MediaPlayerService;
import com.app.net.ui.ActivityUI;
import com.app.net.ui.FriendTopicUI;
import com.app.net.ui.HobbyTestUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.NowMusicUI;
import com.app.net.ui.PersonalizedRecommendationUI;
import com.app.net.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The left menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

	/** Builds the main screen and opens the menu with the title's menu button. */
	private static MainUI openMenu() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findMusicFragment.getView().findViewById(R.id.ib_title_meun).performClick();
		// The menu opens through a posted step, so the looper is idled before isMenuShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		return main;
	}

	private static void row(MainUI main, int position) {
		ListView lv = (ListView) main.findViewById(R.id.lv_left_menu);
		// Clicks the row's child view with its position passed as both position and id, so the row
		// must already be laid out as a child of the list.
		lv.performItemClick(lv.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String next(MainUI main) {
		Intent i = shadowOf(main).getNextStartedActivity();
		// Each call removes one started activity from the queue and returns null when none is
		// left, so a null result proves a click started nothing.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void loggedOutItOffersLoginAndFriendTopicsLeadToLogin() {
		MainUI main = openMenu();
		TextView login = (TextView) main.findViewById(R.id.tv_left_menu_login);
		assertTrue(login.isShown());
		assertTrue(login.getText().toString().contains("登录"));
		assertFalse(main.findViewById(R.id.ll_left_menu_login).isShown());
		login.performClick();
		assertEquals(LoginUI.class.getName(), next(main));
		// Row 1 opens the friend topics screen, but when logged out it must lead to LoginUI
		// instead.
		row(main, 1);
		assertEquals(LoginUI.class.getName(), next(main));
	}

	@Test
	public void loggedInItShowsTheServersUserWithAvatarNameAndBadge() throws Exception {
		TestUtil.login();
		MainUI main = openMenu();
		TextView name = (TextView) main.findViewById(R.id.tv_mine_center_user_name);
		ImageView icon = (ImageView) main.findViewById(R.id.iv_user_icon);
		// The expected name is the nickname of the first user in the server state.
		String nickname = TestUtil.serverState().getAsJsonArray("users").get(0).getAsJsonObject().get("nickname").getAsString();
		TestUtil.waitFor(() -> nickname.equals(name.getText().toString()));
		assertTrue(main.findViewById(R.id.ll_left_menu_login).isShown());
		assertFalse(main.findViewById(R.id.tv_left_menu_login).isShown());
		assertTrue(main.findViewById(R.id.iv_user_icon_v).isShown());
		// The avatar counts as loaded once the drawable no longer comes from the default
		// user_head_icon resource.
		TestUtil.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.user_head_icon);
	}

	@Test
	public void anUnverifiedUserHasNoBadge() throws Exception {
		String[] me = MoreTabTest.newUser("菜单");
		// The three strings from newUser are passed to loginAs in order; the third is the nickname
		// the menu must show.
		TestUtil.loginAs(me[0], me[1], me[2]);
		MainUI main = openMenu();
		TextView name = (TextView) main.findViewById(R.id.tv_mine_center_user_name);
		TestUtil.waitFor(() -> me[2].equals(name.getText().toString()));
		// An unverified user's badge is INVISIBLE rather than GONE, so it keeps its space.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_user_icon_v).getVisibility());
	}

	@Test
	public void rowsOpenTheirScreensAndOfflineOnlyWarn() {
		TestUtil.login();
		MainUI main = openMenu();
		// The array is indexed by row position; slot 0 is null because row 0 opens nothing.
		Class<?>[] opens = { null, FriendTopicUI.class, ActivityUI.class, NowMusicUI.class, HobbyTestUI.class };
		for (int position = 1; position <= 4; position++) {
			row(main, position);
			assertEquals(opens[position].getName(), next(main));
		}
		// Once isDoHobbyTest is cached as true, row 4 opens PersonalizedRecommendationUI instead
		// of the hobby test.
		CommonUtils.cacheBooleanData(main, "isDoHobbyTest", true);
		row(main, 4);
		assertEquals(PersonalizedRecommendationUI.class.getName(), next(main));

		MainScreenTest.setOnline(false);
		for (int position = 1; position <= 4; position++) {
			// Toasts are reset for each row, so every row must show the offline toast itself and
			// start nothing.
			ShadowToast.reset();
			row(main, position);
			assertEquals("当前网络不可用,请检查你的网络设置", ShadowToast.getTextOfLatestToast());
			assertNull(next(main));
		}
		// Row 0 only closes the menu, even while offline.
		row(main, 0);
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void exitDialogCancelStaysAndOkLeaves() {
		MainUI main = openMenu();
		ListView lv = (ListView) main.findViewById(R.id.lv_left_menu);
		row(main, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.bt_exit_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		// the highlight is back on the first row
		assertTrue(lv.getChildAt(0).findViewById(R.id.tv_menu_name).isEnabled());
		assertFalse(lv.getChildAt(5).findViewById(R.id.tv_menu_name).isEnabled());

		row(main, 5);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_exit_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
		// OK with no services running finishes the screen and kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitWhileThePlayerAndADownloadRunStopsBothServices() {
		MainUI main = openMenu();
		MainScreenTest.running(MediaPlayerService.class, DownloadService.class);
		row(main, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit_ok).performClick();
		// With the player and a download both running, OK stops the download service first and
		// then the player, and the process is not killed.
		assertEquals("download.service.action", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertEquals("com.net.music.service.meidaplayer", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
