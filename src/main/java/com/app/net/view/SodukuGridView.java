/*
 * A GridView that, when measured inside a scrolling parent, takes the full height of all its rows
 * instead of scrolling itself.
 */
package com.app.net.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 九宫格GridView: 放在ScrollView中时显示全部的行, 自身不滚动
 */
public class SodukuGridView extends GridView {

	public SodukuGridView(Context context) {
		super(context);
	}

	public SodukuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SodukuGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the grid measure every row
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
