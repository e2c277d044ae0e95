/*
 * Tests the topic screens against the stub server. Each test first calls `myTopic`, which makes a
 * fresh user who follows user 21, posts a topic with a picture and logs in; then `FriendTopicUI`,
 * `TopicDetailUI` or `MineTopicUI` is built with Robolectric. Assertions read the drawn rows
 * through `Stub` and compare them with the server's recorded lists such as "loves" and "comments".
 * `TestUtil.override` replaces an endpoint's answer to drive the unreadable, empty and failing
 * cases.
 */
package com.app.net.friends;

import static com.app.net.friends.Stub.call;
import static com.app.net.friends.Stub.enc;
import static com.app.net.friends.Stub.find;
import static com.app.net.friends.Stub.row;
import static com.app.net.friends.Stub.started;
import static com.app.net.friends.Stub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.TopicInfo;
import com.app.net.ui.AddTopicPicUI;
import com.app.net.ui.AddTopicUI;
import com.app.net.ui.FriendTopicUI;
import com.app.net.ui.ImageViewUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.MineTopicUI;
import com.app.net.ui.TopicDetailUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Topics: the list of mine and my follows' topics (FriendTopicUI), a topic's detail, and my topics (MineTopicUI). */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
	/**
	 * The id and nickname of the user made by `myTopic`. It is null until that runs, so every test
	 * calls `myTopic` first.
	 */
	private String[] me;

	/** A fresh user who follows 阿澈 (topic 401) and has posted a topic with a picture; returns its id. */
	private String myTopic(String words) throws Exception {
		// The follow and the post happen before login and before any screen opens, so the first
		// load already contains them.
		me = Stub.newUser("我");
		Stub.follow(me[0], "21");
		call("/api/sendtopic?id=" + me[0] + "&content=" + enc(words) + "&photo=/media/topic_" + me[0] + ".jpg");
		TestUtil.loginAs(me[0], "", me[1]);
		// The newest "topics" row of this user is the one just posted, because rows keep the
		// server's order.
		return Stub.last("topics", "user_id", me[0]).get("topic_id").getAsString();
	}

	private static ListView topics(Activity a, String words) {
		ListView lv = a.findViewById(R.id.lv_mine_topic);
		// Waits until a drawn row contains the words, which is how the test knows the asynchronous
		// load has arrived.
		TestUtil.waitFor(() -> find(lv, words) >= 0);
		return lv;
	}

	@Test
	public void topicListShowsMineAndMyFollowsTopicsWithPraisePictureAndNewTopicButtons() throws Exception {
		myTopic("我的新话题");
		Activity a = Robolectric.buildActivity(FriendTopicUI.class).setup().get();
		ListView lv = topics(a, "你们最近都在单曲循环哪首歌？");
		// Expects my newest topic as data row 0, and a topic that is not mine and not from my
		// follows absent. The row texts are the failure message.
		assertTrue(texts(lv).toString(), find(lv, "我的新话题") == 0 && find(lv, "雨天最适合听什么歌？") == -1);

		View r = row(lv, find(lv, "你们最近都在单曲循环哪首歌？"));
		TextView count = r.findViewById(R.id.tv_friend_topic_praise);
		// The count is read before tapping, so the check holds whatever praise the seeded topic
		// already has.
		int before = Integer.parseInt(count.getText().toString());
		r.findViewById(R.id.rl_friend_topic_praise).performClick();
		TestUtil.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(before + 1), count.getText().toString());
		// The image stays enabled after the praise.
		assertTrue(r.findViewById(R.id.iv_activity).isEnabled());
		// Rebinding the rows proves the new count lives in the adapter's data, not only in the
		// tapped view.
		redraw(lv);
		View again = row(lv, find(lv, "你们最近都在单曲循环哪首歌？"));
		assertEquals(String.valueOf(before + 1), Stub.text(again, R.id.tv_friend_topic_praise));
		assertTrue(again.findViewById(R.id.iv_activity).isEnabled());
		// The server must hold a "loves" row for topic 401 with my id.
		assertTrue(Stub.rows("loves", "topic_id", "401").stream().anyMatch(l -> me[0].equals(l.get("id").getAsString())));

		// Data row 0 is my topic, whose picture opens `ImageViewUI` with the posted photo path.
		row(lv, 0).findViewById(R.id.iv_topic_share_pic).performClick();
		assertEquals("/media/topic_" + me[0] + ".jpg", started(a, ImageViewUI.class).getStringExtra("imageview"));

		// A click and a long click on the same button start different screens.
		a.findViewById(R.id.ib_play).performClick();
		started(a, AddTopicPicUI.class);
		a.findViewById(R.id.ib_play).performLongClick();
		started(a, AddTopicUI.class);
	}

	/** The rows drawn again, as after scrolling. */
	private static void redraw(ListView lv) {
		((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Cast assumes the list wraps its adapter in a `HeaderViewListAdapter`, as `ListView` does
		// once headers or footers are added. `settle` lets the redraw's layout pass run.
		Stub.settle();
	}

	/** Pulls the list down and waits until it is no longer refreshing. */
	private static void refresh(ListView lv) {
		Stub.pullDown(lv);
		// Child 0 is the pull header, which shows "正在刷新" while a refresh is running.
		TestUtil.waitFor(() -> !Stub.text(lv.getChildAt(0)).contains("正在刷新"));
		Stub.settle(); // a layout pass of the list
	}

	@Test
	public void topicListRefreshedWithAnUnreadableOrEmptyAnswerStopsRefreshing() throws Exception {
		myTopic("会被刷新掉的话题");
		Activity a = Robolectric.buildActivity(FriendTopicUI.class).setup().get();
		ListView lv = topics(a, "会被刷新掉的话题");
		// An answer that is not JSON must end in the "获取数据失败" toast.
		TestUtil.override("/api/listTopic", 200, "not json");
		refresh(lv);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		// A null list must still hide the loading bar.
		TestUtil.override("/api/listTopic", 200, "{\"list\":null,\"result\":null}");
		refresh(lv);
		assertEquals(View.GONE, a.findViewById(R.id.pb_mine_topic_loading).getVisibility());
	}

	@Test
	public void aTopicOpensItsDetailWithCommentsTakesACommentAndShowsAll() throws Exception {
		String id = myTopic("详情话题");
		String[] other = Stub.newUser("路人");
		// One comment by me and one by another user, so the detail screen splits them between its
		// two lists.
		call("/api/comment?dynamic_id=" + id + "&id=" + me[0] + "&plconn=" + enc("楼主先说"));
		call("/api/comment?dynamic_id=" + id + "&id=" + other[0] + "&plconn=" + enc("路人也说"));
		Activity list = Robolectric.buildActivity(FriendTopicUI.class).setup().get();
		row(topics(list, "详情话题"), 0).findViewById(R.id.ll_topic_detail).performClick();
		Intent i = started(list, TopicDetailUI.class);
		// The detail intent carries the tapped topic as a serializable extra.
		assertEquals(id, ((TopicInfo) i.getSerializableExtra("topic")).getTopic_id());

		Activity a = Robolectric.buildActivity(TopicDetailUI.class, i).setup().get();
		ListView mine = a.findViewById(R.id.lv_my_talk), others = a.findViewById(R.id.lv_topic);
		TestUtil.waitFor(() -> find(mine, "楼主先说") >= 0);
		// The adapter's row at position 1 of my list shows the topic's own text.
		assertTrue(Stub.text(mine.getAdapter().getView(1, null, mine)).contains("详情话题"));
		assertEquals(-1, find(mine, "路人也说"));
		// The other user's comment is in the second list, together with that user's nickname.
		assertTrue(texts(others).get(find(others, "路人也说")).contains(other[1]));

		((EditText) a.findViewById(R.id.et_comment_on)).setText("  ");
		a.findViewById(R.id.tv_comment_on).performClick();
		// A text of only spaces is refused. The toast wraps the send button's own label, e.g.
		// label "评论" gives "你的评论不能为空".
		assertEquals("你的" + Stub.text(mine.getRootView(), R.id.tv_comment_on) + "不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_comment_on)).setText("我再补充一句");
		a.findViewById(R.id.tv_comment_on).performClick();
		TestUtil.waitFor(() -> find(mine, "我再补充一句") >= 0);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The server's newest comment with this text belongs to this topic.
		assertEquals(id, Stub.last("comments", "plconn", "我再补充一句").get("dynamic_id").getAsString());

		TextView showAll = a.findViewById(R.id.v_show_all);
		assertEquals("显示全部", showAll.getText().toString());
		a.findViewById(R.id.ll_show_all).performClick();
		// After one tap the label reads "显示回复" and my list's height is -1 (MATCH_PARENT), so the
		// concatenation is "显示回复-1". A second tap restores "显示全部".
		assertEquals("显示回复" + -1, showAll.getText().toString() + mine.getLayoutParams().height);
		a.findViewById(R.id.ll_show_all).performClick();
		assertEquals("显示全部", showAll.getText().toString());

		// With "{}" as the comment list, a send shows the success toast and then the failure
		// toast, two toasts in all.
		TestUtil.override("/api/listComment", 200, "{}");
		int shown = ShadowToast.shownToastCount();
		((EditText) a.findViewById(R.id.et_comment_on)).setText("再说一句");
		a.findViewById(R.id.tv_comment_on).performClick();
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == shown + 2); // 评论成功, then the list that can't be read
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		Stub.settle(); // a layout pass of the lists
		// A 500 from the comment endpoint gives the network toast, the third since `shown`.
		TestUtil.override("/api/comment", 500, "");
		((EditText) a.findViewById(R.id.et_comment_on)).setText("发不出去的评论");
		a.findViewById(R.id.tv_comment_on).performClick();
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == shown + 3);
		assertEquals("当前网络不可用,请检查你的网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTopicWhoseCommentsFailToLoadStillShowsItselfAndItsCommentBar() throws Exception {
		myTopic("评论加载失败的话题");
		Activity list = Robolectric.buildActivity(FriendTopicUI.class).setup().get();
		row(topics(list, "评论加载失败的话题"), 0).findViewById(R.id.ll_topic_detail).performClick();
		Intent i = started(list, TopicDetailUI.class);
		// Each entry is status code, body and the toast expected.
		String[][] replies = { { "200", "not json", "获取数据失败" }, { "500", "", "当前网络不可用,请检查你的网络设置" } };
		for (String[] reply : replies) {
			TestUtil.override("/api/listComment", Integer.parseInt(reply[0]), reply[1]);
			int shown = ShadowToast.shownToastCount();
			// A new detail activity is built for each answer from the same intent, so every load
			// meets that answer.
			Activity a = Robolectric.buildActivity(TopicDetailUI.class, i).setup().get();
			TestUtil.waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
			assertEquals(reply[2], ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, a.findViewById(R.id.pb_topic_detail_loading).getVisibility());
			// The topic list, the show-all bar and the comment bar stay visible despite the failed
			// load.
			for (int v : new int[] { R.id.lv_my_talk, R.id.ll_show_all, R.id.ll_topic_foot }) {
				assertEquals(View.VISIBLE, a.findViewById(v).getVisibility());
			}
		}
	}

	@Test
	public void myTopicsFromTheMoreTabListOnlyMyTopicsAndPullRefreshes() throws Exception {
		myTopic("只属于我的话题");
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.rb_more).performClick();
		// Lets the more tab lay out before its topic entry is tapped.
		Stub.settle();
		main.findViewById(R.id.rl_more_topic).performClick();
		ListView lv = topics(Robolectric.buildActivity(MineTopicUI.class, started(main, MineTopicUI.class)).setup().get(), "只属于我的话题");
		// Exactly one row: my topic only, without the followed user's.
		assertEquals(1, texts(lv).size());
		// Posted after the screen loaded, so it can only appear through the pull-down refresh.
		call("/api/sendtopic?id=" + me[0] + "&content=" + enc("又一个话题"));
		Stub.pullDown(lv);
		// Right after the drag, the header reads "正在刷新".
		assertTrue(Stub.text(lv.getChildAt(0)).contains("正在刷新"));
		TestUtil.waitFor(() -> find(lv, "又一个话题") >= 0);

		View r = row(lv, find(lv, "又一个话题"));
		r.findViewById(R.id.rl_friend_topic_praise).performClick();
		// A fresh topic goes from no praise to exactly "1".
		TestUtil.waitFor(() -> "1".equals(Stub.text(r, R.id.tv_friend_topic_praise)));
		redraw(lv);
		assertEquals("1", Stub.text(row(lv, find(lv, "又一个话题")), R.id.tv_friend_topic_praise));
		TestUtil.override("/api/listTopic", 200, "not json");
		// `refresh` returns only once the header stops refreshing, so an unreadable answer must
		// still end the refresh.
		refresh(lv);
	}
}
