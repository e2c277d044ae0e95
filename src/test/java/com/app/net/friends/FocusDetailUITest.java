/*
 * Drives the share detail screen against the stub server. openShareWithAComment seeds three users,
 * a friend's share and another user's comment (and optionally the friend's reply) through
 * Stub.call. It then logs in as the third user and launches FocusDetailUI with the share parcelled
 * under "focusDetail", returning once the comment row is drawn. Both tests depend on the fields it
 * fills (users, share and comment ids, activity and list), so it must run first. send types, taps
 * send and blocks until the words show as a row, and header rebuilds the share row; assertions
 * compare rows' joined texts and the stub's stored rows.
 */
package com.app.net.friends;

import static com.app.net.friends.Stub.call;
import static com.app.net.friends.Stub.enc;
import static com.app.net.friends.Stub.find;
import static com.app.net.friends.Stub.text;
import static com.app.net.friends.Stub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.ui.FocusDetailUI;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share detail (FocusDetailUI): the share, its comments and replies, commenting, replying, praise and forward. */
@RunWith(RobolectricTestRunner.class)
public class FocusDetailUITest {
	/**
	 * Each user is the array from Stub.newUser: index 0 is sent as the id in requests and index 1
	 * is the shown name.
	 */
	private String[] me, friend, other;
	private String shareId, commentId;
	private FocusDetailUI ui;
	private ListView lv;

	/** A friend's share with another user's comment (and the friend's reply to it), opened by me as a share row opens it. */
	private void openShareWithAComment(boolean reply) throws Exception {
		me = Stub.newUser("我");
		friend = Stub.newUser("好友");
		other = Stub.newUser("路人");
		call("/api/share?id=" + friend[0] + "&songid=1&content=" + enc("一起听"));
		JsonObject share = null;
		// Keeps the last element of the friend's mySharList; the friend is new, so that is the
		// share just posted, and an empty list would leave share null and fail on the next line.
		for (JsonElement e : call("/api/listDynamic?id=" + friend[0]).getAsJsonObject().getAsJsonArray("mySharList")) share = e.getAsJsonObject();
		shareId = share.get("shareid").getAsString();
		call("/api/comment?dynamic_id=" + shareId + "&id=" + other[0] + "&plconn=" + enc("第一条评论"));
		// Stub.last finds the newest comments row whose id column is the commenter, giving the
		// stored commentid that the reply and the later assertions need.
		commentId = Stub.last("comments", "id", other[0]).get("commentid").getAsString();
		if (reply) {
			// The reply names its parent comment and the user it answers, so the detail draws it
			// as the friend replying to the commenter, with the quoted comment after it.
			call("/api/comment?dynamic_id=" + shareId + "&id=" + friend[0] + "&plconn=" + enc("谢谢") + "&parentid=" + commentId + "&form_userid=" + other[0]);
		}
		TestUtil.loginAs(me[0], "", me[1]);
		ShareFriendFocus info = new Gson().fromJson(share, ShareFriendFocus.class);
		info.setPraise(1);
		Bundle b = new Bundle();
		b.putParcelable("focusDetail", info);
		// setup runs create, start and resume, so the screen starts loading its comments at once;
		// the wait below holds until the seeded comment is in the list.
		ui = Robolectric.buildActivity(FocusDetailUI.class, new Intent().putExtras(b)).setup().get();
		lv = ui.findViewById(R.id.lv_focus_detail);
		TestUtil.waitFor(() -> find(lv, "第一条评论") >= 0);
	}

	/**
	 * Builds a fresh view for adapter position 0 instead of reading a drawn child, so its text
	 * always follows the adapter's current data, such as the comment count after a send.
	 */
	private View header() {
		return lv.getAdapter().getView(0, null, lv);
	}

	private void send(String words) {
		((EditText) ui.findViewById(R.id.et_focus_detail_comment_content)).setText(words);
		ui.findViewById(R.id.bt_focus_detail_send_comment).performClick();
		// Waits on the list, not the toast, because the row appears only after the screen reloads
		// its comments.
		TestUtil.waitFor(() -> find(lv, words) >= 0);
	}

