/*
 * The Application used in tests. Robolectric calls afterTest after each test, and it stops the
 * image loader, stops all downloads and clears the stub server's overrides, in that order.
 */
package com.app.net;

import com.app.net.manager.BaseApplication;
import com.app.net.service.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app's Application for the tests (robolectric.properties): Universal Image Loader is a
 * process-wide singleton that outlives one test's application, so it is stopped after each test,
 * before its late replies can reach the next test's screens. The download queue is stopped too, so a
 * download that ends after the test posts nothing into the next one; the stub server's test
 * overrides ({@link TestUtil#override}) are cleared.
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// Runs before the try, so the image loader is stopped even if the download stop or the
		// stub request throws.
		ImageLoader.getInstance().destroy();
		try {
			DownloadService.getDownloadManager(this).stopAllDownload();
			// A bare /__override request with no parameters is the call that clears the overrides
			// set through TestUtil.override.
			TestUtil.get(TestUtil.stub() + "/__override");
		} catch (Exception e) {
			// Wrapping the error makes a failed cleanup fail the run instead of being ignored.
			throw new RuntimeException(e);
		}
	}
}
