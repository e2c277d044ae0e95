/*
 * Base for pagers whose constructor stores the context and builds the root view through initView;
 * subclasses load their data in initDate.
 */
package com.app.net.ui.base;

import android.content.Context;
import android.view.View;

public abstract class BasePager {

	private View rootView;
	public Context mContext;
	
	public BasePager(Context context) {
		this.mContext = context;
		rootView = initView();
	}
	
	public View getRootView() {
		return rootView;
	}
	public abstract void initDate();
	
	public abstract View initView();
	
}
