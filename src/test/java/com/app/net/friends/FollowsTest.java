package com.app.net.friends;

import static com.app.net.friends.Stub.find;
import static com.app.net.friends.Stub.row;
import static com.app.net.friends.Stub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.AddFocusAppUsersUI;
import com.app.net.ui.AddFocusSearchUserUI;
import com.app.net.ui.AddFocusUI;
import com.app.net.ui.PrivateLetterUI;
import com.app.net.ui.UserFansUI;
import com.app.net.ui.UserFollowUI;
import com.app.net.ui.UserInfoUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Following people: the star and common user lists and the user search (AddFocusUI), and the fans and follows lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowsTest {
	private String[] me;
	private Intent asked;

	private void login() throws Exception {
		me = Stub.newUser("我");
		TestUtil.loginAs(me[0], "", me[1]);
	}

	private static String followStatus(String who, String whom) throws Exception {
		for (com.google.gson.JsonObject f : Stub.rows("follows", "userid", who)) {
			if (whom.equals(f.get("memberid").getAsString())) return f.get("status").getAsString();
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void starAndCommonListsFollowAndUnfollowAndOpenAUsersPage() throws Exception {
		login();
		Activity add = Robolectric.buildActivity(AddFocusUI.class).setup().get();
		add.findViewById(R.id.ll_add_focus_star_users).performClick();
		Activity stars = Robolectric.buildActivity(AddFocusAppUsersUI.class, started(add, AddFocusAppUsersUI.class)).setup().get();
		ListView lv = stars.findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> find(lv, "苏苏电台") >= 0);
		assertEquals("明星用户", text(stars, R.id.tv_title));
		assertEquals(-1, find(lv, "木子"));

		View r = row(lv, find(lv, "苏苏电台"));
		assertEquals("关注", text(r, R.id.tv_star_users_focus));
		r.findViewById(R.id.ll_star_users_focus).performClick();
		TestUtil.waitFor(() -> "已关注".equals(text(r, R.id.tv_star_users_focus)));
		assertEquals("1", followStatus(me[0], "22"));
		r.findViewById(R.id.ll_star_users_focus).performClick();
		TestUtil.waitFor(() -> "关注".equals(text(r, R.id.tv_star_users_focus)));
		assertEquals("0", followStatus(me[0], "22"));

		Stub.tapRow(lv, find(lv, "阿澈"));
		assertEquals("21", started(stars, UserInfoUI.class).getStringExtra("jumpContent"));

		add.findViewById(R.id.ll_add_focus_common_users).performClick();
		Activity common = Robolectric.buildActivity(AddFocusAppUsersUI.class, started(add, AddFocusAppUsersUI.class)).setup().get();
		ListView lv2 = common.findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> find(lv2, "木子") >= 0);
		assertEquals(-1, find(lv2, "苏苏电台"));
	}

	@Test
	public void searchFindsUsersByNameAndOpensTheirPage() throws Exception {
		login();
		Activity add = Robolectric.buildActivity(AddFocusUI.class).setup().get();
		add.findViewById(R.id.ib_add_focus_search).performClick();
		assertNull(shadowOf(add).getNextStartedActivity());
		((EditText) add.findViewById(R.id.et_add_focus_search)).setText("苏苏");
		add.findViewById(R.id.ib_add_focus_search).performClick();
		Activity found = Robolectric.buildActivity(AddFocusSearchUserUI.class, started(add, AddFocusSearchUserUI.class)).setup().get();
		ListView lv = found.findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> find(lv, "苏苏电台") >= 0);
		assertEquals(1, texts(lv).size());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_search_user_icon_v).getVisibility());
		Stub.tapRow(lv, 0);
		assertEquals("22", started(found, UserInfoUI.class).getStringExtra("jumpContent"));
	}

	/** My page, and the list its counter opens (UserFansUI or UserFollowUI) with that many rows shown. */
	private Activity[] openList(int counter, Class<? extends Activity> type, int rows) {
		Activity page = Robolectric.buildActivity(UserInfoUI.class, new Intent().putExtra("jumpContent", me[0])).setup().get();
		TestUtil.waitFor(() -> me[1].equals(text(page, R.id.tv_title)));
		page.findViewById(counter).performClick();
		ShadowActivity.IntentForResult i = shadowOf(page).getNextStartedActivityForResult();
		asked = i.intent;
		assertEquals(me[0], asked.getStringExtra("jumpParameter"));
		Activity a = Robolectric.buildActivity(type, asked).setup().get();
		ListView lv = a.findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> texts(lv).size() == rows);
		return new Activity[] { page, a };
	}

	/** Taps a row of the list: the list closes and my page shows that user; returns the user's id. */
	private String openRow(Activity[] pages, int index, Map<String, String> ids) {
		ListView lv = pages[1].findViewById(R.id.lv_focus_detail);
		String name = text(row(lv, index), R.id.iv_user_follow_name);
		Stub.tapRow(lv, index);
		assertTrue(pages[1].isFinishing());
		shadowOf(pages[0]).receiveResult(asked, Activity.RESULT_OK, shadowOf(pages[1]).getResultIntent());
		TestUtil.waitFor(() -> name.equals(text(pages[0], R.id.tv_title)));
		return ids.get(name);
	}

	@Test
	public void fansListLoadsMoreUntilAllAreShownAndAFanCanBeFollowedBack() throws Exception {
		login();
		Map<String, String> ids = new HashMap<String, String>();
		for (int i = 0; i < 12; i++) {
			String[] fan = Stub.newUser("粉丝");
			Stub.follow(fan[0], me[0]);
			ids.put(fan[1], fan[0]);
		}
		Activity[] pages = openList(R.id.ll_user_info_fans, UserFansUI.class, 10);
		ListView lv = pages[1].findViewById(R.id.lv_focus_detail);
		Stub.pushUp(lv);
		TestUtil.waitFor(() -> texts(lv).size() == 12 && !Stub.loadingMore(lv));
		Stub.pushUp(lv);
		assertFalse(Stub.loadingMore(lv));

		String fan = openRow(pages, 3, ids);
		pages[0].findViewById(R.id.ll_user_info_focus).performClick();
		TestUtil.waitFor(() -> "已关注".equals(text(pages[0], R.id.tv_user_info_focus)));
		assertEquals("1", followStatus(me[0], fan));
	}

	@Test
	public void followsListShowsAllAtOnceAndOpensTheChatOrTheUserToUnfollow() throws Exception {
		login();
		Map<String, String> ids = new HashMap<String, String>();
		for (int i = 0; i < 9; i++) {
			String[] star = Stub.newUser("关注");
			Stub.follow(me[0], star[0]);
			ids.put(star[1], star[0]);
		}
		Activity[] pages = openList(R.id.ll_user_info_follow, UserFollowUI.class, 9);
		ListView lv = pages[1].findViewById(R.id.lv_focus_detail);
		Stub.pushUp(lv);
		assertFalse(Stub.loadingMore(lv));

		View r = row(lv, 2);
		String name = text(r, R.id.iv_user_follow_name);
		r.findViewById(R.id.iv_follow_send_email).performClick();
		Intent chat = started(pages[1], PrivateLetterUI.class);
		assertEquals(ids.get(name), chat.getStringExtra("id"));
		assertEquals(name, chat.getStringExtra("nickname"));

		String star = openRow(pages, 2, ids);
		assertEquals("已关注", text(pages[0], R.id.tv_user_info_focus));
		pages[0].findViewById(R.id.ll_user_info_focus).performClick();
		TestUtil.waitFor(() -> "关注".equals(text(pages[0], R.id.tv_user_info_focus)));
		assertEquals("0", followStatus(me[0], star));
	}
}
