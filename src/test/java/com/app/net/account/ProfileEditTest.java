/*
 * Drives the profile editing screen end to end against the server named by the stub.ip property.
 * Each test registers a fresh user through api(), logs in through TestUtil, and builds the
 * activities under Robolectric. It then clicks through the dialogs and checks both the screens and
 * the server's stored user, which serverUser and field read back. The first test edits nickname,
 * sex and intro, reaching the edit screen from MainUI so the main screen's copy can be checked
 * too. The second feeds gallery, camera and crop results into the activity and follows the uploads
 * through the broadcasts the screen sends.
 */
package com.app.net.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.bean.UserInfo;
import com.app.net.ui.ChangerUserInfoUI;
import com.app.net.ui.MainUI;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing the own profile (ChangerUserInfoUI): nickname, sex, intro, avatar and background. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	/**
	 * Builds the URL from the stub.ip system property, falling back to the loopback address when
	 * it is unset. pathAndQuery must start with a slash and carry its own encoding.
	 */
	private static String api(String pathAndQuery) throws Exception {
		return TestUtil.get("http://" + System.getProperty("stub.ip", "127.0.0.1") + pathAndQuery);
	}

	/** Registers a fresh phone user on the server; returns {id, mobile, nickname}. */
	private static String[] newUser() throws Exception {
		// format pads the random number to eight digits, so nextInt returning 42 gives the suffix
		// 00000042 and the mobile is always eleven characters long.
		String mobile = "137" + String.format("%08d", new Random().nextInt(100000000));
		// The nickname reuses the mobile from index 5 on, which is its last six digits, so it is
		// as unique as the number; 13700000042 gives a nickname ending in 000042.
		String nick = "编辑" + mobile.substring(5);
		// Only the nickname is URL-encoded, since it holds non-ASCII text and the mobile is
		// digits. The register reply is ignored, and the id is looked up afterwards by mobile.
		api("/api/register?mobile=" + mobile + "&nickname=" + URLEncoder.encode(nick, "UTF-8") + "&password=123456");
		// Parses the member info JSON into UserInfo and keeps only its id, which the server-state
		// lookups below match on.
		String id = new Gson().fromJson(api("/api/getMemberInfo?mobile=" + mobile), UserInfo.class).getId();
		return new String[] { id, mobile, nick };
	}

	/**
	 * Scans the users array of the server state for the entry whose id matches, and returns null
	 * when none does.
	 */
	private static JsonObject serverUser(String id) throws Exception {
		for (JsonElement e : TestUtil.serverState().getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (id.equals(u.get("id").getAsString())) return u;
		}
		return null;
	}

	/**
	 * A key absent from the stored user reads as the empty string, so a field that was never set
	 * can be compared with equals directly.
	 */
	private static String field(String id, String key) throws Exception {
		JsonObject u = serverUser(id);
		return u.has(key) ? u.get(key).getAsString() : "";
	}

	/**
	 * Casts the found view, so id must name a TextView, or a subclass of it, in the activity's
	 * current layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameSexAndIntroAreSavedAndReachTheMainScreen() throws Exception {
		String[] me = newUser();
		String id = me[0];
		// The second user exists only to own a nickname that is already taken, for the duplicate
		// check.
		String taken = newUser()[2];
		// Logging in before MainUI is built makes the main screen load this user's card.
		TestUtil.loginAs(me[0], me[1], me[2]);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.rb_more).performClick();
		// The wait holds until the default intro and the registered nickname are both shown,
		// proving MainUI loaded this user before any edit starts.
		TestUtil.waitFor(() -> main.findViewById(R.id.tv_more_user_intro) != null
				&& "这个人很懒，什么都没留下".equals(text(main, R.id.tv_more_user_intro))
				&& me[2].equals(text(main, R.id.tv_mine_center_user_name)));
		main.findViewById(R.id.rl_more_edit_info).performClick();
		// The recorded intent is used to build ChangerUserInfoUI, so the extras MainUI puts in it
		// reach the edit screen as they would in the app.
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangerUserInfoUI.class.getName(), start.getComponent().getClassName());
		ChangerUserInfoUI ui = Robolectric.buildActivity(ChangerUserInfoUI.class, start).setup().get();
		assertEquals(me[2], text(ui, R.id.tv_change_user_nickName));
		assertEquals("男", text(ui, R.id.tv_change_user_sex));

		// nickname: empty, taken, free
		ui.findViewById(R.id.rl_change_user_nickName).performClick();
		// The nickname dialog inflates a layout whose edit text id is et_add_music_list_name.
		// Pressing OK while the field is empty must show the empty toast at once, since it is
		// asserted without waiting.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText et = d.findViewById(R.id.et_add_music_list_name);
		d.findViewById(R.id.bt_ok).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		et.setText(taken);
		d.findViewById(R.id.bt_ok).performClick();
		// The taken-name toast is awaited because that check depends on the server's answer.
		// Afterwards the screen must still show the old nickname.
		TestUtil.waitFor(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(me[2], text(ui, R.id.tv_change_user_nickName));
		String nick = "改名" + me[1].substring(5);
		et.setText(nick);
		// The same dialog stays usable after both failures. A free name must reach both name views
		// of the still running MainUI as well as the server.
		d.findViewById(R.id.bt_ok).performClick();
		TestUtil.waitFor(() -> nick.equals(text(main, R.id.tv_mine_center_user_name)) && nick.equals(text(main, R.id.tv_more_user_name)));
		assertEquals(nick, text(ui, R.id.tv_change_user_nickName));
		assertEquals(nick, field(id, "nickname"));

		// sex
		ui.findViewById(R.id.rl_changer_usersex).performClick();
		// Item 0 of the sex list shows at once on the screen, while the server stores it as 0 only
		// later, hence the wait. field throws a checked exception, so the lambda wraps it in an
		// unchecked one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("女", text(ui, R.id.tv_change_user_sex));
		TestUtil.waitFor(() -> {
			try {
				return "0".equals(field(id, "sex"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// intro: empty, then a text
		ui.findViewById(R.id.rl_change_user_introduce).performClick();
		// The intro dialog has its own ids. An empty intro gives its toast at once, and a typed
		// intro updates the edit screen immediately and the main screen later.
		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		intro.findViewById(R.id.bt_change_introduce_ok).performClick();
		assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) intro.findViewById(R.id.et_change_introduce)).setText("周末去听现场");
		intro.findViewById(R.id.bt_change_introduce_ok).performClick();
		assertEquals("周末去听现场", text(ui, R.id.tv_change_user_introduce));
		TestUtil.waitFor(() -> "周末去听现场".equals(text(main, R.id.tv_more_user_intro)));
		assertEquals("周末去听现场", field(id, "intro"));
		// Confirms that saving the intro left the earlier nickname on the server unchanged.
		assertEquals(nick, field(id, "nickname"));
	}

	/** The user infos that saved changes broadcast to the main screen, oldest first. */
	private static List<UserInfo> broadcasts() {
		List<UserInfo> out = new ArrayList<>();
		// Reads every broadcast the application has sent so far, so the list only grows during a
		// test. Only intents with the changeUserIcon action count, whatever they changed, and each
		// carries its UserInfo as the ChangeUserInfo parcelable.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.app.net.changeUserIcon".equals(i.getAction())) out.add(i.getParcelableExtra("ChangeUserInfo"));
		}
		return out;
	}

	/** The system's media scanner, which the camera intent asks for a content uri of its output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Builds a solid red ARGB bitmap of the given size to return as crop output; only its width is
	 * checked later, in the image views.
	 */
	private static Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	@Test
	public void aPickedAvatarAndAPhotographedBackgroundAreCroppedUploadedAndSaved() throws Exception {
		String[] me = newUser();
		String id = me[0];
		TestUtil.loginAs(me[0], me[1], me[2]);
		// the phone's camera folder, where the app writes the picture it uploads
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		// The edit screen is started directly with the member info as the changeUserInfo extra and
		// no MainUI, so uploads are observed through broadcasts and the server alone.
		UserInfo info = new Gson().fromJson(api("/api/getMemberInfo?mobile=" + me[1]), UserInfo.class);
		ChangerUserInfoUI ui = Robolectric.buildActivity(ChangerUserInfoUI.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangerUserInfoUI.class).putExtra("changeUserInfo", info)).setup().get();

		// avatar from the gallery
		ui.findViewById(R.id.rl_change_userIcon).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更改头像", ((TextView) d.findViewById(R.id.tv_mine_center_change_icon)).getText().toString());
		// Choosing photos must start an ACTION_GET_CONTENT pick. receiveResult hands back a
		// content uri as the pick's answer, and the screen must pass it to the crop action
		// unchanged.
		d.findViewById(R.id.tv_mine_center_select_photos).performClick();
		Intent pick = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(ui).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The avatar crop is square, with aspectX 1 and outputY 320, so the 320 by 320 bitmap
		// returned matches what the screen asked for.
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertEquals(320, crop.getIntExtra("outputY", 0));
		shadowOf(ui).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(320, 320)));
		// The upload finishes in the background. The first changeUserIcon broadcast marks the
		// avatar save: its photo must lie under /media/, end in head.jpg, and equal the server's
		// photo field.
		TestUtil.waitFor(() -> broadcasts().size() == 1);
		String photo = broadcasts().get(0).getPhoto();
		assertTrue(photo, photo.startsWith("/media/") && photo.endsWith("head.jpg"));
		assertEquals(photo, field(id, "photo"));
		// A width of 320 ties the avatar view's bitmap to the cropped picture that was returned.
		assertEquals(320, ((BitmapDrawable) ((ImageView) ui.findViewById(R.id.iv_change_userIcon)).getDrawable()).getBitmap().getWidth());

		// background from the camera (the system's media scanner turns the camera's file into a content uri)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ui.findViewById(R.id.rl_change_user_bg).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更改背景", ((TextView) d.findViewById(R.id.tv_mine_center_change_icon)).getText().toString());
		d.findViewById(R.id.tv_mine_center_take_picture).performClick();
		Intent capture = shadowOf(ui).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera answers with no data intent, so the screen must crop the file
		// DCIM/Camera/head.jpg under the folder made at the start of this test.
		shadowOf(ui).receiveResult(capture, Activity.RESULT_OK, null);
		crop = shadowOf(ui).getNextStartedActivity();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/head.jpg").getPath(), crop.getData().getPath());
		// The background crop is 2:1 at 400 by 200, matching the bitmap returned at the next step.
		assertEquals(2, crop.getIntExtra("aspectX", 0));
		assertEquals(400, crop.getIntExtra("outputX", 0));
		assertEquals(200, crop.getIntExtra("outputY", 0));
		shadowOf(ui).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(400, 200)));
		// The second broadcast carries the backdrop. It also ends in head.jpg yet must differ from
		// the photo path, and the server's photo field must be untouched.
		TestUtil.waitFor(() -> broadcasts().size() == 2);
		String backdrop = broadcasts().get(1).getBackdrop();
		assertTrue(backdrop, !backdrop.equals(photo) && backdrop.endsWith("head.jpg"));
		assertEquals(backdrop, field(id, "backdrop"));
		assertEquals(photo, field(id, "photo"));
		assertEquals(400, ((BitmapDrawable) ((ImageView) ui.findViewById(R.id.iv_change_user_bg)).getDrawable()).getBitmap().getWidth());
	}
}
