/*
 * Tests the settings activity: its four switches, clearing the cache behind a confirm dialog, and
 * the screens its rows open. Switch state is read from the enabled flag of each row's image and
 * from the stored booleans under KEYS. The cache test writes files into the app's four cache and
 * files directories before SettingUI is built, so the size shown at setup counts them.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.SettingUI;
import com.app.net.ui.SuggestionFeedbackUI;
import com.app.net.ui.ThemeSkinUI;
import com.app.net.utils.CommonUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen: its switches, clearing the cache, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Each pair is {row to click, image whose enabled flag shows the state}, listed in the same
	 * order as KEYS.
	 */
	private static final int[][] SWITCHES = { { R.id.rl_setting_new_message_nofity, R.id.iv_setting_new_message_nofity },
			{ R.id.rl_setting__listener_down, R.id.iv_setting__listener_down }, { R.id.rl_setting_float_window, R.id.iv_setting_float_window },
			{ R.id.rl_setting_conn_net_wifi, R.id.iv_setting_conn_net_wifi } };
	/**
	 * Preference names, matched to SWITCHES by index.
	 */
	private static final String[] KEYS = { "isOpenNewMessageNotify", "isOpenListenDown", "isOpenFloatWindow", "isOpenOnlyWiFI" };

	@Test
	public void eachSwitchStartsOnTogglesIsSavedAndShowsItsState() {
		// a fresh install has every feature on; the second screen shows what the first one saved
		for (boolean on : new boolean[] { true, false }) {
			Activity a = Robolectric.buildActivity(SettingUI.class).setup().get();
			for (int i = 0; i < SWITCHES.length; i++) {
				assertEquals(KEYS[i], on, a.findViewById(SWITCHES[i][1]).isEnabled());
				a.findViewById(SWITCHES[i][0]).performClick();
				assertEquals(KEYS[i], !on, a.findViewById(SWITCHES[i][1]).isEnabled());
				// The default passed is the state before the click, so this passes only if the
				// click really wrote the new value.
				assertEquals(KEYS[i], !on, CommonUtils.getBooleanData(a, KEYS[i], on));
			}
			// The notification switch is the first one. After pass one it is off and push is
			// stopped; after pass two it is on again and push runs.
			assertEquals(on, JPushInterface.isPushStopped(a));
		}
	}

	private static File fill(File dir) throws Exception {
		// The file sits in a subfolder, so clearing must also remove nested content.
		File f = new File(dir, "sub/cached.bin");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes 3000 zero bytes. Four such files add up to 12000 bytes.
			out.write(new byte[3000]);
		}
		return f;
	}

	@Test
	public void clearCacheAsksThenEmptiesTheCacheFolders() throws Exception {
		// A plain activity is used only to reach the same app directories before SettingUI is
		// created and measures them.
		Activity probe = Robolectric.buildActivity(Activity.class).get();
		File[] files = { fill(probe.getCacheDir()), fill(probe.getFilesDir()), fill(probe.getExternalCacheDir()),
				fill(probe.getExternalFilesDir(null)) };
		Activity a = Robolectric.buildActivity(SettingUI.class).setup().get();
		TextView size = (TextView) a.findViewById(R.id.tv_setting_clear_cache);
		assertNotEquals("0.00B", size.getText().toString());
		// Only the leading digits of the 12000-byte total are checked, so the unit and rounding
		// the label uses do not matter.
		assertTrue(size.getText().toString().startsWith("12"));

		a.findViewById(R.id.rl_setting_clear_cache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要清除所有的缓存信息吗?", shadowOf(ask).getMessage().toString());
		// Cancel must leave every file in place.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (File f : files) {
			assertTrue(f.exists());
		}

		a.findViewById(R.id.rl_setting_clear_cache).performClick();
		// Confirming deletes all four files and resets the label to "0.00B".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (File f : files) {
			assertFalse(f.getPath(), f.exists());
		}
		assertEquals("0.00B", size.getText().toString());
	}

	@Test
	public void itOpensThemesAndFeedbackAndBackCloses() {
		Activity a = Robolectric.buildActivity(SettingUI.class).setup().get();
		assertEquals("设置", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		a.findViewById(R.id.rl_setting_theme).performClick();
		assertEquals(ThemeSkinUI.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.rl_setting_suggestion_feedback).performClick();
		assertEquals(SuggestionFeedbackUI.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.ib_back).performClick();
		assertTrue(a.isFinishing());
	}
}
