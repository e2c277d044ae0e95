/*
 * Shows a small always-on-top text view while this service runs, unless the "isOpenFloatWindow"
 * setting is false; that setting defaults to true. Tapping the view opens the play screen in a new
 * task, and onDestroy removes the view again.
 */
package com.app.net.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.utils.CommonUtils;

/**
 * 悬浮窗服务, 随播放服务启动和停止。设置里打开悬浮窗时在其他界面之上显示一个小窗, 点击打开播放界面。
 */
public class FloatWindowService extends Service {

	private WindowManager wm;
	private TextView floatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// When the setting is off, wm and floatView stay null, and onDestroy checks floatView
		// before removing anything.
		if (!CommonUtils.getBooleanData(this, "isOpenFloatWindow", true)) {
			return;
		}
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		floatView = new TextView(this);
		floatView.setText(R.string.float_window);
		floatView.setTextColor(getResources().getColor(R.color.white));
		floatView.setBackgroundColor(getResources().getColor(R.color.main_theme_backgroud_color));
		floatView.setPadding(20, 20, 20, 20);
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FloatWindowService.this, PlayMusicLrcUI.class);
				intent.putExtra("notification", true);
				// A service has no activity task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// The view wraps its text, is drawn as a phone-level overlay and never takes focus, so key
		// input still goes to whatever is underneath. The translucent pixel format allows alpha.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Pinned to the middle of the right screen edge.
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		wm.addView(floatView, params);
	}

	@Override
	public void onDestroy() {
		if (floatView != null) {
			wm.removeView(floatView);
		}
		super.onDestroy();
	}
}
