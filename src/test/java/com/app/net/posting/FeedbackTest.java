/*
 * Drives the feedback screen under Robolectric and checks the result in the server state that
 * TestUtil.serverState returns, which serverRow searches. One test logs in, ticks a reason, fills
 * both fields and waits for the activity to finish before reading the stored row. The other walks
 * through the three refusals: no reason, a blank contact and empty content. It then proves that
 * the screen stayed open and that no row was written.
 */
package com.app.net.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.SuggestionFeedbackUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback form (SettingUI's 意见反馈). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/** The server's row of that list whose field holds the value, or null. */
	static JsonObject serverRow(String list, String field, String value) throws Exception {
		// Reads the state at call time, so the row is looked up only after sending has finished.
		// If the list is absent, nothing of that kind was stored, and the result is null just as
		// for no match.
		JsonObject s = TestUtil.serverState();
		if (!s.has(list)) return null;
		for (JsonElement e : s.getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			// Rows where the field is missing or JSON null are skipped rather than breaking
			// getAsString. The first match wins, which is why callers make their values unique
			// with System.nanoTime().
			if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
		}
		return null;
	}

	/**
	 * Both fields are overwritten on every call, so the refusal test re-types the content whenever
	 * it changes only the contact.
	 */
	private static void type(SuggestionFeedbackUI a, String content, String contact) {
		((TextView) a.findViewById(R.id.et_suggestion_feedback_content)).setText(content);
		((TextView) a.findViewById(R.id.et_contact)).setText(contact);
	}

	@Test
	public void sendsTheFeedbackWithTheChosenReasonAndCloses() throws Exception {
		TestUtil.login();
		SuggestionFeedbackUI a = Robolectric.buildActivity(SuggestionFeedbackUI.class).setup().get();
		assertEquals("意见反馈", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// The nanoTime suffix keeps this content unique across tests and runs, so serverRow cannot
		// match a row stored earlier.
		String text = "播放列表偶尔会跳歌 " + System.nanoTime();
		a.findViewById(R.id.cb_app_bug).performClick();
		type(a, text, "qq 10086");
		a.findViewById(R.id.bt_send_suggestion).performClick();
		// Sending is asynchronous, and the activity finishing is the only success signal the test
		// waits for before reading the server state.
		TestUtil.waitFor(a::isFinishing);
		JsonObject f = serverRow("feedbacks", "content", text);
		assertNotNull(f);
		// Ticking cb_app_bug must store the reason as type "2".
		assertEquals("2", f.get("type").getAsString());
		assertEquals("qq 10086", f.get("contact").getAsString());
		assertEquals("1", f.get("id").getAsString());
	}

	@Test
	public void withNoReasonOrAnEmptyFieldItWarnsAndSendsNothing() throws Exception {
		SuggestionFeedbackUI a = Robolectric.buildActivity(SuggestionFeedbackUI.class).setup().get();
		String text = "希望曲库更全 " + System.nanoTime();
		String contact = "mail" + System.nanoTime() + "@example.com";
		type(a, text, contact);
		a.findViewById(R.id.bt_send_suggestion).performClick();
		// Both fields are filled but no reason is ticked, so the reason check must run before the
		// field check.
		assertEquals("请选择反馈原因", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.cb_music_imperfect).performClick();
		// A contact of three spaces counts as empty, so the fields are checked after trimming.
		type(a, text, "   ");
		a.findViewById(R.id.bt_send_suggestion).performClick();
		assertEquals("请您输入反馈建议及联系方式", ShadowToast.getTextOfLatestToast());
		type(a, "", contact);
		a.findViewById(R.id.bt_send_suggestion).performClick();
		// A count of exactly 3 means each refused click showed one toast and no success toast
		// appeared.
		assertEquals(3, ShadowToast.shownToastCount());

		// Sleeping and then idling the main looper gives any stray request time to finish and post
		// its callback before the test asserts that nothing happened.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertNull(serverRow("feedbacks", "content", text));
		assertNull(serverRow("feedbacks", "contact", contact));
	}
}
