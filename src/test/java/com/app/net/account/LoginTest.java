/*
 * Drives the account screens under Robolectric against the stub server: registering, password
 * login, third-party sign-in and the forgotten-password flow. User actions are simulated by typing
 * into EditTexts and clicking buttons. Results are checked through toasts, started intents, data
 * stored by CommonUtils and the users list from the stub's /__state. Fresh random mobile numbers
 * keep new accounts from clashing with seeded users or with earlier runs.
 */
package com.app.net.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.ChangeUserPasswordUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.RegisterUI;
import com.app.net.ui.RetrievePasswordUI;
import com.app.net.utils.CommonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in (password and third-party sign-in) and the forgotten-password path. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static String freshMobile() {
		// nextInt gives 0 to 99,999,999, padded to 8 digits, so e.g. 42 becomes "13900000042"; the
		// result always has 11 digits.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	private static JsonObject serverUser(String mobile) throws Exception {
		// Returns the first user in /__state whose mobile matches, or null if none does; entries
		// without a mobile are skipped.
		for (JsonElement e : TestUtil.serverState().getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.has("mobile") && mobile.equals(u.get("mobile").getAsString())) return u;
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> c, Intent started) {
		// Checks that the intent targets the expected class before building the activity from it.
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	private static LoginUI login(String mobile, String psw) {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		type(login, R.id.et_login_user_name, mobile);
		type(login, R.id.et_login_user_psw, psw);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	/** Idles the main looper for a while, long enough for a sent request to be answered. */
	private static void idleAWhile() throws Exception {
		// 25 rounds of 20 ms, about half a second of idling.
		for (int i = 0; i < 25; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void registerANewAccountThenLogInWithIt() throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		login.findViewById(R.id.tv_login_not_register).performClick();
		RegisterUI register = open(RegisterUI.class, shadowOf(login).getNextStartedActivity());
		String mobile = freshMobile();
		type(register, R.id.et_register_mobile, mobile);
		type(register, R.id.et_register_nickname, "新人" + mobile.substring(7));
		type(register, R.id.et_register_psw, "abc_123");
		register.findViewById(R.id.bt_register).performClick();
		// RegisterUI finishes only after the server accepts the registration.
		TestUtil.waitFor(register::isFinishing);
		assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
		JsonObject user = serverUser(mobile);
		// The stub keeps the password exactly as the app sent it.
		assertEquals("abc_123", user.get("password").getAsString());

		// the same number again is refused with the server's message
		register = Robolectric.buildActivity(RegisterUI.class).setup().get();
		type(register, R.id.et_register_mobile, mobile);
		type(register, R.id.et_register_nickname, "另一个" + mobile.substring(7));
		type(register, R.id.et_register_psw, "abc_123");
		register.findViewById(R.id.bt_register).performClick();
		TestUtil.waitFor(() -> "此用户已存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused registration leaves the register screen open.
		assertFalse(register.isFinishing());

		// Reuses the first LoginUI, which is still open underneath the register flow.
		type(login, R.id.et_login_user_name, mobile);
		type(login, R.id.et_login_user_psw, "abc_123");
		login.findViewById(R.id.bt_login).performClick();
		TestUtil.waitFor(login::isFinishing);
		assertEquals(MainUI.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The stored id must be the one the server assigned at registration.
		assertEquals(user.get("id").getAsString(), CommonUtils.getUserStringData(login, "id", null));
	}

	@Test
	public void logInStoresTheUserAndTheMainScreenShowsHimInTheLeftMenu() {
		LoginUI login = login("13800000002", "123456");
		TestUtil.waitFor(login::isFinishing);
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(CommonUtils.getUserBooleanData(c, "isLogin", false));
		assertEquals("2", CommonUtils.getUserStringData(c, "id", null));
		assertEquals("夜行的猫", CommonUtils.getUserStringData(c, "nickname", null));
		assertEquals("13800000002", CommonUtils.getUserStringData(c, "username", null));

		MainUI main = open(MainUI.class, shadowOf(login).getNextStartedActivity());
		TestUtil.waitFor(() -> "夜行的猫".equals(text(main, R.id.tv_mine_center_user_name)));
		// The logged-in section of the left menu is shown once a user is stored.
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.ll_left_menu_login).getVisibility());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndMalformedInputSendsNothing() throws Exception {
		LoginUI login = login("13800000002", "wrong_pw");
		// The message comes from the server's reply to the wrong password.
		TestUtil.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());

		// an unknown, malformed number would be answered with "该账号还没有注册" if it were sent
		login = login("1380000000", "123456");
		assertEquals("无效的账号,请您重新输入", ShadowToast.getTextOfLatestToast());
		idleAWhile();
		// The count of 2 is the earlier wrong-password toast plus this local one; a request that
		// had been sent would have added a third toast while idling.
		assertEquals(2, ShadowToast.shownToastCount());

		// a known number with a too short password would be answered with "密码错误" if it were sent
		login = login("13800000002", "123");
		assertEquals("请您输入正确的密码格式", ShadowToast.getTextOfLatestToast());
		idleAWhile();
		// Likewise, 3 means only the local format toast was added.
		assertEquals(3, ShadowToast.shownToastCount());

		// Empty fields are refused locally, before any request.
		login = login("", "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// the user's details come back empty or as an error page: the login fails and says so
		for (String body : new String[] { "", "<html>502</html>" }) {
			// Status 200 with a bad body, so the failure comes from reading the user's details,
			// not from the HTTP status.
			TestUtil.override("/api/getMemberInfo", 200, body);
			// The count is taken before login so the wait sees the toast that login adds; the
			// lambda needs this effectively final copy.
			int toasts = ShadowToast.shownToastCount();
			login = login("13800000002", "123456");
			TestUtil.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void thirdPartySignInShowsTheErrorAndStays() {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		login.findViewById(R.id.iv_login_wechat).performClick();
		// Waits for exactly one toast, which must say WeChat is not installed.
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.iv_login_weibo).performClick();
		// Weibo's message is not checked, only that a second toast appears and that nothing is
		// started or stored.
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(CommonUtils.getUserBooleanData(login, "isLogin", false));
	}

	@Test
	public void aForgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() throws Exception {
		String mobile = freshMobile();
		// Registers directly on the stub, without going through RegisterUI, with the old password.
		TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + "/api/register?mobile=" + mobile
				+ "&nickname=pw" + mobile + "&password=old_123");
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		login.findViewById(R.id.tv_login_forget_pwd).performClick();
		RetrievePasswordUI retrieve = open(RetrievePasswordUI.class, shadowOf(login).getNextStartedActivity());

		// A fresh number that was never registered is refused by the server.
		type(retrieve, R.id.et_retrieve_email, freshMobile());
		retrieve.findViewById(R.id.bt_retrieve_send).performClick();
		TestUtil.waitFor(() -> "该手机号还没有注册".equals(ShadowToast.getTextOfLatestToast()));

		type(retrieve, R.id.et_retrieve_email, mobile);
		retrieve.findViewById(R.id.bt_retrieve_send).performClick();
		TestUtil.waitFor(retrieve::isFinishing);
		Intent next = shadowOf(retrieve).getNextStartedActivity();
		// RetrievePasswordUI hands the number to the next screen in the phoneNumber extra.
		assertEquals(mobile, next.getStringExtra("phoneNumber"));
		ChangeUserPasswordUI change = open(ChangeUserPasswordUI.class, next);
		assertEquals("修改密码", text(change, R.id.tv_title));

		// The change screen uses the same view ids as the retrieve screen; "12" is refused
		// locally, so the toast is there with no wait.
		type(change, R.id.et_retrieve_email, "12");
		change.findViewById(R.id.bt_retrieve_send).performClick();
		assertEquals("请您输入正确的密码", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_retrieve_email, "new_456");
		change.findViewById(R.id.bt_retrieve_send).performClick();
		TestUtil.waitFor(change::isFinishing);
		assertEquals(LoginUI.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		// The server must now hold the new password.
		assertEquals("new_456", serverUser(mobile).get("password").getAsString());

		LoginUI old = login(mobile, "old_123");
		// After the change the old password is refused, and only the new one reaches MainUI.
		TestUtil.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		LoginUI fresh = login(mobile, "new_456");
		TestUtil.waitFor(fresh::isFinishing);
		assertEquals(MainUI.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
	}
}
