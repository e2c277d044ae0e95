/*
 * Checks the business-cooperation page: its texts, the underlined email, the title bar drawn from
 * the stored skin, and closing with back. Colours are compared by decoding skin assets with native
 * graphics and reading the top-left pixel, the same way the shown bitmaps are read. The second
 * test stores theme 5 before building the activity, so the page must read the stored skin during
 * setup.
 */
package com.app.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.net.AppStartTest;
import com.app.net.R;
import com.app.net.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CooperateTeamUITest {

	private static int assetColor(String path) throws Exception {
		// Top-left pixel of an asset image, used as that image's reference colour.
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path)).getPixel(0, 0);
	}

	private static int shownColor(android.graphics.drawable.Drawable d) {
		// Assumes the view's drawable is a bitmap and reads its top-left pixel.
		return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
	}

	@Test
	public void showsTheCooperationPageInTheDefaultSkinAndBackCloses() throws Exception {
		Activity a = Robolectric.buildActivity(CooperateTeamUI.class).setup().get();
		assertEquals("商务合作", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(a.getString(R.string.tv_shangwu_team), ((TextView) a.findViewById(R.id.tv_about_us_team_des)).getText().toString());
		assertEquals("电话:400-555-0100", ((TextView) a.findViewById(R.id.tv_about_us_team_tel)).getText().toString());
		CharSequence email = ((TextView) a.findViewById(R.id.tv_about_us_team_email)).getText();
		assertEquals("service@company.example", email.toString());
		// The email text must carry at least one UnderlineSpan somewhere along its length.
		assertTrue(((Spanned) email).getSpans(0, email.length(), UnderlineSpan.class).length > 0);
		// With nothing stored, the bar uses theme 0's background.
		assertEquals(assetColor("SkinTheme/0/title_bg.png"), shownColor(a.findViewById(R.id.rl_content_title).getBackground()));
		assertTrue(((TextView) a.findViewById(R.id.tv_about_us_team_des)).getLineCount() <= 2);
		// The shot from AppStartTest.picture is read in window coordinates below.
		Bitmap shot = AppStartTest.picture(a, "cooperate_team");
		for (int id : new int[] { R.id.ib_back, R.id.ib_play }) { // each button's middle shows on the bar
			View b = a.findViewById(id);
			int[] at = new int[2];
			b.getLocationInWindow(at);
			// A pixel just inside each button's top-left corner must differ from its centre, so
			// the icon is drawn over the bar. A 48-pixel button at (10,20) compares (11,21) with
			// (34,44).
			assertNotEquals(shot.getPixel(at[0] + 1, at[1] + 1), shot.getPixel(at[0] + b.getWidth() / 2, at[1] + b.getHeight() / 2));
		}

		a.findViewById(R.id.ib_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theTitleBarFollowsTheStoredTheme() throws Exception {
		// Theme 5 is stored before the build, so the page must pick it up during setup.
		CommonUtils.cacheIntData(RuntimeEnvironment.getApplication(), "currentStytle", 5);
		Activity a = Robolectric.buildActivity(CooperateTeamUI.class).setup().get();
		int bar = shownColor(a.findViewById(R.id.rl_content_title).getBackground());
		assertEquals(assetColor("SkinTheme/5/title_bg.png"), bar);
		assertNotEquals(assetColor("SkinTheme/0/title_bg.png"), bar);
		// The back and play icons also come from theme 5's assets, not just the bar.
		Bitmap back = ((BitmapDrawable) ((ImageButton) a.findViewById(R.id.ib_back)).getDrawable()).getBitmap();
		assertEquals(assetColor("SkinTheme/5/title_menu.png"), back.getPixel(0, 0));
		Bitmap play = ((BitmapDrawable) ((ImageButton) a.findViewById(R.id.ib_play)).getDrawable()).getBitmap();
		assertEquals(assetColor("SkinTheme/5/title_play.png"), play.getPixel(0, 0));
	}
}
