/*
 * Base for lock-screen screens: shown over the keyguard, full screen and without a title. A
 * rightward swipe closes the screen through unLock, which subclasses may override.
 */
package com.app.net.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * 锁屏界面的基类：显示在系统锁屏之上，向右滑动解锁(关闭界面)
 */
public class BaseUnLockUI extends Activity {

	/**
	 * -1 means no press is recorded. It is reset on every release, so an up event without a
	 * matching down can never unlock.
	 */
	private float downX = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 向右滑过屏幕宽度的三分之一即解锁
			if (downX != -1 && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3) {
				downX = -1;
				unLock();
				return true;
			}
			downX = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 解锁：关闭锁屏界面
	 */
	protected void unLock() {
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
