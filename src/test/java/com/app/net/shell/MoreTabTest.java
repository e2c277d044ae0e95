/*
 * Checks the fourth main-screen tab against a live stub server. api builds requests to that
 * server, and newUser registers a random phone account on it and reads back its id. After logging
 * in through TestUtil, the tests open the tab and wait for the data that loads in the background.
 * They then check the user card, the unread-letter count and which screen each row launches. open
 * and opened click a row inside the fragment's view and read the next started intent from the
 * activity shadow.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.UserInfo;
import com.app.net.ui.ChangeUserPasswordUI;
import com.app.net.ui.ChangerUserInfoUI;
import com.app.net.ui.CooperateTeamUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.MessageUI;
import com.app.net.ui.MineTopicUI;
import com.app.net.ui.NewUserTutorialsUI;
import com.app.net.ui.SettingUI;
import com.app.net.ui.YongLeTeamUI;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Random;

/** The fourth tab of the main screen, "更多". */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	static String api(String pathAndQuery) throws Exception {
		// The host comes from the "stub.ip" system property and falls back to the loopback
		// address, so the same tests can point at another stub.
		return TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + pathAndQuery);
	}

	/** Registers a fresh phone user; returns {id, mobile, nickname}. */
	static String[] newUser(String prefix) throws Exception {
		// The number is "135" plus eight zero-padded random digits. For example, nextInt 4217
		// gives "13500004217", and substring(5) then adds the last six digits, "004217", to the
		// nickname prefix.
		String mobile = "135" + String.format("%08d", new Random().nextInt(100000000));
		String nick = prefix + mobile.substring(5);
		api("/api/register?mobile=" + mobile + "&nickname=" + URLEncoder.encode(nick, "UTF-8") + "&password=123456");
		// The register call returns nothing the test uses, so the id is fetched in a second call
		// by mobile number and parsed into UserInfo with Gson.
		String id = new Gson().fromJson(api("/api/getMemberInfo?mobile=" + mobile), UserInfo.class).getId();
		return new String[] { id, mobile, nick };
	}

	private static MainUI openMoreTab() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		MainScreenTest.tap(main, R.id.rb_more);
		return main;
	}

	private static Intent open(MainUI main, int row) {
		main.moreMusicFragment.getView().findViewById(row).performClick();
		// Returns whichever activity the click started. opened assumes the click started one and
		// reads its class name.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String opened(MainUI main, int row) {
		return open(main, row).getComponent().getClassName();
	}

	private static String text(MainUI main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUsersCardAndTheUnreadLetterBadge() throws Exception {
		String[] me = newUser("更多");
		for (String content : new String[] { "你好", "在吗" }) {
			// Two letters from sender id 2 are addressed to the new user before login, so the
			// badge should read 2.
			api("/api/addMessage?id=2&receiverid=" + me[0] + "&content=" + URLEncoder.encode(content, "UTF-8"));
		}
		TestUtil.loginAs(me[0], me[1], me[2]);
		MainUI main = openMoreTab();
		// The count loads in the background, so the test polls until the badge shows it rather
		// than reading it at once.
		TestUtil.waitFor(() -> "2".equals(text(main, R.id.tv_mine_unReadLetter)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mine_unReadLetter).getVisibility());
		assertEquals("2条未读", text(main, R.id.tv_more_unread));
		// A user registered without an intro gets this default text.
		TestUtil.waitFor(() -> "这个人很懒，什么都没留下".equals(text(main, R.id.tv_more_user_intro)));
		assertEquals(me[2], text(main, R.id.tv_more_user_name));

		// a new letter shows when the user comes back to the tab
		api("/api/addMessage?id=2&receiverid=" + me[0] + "&content=" + URLEncoder.encode("第三封", "UTF-8"));
		// Going to another tab and back makes the tab fetch the count again, which now includes
		// the third letter.
		MainScreenTest.tap(main, R.id.rb_home);
		MainScreenTest.tap(main, R.id.rb_more);
		TestUtil.waitFor(() -> "3".equals(text(main, R.id.tv_mine_unReadLetter)));
	}

	@Test
	public void rowsOpenTheirScreensWithTheirExtras() throws Exception {
		// The default login is the user with id "1" and phone 13800000001, as the extras checked
		// below show.
		TestUtil.login();
		MainUI main = openMoreTab();
		// The test waits until the profile has loaded, because the edit row passes the loaded
		// UserInfo as its extra.
		TestUtil.waitFor(() -> text(main, R.id.tv_more_user_intro).length() > 0);
		Intent i = open(main, R.id.rl_more_edit_info);
		assertEquals(ChangerUserInfoUI.class.getName(), i.getComponent().getClassName());
		UserInfo info = i.getParcelableExtra("changeUserInfo");
		assertEquals("1", info.getId());
		assertEquals(text(main, R.id.tv_more_user_name), info.getNickname());
		assertEquals(ChangerUserInfoUI.class.getName(), opened(main, R.id.rl_more_user));
		assertEquals(MessageUI.class.getName(), opened(main, R.id.rl_more_message));
		assertEquals(MineTopicUI.class.getName(), opened(main, R.id.rl_more_topic));
		i = open(main, R.id.rl_more_change_pwd);
		assertEquals(ChangeUserPasswordUI.class.getName(), i.getComponent().getClassName());
		assertEquals("13800000001", i.getStringExtra("phoneNumber"));
		assertEquals(SettingUI.class.getName(), opened(main, R.id.rl_more_setting));
		assertEquals(NewUserTutorialsUI.class.getName(), opened(main, R.id.rl_more_tutorial));
		assertEquals(CooperateTeamUI.class.getName(), opened(main, R.id.rl_more_cooperate));
		assertEquals(YongLeTeamUI.class.getName(), opened(main, R.id.rl_more_team));
	}

	@Test
	public void loggedOutTheUserRowsLeadToLogin() {
		// With no login, the five rows that need a user all lead to LoginUI. Settings opens either
		// way, and the badge stays hidden.
		MainUI main = openMoreTab();
		for (int row : new int[] { R.id.rl_more_user, R.id.rl_more_edit_info, R.id.rl_more_message, R.id.rl_more_topic,
				R.id.rl_more_change_pwd }) {
			assertEquals(LoginUI.class.getName(), opened(main, row));
		}
		assertEquals(SettingUI.class.getName(), opened(main, R.id.rl_more_setting));
		assertTrue(main.findViewById(R.id.rl_mine_unReadLetter).getVisibility() != View.VISIBLE);
	}
}
