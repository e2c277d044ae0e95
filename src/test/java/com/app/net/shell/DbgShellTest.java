package com.app.net.shell;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.app.net.TestUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbgShellTest {
	@Test
	public void dbg() throws Exception {
		final String[] out = new String[1];
		for (boolean round : new boolean[] { false, true }) {
			out[0] = null;
			DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888);
			if (round) b.displayer(new RoundedBitmapDisplayer(100));
			ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
			ImageLoader.getInstance().displayImage("http://www.music-server.example/media/user1.png", iv, b.build(), new SimpleImageLoadingListener() {
				public void onLoadingFailed(String u, View v, FailReason f) { out[0] = "fail " + f.getType() + " " + f.getCause(); if (f.getCause()!=null) f.getCause().printStackTrace(); }
				public void onLoadingComplete(String u, View v, Bitmap bm) { out[0] = "ok " + bm + " " + iv.getDrawable(); }
			});
			TestUtil.waitFor(() -> out[0] != null);
			System.out.println("DBG round=" + round + " " + out[0]);
		}
	}
}
