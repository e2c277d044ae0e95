/*
 * Drives the app start under Robolectric. The tests cover the launcher intent opening GuideUI and
 * paging its guide into MainUI, a later start that skips the guide, and opening a topic's detail
 * from the left menu. Native graphics mode lets picture draw real pixels, and each screen is saved
 * as a PNG while the test checks the state it expects there.
 */
package com.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.ui.FriendTopicUI;
import com.app.net.ui.GuideUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.TopicDetailUI;
import com.app.net.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher (GuideUI) through the guide into the main screen. Run alone it is also the
 * README's start command, which saves a picture of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private Intent launcher() {
		return app.getPackageManager().getLaunchIntentForPackage("com.app.net");
	}

	/** Saves a picture of the screen as the user sees it, and returns it. */
	public static Bitmap picture(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// A view that is not yet laid out has size 0, and createBitmap refuses a 0 size, so at
		// least 1×1 is used.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// A screens.dir system property overrides the folder, and an existing picture with the
		// same name is overwritten.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return b;
	}

	@Test
	public void firstStartGoesThroughTheGuideIntoTheMainScreen() throws Exception {
		// The manifest's launcher entry must be GuideUI for this test to follow a real start.
		assertEquals(GuideUI.class.getName(), launcher().getComponent().getClassName());
		GuideUI guide = Robolectric.buildActivity(GuideUI.class, launcher()).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		View jump = guide.findViewById(R.id.bt_guide_jump);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page);
			// An always-true condition idles the main looper once, so the page change is applied
			// before the button is checked.
			TestUtil.waitFor(() -> true);
			// The jump button must be visible on the third page (index 2) only.
			assertEquals(page == 2, jump.getVisibility() == View.VISIBLE);
			picture(guide, "guide_" + (page + 1));
			if (page == 2) { // the picture shows the button as its one-second fade-in leaves it
				jump.clearAnimation();
				picture(guide, "guide_3");
			}
		}
		jump.performClick();
		// Clicking jump must store isFirstOpenApp as false; the default true is what would be read
		// if nothing had been stored.
		assertFalse(CommonUtils.getBooleanData(app, "isFirstOpenApp", true));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainUI.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		MainUI main = Robolectric.buildActivity(MainUI.class, next).setup().get();
		TestUtil.waitFor(() -> main.findMusicFragment.isVisible());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_home)).isChecked());
		picture(main, "main_home");
		GridView grid = (GridView) main.findViewById(R.id.gv_main_home); // nine whole 100dp cells, the last one 更多
		// Index 8 is the ninth cell, and it exists as a child only if the grid laid out every row.
		View more = grid.getChildAt(8);
		assertEquals("更多", ((TextView) more.findViewById(R.id.tv_gridview_item)).getText().toString());
		// 100dp in pixels, e.g. density 1.5 gives 150.
		assertEquals(Math.round(100 * app.getResources().getDisplayMetrics().density), more.getHeight());
		assertTrue(grid.getChildCount() == 9 && more.getBottom() <= grid.getHeight());
		int[] tabs = {R.id.rb_myMusic, R.id.rb_search, R.id.rb_more};
		String[] names = {"main_my_music", "main_friends", "main_more"};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			TestUtil.waitFor(() -> true);
			picture(main, names[i]);
		}
		main.getSlidingMenu().toggle();
		TestUtil.waitFor(() -> main.getSlidingMenu().isMenuShowing());
		picture(main, "left_menu");
	}

	@Test
	public void aTopicFromTheLeftMenuShowsItsPictureInItsDetail() throws Exception {
		TestUtil.login();
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.lv_left_menu);
		// Position 1 of the left menu must start FriendTopicUI, which is built from the next
		// started intent.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Activity list = Robolectric.buildActivity(FriendTopicUI.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView topics = (ListView) list.findViewById(R.id.lv_mine_topic);
		TestUtil.waitFor(() -> topics.getChildCount() > 2);
		picture(list, "topic_list");
		assertEquals(0, topics.getChildAt(0).getHeight()); // the pull-down header is unseen until a pull
		for (int i = 1; i < topics.getChildCount(); i++) {
			TextView words = (TextView) topics.getChildAt(i).findViewById(R.id.tv_friend_topic_share_content);
			// Clicks the detail area of the row whose text matches; if no row matches, nothing is
			// started for the next step.
			if (words != null && "雨天最适合听什么歌？".equals(words.getText().toString())) topics.getChildAt(i).findViewById(R.id.ll_topic_detail).performClick();
		}
		Activity detail = Robolectric.buildActivity(TopicDetailUI.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ImageView pic = (ImageView) detail.findViewById(R.id.iv_topic_share_pic);
		TestUtil.waitFor(() -> pic.isShown() && pic.getDrawable() != null);
		picture(detail, "topic_detail");
	}

	@Test
	public void laterStartGoesStraightToTheMainScreen() {
		// Storing the flag as false first makes GuideUI forward straight to MainUI and finish.
		CommonUtils.cacheBooleanData(app, "isFirstOpenApp", false);
		GuideUI guide = Robolectric.buildActivity(GuideUI.class, launcher()).setup().get();
		assertEquals(MainUI.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
