/*
 * Shortcuts that inflate views and read resources through the application object returned by
 * BaseApplication.getInstance, so callers need no Context. Views inflated this way use the
 * application's theme, not an activity's.
 */
package com.app.net.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.app.net.manager.BaseApplication;

/**
 * 界面相关的工具，使用应用的Context
 */
public class UIUtils {

	public static Context getContext() {
		return BaseApplication.getInstance();
	}

	public static View inflate(int resId) {
		// With a null parent, the layout params set on the root of the layout are not applied
		// until the view is added to a parent.
		return View.inflate(getContext(), resId, null);
	}

	public static String[] getStringArray(int resId) {
		return getContext().getResources().getStringArray(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getContext().getResources().getDrawable(resId);
	}
}
