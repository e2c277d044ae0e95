/*
 * A ViewPager that ignores all touch, so pages change only through code.
 */
package com.app.net.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手指滑动的ViewPager: 页面上的拖动不会被当作翻页, 页面只由setCurrentItem切换
 */
public class NowMusicViewPager extends ViewPager {

	public NowMusicViewPager(Context context) {
		super(context);
	}

	public NowMusicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves drags to the child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false also drops touches that reach the pager itself, so it does not start a
		// swipe.
		return false;
	}
}
