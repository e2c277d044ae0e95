/*
 * A ScrollView that tells an OnBorderListener when a vertical scroll reaches the bottom or the top
 * of its first child.
 */
package com.app.net.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滑动到顶部或底部时通知监听器的ScrollView
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Changes that are only horizontal, where t stays the same, are ignored, and so is any
		// scroll while no listener is set.
		if (onBorderListener == null || t == oldt) {
			return;
		}
		View content = getChildAt(0);
		// Bottom is checked first: when the content is shorter than the view (content 800, view
		// 1000, t 0 gives 1000 ≥ 800), onBottom fires and onTop does not.
		if (content != null && t + getHeight() >= content.getMeasuredHeight()) {
			onBorderListener.onBottom();
		} else if (t == 0) {
			onBorderListener.onTop();
		}
	}
}
