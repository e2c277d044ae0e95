// Stand-in for ShareSDK (social sharing and sign-in): a plain stand-in written from the app's calls.
// Sign-in is not available: showUser answers with onError on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	/** The action number passed to the listener for a user-info request. */
	public static final int ACTION_SHOW_USER = 1;

	private PlatformActionListener listener;
	private final PlatformDb db = new PlatformDb();

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public PlatformDb getDb() {
		return db;
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_SHOW_USER, new Throwable(getName() + " 登录不可用"));
			}
		});
	}
}
