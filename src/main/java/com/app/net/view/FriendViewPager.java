/*
 * A ViewPager subclass that adds no behaviour; both constructors only pass their arguments to the
 * superclass.
 */
package com.app.net.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 朋友圈的ViewPager(好友圈、街边两页)
 */
public class FriendViewPager extends ViewPager {

	public FriendViewPager(Context context) {
		super(context);
	}

	public FriendViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
