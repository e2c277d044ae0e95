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

import com.app.net.ui.GuideUI;
import com.app.net.ui.MainUI;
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

	private static void picture(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void firstStartGoesThroughTheGuideIntoTheMainScreen() throws Exception {
		assertEquals(GuideUI.class.getName(), launcher().getComponent().getClassName());
		GuideUI guide = Robolectric.buildActivity(GuideUI.class, launcher()).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		View jump = guide.findViewById(R.id.bt_guide_jump);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page);
			TestUtil.waitFor(() -> true);
			assertEquals(page == 2, jump.getVisibility() == View.VISIBLE);
			picture(guide, "guide_" + (page + 1));
			if (page == 2) { // the picture shows the button as its one-second fade-in leaves it
				jump.clearAnimation();
				picture(guide, "guide_3");
			}
		}
		jump.performClick();
		assertFalse(CommonUtils.getBooleanData(app, "isFirstOpenApp", true));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainUI.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		MainUI main = Robolectric.buildActivity(MainUI.class, next).setup().get();
		TestUtil.waitFor(() -> main.findMusicFragment.isVisible());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_home)).isChecked());
		picture(main, "main_home");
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
	public void laterStartGoesStraightToTheMainScreen() {
		CommonUtils.cacheBooleanData(app, "isFirstOpenApp", false);
		GuideUI guide = Robolectric.buildActivity(GuideUI.class, launcher()).setup().get();
		assertEquals(MainUI.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
