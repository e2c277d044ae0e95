/*
 * Opens the picture viewer with an "imageview" extra that names a server path, waits for the
 * picture to load, and then collects it three times through the popup menu. The first save must
 * write a non-empty file under Chao/Image on external storage. The next two must show the failure
 * toast: once when the target name is a directory, and once when it links to a device that refuses
 * writes.
 */
package com.app.net.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.TestUtil;
import com.app.net.ui.ImageViewUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The picture viewer as the topic lists and PlayMusicListUI open it: "imageview" = a picture path on the server. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewerTest {

	@Test
	public void loadsThePictureAndCollectsItIntoThePictureFolder() throws Exception {
		// A unique file name keeps a file saved by an earlier run from passing the size check.
		String name = "topic_" + System.nanoTime() + ".jpg";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageViewUI.class).putExtra("imageview", "/media/" + name);
		ImageViewUI a = Robolectric.buildActivity(ImageViewUI.class, i).setup().get();
		ImageView picture = a.findViewById(R.id.iv_imageview);
		View more = a.findViewById(R.id.ib_imageview);
		// The more button becoming visible marks the end of loading; by then the drawable must be
		// set and the progress bar gone.
		TestUtil.waitFor(() -> more.getVisibility() == View.VISIBLE);
		assertNotNull(picture.getDrawable());
		assertEquals(View.GONE, a.findViewById(R.id.pb_imageview).getVisibility());

		more.performClick();
		// The popup is taken from the application shadow, and every later click fetches the latest
		// one again.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		TextView collect = menu.getContentView().findViewById(R.id.tv_manager_collect_picture);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		assertFalse(menu.isShowing());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "Chao/Image/" + name);
		assertTrue(saved.length() > 0);
		assertFalse(a.isFinishing());

		// A directory with the file's name makes opening the target for writing fail.
		assertTrue(saved.delete() && saved.mkdir()); // the picture folder can no longer take the file
		more.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_manager_collect_picture).performClick();
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());

		// a full storage: the file opens, but nothing can be written to it
		assertTrue(saved.delete());
		// /dev/full lets the file open but fails every write, so this covers the write-error path
		// as well as the open-error path.
		java.nio.file.Files.createSymbolicLink(saved.toPath(), new File("/dev/full").toPath());
		// The reset stops the previous failure toast from satisfying the next assertion on its
		// own.
		ShadowToast.reset();
		more.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_manager_collect_picture).performClick();
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
	}
}
