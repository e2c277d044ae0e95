/*
 * Covers the smaller pages: the new-user tutorial list, the team page, the activities list and
 * activity detail, and the home banner that links to an activity. The activity tests read the
 * expected activity from the stub server's state and open the detail screen with the intent the
 * list or banner actually started. assertShowsActivity then builds that screen and waits for its
 * content to load. Work that loads in the background is awaited with TestUtil.waitFor.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.ActivityDetailUI;
import com.app.net.ui.ActivityUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.NewUserTutorialsUI;
import com.app.net.ui.YongLeTeamUI;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tutorial, the team page and the activity screens. */
@RunWith(RobolectricTestRunner.class)
public class SmallPagesTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The activity the server's banner shows (the newest one). */
	private static JsonObject bannerActivity() throws Exception {
		// Takes the last element of the server's "activities" array, treated as the newest.
		JsonArray acts = TestUtil.serverState().getAsJsonArray("activities");
		return acts.get(acts.size() - 1).getAsJsonObject();
	}

	@Test
	public void eachTutorialTitleJumpsToItsPicture() {
		Activity a = Robolectric.buildActivity(NewUserTutorialsUI.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_new_user_tutorial);
		assertEquals("新手教程", text(a.getWindow().getDecorView(), R.id.tv_title));
		// The list starts at the top, so each jump below really scrolls.
		assertEquals(0, lv.getFirstVisiblePosition());
		assertEquals("3.如何把歌曲分享给朋友", text(lv, R.id.tv_tutorial3));
		int[] titles = { R.id.tv_tutorial3, R.id.tv_tutorial1, R.id.tv_tutorial6 };
		int[] pictures = { R.drawable.new_user_tutorials_3, R.drawable.new_user_tutorials_1, R.drawable.new_user_tutorials_6 };
		for (int i = 0; i < titles.length; i++) {
			a.findViewById(titles[i]).performClick();
			// Idling lets the scroll run, so the picture for the clicked title is then the list's
			// first child.
			shadowOf(Looper.getMainLooper()).idle();
			ImageView top = (ImageView) lv.getChildAt(0);
			// The shadow records the resource each drawable was created from, so the check
			// compares ids, not pixels.
			assertEquals(pictures[i], shadowOf(top.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void theTeamPageShowsItsTexts() {
		Activity a = Robolectric.buildActivity(YongLeTeamUI.class).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals("星辰团队", text(root, R.id.tv_title));
		assertEquals(a.getString(R.string.tv_yongle_team), text(root, R.id.tv_about_us_team_des));
		assertEquals("电话:400-000-0000", text(root, R.id.tv_about_us_team_tel));
		assertEquals("service@team.example", text(root, R.id.tv_about_us_team_email));
	}

	private static void assertShowsActivity(Intent detail, JsonObject act) {
		assertEquals(ActivityDetailUI.class.getName(), detail.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(ActivityDetailUI.class, detail).setup().get();
		// The detail view becomes visible only after its data has loaded, so the test waits before
		// reading the texts.
		TestUtil.waitFor(() -> d.findViewById(R.id.sv_activity_detail).getVisibility() == View.VISIBLE);
		View root = d.getWindow().getDecorView();
		assertEquals(act.get("title").getAsString(), text(root, R.id.tv_activity_detail_title));
		// Time, place and content are joined with newlines. Time "t", place "p" and content "c"
		// give "时间:t\n地点:p\nc".
		assertEquals("时间:" + act.get("time").getAsString() + "\n地点:" + act.get("place").getAsString() + "\n"
				+ act.get("content").getAsString(), text(root, R.id.tv_activity_detail_content));
	}

	@Test
	public void theMenusActivitiesScreenListsTheActivityAndOpensIt() throws Exception {
		JsonObject act = bannerActivity();
		Activity a = Robolectric.buildActivity(ActivityUI.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_hot_activity);
		// The stub server provides exactly one row.
		TestUtil.waitFor(() -> lv.getChildCount() == 1);
		assertEquals(act.get("title").getAsString(), text(lv.getChildAt(0), R.id.tv_hot_activity_title));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		// The list passes the activity's id under "activityid", the same key the last test uses
		// for an unknown id.
		assertEquals(act.get("id").getAsString(), detail.getStringExtra("activityid"));
		assertShowsActivity(detail, act);
	}

	@Test
	public void theBannersActivityPageOpensItsDetail() throws Exception {
		JsonObject act = bannerActivity();
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		View home = main.findMusicFragment.getView();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_pager_point_group);
		// There is one dot per banner page, so a non-empty dot group means the banner data has
		// arrived.
		TestUtil.waitFor(() -> dots.getChildCount() > 0);
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home_pager);
		// the banner's first page is the activity
		pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % dots.getChildCount(), false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).findViewById(R.id.iv_find_music_view_pager).performClick();
		assertShowsActivity(shadowOf(main).getNextStartedActivity(), act);
	}

	@Test
	public void anActivityThatIsGoneSaysSo() {
		// An id the server does not know makes the detail screen report that the activity has
		// ended.
		Intent i = new Intent().putExtra("activityid", "no-such-activity");
		Robolectric.buildActivity(ActivityDetailUI.class, i).setup();
		TestUtil.waitFor(() -> "该活动已结束".equals(ShadowToast.getTextOfLatestToast()));
	}
}