	@Test
	public void showsTheShareWithItsCommentsAndRepliesAndTakesACommentAndAReply() throws Exception {
		openShareWithAComment(true);
		String head = text(header());
		// With the reply seeded the count reads 2: the comment plus the reply.
		assertTrue(head, head.contains(friend[1] + "|") && head.contains("|一起听|夏日微风|林小雨|评论: 2|0|转发|0|"));
		String thanks = texts(lv).get(find(lv, "谢谢"));
		assertTrue(thanks, thanks.contains(friend[1] + "|回复|" + other[1] + "|") && thanks.endsWith("|谢谢|" + other[1] + "|第一条评论|"));

		send("我也来一句");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(shareId, Stub.last("comments", "plconn", "我也来一句").get("dynamic_id").getAsString());
		assertTrue(text(header()).contains("评论: 3|"));

		// Picks the commenter's own comment row by the text just before the name, not the reply
		// row, which also contains that name; tapping it switches the box into reply mode, shown
		// by its hint.
		Stub.tapRow(lv, find(lv, "0|" + other[1] + "|"));
		assertEquals("回复" + other[1] + ":", ((EditText) ui.findViewById(R.id.et_focus_detail_comment_content)).getHint().toString());
		send("同意");
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		String reply = texts(lv).get(find(lv, "同意"));
		assertTrue(reply, reply.contains(me[1] + "|回复|" + other[1] + "|") && reply.endsWith("|同意|" + other[1] + "|第一条评论|"));
		// The new reply's parentid is the seeded comment, so replying targets the tapped row
		// rather than the share.
		assertEquals(commentId, Stub.last("comments", "id", me[0]).get("parentid").getAsString());
		// After a reply is sent, the button shows the comment label again, so the next send is a
		// plain comment.
		assertEquals("评论", text(lv.getRootView(), R.id.bt_focus_detail_send_comment));

		// From here a comment is still stored, but the reload that follows gets a body that is not
		// JSON; the screen must report this with a toast instead of crashing.
		TestUtil.override("/api/listComment", 200, "not json");
		((EditText) ui.findViewById(R.id.et_focus_detail_comment_content)).setText("列表读不出来");
		ui.findViewById(R.id.bt_focus_detail_send_comment).performClick();
		TestUtil.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		Stub.settle(); // a layout pass of the list
	}

	@Test
	public void praisesACommentAndTheShareOnceAndForwardsIt() throws Exception {
		openShareWithAComment(false);
		// Stub.row returns the drawn row view; the click and the waits below all act on this same
		// view object.
		View row = Stub.row(lv, find(lv, "第一条评论"));
		row.findViewById(R.id.rl_focus_detail_praise).performClick();
		// The comment's praise count turns to 1 in place, and the stored comment's loveUsers then
		// holds my id in quotes.
		TestUtil.waitFor(() -> "1".equals(text(row, R.id.tv_focus_detail_comment_praise)));
		assertTrue(row.findViewById(R.id.iv_focus_detail_comment_praise).isEnabled());
		assertTrue(Stub.last("comments", "commentid", commentId).get("loveUsers").toString().contains("\"" + me[0] + "\""));
		((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the row drawn again, as after scrolling
		// The icon must stay enabled after rebinding, so the praised state has to live in the
		// adapter's data, not only in the old view.
		assertTrue(Stub.row(lv, find(lv, "第一条评论")).findViewById(R.id.iv_focus_detail_comment_praise).isEnabled());

		View head = header();
		head.findViewById(R.id.rl_focus_detail_praise).performClick();
		TestUtil.waitFor(() -> "1".equals(text(head, R.id.tv_focus_detail_praise_count)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertTrue(head.findViewById(R.id.iv_focus_detail_praise).isEnabled());
		// A second tap is refused with a toast and stores nothing: the loves table keeps exactly
		// one row for this share.
		head.findViewById(R.id.rl_focus_detail_praise).performClick();
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Stub.rows("loves", "dynamic_id", shareId).size());

		// Forwarding opens a dialog that Stub.forward fills and sends; the header's count rises to
		// 1 and the new share records me as author and the original share as parentid.
		head.findViewById(R.id.rl_focus_detail_share).performClick();
		Stub.forward("好歌转发");
		assertEquals("1", text(head, R.id.tv_focus_detail_share_count));
		assertEquals(me[0], Stub.last("shares", "content", "好歌转发").get("user_id").getAsString());
		assertEquals(shareId, Stub.last("shares", "content", "好歌转发").get("parentid").getAsString());
	}
}
