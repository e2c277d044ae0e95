/*
 * Lock-screen player panel that mirrors a music service's state and sends it commands. onCreate
 * injects the views and reads the song list, position, play state and duration from the launching
 * intent. It then fills the title and clock, and registers myReceiver for three broadcasts that
 * update the song, the elapsed time and the length. Button taps send intents to one service action
 * carrying a playState code, position, list size and play mode, and playState also picks the play
 * button image. onPause stores the position, song id and some states, and onDestroy unregisters
 * the receiver that initView registered.
 */
package com.app.net.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.LogUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 锁屏界面
 * 
 */
public class UnLockUI extends BaseUnLockUI implements View.OnClickListener{

	
	/**
	 * Song list passed in by the launcher; position must index it for initView and onPause to
	 * work.
	 */
	private List<MusicListInfo> mp3Infos;
	/**
	 * Integer state code shared with the service: 2 shows music_play_01 and any other value shows
	 * music_stop, and taps overwrite it with 2, 3, 7 or 8.
	 */
	private int playState;
	private int position;  //从列表中选择好歌名后的位置
	private int duration;
	private BitmapUtils bitmapUtils;
	/**
	 * Play mode read from the cached "playMode" value (default 0) and forwarded unchanged in every
	 * command that carries a mode.
	 */
	private int mode;
	/**
	 * 选择上一首，下一首时防止线程过于频繁,
	 * 初始时可点击，当选择其中一首时，可点击按钮为不可点击，维持3s后恢复
	 * 可点击
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The what codes pair with onClick: 0 is posted after a next tap, 1 after a previous
			// tap.
			switch(msg.what){
			case 0:
				ibtn_next.setClickable(true);
				break;
			case 1:
				ibtn_prev.setClickable(true);
				break;
			}
		}
		
	};
	@ViewInject(R.id.ibtn_prev)
	ImageButton ibtn_prev;
	@ViewInject(R.id.ibtn_play)
	ImageButton ibtn_play;
	@ViewInject(R.id.ibtn_next)
	ImageButton ibtn_next;
	
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_date)
	TextView tv_date;
	
	@ViewInject(R.id.tv_week)
	TextView tv_week;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_singer)
	TextView tv_singer;
	@ViewInject(R.id.tv_currentTime)
	TextView tv_currentTime;
	@ViewInject(R.id.tv_durationtTime)
	TextView tv_durationtTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock);
		ViewUtils.inject(UnLockUI.this);
		bitmapUtils = new BitmapUtils(UnLockUI.this);
		initData();
		initView();
	}
	
	private void initData() {
		// position2 falls back to -2 when the extra is absent, which is not an index into the
		// list.
		mp3Infos = getIntent().getParcelableArrayListExtra("currentMusicList");
		position =  getIntent().getIntExtra("position2",-2);
		mode = CommonUtils.getIntData(UnLockUI.this, "playMode",0);
		playState = getIntent().getIntExtra("playState", 0);
		duration = getIntent().getIntExtra("duration",0);
		if(playState == 2){
			ibtn_play.setBackgroundResource(R.drawable.music_play_01);
		}else if(playState != 2){
			ibtn_play.setBackgroundResource(R.drawable.music_stop);
		}
	}
	
	

	/**
	 * Runs after initData, so mp3Infos, position, duration and playState are already read from the
	 * intent.
	 */
	private void initView() {
		tv_name.setText(mp3Infos.get(position).getSongname());
		tv_singer.setText(mp3Infos.get(position).getSingername());
		// Duration is in milliseconds, formatted by toTime and shown after a slash beside the
		// elapsed time.
		tv_durationtTime.setText("/"+toTime(duration));
		setBackGroudDrawable();
		setDate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.app.list");
		filter.addAction("com.app.currenmusic");
		filter.addAction("com.app.duration");
		// Registered here and unregistered in onDestroy; the two calls must stay paired so the
		// receiver does not outlive the activity.
		registerReceiver(myReceiver, filter);
		ibtn_prev.setOnClickListener(UnLockUI.this);
		ibtn_play.setOnClickListener(UnLockUI.this);
		ibtn_next.setOnClickListener(UnLockUI.this);
		if (playState == 2) {
			ibtn_play.setBackgroundResource(R.drawable.music_play_01);
		} else {
			ibtn_play.setBackgroundResource(R.drawable.music_stop);
		}
	}
	protected BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing list or an out-of-range index leaves every field unchanged, so position
			// stays a valid index.
			if (action.equals("com.app.list")) {
				int newPosition = intent.getIntExtra("position", 0);
				if (mp3Infos == null || newPosition < 0 || newPosition >= mp3Infos.size()) {
					return;
				}
				position = newPosition;
				Log.i("Main", "position解锁界面获得的="+position);
				String songName = mp3Infos.get(position).getSongname();
				// A dashed name is read as singer-title, so "A-B" shows title "B" and singer "A";
				// only the first two segments are used, and "A-" shows whole.
				if(songName.split("-").length > 1){
					String[] str =songName.split("-");
					tv_name.setText(str[1]);
					tv_singer.setText(str[0]);
				}else{
					tv_name.setText(songName);
					tv_singer.setText(mp3Infos.get(position).getSingername());
				}
				setBackGroudDrawable();
				// The broadcast's state replaces the local one, so the play button image and the
				// next tap follow the service.
				playState = intent.getIntExtra("playState", 0);
				Log.i("Main", "当前状态="+playState);
				if (playState == 2) {
					ibtn_play.setBackgroundResource(R.drawable.music_play_01);
				} else if (playState != 2) {
					ibtn_play.setBackgroundResource(R.drawable.music_stop);
				}
			} else if (action.equals("com.app.currenmusic")) {
				// Each progress tick also refreshes the clock, so after initView the time and date
				// advance only while progress broadcasts arrive.
				int currentTime = intent.getIntExtra("currentTime", 0);
				tv_currentTime.setText(toTime(currentTime));
				setDate();
			}else if(action.equals("com.app.duration")){
				duration = intent.getIntExtra("duration", 0);
				tv_durationtTime.setText("/"+toTime(duration));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_prev:
			// The button is disabled first and re-enabled by mHandler 3000 ms later, so further
			// taps within three seconds send no extra command.
			ibtn_prev.setClickable(false);
			lastOne();
			Message msg1 = Message.obtain();
			msg1.what = 1;
			mHandler.sendMessageDelayed(msg1, 3000);
			break;
		case R.id.ibtn_play:
			// State 2 shows music_play_01; tapping then calls play(), which moves to 3, and any
			// other state calls pause(), which moves to 2.
			if (playState == 2) {
				play();
			} else {
				pause();
			}
			break;
		case R.id.ibtn_next:
			ibtn_next.setClickable(false);
			nextOne();
			Message msg = Message.obtain();
			msg.what = 0;
			mHandler.sendMessageDelayed(msg, 3000);
			break;
		}
	}
	/**
	 * play and pause send the new state, current position and mode to the same service action;
	 * only the state code differs.
	 */
	private void play(){
		playState = 3;
		Intent intent = new Intent();
		intent.setAction("com.net.music.service.meidaplayer");
		intent.putExtra("playState", playState);
		intent.putExtra("position1", position);
		intent.putExtra("mode", mode);
		startService(intent);
	}

	private void pause(){
		Intent intent = new Intent();
		playState = 2;
		intent.setAction("com.net.music.service.meidaplayer");
		intent.putExtra("playState", playState);
		intent.putExtra("position1", position);
		intent.putExtra("mode", mode);
		startService(intent);
	}
	private void lastOne() {
		// With a single song the intent carries only the size, with no state, position or mode,
		// while playState is still set to 3 locally.
		if(mp3Infos.size() == 1){
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			playState = 3;
			intent.putExtra("size", mp3Infos.size());
			startService(intent);
		}else {
		Intent intent = new Intent();
		intent.setAction("com.net.music.service.meidaplayer");
		playState = 7;
		intent.putExtra("position1", position);
		intent.putExtra("size", mp3Infos.size());
		intent.putExtra("mode", mode);
		intent.putExtra("playState", playState);
		startService(intent);
		}
	}
	
	private void nextOne() {
		// Set before the branch, so a one-song list also leaves playState at 8 even though only
		// the size is sent.
		playState = 8;
		if(mp3Infos.size() == 1){
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			intent.putExtra("size", mp3Infos.size());
			startService(intent);
		}else {
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			intent.putExtra("size", mp3Infos.size());
			intent.putExtra("position1", position);
			intent.putExtra("mode", mode);
			intent.putExtra("playState", playState);
			startService(intent);
		}
	}
	

	
	private void setBackGroudDrawable() {
	}

	/**
	 * 获取当前时间日期
	 * @return
	 */
	private String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * getDate gives "yyyy年MM月dd日 HH:mm"; splitting on 日 yields "yyyy年MM月dd" and " HH:mm", so the
	 * time keeps a leading space, and substring(5) drops the four-digit year and 年 before 日 is
	 * appended back.
	 */
	private void setDate() {
		String[] time = getDate().split("日");
		tv_time.setText(time[1]);
		tv_date.setText(time[0].substring(5, time[0].length())+"日");
		tv_week.setText("星期"+getWeek());
	}
	
	/**
	 * 求当前星期
	 * @return
	 */
	private String getWeek() {
		String Week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If parse throws ParseException, c keeps the current instant from
			// Calendar.getInstance(), so the weekday is still today's.
			c.setTime(format.parse(getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped to 天 and 一 through 六 to
		// follow 星期.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "六";
		}
		return Week;
	}
	
	public String toTime(int time) {
		// Milliseconds to mm:ss with whole hours dropped: 3725000 ms becomes 3725 s, that is 62
		// min 5 s, and minute %= 60 gives "02:05".
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
	@Override
	protected void onPause() {
		// Position and song id are cached on every pause; mp3Infos.get(position) needs a valid
		// index here.
		CommonUtils.cacheIntData(UnLockUI.this, "position2",position);
		CommonUtils.cacheStringData(UnLockUI.this, "songid", mp3Infos.get(position).getSongid());
		// Only states 2 and 3 are cached, so the skip codes 7 and 8 never overwrite the stored
		// state.
		if(playState == 2 || playState ==3 ){
			CommonUtils.cacheIntData(UnLockUI.this, "playState",playState);
		}
		LogUtils.i("锁屏界面存的位置="+position);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

}
