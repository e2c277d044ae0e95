/*
 * Plays a song list in a background service that is driven by start commands and keeps the rest of
 * the app in sync through broadcasts. Each command carries a playState code, and onStart maps that
 * code to play, resume, pause, previous, next or seek, then refreshes the progress ticker, the
 * duration broadcast and the lock-screen launcher. Every track change or play/pause toggle
 * rebuilds the ongoing notification, and its buttons come back through ButtonBroadcastReceiver
 * into the same methods. Phone calls, track completion and screen-off events enter those same
 * paths, so the list, position, mode and play flags are shared mutable state.
 */
package com.app.net.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.db.RecentlyplayerListDao;
import com.app.net.manager.BaseApplication;
import com.app.net.manager.DownloadManager;
import com.app.net.receiver.MediaButtonReceiver;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.UnLockUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MediaPlayerService extends Service {

	private MediaPlayer mp;
	private List<MusicListInfo> mp3Infos;
	/**
	 * playState keeps the last command code (0 play, 2 pause, 3 resume, 7 previous, 8 next, 9
	 * seek). mode 1 picks a random track unless onclick is 1, and mode 2 replays the track on
	 * completion. size starts at 1, so nextOne and lastOne replay the current track until a list
	 * sets the real size.
	 */
	private int playState, position, mode, onclick, currentTime, duration,
			size = 1;
	private Handler mHandler = null;
	private NotificationManager nm;
	private Notification notification;
	private boolean isSame = true;
	/**
	 * isPlay chooses the notification icon and which way the notification play button toggles.
	 */
	private boolean isPlay = false;
	/**
	 * Set only when a call pauses running playback, so returning to idle resumes only a pause that
	 * a call caused.
	 */
	private boolean isPhone = false;
	private BroadcastReceiver bReceiver;
	private RecentlyplayerListDao dao;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * On screen off or on, unlocks the keyguard and opens the lock-screen player with the current
	 * position and duration.
	 */
	private BroadcastReceiver MyLockScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receiver--action=" + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
					|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				System.out.println("receiver.................");
				if (keyguardLock == null) {
					keyguardManager = (KeyguardManager) context
							.getSystemService(Context.KEYGUARD_SERVICE);
					// The lock is created once and kept, so onDestroy can reenable the same lock
					// it disabled.
					keyguardLock = keyguardManager.newKeyguardLock("");
				}
				keyguardLock.disableKeyguard();
				LogUtils.i("position传到解锁页面=" + position);
				playState = 3;
				// 自动切歌、线控切歌后startIntent里的位置已过时
				startIntent.putExtra("position2", position);
				startIntent.putExtra("duration", duration);
				startActivity(startIntent);
			}
		}
	};
	/**
	 * Besides holding the lock-screen launch data, a non-null value marks that
	 * MyLockScreenReceiver is registered.
	 */
	private Intent startIntent;
	/**
	 * Cleared by the duplicate scan in play and set back to true right after, so each track starts
	 * the check from true.
	 */
	private boolean add = true;
	private Intent floatWindowService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (mp != null) {
			mp.reset();
			mp.release();
			mp = null;
		}
		mp = new MediaPlayer();
		mp.setOnBufferingUpdateListener(new PlarMusicBufferingUpdateListener());
		mp.setOnCompletionListener(new PlayMusicCompletionListener());
		TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call-state changes pause and resume playback through MyPhoneStateListener.
		tManager.listen(new MyPhoneStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);
		registerBroadReceive();
		RequestMediaButtonReceiver();
		floatWindowService = new Intent();
		floatWindowService.setAction("com.net.music.service.floatingwindow");
		// The floating-window service lives as long as this one and is stopped in onDestroy.
		startService(floatWindowService);

	}

	/**
	 * 监听通知栏按钮的广播
	 */

	private void registerBroadReceive() {
		// One receiver handles both notification button clicks and outgoing calls.
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.app.net.notifications.action.ButtonClick");
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(bReceiver, intentFilter);
	}

	private void RequestMediaButtonReceiver() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName cn = new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName());
		// Hardware media buttons go to MediaButtonReceiver while the service runs.
		am.registerMediaButtonEventReceiver(cn);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.i(intent + "存在吗？");
		if (intent == null) {// 系统重启服务时没有intent
			return;
		}
		// A missing extra gives -1, which matches no case below, so such a command only refreshes
		// the ticker, duration and lock intent.
		playState = intent.getIntExtra("playState", -1);

		// The list is replaced only for a new play command or when none is loaded yet. Other
		// commands keep the current list even if they carry one.
		if (playState == 0 || mp3Infos == null) {
			List<MusicListInfo> mp3Infos2 = intent
					.getParcelableArrayListExtra("currentMusicList");
			if (mp3Infos2 != null) {
				if (mp3Infos != null) {
	
					mp3Infos.clear();
				}
				mp3Infos = mp3Infos2;
			}
		}

		// Without a list every command is ignored, because each branch indexes mp3Infos.
		if (mp3Infos != null) {
			size = mp3Infos.size();
			// Defaults: onclick -5, which never disables shuffle; position 0; mode 0, which is
			// sequential.
			onclick = intent.getIntExtra("onclick", -5);
			position = intent.getIntExtra("position1", 0);
			mode = intent.getIntExtra("mode", 0);
			switch (playState) {
			case 0:
				play(position, true);
				break;
			case 3:
				resume();
				break;
			case 2:
				pause();
				break;
			case 7:
				lastOne();
				break;
			case 8:
				nextOne();
				// 下一首之后同样跳转到传入的进度
			case 9:
				// Dropping queued ticks before the seek keeps a pre-seek position from being
				// broadcast. The ticker restarts 600 ms later from the new point.
				mHandler.removeCallbacksAndMessages(null);
				// The progress extra is in milliseconds, the unit seekTo takes.
				currentTime = intent.getExtras().getInt("progress");
				mp.seekTo(currentTime);
				mHandler.sendEmptyMessageDelayed(1, 600);
				break;
			}
			// Order matters: init makes the ticker handler once, setup broadcasts the duration,
			// and unLockService copies the now-current position and duration into the lock intent.
			init();
			setup();
			unLockService();
		}

	}

	private void init() {

		// The same intent object is reused for every tick, and only its currentTime extra changes.
		final Intent intent = new Intent();
		intent.setAction("com.app.currenmusic");
		if (mHandler == null) {
			// Created once per service. Message 1 reads the player position, broadcasts it and
			// reschedules itself, so progress goes out about every 600 ms until the queue is
			// cleared.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						currentTime = mp.getCurrentPosition(); // 获取当前音乐播放的位置

						intent.putExtra("currentTime", currentTime);
						sendBroadcast(intent);
						mHandler.sendEmptyMessageDelayed(1, 600);
					}
				};
			};
		}

	}

	/**
	 * Broadcasts the track length. A player that is not playing is prepared synchronously first; a
	 * playing one only gets a prepared listener that restarts the ticker. Prepare errors are
	 * printed, and the duration is still read and sent.
	 */
	private void setup() {
		Intent intent = new Intent();
		intent.setAction("com.app.duration");
		try {
			if (!mp.isPlaying())
				mp.prepare();
			else
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.sendEmptyMessage(1);

					}
				});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		duration = mp.getDuration(); // 获取音乐总时间
		intent.putExtra("duration", duration);
		sendBroadcast(intent);

	}

	/**
	 * 播放下一首
	 */
	private void nextOne() {
		Log.i("MusicFragment", "下一首=" + position);
		// With one track, next replays it from the start.
		if (size == 1) {
			play(position, true);
		} else if (size > 1) {
			// Wraps at the end, e.g. with 5 tracks position 4 becomes (4+1)%5 = 0.
			position = (position + 1) % mp3Infos.size();// 取余算法，保证不会超出数组值
			play(position, false);
		}
	}

	/**
	 * 播放上一首
	 */
	private void lastOne() {
		if (size == 1) {
			play(position, true);
		} else if (size > 1) {
			// Wraps at the start, e.g. with 5 tracks position 0 becomes 4, and position 3 becomes
			// 2.
			position = position - 1 < 0 ? mp3Infos.size() - 1 : position - 1;
			play(position, false);
		}
	}

	/**
	 * 继续播放
	 */
	private void resume() {
		// Continues the loaded source without reloading it. isSame true tells receivers the track
		// did not change, and playState and position2 are cached for later screens.
		mp.start();
		isPlay = true;
		ShowNotifcation(position);
		Intent intent1 = new Intent();
		intent1.setAction("com.app.list");
		intent1.putExtra("position", position);
		intent1.putExtra("playState", playState);
		intent1.putExtra("songname", mp3Infos.get(position)
				.getSongname());
		intent1.putExtra("albumname", mp3Infos
				.get(position).getAlbumname());
		intent1.putExtra("singername", mp3Infos.get(position)
				.getSingername());
		intent1.putExtra("music_url", mp3Infos.get(position).getMusic_url());
		intent1.putExtra("album_pic", mp3Infos.get(position).getAlbum_pic());
		intent1.putExtra("songid", mp3Infos.get(position).getSongid());
		intent1.putExtra("isSame", true);// 没有切歌
		CommonUtils.cacheIntData(MediaPlayerService.this, "playState",
				playState);
		CommonUtils.cacheIntData(MediaPlayerService.this, "position2",
				position);

		sendBroadcast(intent1);
	}

	/**
	 * 播放音乐
	 * 
	 * @param position
	 */
	private void play(int position, boolean isSame) {
		// Sets isPlay before the notification is built, so it shows the stop icon even if loading
		// fails below.
		isPlay = true;

		if (mode == 1 && onclick != 1) {
			// Shuffle overrides both the argument and the field, e.g. with 10 tracks any index
			// 0–9. onclick 1 keeps the chosen track.
			this.position = position = new Random().nextInt(mp3Infos.size());
		}

		ShowNotifcation(position);

		// 播放音乐
		try {
			// reset returns the player to the idle state, which MediaPlayer needs before
			// setDataSource. Any failure is only printed, so the broadcasts below still run.
			mp.reset();
			mp.setDataSource(mp3Infos.get(position).getMusic_url());
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (position != -1) {
			// 将当前播放的状态和音乐的位置发送到播放界面，以便处理停止，暂停，停止状态的图片切换
			Intent intent1 = new Intent();
			intent1.setAction("com.app.list");
			intent1.putExtra("position", position);
			intent1.putExtra("playState", playState);
			intent1.putExtra("songname", mp3Infos.get(position)
					.getSongname());
			intent1.putExtra("albumname", mp3Infos
					.get(position).getAlbumname());
			intent1.putExtra("singername", mp3Infos
					.get(position).getSingername());
			intent1.putExtra("music_url", mp3Infos
					.get(position).getMusic_url());
			intent1.putExtra("album_pic", mp3Infos.get(position)
					.getAlbum_pic());
			intent1.putExtra("songid", mp3Infos.get(position)
					.getSongid());
			LogUtils.i("songname"
					+ mp3Infos.get(position).getSongname() + "playState="
					+ playState);
			intent1.putExtra("isSame", false);
			sendBroadcast(intent1);
			CommonUtils.cacheIntData(MediaPlayerService.this, "playState",
					playState);
			CommonUtils.cacheIntData(MediaPlayerService.this, "position2",
					position);
			// The recently played DAO is created on first use and reused.
			if (dao == null) {
				dao = new RecentlyplayerListDao(MediaPlayerService.this);
			}
			// Adds the track to recently played only if no stored entry has the same songid. An
			// empty table always gets the track.
			List<MusicListInfo> list = dao.searchAll();
			if (list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					if (mp3Infos.get(position).getSongid()
							.equals(list.get(i).getSongid())) {
						add = false;
					}
				}
				if (add) {
					MusicListInfo info = new MusicListInfo();
					info.setSongname(mp3Infos.get(position).getSongname());
					info.setSingername(mp3Infos.get(position).getSingername());
					info.setMusic_url(mp3Infos.get(position).getMusic_url());
					info.setSongid(mp3Infos.get(position).getSongid());
					dao.add(info);
				}
				add = true;
			} else {
				MusicListInfo info = new MusicListInfo();
				info.setSongname(mp3Infos.get(position).getSongname());
				info.setSingername(mp3Infos.get(position).getSingername());
				info.setMusic_url(mp3Infos.get(position).getMusic_url());
				info.setSongid(mp3Infos.get(position).getSongid());
				dao.add(info);
			}
		}
		// Cache-while-listening is on unless the setting was stored as false.
		boolean isOpenListenDown = CommonUtils.getBooleanData(
				MediaPlayerService.this, "isOpenListenDown", true);
		if (isOpenListenDown) {
			String url = mp3Infos.get(position).getMusic_url();
			// Only URLs starting with "http:" are downloaded; local paths and other schemes are
			// skipped.
			if (url != null && url.startsWith("http:")) {
				downloadMusic();
			}
		}
	}

	/**
	 * 下载音乐到本地
	 */
	private void downloadMusic() {
		// Queues the current track for download into the music cache, named after the song, if
		// external storage exists; otherwise a toast is shown.
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		if (CommonUtils.isSdcardExist()) {
			try {
				MusicListInfo musicListInfo = mp3Infos.get(position);
				final String target = Constants.CACHE_MUSIC
						+ musicListInfo.getSongname() + ".mp3";
				// Stops if the song name makes the path resolve outside the cache folder, e.g. a
				// name containing "../".
				if (!isInsideFolder(Constants.CACHE_MUSIC, target)) {
					return;
				}

				final String fileUrl = musicListInfo.getMusic_url();

				final String title = musicListInfo.getSongname() + "-"
						+ musicListInfo.getSingername();

				downloadManager.addNewDownload(fileUrl,
						musicListInfo.getSongid(),
						musicListInfo.getSongname(),
						musicListInfo.getSingername(),
						musicListInfo.getAlbumname(), target, true, false,
						null);
			} catch (DbException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(this, "没有找到存储卡,无法下载", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resolves both paths canonically and requires the base plus a separator as prefix, so
	 * "/a/music" accepts "/a/music/x.mp3" but rejects "/a/musicX/x.mp3" and "/a/music/../x.mp3".
	 */
	private static boolean isInsideFolder(String base, String path)
			throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * 暂停
	 */
	private void pause() {
		// Pauses without resetting, so resume continues from the same point. It sends the same
		// track broadcast as resume, with isSame true.
		mp.pause();
		isPlay = false;
		ShowNotifcation(position);
		// 将当前播放的状态和音乐的位置发送到播放界面，以便处理停止，暂停，停止状态的图片切换
		Intent intent2 = new Intent();
		intent2.setAction("com.app.list");
		intent2.putExtra("playState", playState);
		intent2.putExtra("position", position);
		intent2.putExtra("songname", mp3Infos.get(position)
				.getSongname());
		intent2.putExtra("albumname", mp3Infos.get(position)
				.getAlbumname());
		intent2.putExtra("singername", mp3Infos.get(position)
				.getSingername());
		intent2.putExtra("music_url", mp3Infos.get(position).getMusic_url());
		intent2.putExtra("album_pic", mp3Infos.get(position).getAlbum_pic());
		intent2.putExtra("songid", mp3Infos.get(position).getSongid());

		intent2.putExtra("isSame", true);// 没有切歌
		LogUtils.i("songname" + mp3Infos.get(position).getSongname()
				+ "playState=" + playState);

		CommonUtils.cacheIntData(MediaPlayerService.this, "playState",
				playState);
		CommonUtils.cacheIntData(MediaPlayerService.this, "position2",
				position);
		sendBroadcast(intent2);

	}

	/**
	 * On track end: mode 2 replays the same track, and any other mode advances, then rebroadcasts
	 * the duration of the new track.
	 */
	public class PlayMusicCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mode == 2) {
				play(position, true);
			} else {
				nextOne();
				setup();
			}
		}
	}

	/**
	 * 将缓冲进度广播出去
	 */
	public class PlarMusicBufferingUpdateListener implements
			MediaPlayer.OnBufferingUpdateListener {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The buffer percentage, 0–100, is broadcast on each update without further
			// processing.
			Intent intent3 = new Intent();
			intent3.setAction("comm.app.buffer");
			intent3.putExtra("percent", percent);
			sendBroadcast(intent3);

		}

	}

	/**
	 * 将通知显示到通知栏
	 */
	@SuppressWarnings("deprecation")
	private void ShowNotifcation(int position) {
		// 更新通知
		Intent intent_show_item = new Intent("com.app.net.controll.action.show.item");
		// Caches the index under "position", apart from "position2", and announces the item before
		// rebuilding the notification.
		CommonUtils
				.cacheIntData(MediaPlayerService.this, "position", position);
		sendBroadcast(intent_show_item);
		updateNotification(position);

	}

	/**
	 * Rebuilds the single notification in place. With no list loaded, all notifications are
	 * cancelled instead.
	 */
	private void updateNotification(int position) {

		if (nm == null) {
			nm = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (notification == null) {
			notification = new Notification();
		}
		// The notification cannot be swiped away and stays while the service runs.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		if(mp3Infos==null){
			nm.cancelAll();
		}else{
			LogUtils.i("位置=" + position);
			MusicListInfo mp3Info = mp3Infos.get(position);
			notification.icon = R.drawable.app_icon;
			notification.tickerText = mp3Info.getSongname();
			RemoteViews views = new RemoteViews(getPackageName(),
					R.layout.custom_notification);
			views.setTextViewText(R.id.tv_custom_music_name, mp3Info.getSongname());
			views.setTextViewText(R.id.tv_custom_music_singer, mp3Info.getSingername());
			// While playing, the button shows the stop image; while paused, the play image.
			if (isPlay) {
				views.setImageViewResource(R.id.btn_custom_play,
						R.drawable.music_stop);
			} else {
				views.setImageViewResource(R.id.btn_custom_play,
						R.drawable.music_play_01);
			}
	
			// 创建一个Intent
			Intent intent = new Intent("com.app.net.notifications.action.ButtonClick");
			/* 上一首按钮 */
			intent.putExtra("ButtonId", 1);
			// 创建一个广播，下面传入参数为（上下文，请求编码code,传递的intent，设置PendingIntent的标志）
			PendingIntent intent_prev = PendingIntent.getBroadcast(this, 1,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 为Button设置监听器
			views.setOnClickPendingIntent(R.id.btn_custom_prev, intent_prev);
	
			/* 播放/暂停按钮 */
			intent.putExtra("ButtonId", 2);
			PendingIntent intent_paly = PendingIntent.getBroadcast(this, 2,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);
	
			/* 下一首按钮 */
			intent.putExtra("ButtonId", 3);
			PendingIntent intent_next = PendingIntent.getBroadcast(this, 3,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btn_custom_next, intent_next);
	
			/* 删除按钮 */
			intent.putExtra("ButtonId", 4);
			PendingIntent intent_delete = PendingIntent.getBroadcast(this, 4,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btn_custom_delete, intent_delete);
	
			// 将RemoteViews加入到Notification中
			notification.contentView = views;
	
			/* 将点击通知栏跳转到播放界面 */
			intent.putExtra("ButtonId", 5);
			// Tapping the notification body sends ButtonId 5, which opens the lyrics player
			// screen.
			PendingIntent pending = PendingIntent.getBroadcast(this, 5, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pending;
			// The same id 0 each time replaces the earlier notification rather than adding one.
			nm.notify(0, notification);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName cn = new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName());
		am.unregisterMediaButtonEventReceiver(cn);
		am.registerMediaButtonEventReceiver(cn);
		LogUtils.i("崩溃了吗？");
		if (nm != null) {
			LogUtils.i("有销毁通知栏吗");
			nm.cancelAll();
		}
		// Cached values are reset on shutdown; -100 is outside any list index.
		CommonUtils.cacheIntData(MediaPlayerService.this, "position", -100);
		CommonUtils.cacheBooleanData(getApplicationContext(),
				"isOpenTimingClose", false);
		CommonUtils.cacheStringData(getApplicationContext(), "currentPager", "");
		stopService(floatWindowService);
		if (mHandler != null) {
			// Queued ticks are removed before the player is released, so no tick reads a released
			// player.
			mHandler.removeCallbacksAndMessages(null);
		}
		mp.stop();
		mp.release();
		unregisterReceiver(bReceiver);
		if (startIntent != null) {// 锁屏广播在unLockService中注册
			unregisterReceiver(MyLockScreenReceiver);
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		BaseApplication.getInstance().exit();

	}

	/**
	 * 通知栏按钮广播
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Notification and call events are ignored until a list is loaded.
			if (mp3Infos == null) {// 系统重启服务后还没有歌曲列表
				return;
			}
			if (action.equals("com.app.net.notifications.action.ButtonClick")) {
				/* 获得Action的ButtonId标识 */
				int buttonId = intent.getIntExtra("ButtonId", 0);
				switch (buttonId) {
				case 1:
					lastOne();
					break;
				case 2:
					// Toggles on isPlay and sets the matching playState first, so the pause or
					// resume broadcast carries the new state.
					if (isPlay) {
						playState = 2;
						pause();
					} else {
						playState = 3;
						resume();
					}
					ShowNotifcation(position);
					break;
				case 3:
					nextOne();
					break;
				case 4:
					// stopSelf leads to onDestroy, which clears the notification and exits the
					// app.
					stopSelf();
					break;

				case 5: {
					// Caches the current index for PlayMusicLrcUI, which is started as a new task
					// because the context is not an activity.
					CommonUtils.cacheIntData(context, "position2", position);
					Intent startIntent = new Intent(UIUtils.getContext(),
							PlayMusicLrcUI.class);
					startIntent.putExtra("notification", true);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startIntent);
					break;
				}

				default:
					break;
				}

			} else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 去电

				// An outgoing call pauses only if music is playing and does not set isPhone, so it
				// is not resumed automatically.
				if (isPlay) {
					playState = 2;
					pause();
				}
			}
		}
	}

	private final class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Any non-idle state (ringing or off-hook) pauses running playback; idle resumes only
			// if the call caused the pause.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (isPhone) {
					isPhone = false;
					playState = 3;
					resume();
				}
			} else {
				if (isPlay) {
					isPhone = true;
					playState = 2;
					pause();
				}
			}
		}
	}

	private void unLockService() {
		// The lock-screen receiver is registered on the first command only; later commands only
		// refresh startIntent, so one screen-off opens one lock screen.
		boolean registered = startIntent != null;
		startIntent = new Intent(MediaPlayerService.this, UnLockUI.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The cast holds because mp3Infos is only ever assigned from getParcelableArrayListExtra,
		// which returns an ArrayList.
		startIntent.putParcelableArrayListExtra(
				"currentMusicList",
				(ArrayList<MusicListInfo>) mp3Infos);
		startIntent.putExtra("position2", position);
		startIntent.putExtra("playState", playState);
		startIntent.putExtra("duration", duration);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.CATEGORY_HOME);
		intentFilter.setPriority(99);
		Log.i("Main", "传过去的位置=" + position);
		if (!registered)
			registerReceiver(MyLockScreenReceiver, intentFilter);
	}
}
