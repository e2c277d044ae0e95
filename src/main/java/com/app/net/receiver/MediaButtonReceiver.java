/*
 * Turns media-button and headset key presses into the same button-click broadcast that the
 * notification controls send, with ButtonId 1 for previous, 2 for play/pause and 3 for next. Keys
 * it handles are taken out of an ordered broadcast so lower-priority receivers do not act on them
 * as well.
 */
package com.app.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 线控/媒体按键: 转成通知栏按钮的广播交给播放服务(ButtonId 1上一首, 2播放/暂停, 3下一首)
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Each press arrives as a down event and an up event; acting only on up makes a press fire
		// once.
		if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
			return;
		}
		int buttonId;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			buttonId = 1;
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		// The single headset button is treated the same as play/pause.
		case KeyEvent.KEYCODE_HEADSETHOOK:
			buttonId = 2;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			buttonId = 3;
			break;
		// Other keys return early without aborting, so other receivers still get them.
		default:
			return;
		}
		Intent buttonIntent = new Intent("com.app.net.notifications.action.ButtonClick");
		buttonIntent.putExtra("ButtonId", buttonId);
		context.sendBroadcast(buttonIntent);
		// abortBroadcast only applies to ordered broadcasts, so the guard skips it when the
		// broadcast was sent unordered.
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}
}
