/*
 * Applies the subclass's skin once the view exists and again each time the "currentStytle"
 * preference changes. It listens to the CommonUtils shared preferences only between onViewCreated
 * and onDestroyView.
 */
package com.app.net.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.net.utils.CommonUtils;

/**
 * 可换肤的Fragment：视图创建后应用一次皮肤，主题("currentStytle")改变时再应用一次
 */
public abstract class SkinableFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * 按当前主题设置界面的皮肤
	 */
	protected abstract void changeSkin();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		changeSkin();
		CommonUtils.getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored, and no skin is applied while the fragment has no view.
		if ("currentStytle".equals(key) && getView() != null) {
			changeSkin();
		}
	}

	@Override
	public void onDestroyView() {
		// Removes the listener added in onViewCreated, so each new view registers once and no
		// change reaches a fragment that has no view.
		CommonUtils.getSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroyView();
	}
}
