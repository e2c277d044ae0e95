/*
 * Covers posting topics from AddTopicUI (text only) and AddTopicPicUI (with a picture). In the
 * picture flow, a tap on the picture opens a chooser dialog. The gallery or camera result comes
 * back through the activity shadow, the upload runs, and the private path field is set once the
 * server answers with a stored path. Success is read from the activity finishing and from the
 * topic row in the server state. Failures are read from a running toast count, because the screen
 * stays open.
 */
package com.app.net.posting;

import static com.app.net.posting.FeedbackTest.serverRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.AddTopicPicUI;
import com.app.net.ui.AddTopicUI;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** New topics: text only (AddTopicUI) and with a picture from the gallery (AddTopicPicUI). */
@RunWith(RobolectricTestRunner.class)
public class TopicPostTest {
	/**
	 * The toast expected for every failed upload or post in these tests, whatever the HTTP status
	 * or answer.
	 */
	private static final String NO_NET = "当前网络不可用,请检查你的网络设置";

	@Test
	public void aTextTopicIsSentForTheLoggedInUserAndTheScreenCloses() throws Exception {
		TestUtil.login();
		AddTopicUI a = Robolectric.buildActivity(AddTopicUI.class).setup().get();
		String text = "今天单曲循环了一整天 " + System.nanoTime();
		((EditText) a.findViewById(R.id.et_add_topic_content)).setText("  " + text + " ");
		a.findViewById(R.id.btn_topic_sumbit).performClick();
		TestUtil.waitFor(a::isFinishing);
		assertEquals("话题发布成功", ShadowToast.getTextOfLatestToast());
		JsonObject t = serverRow("topics", "content", text);
		assertNotNull(t);
		assertEquals("1", t.get("user_id").getAsString());
		// A text-only topic carries no images field.
		assertFalse(t.has("images"));
	}

	@Test
	public void emptyTextOrNoStoredUserWarnsAndSendsNothing() throws Exception {
		AddTopicUI a = Robolectric.buildActivity(AddTopicUI.class).setup().get();
		EditText et = a.findViewById(R.id.et_add_topic_content);
		et.setText("   ");
		a.findViewById(R.id.btn_topic_sumbit).performClick();
		// Blank text is refused before the login is checked; only with real text does a missing
		// stored user produce the login warning.
		assertEquals("话题内容不能为空", ShadowToast.getTextOfLatestToast());
		String text = "没登录也想发话题 " + System.nanoTime();
		et.setText(text);
		a.findViewById(R.id.btn_topic_sumbit).performClick();
		assertEquals("您还未登陆", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertNull(serverRow("topics", "content", text));
	}

	/**
	 * Reads AddTopicPicUI's private path field by reflection. It stays null until the upload
	 * succeeds, so tests poll it, and reflection errors are rethrown unchecked so the call works
	 * inside a lambda.
	 */
	private static String uploadedPath(AddTopicPicUI a) {
		try {
			Field f = AddTopicPicUI.class.getDeclaredField("path");
			f.setAccessible(true);
			return (String) f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aPickedPictureIsUploadedPreviewedAndTheTopicHoldsItsPath() throws Exception {
		TestUtil.login();
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		File picked = new File(camera, "picked.png");
		// Writes a real 40x30 PNG, because the activity processes the picked picture into
		// backgroud.jpg in this same folder; the bytes of that file are compared with what the
		// server stored.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
		AddTopicPicUI a = Robolectric.buildActivity(AddTopicPicUI.class).setup().get();
		ImageView pic = a.findViewById(R.id.iv_add_topic_pic);
		pic.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.findViewById(R.id.tv_mine_center_select_photos).performClick();
		// Choosing photos must start an image GET_CONTENT for a result, which the test then
		// answers itself.
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());

		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Robolectric's MediaStore.Images.Media.getBitmap gives a bitmap described as "Bitmap for <the Uri>".
		Bitmap preview = ((BitmapDrawable) pic.getDrawable()).getBitmap();
		// Robolectric does not decode the file, so the shadow's description is the only way to
		// prove the preview came from the picked Uri.
		assertTrue(shadowOf(preview).getDescription(), shadowOf(preview).getDescription().contains(Uri.fromFile(picked).toString()));
		assertFalse(a.findViewById(R.id.btn_topic_sumbit).isEnabled()); // until the picture is up
		TestUtil.waitFor(() -> uploadedPath(a) != null);
		// Submit becomes enabled again only once the path is set.
		assertTrue(a.findViewById(R.id.btn_topic_sumbit).isEnabled());
		pic.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_mine_center_take_picture).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // only now: Robolectric can't scan the camera's output file
		// A cancelled camera result with no data must leave the earlier picture; assertSame checks
		// it is still the same Bitmap instance.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertSame(preview, ((BitmapDrawable) pic.getDrawable()).getBitmap()); // the camera was left without a photo

		String text = "分享一张今天拍的照片 " + System.nanoTime();
		((EditText) a.findViewById(R.id.et_add_topic_content)).setText(text);
		a.findViewById(R.id.btn_topic_sumbit).performClick();
		TestUtil.waitFor(a::isFinishing);
		JsonObject t = serverRow("topics", "content", text);
		assertNotNull(t);
		String images = t.get("images").getAsString();
		assertEquals(uploadedPath(a), images);
		assertTrue(images, images.startsWith("/media/"));
		// The stored images path is fetched from the server, proving the upload stored exactly the
		// bytes of the processed file.
		byte[] sent = Files.readAllBytes(new File(camera, "backgroud.jpg").toPath());
		try (InputStream in = new URL("http://www.topics.example" + images).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
	}

	@Test
	public void aFailedUploadOrPostIsToldAndTheScreenStaysAlsoWhenRecreatedWhileTheGalleryIsOpen() throws Exception {
		TestUtil.login();
		// Both endpoints answer 500 with an empty body from here on, for the text screen and the
		// picture screen alike.
		TestUtil.override("/api/uploadPicture", 500, "");
		TestUtil.override("/api/sendtopic", 500, "");
		AddTopicUI t = Robolectric.buildActivity(AddTopicUI.class).setup().get();
		((EditText) t.findViewById(R.id.et_add_topic_content)).setText("发不出去的话题");
		t.findViewById(R.id.btn_topic_sumbit).performClick();
		// The toast count serves as the progress signal, because a failure never finishes the
		// activity.
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());

		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		ActivityController<AddTopicPicUI> c = Robolectric.buildActivity(AddTopicPicUI.class).setup();
		c.get().findViewById(R.id.iv_add_topic_pic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_mine_center_select_photos).performClick();
		Intent gallery = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// Recreating the activity while the gallery is open sends the result to the new instance,
		// which must still start the upload from the old instance's request.
		AddTopicPicUI a = c.recreate().get();
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		// A 200 answer without a picture path is treated as a failure too, with the same toast.
		TestUtil.override("/api/uploadPicture", 200, "{}"); // an answer without the picture
		a.findViewById(R.id.iv_add_topic_pic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_mine_center_select_photos).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_add_topic_content)).setText("也发不出去");
		a.findViewById(R.id.btn_topic_sumbit).performClick();
		// The fourth toast comes from the post itself failing; the screen stays open and no topic
		// row exists.
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(serverRow("topics", "content", "也发不出去"));
	}
}
