/*
 * Opens every activity that the app package declares, using the extras its starters put into the
 * intent. For each one it checks that the activity builds and that every ViewInject field on it
 * and its app superclasses was filled. The extras are built from JSON with Gson into the app's
 * bean classes. Failures are collected rather than thrown, so a single run reports every broken
 * activity in one assertion message.
 */
package com.app.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.app.net.bean.FindMusicScenarioInfo;
import com.app.net.bean.MineCenterMusicListInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.bean.TopicInfo;
import com.app.net.bean.UserInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest opens from the intent its starter builds, with its views found. */
@RunWith(RobolectricTestRunner.class)
public class EveryActivityOpensTest {
	private static final Gson GSON = new Gson();

	private static <T> T bean(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	/**
	 * A one-song list for the activities that expect a current music list or a song list extra.
	 */
	private static ArrayList<MusicListInfo> songs() {
		ArrayList<MusicListInfo> list = new ArrayList<MusicListInfo>();
		list.add(bean("{songid:'1',songname:'晴天',singername:'歌手',albumname:'专辑',album_pic:'/media/a.jpg',music_url:'http://www.musicapp.example/media/song1.mp3'}", MusicListInfo.class));
		return list;
	}

	/** The extras each starter puts into its intent. */
	private static void starterExtras(String name, Intent i) {
		// Keyed by the activity's simple name; a name with no case gets no extras and is opened
		// with a plain intent.
		switch (name) {
		case "AddFocusAppUsersUI": i.putExtra("jumpContent", "明星用户"); break;
		case "AddFocusSearchUserUI": i.putExtra("AddFocusSearchUserUI", "雨"); break;
		case "AlbumDetailUI": i.putExtra("albumid", "1"); break;
		case "ChangeScenarioUI":
			ArrayList<FindMusicScenarioInfo> shown = new ArrayList<FindMusicScenarioInfo>();
			shown.add(bean("{scenarioid:'1',scenarioname:'下雨天'}", FindMusicScenarioInfo.class));
			i.putParcelableArrayListExtra("showScenarioInfo", shown);
			// An empty more-list is still passed, so both keys the starter sets are present.
			i.putParcelableArrayListExtra("moreScenarioInfo", new ArrayList<FindMusicScenarioInfo>());
			break;
		case "ChangeUserPasswordUI": i.putExtra("phoneNumber", "13800000001"); break;
		case "ChangerUserInfoUI": i.putExtra("changeUserInfo", bean("{id:'1',nickname:'小雨点'}", UserInfo.class)); break;
		case "CollectMusicUI": i.putExtra("Favoritesid", "4"); break;
		// Both keys are set because this screen is started with the collection's id and its songs.
		case "DeleteMusicUI": i.putExtra("Favoritesid", "4"); i.putParcelableArrayListExtra("CollectMusicUI", songs()); break;
		case "FocusDetailUI": i.putExtra("focusDetail", bean("{shareid:'601',user_id:'21',nickname:'用户',content:'分享',sdate:'1700000000'}", ShareFriendFocus.class)); break;
		case "ImageViewUI": i.putExtra("imageview", "/media/pic.jpg"); break;
		case "MusicListUI": i.putExtra("jumpToMusicList", bean("{favoritesid:'4',userid:'1',name:'我的歌单'}", MineCenterMusicListInfo.class)); break;
		case "ManageMusicListUI":
			ArrayList<MineCenterMusicListInfo> lists = new ArrayList<MineCenterMusicListInfo>();
			lists.add(bean("{name:'我喜欢'}", MineCenterMusicListInfo.class));
			lists.add(bean("{favoritesid:'4',userid:'1',name:'我的歌单'}", MineCenterMusicListInfo.class));
			i.putParcelableArrayListExtra("MyMusicList", lists);
			break;
		case "MusicPraiseUI": case "MusicStepOnUI": i.putExtra("playlistid", "1"); break;
		case "MyMusicListUI": i.putExtra("findMusic", "mood"); i.putExtra("scenarioId", "1"); break;
		case "PlayMusicListUI": i.putExtra("playid", "1"); i.putExtra("type", 1); break;
		case "PlayMusicLrcUI": i.putParcelableArrayListExtra("currentMusicList", songs()); i.putExtra("clickPosition", 0); break;
		case "PrivateLetterUI": i.putExtra("id", "2"); i.putExtra("nickname", "夜行的猫"); i.putExtra("read", true); break;
		case "ShareToEveryoneUI": i.putExtra("songid", "1"); i.putExtra("song_name", "晴天"); i.putExtra("song_author", "歌手"); i.putExtra("song_photo", "/media/a.jpg"); break;
		case "SingerDetailUI": i.putExtra("singerid", "1"); i.putExtra("singername", "歌手"); break;
		case "TopicDetailUI": i.putExtra("topic", bean("{topic_id:'1',user_id:'1',nickname:'小雨点',content:'话题'}", TopicInfo.class)); break;
		case "UnLockUI": i.putParcelableArrayListExtra("currentMusicList", songs()); i.putExtra("position2", 0); i.putExtra("playState", 2); break;
		case "UserFansUI": case "UserFollowUI": i.putExtra("jumpParameter", "1"); break;
		case "UserInfoUI": i.putExtra("jumpContent", "2"); break;
		case "ActivityDetailUI": i.putExtra("activityid", "1"); break;
		case "PersonalizedRecommendationUI": i.putExtra("position", 0); break;
		default:
		}
	}

	@Test
	public void everyActivityOpensWithItsViews() throws Exception {
		// Logs in first, so screens that need a logged-in user are built with one.
		TestUtil.login();
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.app.net", PackageManager.GET_ACTIVITIES).activities;
		List<String> failures = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			// This sits outside the try, so a manifest entry without a class fails the whole test
			// instead of being collected.
			Class<?> type = Class.forName(info.name);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
			starterExtras(type.getSimpleName(), intent);
			try {
				@SuppressWarnings("unchecked")
				Activity a = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
				// Idles the main looper once so work posted during setup runs before the fields
				// are read.
				TestUtil.waitFor(() -> true);
				// Walks up from the activity class while the class name is still in the app
				// package, so ViewInject fields of shared base activities are checked too; the
				// first framework superclass ends the walk.
				for (Class<?> c = type; c.getName().startsWith("com.app.net"); c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						f.setAccessible(true);
						// A ViewInject field that is still null after setup is recorded as a view
						// that was not found.
						if (f.isAnnotationPresent(ViewInject.class) && f.get(a) == null) failures.add(info.name + ": view " + f.getName() + " not found");
					}
				}
			} catch (Throwable e) {
				failures.add(info.name + ": " + e);
			}
		}
		// The message lists every failure, one per line, and is empty when the count is 0.
		assertEquals(String.join("\n", failures), 0, failures.size());
	}
}
