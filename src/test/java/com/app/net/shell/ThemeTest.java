/*
 * Checks that choosing a theme on ThemeSkinUI is saved and that screens already open take it on.
 * The main screen, settings and the theme picker are all built first, so the theme change has to
 * reach the two screens underneath. Native graphics mode decodes the real skin PNGs, which lets
 * expected colours come from the top-left pixel of the asset files and be compared with what each
 * view draws.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.MainUI;
import com.app.net.ui.SettingUI;
import com.app.net.ui.ThemeSkinUI;
import com.app.net.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Picking a theme on ThemeSkinUI, and the open screens taking it on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

	private static int asset(int theme, String file) throws Exception {
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("SkinTheme/" + theme + "/" + file)).getPixel(0, 0);
	}

	private static int color(Drawable d) {
		// Takes the colour of a ColorDrawable or the top-left pixel of a BitmapDrawable's bitmap.
		// Any other drawable type throws ClassCastException.
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
	}

	private static int mark(GridView grid, int position) {
		// Visibility of the check mark in the grid cell at that position.
		return grid.getChildAt(position).findViewById(R.id.iv_theme_skin_select).getVisibility();
	}

	@Test
	public void pickingAThemeSavesItMovesTheCheckMarkAndReskinsTheOpenScreens() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		Activity settings = Robolectric.buildActivity(SettingUI.class).setup().get();
		Activity themes = Robolectric.buildActivity(ThemeSkinUI.class).setup().get();
		GridView grid = (GridView) themes.findViewById(R.id.gv_theme_skin);
		assertEquals(16, grid.getCount());
		assertEquals(themes.getResources().getStringArray(R.array.skin_theme_name)[5],
				((TextView) grid.getChildAt(5).findViewById(R.id.tv_theme_skin)).getText().toString());
		assertEquals(View.VISIBLE, mark(grid, 0));
		assertEquals(View.INVISIBLE, mark(grid, 5));
		// The two themes must differ here, otherwise the checks after the click could pass without
		// any change.
		assertNotEquals(asset(0, "title_bg.png"), asset(5, "title_bg.png"));

		grid.performItemClick(grid.getChildAt(5), 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		// The pick is stored under "currentStytle". The default 0 is also the theme checked before
		// the click.
		assertEquals(5, CommonUtils.getIntData(themes, "currentStytle", 0));
		assertEquals(View.INVISIBLE, mark(grid, 0));
		assertEquals(View.VISIBLE, mark(grid, 5));
		assertEquals(asset(5, "title_bg.png"), color(themes.findViewById(R.id.rl_content_title).getBackground()));

		// the settings screen underneath: title bar and switch colour
		assertEquals(asset(5, "title_bg.png"), color(settings.findViewById(R.id.rl_content_title).getBackground()));
		// The switch takes a colour resource numbered for the theme, here colour 5, instead of an
		// asset.
		assertEquals(settings.getResources().getColor(R.color.main_theme_backgroud_color5),
				color(settings.findViewById(R.id.iv_setting_conn_net_wifi).getBackground()));
		// the main screen: bottom bar, tab icons and the left menu
		assertEquals(asset(5, "main_bottom_bg.png"), color(main.findViewById(R.id.rg_main_home).getBackground()));
		// Index 1 of the relative compound drawables is the top one, which holds the tab's icon.
		Drawable tab = ((RadioButton) main.findViewById(R.id.rb_more)).getCompoundDrawablesRelative()[1];
		assertEquals(asset(5, "more_music.png"), color(tab));
		assertEquals(asset(5, "left_menu_bg.png"), color(main.findViewById(R.id.ll_left_menu).getBackground()));
	}
}
