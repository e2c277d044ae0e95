/*
 * Tests the message centre and the chat against the stub server. letters seeds two unread letters
 * from a friend to me and one from me to another user, then logs in as me. chat builds
 * PrivateLetterUI directly from the extras the centre's rows pass. Conversation rows are matched
 * with patterns because each one carries a send time. The stub's messages rows confirm read flags
 * and sent letters.
 */
package com.app.net.friends;

import static com.app.net.friends.Stub.call;
import static com.app.net.friends.Stub.enc;
import static com.app.net.friends.Stub.find;
import static com.app.net.friends.Stub.row;
import static com.app.net.friends.Stub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.MainUI;
import com.app.net.ui.MessageUI;
import com.app.net.ui.PrivateLetterUI;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The message centre (MessageUI: private letters and system messages) and the chat (PrivateLetterUI). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private String[] me, friend, other;

	/** A friend sent me two letters I have not read; I wrote once to another user. */
	private void letters() throws Exception {
		me = Stub.newUser("我");
		friend = Stub.newUser("好友");
		other = Stub.newUser("路人");
		call("/api/addMessage?id=" + friend[0] + "&receiverid=" + me[0] + "&content=" + enc("你好"));
		call("/api/addMessage?id=" + friend[0] + "&receiverid=" + me[0] + "&content=" + enc("在吗"));
		call("/api/addMessage?id=" + me[0] + "&receiverid=" + other[0] + "&content=" + enc("晚安"));
		TestUtil.loginAs(me[0], "", me[1]);
	}

	/**
	 * Builds the chat with the same id, nickname and read extras that a conversation row in the
	 * centre puts in its intent.
	 */
	private static Activity chat(String id, String nickname) {
		return Robolectric.buildActivity(PrivateLetterUI.class,
				new Intent().putExtra("id", id).putExtra("nickname", nickname).putExtra("read", true)).setup().get();
	}

	/** The day headers of the chat, by row ("" where a row has none). */
	private static List<String> days(ListView lv) {
		// One entry per drawn row, so the indexes line up with the rows.
		List<String> out = new ArrayList<String>();
		for (View v : Stub.drawn(lv)) out.add(Stub.text(v.findViewById(R.id.tv_private_letter_date)));
		return out;
	}

	@Test
	public void messageCentreFromTheMoreTabListsConversationsWithUnreadMarksAndSystemMessages() throws Exception {
		letters();
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.rb_more).performClick();
		Stub.settle();
		main.findViewById(R.id.rl_more_message).performClick();
		// Built through a controller so the same screen can be recreated further down.
		ActivityController<MessageUI> mc = Robolectric.buildActivity(MessageUI.class, Stub.started(main, MessageUI.class)).setup();
		Activity m = mc.get();
		ViewGroup vp = m.findViewById(R.id.vp_message);
		ListView lv = vp.getChildAt(0).findViewById(R.id.lv_message);
		TestUtil.waitFor(() -> find(lv, friend[1]) >= 0);
		// Matches a send time shown as month-day hour:minute, followed by the separator.
		String time = "\\d\\d-\\d\\d \\d\\d:\\d\\d\\|";
		assertTrue(Stub.text(row(lv, find(lv, friend[1]))).matches("2\\|" + time + friend[1] + "\\|在吗\\|"));
		assertTrue(Stub.text(row(lv, find(lv, other[1]))).matches(time + other[1] + "\\|晚安\\|"));

		Stub.tapRow(lv, find(lv, friend[1]));
		Intent c = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(PrivateLetterUI.class.getName() + friend[0] + friend[1] + true,
				c.getComponent().getClassName() + c.getStringExtra("id") + c.getStringExtra("nickname") + c.getBooleanExtra("read", false));
		// Once the chat is opened, the unread count is gone from that row.
		assertTrue(Stub.text(row(lv, find(lv, friend[1]))).matches(time + friend[1] + "\\|在吗\\|"));

		m.findViewById(R.id.bt_message_system_notify).performClick();
		Stub.settle();
		// With no system messages, the second page shows the empty text.
		assertTrue(Stub.text(vp.getChildAt(1)).contains("没有系统消息"));

		// the system recreates the screen (as on rotation): it comes back with the conversations
		Activity back = mc.recreate().get();
		// Switches the recreated screen back to the letters page; the wait proves the
		// conversations load again.
		back.findViewById(R.id.bt_message_private_letter).performClick();
		ListView again = ((ViewGroup) back.findViewById(R.id.vp_message)).getChildAt(0).findViewById(R.id.lv_message);
		TestUtil.waitFor(() -> find(again, other[1]) >= 0);
		// a pull-down that fails ends its refreshing, and a conversation still opens
		TestUtil.override("/api/listMessage", 500, "");
		Stub.pullDown(again);
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		// The header row is back to its pull-down label, showing that refreshing has ended.
		assertTrue(Stub.text(again.getAdapter().getView(0, null, again)).startsWith("下拉刷新|"));
		Stub.tapRow(again, find(again, other[1]));
		assertEquals(other[0], shadowOf(back).getNextStartedActivityForResult().intent.getStringExtra("id"));
	}

	@Test
	public void chatMarksTheLettersReadShowsThemAndSendsANewOne() throws Exception {
		letters();
		call("/api/addMessage?id=" + me[0] + "&receiverid=" + friend[0] + "&content=" + enc("收到"));
		Activity a = chat(friend[0], friend[1]);
		ListView lv = a.findViewById(R.id.lv_focus_detail);
		// Three letters with the friend: two received and one sent.
		TestUtil.waitFor(() -> texts(lv).size() == 3);
		assertEquals(friend[1], Stub.text(lv.getRootView(), R.id.tv_title));
		View in = row(lv, find(lv, "在吗")), out = row(lv, find(lv, "收到"));
		// Received rows show the receiver layout and hide the sender one, and sent rows do the
		// opposite.
		assertEquals(View.VISIBLE, in.findViewById(R.id.rl_private_letter_receiver).getVisibility());
		assertEquals(View.INVISIBLE, in.findViewById(R.id.rl_private_letter_send).getVisibility());
		assertEquals(View.VISIBLE, out.findViewById(R.id.rl_private_letter_send).getVisibility());
		// Opening the chat marks every letter from the friend as read in the stub (readflag "1").
		for (JsonObject l : Stub.rows("messages", "sendid", friend[0])) assertEquals("1", l.get("readflag").getAsString());

		((EditText) a.findViewById(R.id.et_focus_detail_comment_content)).setText("一起去听现场吧");
		a.findViewById(R.id.bt_focus_detail_send_comment).performClick();
		TestUtil.waitFor(() -> find(lv, "一起去听现场吧") >= 0);
		assertEquals(View.VISIBLE, row(lv, find(lv, "一起去听现场吧")).findViewById(R.id.rl_private_letter_send).getVisibility());
		// The input box is emptied after a send.
		assertEquals("", ((EditText) a.findViewById(R.id.et_focus_detail_comment_content)).getText().toString());
		JsonObject sent = Stub.last("messages", "sendid", me[0]);
		assertEquals(friend[0], sent.get("receiverid").getAsString());
		assertEquals("一起去听现场吧", sent.get("content").getAsString());

		// With /api/sendMessage failing, a newly opened chat shows the network toast and hides its
		// spinner, so opening a chat depends on that request.
		TestUtil.override("/api/sendMessage", 500, "");
		Activity failed = chat(friend[0], friend[1]);
		TestUtil.waitFor(() -> "当前网络不可用,请检查你的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, failed.findViewById(R.id.pb_focus_detail_loading).getVisibility());
	}

	@Test
	public void chatDayHeadersFollowTheLettersShownAfterSending() throws Exception {
		for (int i = 1; i <= 9; i++) call("/api/addMessage?id=1&receiverid=3&content=" + enc("第" + i + "封"));
		TestUtil.login();
		Activity a = chat("3", "旅人");
		ListView lv = a.findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> texts(lv).size() == 10);
		((EditText) a.findViewById(R.id.et_focus_detail_comment_content)).setText("第十封");
		a.findViewById(R.id.bt_focus_detail_send_comment).performClick();
		// The new letter must be at index 9, the last of the ten rows shown.
		TestUtil.waitFor(() -> find(lv, "第十封") == 9);
		List<String> days = days(lv);
		// Only the first row shown carries a day header, today's date with the separator; every
		// later row on the same day has none.
		assertEquals(days.toString(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|", days.get(0));
		for (int i = 1; i < days.size(); i++) assertEquals(days.toString(), "", days.get(i));
	}
}
