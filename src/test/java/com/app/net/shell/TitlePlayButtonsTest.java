/*
 * Checks that the title-bar play button opens PlayMusicLrcUI on every screen that has one.
 * opensThePlayer builds each screen from an intent carrying only the extras it needs to start,
 * clears anything launched during setup, clicks the button, and checks the next started activity.
 * The search screen's button has its own id.
 */
package com.app.net.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.net.R;
import com.app.net.bean.MineCenterMusicListInfo;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.ui.CooperateTeamUI;
import com.app.net.ui.FocusDetailUI;
import com.app.net.ui.MusicListUI;
import com.app.net.ui.MusicPraiseUI;
import com.app.net.ui.MusicStepOnUI;
import com.app.net.ui.MyMusicListUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.RecentlyPlayMusicUI;
import com.app.net.ui.SearchMusicUI;
import com.app.net.ui.SettingUI;
import com.app.net.ui.SuggestionFeedbackUI;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title bar's play button opens the player on every screen that shows one. */
@RunWith(RobolectricTestRunner.class)
public class TitlePlayButtonsTest {

	private static <T extends Activity> void opensThePlayer(Class<T> type, Intent starter, int button) {
		// setClass points the intent at the screen under test, so each caller passes only extras.
		T a = Robolectric.buildActivity(type, starter.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		// Some screens may start activities while they set up. Clearing the queue makes sure the
		// next intent comes from the click.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(button).performClick();
		// The simple name in the message shows which screen failed.
		assertEquals(type.getSimpleName(), PlayMusicLrcUI.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyTitlePlayButtonOpensThePlayer() {
		Gson gson = new Gson();
		// Gson parses strings leniently, so the single-quoted, unquoted-key JSON builds the extra
		// objects.
		opensThePlayer(MusicListUI.class, new Intent().putExtra("jumpToMusicList", gson.fromJson("{favoritesid:'4',userid:'1',name:'我的歌单'}", MineCenterMusicListInfo.class)), R.id.ib_play);
		opensThePlayer(RecentlyPlayMusicUI.class, new Intent(), R.id.ib_play);
		opensThePlayer(MusicPraiseUI.class, new Intent().putExtra("playlistid", "1"), R.id.ib_play);
		opensThePlayer(MusicStepOnUI.class, new Intent().putExtra("playlistid", "1"), R.id.ib_play);
		opensThePlayer(MyMusicListUI.class, new Intent().putExtra("findMusic", "mood").putExtra("scenarioId", "1"), R.id.ib_play);
		opensThePlayer(SettingUI.class, new Intent(), R.id.ib_play);
		opensThePlayer(CooperateTeamUI.class, new Intent(), R.id.ib_play);
		opensThePlayer(SuggestionFeedbackUI.class, new Intent(), R.id.ib_play);
		opensThePlayer(FocusDetailUI.class, new Intent().putExtra("focusDetail", gson.fromJson("{shareid:'601',user_id:'21',nickname:'阿澈',content:'分享',sdate:'1700000000'}", ShareFriendFocus.class)), R.id.ib_play);
		opensThePlayer(SearchMusicUI.class, new Intent(), R.id.ib_search_listen);
	}
}
