/*
 * Shows the track the background player is playing, with lyrics, a rotating cover, a seek bar and
 * scrolling comment bullets, and passes every user command to the player as a startService intent
 * with action "com.net.music.service.meidaplayer". The player reports back through broadcasts
 * handled by musicReceiver, which updates the title, cover, time, duration and buffer, and
 * triggers loading of lyrics and comments when the track changes. The fields position, mode and
 * playState hold the shared playback state; onPause and onStop save them to preferences, and init
 * and onResume read them back. Pop-up windows and a dialog add sharing, praise, complaint, comment
 * and download actions, and all of them go through onClick by view id.
 */
package com.app.net.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.app.net.R;
import com.app.net.bean.CommentInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.inter.DownloadListener;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.utils.BitmapUtils;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.DownLRCUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lg.lrcview_master.DefaultLrcParser;
import com.lg.lrcview_master.LrcRow;
import com.lg.lrcview_master.LrcView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import org.json.JSONException;

/**
 * 播放音乐界面2
 */
public class PlayMusicLrcUI extends Activity implements View.OnClickListener {

	/**
	 * These views are filled by ViewUtils.inject in onCreate from their ViewInject ids, so they
	 * are null until setContentView and inject have run.
	 */
	@ViewInject(R.id.lrcView)
	LrcView mLrcView;
	@ViewInject(R.id.ib_play_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_share)
	ImageButton ib_share;
	@ViewInject(R.id.ib_music_more)
	ImageButton ib_music_more;

	@ViewInject(R.id.play_music_seekbar)
	SeekBar seekbar;
	@ViewInject(R.id.btn_mode)
	ImageButton btn_mode;
	@ViewInject(R.id.ib_music_last)
	ImageButton ib_music_last;
	@ViewInject(R.id.btn_music_play)
	ImageButton btn_music_play;
	@ViewInject(R.id.ib_music_next)
	ImageButton ib_music_next;
	@ViewInject(R.id.tv_music_name)
	TextView tv_music_name;
	@ViewInject(R.id.tv_music_singer)
	TextView tv_music_singer;
	@ViewInject(R.id.tv_music_album)
	TextView tv_music_album;
	@ViewInject(R.id.tv_play_time)
	TextView tv_play_time;
	@ViewInject(R.id.tv_music_duration)
	TextView tv_music_duration;
	@ViewInject(R.id.ib_show)
	ImageView ib_show;
	@ViewInject(R.id.ll_music_background)
	LinearLayout ll_music_background;

	/**
	 * Last known player state. pause() sets 2 and play() sets 3. The play button, the cover
	 * rotation and the onClick toggle check only whether it equals 2.
	 */
	private int playState = 0;
	/**
	 * Playback time in milliseconds from the latest "com.app.currenmusic" broadcast. It is also
	 * the seek bar progress.
	 */
	private int currentPosition;
	private int duration;
	private String title;
	private String singer;
	private String album;
	/**
	 * Play mode. It cycles 0, 1, 2 in onClick, and init maps each value to a mode icon. It is
	 * saved as "playMode" in onStop.
	 */
	private int mode;
	/**
	 * Index of the current track in mp3Infos, sent to the player as "position1". It comes from
	 * broadcasts, from the "position2" preference, or from the clicked index.
	 */
	private int position;
	private String music_url;
	private Animation operatingAnim;
	private String playid;
	private String id;
	private boolean isLogin;
	/**
	 * Index the user tapped in the list that opened this screen. onResume can replace it with the
	 * saved "position" value.
	 */
	private int currentPosition1;
	private String currentPager;

	/**
	 * Play queue passed in by the launching intent. onCreate and onResume can set it to null, and
	 * each method that uses it has a separate null branch.
	 */
	private List<MusicListInfo> mp3Infos = new ArrayList<MusicListInfo>();

	/**
	 * Receives the player's broadcasts. It handles four actions: track info and state, current
	 * time, duration, and buffer percentage.
	 */
	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sent on a track change and also on pause or resume. The extras carry the whole track
			// description and the player state.
			if (action.equals("com.app.list")) {
				position = intent.getExtras().getInt("position");
				title = intent.getExtras().getString("songname");
				singer = intent.getExtras().getString("singername");
				music_url = intent.getExtras().getString("music_url");
				album_pic = intent.getExtras().getString("album_pic");
				album = intent.getExtras().getString("albumname");
				songid = intent.getExtras().getString("songid");

				// The play-count request is sent only for network tracks that have a song id, so
				// local files are never counted.
				if (music_url != null && CommonUtils.isUrl(music_url) && songid != null) {
					songCount(songid);
				}

				// A title with a dash is split into singer and song name. For example
				// "Singer-Song" shows "Song" as the name and "Singer" as the singer. In this
				// branch the album label is left unchanged.
				if (title.split("-").length > 1) {
					String[] split = title.split("-");
					if (split.length > 1) {
						tv_music_name.setText(split[1]);
					}
					tv_music_singer.setText(split[0]);

				} else {
					tv_music_name.setText(title);
					tv_music_singer.setText(singer);
					if (album == null) {
						album = "未知专辑";
					}
					tv_music_album.setText("专辑《" + album + "》");
				}
				setBackGroudDrawable();
				// Takes the player's state as given, so the button icon and the rotation match the
				// player rather than the last local click.
				playState = intent.getExtras().getInt("playState");
				LogUtils.i("当前状态:" + playState);
				if (playState == 2) {
					btn_music_play.setImageResource(R.drawable.music_play_01);
					ib_show.clearAnimation();

				} else if (playState != 2) {
					btn_music_play.setImageResource(R.drawable.music_stop);
					ib_show.startAnimation(operatingAnim);
				}
				boolean isSame = intent.getExtras().getBoolean("isSame");
				// A new track clears the lyric view and loads lyrics again. A pause or resume of
				// the same track keeps the current lyrics.
				if (!isSame) {
					Log.i("Main", "走没isSame=" + isSame);
					mLrcView.reset();
					isHasLrc();
				}
				// 暂停和继续也会广播, 每首歌的评论只加载一次
				if (!TextUtils.equals(songid, commentSongid)) {
					commentSongid = songid;
					getComment();
				}
			} else if (action.equals("com.app.currenmusic")) {
				currentPosition = intent.getExtras().getInt("currentTime");
				seekbar.setProgress(currentPosition);
				tv_play_time.setText(toTime(currentPosition));
			} else if (action.equals("com.app.duration")) {
				// The duration becomes the seek bar maximum, so progress values share its
				// milliseconds scale with currentTime and with seekbar_change.
				duration = intent.getExtras().getInt("duration");
				seekbar.setMax(duration);
				tv_music_duration.setText(toTime(duration));
			} else if (action.equals("comm.app.buffer")) {
				// Maps the buffer percentage onto the duration. For example, duration 200000 ms
				// and percent 45 give a secondary progress of 200000*45/100 = 90000.
				int percent = intent.getIntExtra("percent", 0);
				seekbar.setSecondaryProgress(duration * percent / 100);
			}
		}
	};
	/**
	 * Created lazily on first use and then shared by every HTTP request this screen makes.
	 */
	private HttpUtils utils;
	private LinearLayout ll_song_more;

	/**
	 * True while lyrics are shown and comment bullets are hidden. It starts false, so initView
	 * hides the lyric view at first.
	 */
	private boolean isShowDan;

	private PopupWindow popupWindow;

	private TextView tv_windows_cancel;

	private TextView tv_windows_download;

	private TextView tv_windows_comment_on;

	private TextView tv_windows_step_on;

	private TextView tv_windows_praise;

	private AlertDialog.Builder builder;
	private AlertDialog alertDialogs;

	private String songid;
	/** 弹幕里已有评论的歌曲 */
	private String commentSongid;

	private Button btn_sumbit;

	private Button btn_cencel;

	private EditText et_song_comment;

	/**
	 * Maximum number of comments asked for in one listComment request.
	 */
	private int pagesize = 100;
	@ViewInject(R.id.sv_danmaku)
	DanmakuSurfaceView mDanmakuView;

	private BaseDanmakuParser mParser;
	private String content;
	private PopupWindow sharepopupWindow;

	private String album_pic;

	private BitmapDrawable drawable1;

	/**
	 * Turns the next button (what 0) or the previous button (what 1) back on after the delay that
	 * onClick posts. This stops repeated taps while the player switches tracks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ib_music_next.setClickable(true);
				break;

			case 1:
				ib_music_last.setClickable(true);

				break;
			}
		}
	};

	/**
	 * The receiver is registered before init sends its first command to the player, so broadcasts
	 * caused by that command are not missed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_lrc);
		ViewUtils.inject(this);

		isLogin = CommonUtils.getUserBooleanData(this, "isLogin", false);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.app.currenmusic");
		filter.addAction("com.app.list");
		filter.addAction("com.app.duration");
		filter.addAction("comm.app.buffer");
		this.registerReceiver(musicReceiver, filter);
		// Clears the "resume" flag so that the onResume right after creation does not run initView
		// and init a second time.
		CommonUtils.cacheBooleanData(this, "resume", false);

		mp3Infos = getIntent().getParcelableArrayListExtra("currentMusicList");
		playid = getIntent().getStringExtra("playid");
		currentPosition1 = getIntent().getIntExtra("clickPosition", 0);
		id = CommonUtils.getUserStringData(this, "id", null);

		ib_back.setOnClickListener(PlayMusicLrcUI.this);

		// When the player is not running and there is no queue, only the back button gets a
		// listener. initView and init are skipped, so no command reaches the player.
		if (!CommonUtils.isRunService("com.app.net.service.MediaPlayerService")) {
			if (mp3Infos == null || mp3Infos.size() == 0) {
				Toast.makeText(PlayMusicLrcUI.this, "没有歌曲，请先添加歌曲", Toast.LENGTH_SHORT).show();
				// 设置弹幕是否后置
				if (mDanmakuView != null) {
					ib_show.setVisibility(View.GONE);
					mDanmakuView.setZOrderOnTop(true);
				}
			} else {
				// currentPosition1 must be a valid index into mp3Infos here. isUrl decides both
				// the play-record post and, later, whether the remote cover is loaded.
				String url = mp3Infos.get(currentPosition1).getMusic_url();
				if (url != null) {
					isUrl = CommonUtils.isUrl(url);
				}
				if (isUrl) {
					postMusic();
				}
				initView();
				init();
			}
		} else {
			initView();
			init();
		}
	}

	/**
	 * 提交播放记录
	 */
	private void postMusic() {
		// Sends one play record for the clicked track. Only the path part of music_url is posted,
		// for example "/songs/a.mp3" from a full network address. The response is only logged.
		if (utils == null) {
			utils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("song_id", mp3Infos.get(currentPosition1).getSongid());
		params.addBodyParameter("song_name", mp3Infos.get(currentPosition1).getSongname());
		params.addBodyParameter("music_url", Uri.parse(mp3Infos.get(currentPosition1).getMusic_url()).getPath());
		params.addBodyParameter("singer_name", mp3Infos.get(currentPosition1).getSingername());
		params.addBodyParameter("album_pic", mp3Infos.get(currentPosition1).getAlbum_pic());
		params.addBodyParameter("id", id);
		utils.send(HttpRequest.HttpMethod.POST, "http://www.musicapp.example/api/addRecord", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("提交歌曲" + responseInfo.result);

			}
		});
	}

	/**
	 * Adds one bullet per comment. The shared content field is set just before getData reads it,
	 * so the two calls must stay in this order. The loop index spreads the bullets out in time.
	 */
	private void getDataList(List<CommentInfo> contentList) {
		for (int i = 0; i < contentList.size(); i++) {
			content = contentList.get(i).getPlconn();
			String nickName = contentList.get(i).getNickname();
			getData(i, nickName);

		}

	}

	/**
	 * 添加一条弹幕
	 * 
	 * @param i
	 * @param nickName
	 */
	private void getData(int i, String nickName) {
		// Builds one scrolling bullet "nick : content", or adds nothing if the content, the
		// nickname or the created bullet is null. Its start time is i*580 ms after the view's
		// current time, so i = 3 starts 1740 ms later.
		BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		if (content != null && danmaku != null && nickName != null) {
			danmaku.text = nickName + " : " + content;
			danmaku.padding = 5;
			danmaku.priority = 1;
			danmaku.time = mDanmakuView.getCurrentTime() + i * 580;
			// The text size follows the display density. For example, density 2.0 gives
			// (2.0-0.6)*25 = 35. With no displayer, the fixed 35f is used.
			if (mParser.getDisplayer() != null) {
				LogUtils.i("字体大小" + (mParser.getDisplayer().getDensity() - 0.6f) * 25);
				danmaku.textSize = (mParser.getDisplayer().getDensity() - 0.6f) * 25; // 字体大小
			} else {
				danmaku.textSize = 35f;
			}
			danmaku.textColor = 0xFFFFFFFF;
			danmaku.borderColor = 0x000000;// 边框颜色
			danmaku.paintHeight = 400;

			danmaku.isLive = true;
			danmaku.rotationY = 30;
			mDanmakuView.addDanmaku(danmaku);
		}
	}

	/**
	 * Returns a parser for the bullet view. A null stream gives a parser with an empty bullet set.
	 * Otherwise the stream is loaded in Bilibili format, and an IllegalDataException is only
	 * printed before the parser is built from whatever the loader holds.
	 */
	private BaseDanmakuParser createParser(InputStream stream) {

		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;

	}

	/**
	 * Runs from onCreate and again from onResume. Each run sets the listeners again, loads a new
	 * animation, and prepares the bullet view again with a new parser from the raw comments
	 * resource.
	 */
	private void initView() {

		ib_share.setOnClickListener(PlayMusicLrcUI.this);
		ib_music_more.setOnClickListener(PlayMusicLrcUI.this);

		ib_music_last.setOnClickListener(PlayMusicLrcUI.this);
		btn_music_play.setOnClickListener(PlayMusicLrcUI.this);
		ib_music_next.setOnClickListener(PlayMusicLrcUI.this);
		btn_mode.setOnClickListener(PlayMusicLrcUI.this);
		ib_show.setOnClickListener(PlayMusicLrcUI.this);
		CommonUtils.cacheBooleanData(this, "resume", false);

		// 旋转动画
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// Rotation starts unless the known state is 2, so a paused track shows a still cover.
		if (operatingAnim != null && playState != 2) {
			ib_show.startAnimation(operatingAnim);
		}
		mLrcView.setVisibility(isShowDan ? View.VISIBLE : View.GONE);
		currentPager = getIntent().getStringExtra("currentPager");
		seekbar.setOnSeekBarChangeListener(new SeekBarListener());

		// 弹幕，描边样式
		DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3);
		if (mDanmakuView != null) {
			// 设置弹幕是否后置
			mDanmakuView.setZOrderOnTop(true);
			
			mParser = createParser(this.getResources().openRawResource(R.raw.comments));

			// The bullet view starts drawing only after prepare has finished, through the prepared
			// callback.
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void prepared() {
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(mParser);
			commentSongid = null;

			mDanmakuView.showFPS(true);

			// 开启绘制缓存
			mDanmakuView.enableDanmakuDrawingCache(true);
			mDanmakuView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

	}

	/**
	 * Builds the first command to the player. With no queue, it restores the saved playState: 2 is
	 * passed through and anything else becomes 3. If the clicked song matches the saved songid,
	 * the same rule applies while the player is running, and 0 is sent otherwise. Any other song
	 * sends the clicked index with 0.
	 */
	private void init() {
		mode = CommonUtils.getIntData(this, "playMode", mode);
		LogUtils.i("获得的当前位置=" + currentPosition1);
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<MusicListInfo>) mp3Infos);
		intent.putExtra("onclick", 1);
		position = CommonUtils.getIntData(this, "position2", -2);
		String songid = CommonUtils.getStringData(this, "songid", null);
		if (mp3Infos == null) {
			playState = CommonUtils.getIntData(this, "playState", 0);
			if (playState == 2) {
				intent.putExtra("playState", playState);
			} else {
				intent.putExtra("playState", 3);

			}
			intent.putExtra("position1", position);
		} else if (mp3Infos.size() > 0 && mp3Infos.get(currentPosition1).getSongid().equals(songid)) {
			if (CommonUtils.isRunService("com.app.net.service.MediaPlayerService")) {
				playState = CommonUtils.getIntData(this, "playState", 0);
				if (playState == 2) {
					intent.putExtra("playState", playState);
				} else {
					intent.putExtra("playState", 3);

				}
			} else {
				intent.putExtra("playState", 0);

			}
			intent.putExtra("position1", position);
			System.out.println("是不是走这里啊");
		} else {
			position = currentPosition1;
			intent.putExtra("position1", position);
			intent.putExtra("playState", 0);

		}
		intent.putExtra("mode", mode);
		intent.setAction("com.net.music.service.meidaplayer");
		startService(intent);
		// Dragging the lyrics sends the same seek command as the seek bar.
		mLrcView.setOnSeekToListener(onSeekToListener);

		setBackGroudDrawable();

		if (mode == 0) {
			btn_mode.setImageResource(R.drawable.xunhuan_09);
		} else if (mode == 1) {
			btn_mode.setImageResource(R.drawable.suiji_09);

		} else if (mode == 2) {
			btn_mode.setImageResource(R.drawable.danqu);

		}
	}

	/**
	 * 获取歌曲评论信息
	 */
	private void getComment() {

		if (utils == null) {
			utils = new HttpUtils();
		}
		LogUtils.i("正在获取歌曲评论信息");
		LogUtils.i("http://www.musicapp.example/api/listComment?song_id=" + songid + "&&pagesize=" + pagesize);
		utils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/listComment?song_id=" + songid + "&&pagesize=" + pagesize, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("获取网络失败" + error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("歌曲评论信息=" + responseInfo.result);
				Gson gson = new Gson();
				@SuppressWarnings("serial")
				Type type = new TypeToken<List<CommentInfo>>() {
				}.getType();
				if (!responseInfo.result.equals("false")) {
					List<CommentInfo> contentList = gson.fromJson(responseInfo.result, type);

					// 解析完成后
					if (contentList != null) {
						getDataList(contentList);
					}
				}

			}
		});

	}

	/**
	 * 判断是否有歌词
	 */
	private void isHasLrc() {
		if (getLrcRows() == null) {
			DownLRCUtils dl = new DownLRCUtils(new DownloadListener() {

				@Override
				public void notifyDownloadResult(File file, int result) {
					if (result == 0) {
						mLrcView.setLrcRows(getLrcRows(file));
					}
				}
			});
			synchronized (this) {
				if (title != null && singer != null) {
					dl.downLoadLrc(title, singer);
				}
			}
		} else {
			mLrcView.setLrcRows(getLrcRows());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_play_back:
			finish();
			break;
		case R.id.ib_share:
			creatSharePopupWIndow();
			break;
		case R.id.ib_show:
			// Swaps between comment bullets and lyrics. Bullets are shown and hidden with
			// show/hide as well as visibility, so they stop drawing while hidden.
			if (isShowDan) {
				mDanmakuView.show();
				mDanmakuView.setVisibility(View.VISIBLE);

				mLrcView.setVisibility(View.INVISIBLE);
				isShowDan = false;
			} else {
				mDanmakuView.hide();
				mDanmakuView.setVisibility(View.INVISIBLE);
				mLrcView.setVisibility(View.VISIBLE);
				isShowDan = true;
			}
			break;
		case R.id.btn_mode:
			// Cycles mode 0 to 1 to 2 to 0, updating the icon and telling the player the new mode
			// with the current position.
			if (mode == 0) {
				btn_mode.setImageResource(R.drawable.suiji_09);
				mode = 1;
				// 随机播放
				random();

			} else if (mode == 1) {
				btn_mode.setImageResource(R.drawable.danqu);
				mode = 2;
				// 单曲播放
				ones();
			} else if (mode == 2) {
				btn_mode.setImageResource(R.drawable.xunhuan_09);
				mode = 0;
				// 循环播放
				loop();
			}
			break;
		case R.id.ib_music_more:
			// After a fresh start without a track broadcast, the last saved url is used. The
			// more-options pop-up opens only for logged-in users playing a network track.
			if (music_url == null) {
				music_url = CommonUtils.getStringData(this, "musicUrl", "");
			}
			if (isLogin) {
				if (CommonUtils.isUrl(music_url)) {
					creatPopupWIndow();
				} else {
					Toast.makeText(PlayMusicLrcUI.this, "当前播放的是本地歌曲,无法进行更多的操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PlayMusicLrcUI.this, "请先登录", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.ib_music_last:
			// The button stays disabled until mHandler turns it back on: 3 s for previous, 5 s for
			// next.
			ib_music_last.setClickable(false);
			lastOne();
			Message msg = Message.obtain();
			msg.what = 1;
			mHandler.sendMessageDelayed(msg, 3000);

			break;
		case R.id.btn_music_play:
			if (playState == 2) {
				play();
				btn_music_play.setImageResource(R.drawable.music_stop);
			} else if (playState != 2) {
				pause();
				btn_music_play.setImageResource(R.drawable.music_play_01);

			}
			break;
		case R.id.ib_music_next:
			ib_music_next.setClickable(false);
			nextOne();
			Message msg1 = Message.obtain();
			msg1.what = 0;
			mHandler.sendMessageDelayed(msg1, 5000);

			break;
		case R.id.tv_share_to_everyone:
			sharepopupWindow.dismiss();
			Intent intent2 = new Intent(PlayMusicLrcUI.this, ShareToEveryoneUI.class);
			intent2.putExtra("songid", songid);
			intent2.putExtra("song_photo", album_pic);
			intent2.putExtra("song_name", title);
			intent2.putExtra("song_author", singer);
			startActivity(intent2);

			break;
		case R.id.tv_share_the_platform:
			showShare();
			sharepopupWindow.dismiss();

			break;
		case R.id.tv_share_cancel:
			sharepopupWindow.dismiss();
			break;
		case R.id.btn_sumbit:
			sumbit();
			break;
		case R.id.btn_cencel:
			alertDialogs.dismiss();

			break;
		case R.id.tv_windows_praise:
			songPraise();
			break;
		case R.id.tv_windows_step_on:
			songStepOn();
			break;
		case R.id.tv_windows_comment_on:
			popupWindow.dismiss();
			initComment();
			break;
		case R.id.tv_windows_download:
			// With the WiFi-only setting on, which is the default, a download starts only when
			// hasNetWorkInfo returns 2. With it off, any value other than 0 allows the download.
			boolean isOnlyNetWiFi = CommonUtils.getBooleanData(this, "isOpenOnlyWiFI", true);
			int hasNetWorkInfo = CommonUtils.hasNetWorkInfo(this);
			if (isOnlyNetWiFi) {
				if (hasNetWorkInfo == 2) {
					Toast.makeText(PlayMusicLrcUI.this, "开始下载", Toast.LENGTH_SHORT).show();
					downloadMusic();
				} else {
					Toast.makeText(PlayMusicLrcUI.this, "已开启仅WiFi下联网", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasNetWorkInfo == 0) {
					Toast.makeText(PlayMusicLrcUI.this, "没有网络连接,无法下载", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PlayMusicLrcUI.this, "开始下载", Toast.LENGTH_SHORT).show();
					downloadMusic();
				}
			}
			break;
		case R.id.tv_windows_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 下载歌曲到本地
	 */
	private void downloadMusic() {
		// Downloads from the queue entry at position. With no queue but a known songid, it builds
		// the entry from the fields the last broadcast filled. The file goes to the music cache
		// folder as "<song name>.mp3".
		DownloadManager downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		if (CommonUtils.isSdcardExist()) {
			try {
				if (mp3Infos != null || songid != null) {
					// 没有列表时(标题栏播放按钮, 通知栏进入)下载服务广播的正在播放的歌曲
					MusicListInfo musicListInfo = mp3Infos != null ? mp3Infos.get(position)
							: new MusicListInfo(album_pic, null, album, music_url, null, singer, songid, title);
					String target = Constants.CACHE_MUSIC + musicListInfo.getSongname() + ".mp3";
					// Rejects any song name whose canonical path falls outside the cache folder.
					// For example, a name containing "../" would resolve to a file above it.
					if (!isInsideFolder(new File(Constants.CACHE_MUSIC), new File(target))) {
						Toast.makeText(PlayMusicLrcUI.this, "歌曲名称无效,无法下载", Toast.LENGTH_SHORT).show();
						return;
					}
					String url = musicListInfo.getMusic_url();

					String string = musicListInfo.getSongname() + "-" + musicListInfo.getSingername();
					downloadManager.addNewDownload(url, musicListInfo.getSongid(), musicListInfo.getSongname(), musicListInfo.getSingername(), musicListInfo.getAlbumname(), target, true, false, null);
				}
			} catch (DbException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(PlayMusicLrcUI.this, "没有找到存储卡,无法下载", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Compares canonical paths and adds a trailing separator to the base first. This way a base
	 * "/m" does not count "/m2/x.mp3" as inside, but "/m/x.mp3" is.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * 返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and reports the key as handled. Other keys get the default
		// behaviour.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 单曲循环
	 */
	private void ones() {
		// Sends only the new mode and the current position, with no playState extra.
		Intent intent = new Intent();
		intent.putExtra("position1", position);
		intent.putExtra("mode", 2);
		intent.setAction("com.net.music.service.meidaplayer");
		startService(intent);
	}

	/**
	 * 循环播放
	 */
	private void loop() {
		Intent intent = new Intent();
		intent.putExtra("position1", position);
		intent.putExtra("mode", 0);
		intent.setAction("com.net.music.service.meidaplayer");
		startService(intent);
	}

	/**
	 * 随机播放
	 */
	private void random() {
		Intent intent = new Intent();
		intent.putExtra("position1", position);
		intent.putExtra("mode", 1);
		System.out.println("传过去的随机mode1");
		intent.setAction("com.net.music.service.meidaplayer");
		startService(intent);

	}

	/**
	 * 播放下一首
	 */
	private void nextOne() {
		// Sets playState to 8 before sending. With a one-item queue it sends a bare intent and
		// then calls play(), which sets playState back to 3.
		playState = 8;
		if (mp3Infos == null) {
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			intent.putExtra("position1", position);
			intent.putExtra("mode", mode);
			intent.putExtra("playState", playState);
			startService(intent);
		} else if (mp3Infos.size() == 1) {
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			startService(intent);
			play();
		} else {
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			intent.putExtra("position1", position);
			intent.putExtra("mode", mode);
			intent.putExtra("playState", playState);
			startService(intent);
		}
	}

	/**
	 * 播放上一首
	 */
	private void lastOne() {
		// Usually sends playState 7 with the queue size. With a one-item queue it sends only the
		// size and records 3 locally.
		if (mp3Infos == null) {
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			playState = 7;
			intent.putExtra("position1", position);
			intent.putExtra("mode", mode);
			intent.putExtra("playState", playState);
			startService(intent);
		} else if (mp3Infos.size() == 1) {
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			playState = 3;
			intent.putExtra("size", mp3Infos.size());
			startService(intent);
			ib_show.startAnimation(operatingAnim);

		} else {
			Intent intent = new Intent();
			intent.setAction("com.net.music.service.meidaplayer");
			playState = 7;
			intent.putExtra("position1", position);
			intent.putExtra("size", mp3Infos.size());
			intent.putExtra("mode", mode);
			intent.putExtra("playState", playState);
			startService(intent);
			ib_show.startAnimation(operatingAnim);

		}
	}

	/**
	 * 播放
	 */
	private void play() {
		// Resume command: state 3 with the current position and mode. The cover starts rotating
		// right away, without waiting for a broadcast.
		playState = 3;
		Intent intent = new Intent();
		intent.setAction("com.net.music.service.meidaplayer");
		intent.putExtra("playState", playState);
		intent.putExtra("position1", position);
		intent.putExtra("mode", mode);
		startService(intent);
		ib_show.startAnimation(operatingAnim);
	}

	/**
	 * 暂停
	 */
	private void pause() {
		// Pause command: state 2. The cover rotation stops right away.
		Intent intent = new Intent();
		playState = 2;
		intent.setAction("com.net.music.service.meidaplayer");
		intent.putExtra("playState", playState);
		intent.putExtra("position1", position);
		intent.putExtra("mode", mode);
		startService(intent);
		ib_show.clearAnimation();

	}

	/**
	 * Seek command: state 9 plus the target in milliseconds. It is used by both the seek bar and
	 * the lyric view.
	 */
	private void seekbar_change(int progress) {
		Intent intent = new Intent();
		intent.setAction("com.net.music.service.meidaplayer");
		intent.putExtra("playState", 9);
		intent.putExtra("position1", position);
		intent.putExtra("mode", mode);
		intent.putExtra("progress", progress);
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtils.cacheIntData(this, "position2", position);
		if (mp3Infos != null && mp3Infos.size() > 0) {
			CommonUtils.cacheStringData(this, "songid", mp3Infos.get(position).getSongid());
		}
		if (playState == 2 || playState == 3 || playState == 0) {
			CommonUtils.cacheIntData(this, "playState", playState);

		}
		CommonUtils.cacheBooleanData(this, "resume", true);
		CommonUtils.cacheStringData(this, "playid", playid);
		if (music_url != null) {
			CommonUtils.cacheStringData(this, "musicUrl", music_url);
		}
		if (ib_show != null) {
			ib_show.clearAnimation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean resume = CommonUtils.getBooleanData(this, "resume", false);
		if (CommonUtils.isRunService("com.app.net.service.MediaPlayerService") && resume) {
			playState = CommonUtils.getIntData(this, "playState", 0);
			currentPosition1 = CommonUtils.getIntData(this, "position", -1);
			boolean notification = this.getIntent().getBooleanExtra("notification", false);
			if (notification) {
				mp3Infos = null;
			}
			initView();
			init();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);

	}

	/**
	 * Releases the bullet view before unregistering, and does both before the superclass teardown.
	 */
	protected void onDestroy() {
		if (mDanmakuView != null) {
			mDanmakuView.release();
		}

		this.unregisterReceiver(musicReceiver);
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonUtils.cacheIntData(this, "playMode", mode);
		CommonUtils.cacheBooleanData(this, "PlayMusicLrcUI", false);
	}

	/**
	 * Only changes made by the user send a seek to the player. The lyric view follows every
	 * change, including broadcast updates.
	 */
	class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private boolean isStartTrackingTouch;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if (fromUser) {
				seekbar_change(seekBar.getProgress());
			}
			mLrcView.seekTo(progress, true, fromUser);

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isStartTrackingTouch = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isStartTrackingTouch = false;
		}
	}

	/**
	 * 歌曲统计接口
	 * 
	 * @param songid
	 */
	private void songCount(String songid) {
		if (utils == null) {
			utils = new HttpUtils();
		}
		utils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/countHits?song_id=" + songid, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});

	}

	/**
	 * Set only in onCreate from the clicked track's url. After a track change,
	 * setBackGroudDrawable also checks music_url.
	 */
	private boolean isUrl = false;

	// 设置背景图片
	private void setBackGroudDrawable() {
		BitmapDrawable bitmap = (BitmapDrawable) this.getResources().getDrawable(R.drawable.play_music_bg);
		drawable1 = new BitmapDrawable(BitmapUtils.toRoundBitmap(bitmap.getBitmap()));
		ib_show.setBackgroundDrawable(drawable1);
		if (isUrl || CommonUtils.isUrl(music_url)) {
			com.lidroid.xutils.BitmapUtils bitmapUtils = new com.lidroid.xutils.BitmapUtils(this);
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			if (album_pic != null && !TextUtils.isEmpty(album_pic)) {
				imageLoader.displayImage("http://www.musicapp.example" + album_pic, ib_show, options);
				bitmapUtils.display(ll_music_background, "http://www.musicapp.example" + album_pic);
			}
		}

	}

	// 格式化时间，将毫秒转换为分:秒格式
	public String toTime(int time) {

		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);

	}

	/**
	 * Holds the line currently being read. Both lyric readers share it.
	 */
	private String line;

	LrcView.OnSeekToListener onSeekToListener = new LrcView.OnSeekToListener() {
		@Override
		public void onSeekTo(int progress) {
			seekbar_change(progress);
		}
	};

	/**
	 * Reads a GB2312 lyric file. A bracketed line with a digit in its third-to-last character,
	 * such as "[00:12.34]", gets no newline, so the next line's text joins it. "[ar:x]" keeps its
	 * newline. The rows are parsed, and the i-- step removes consecutive rows with the same
	 * content while keeping the check on the same index. It returns null if the file cannot be
	 * read.
	 */
	private List<LrcRow> getLrcRows(File allpath) {
		List<LrcRow> rows = null;
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader((new FileInputStream(allpath)), "GB2312"));
			line = "";
			while ((line = br.readLine()) != null) {
				if (line.startsWith("[") && line.endsWith("]")
						&& Regular((String) line.subSequence(line.length() - 3,
								line.length() - 2))) {
					sb.append(line);
				}else{
					sb.append(line + "\n");
				}
			}

			rows = DefaultLrcParser.getIstance().getLrcRows(sb.toString());

			for (int i = 0; i < rows.size(); i++) {
				if (i > 0 && rows.get(i - 1).getContent()
						.equals(rows.get(i).getContent())) {
					rows.remove(i--);
				}
			}

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rows;
	}

	/** 获取本地文件的歌词 **/
	private List<LrcRow> getLrcRows() {
		List<LrcRow> rows = null;
		String sdpath = Environment.getExternalStorageDirectory() + "/Chao/lrc/";
		String filename = title + ".lrc";
		String allpath = sdpath + filename;
		Log.i("MusicFragment", "allpath=" + allpath);
		StringBuffer sb = new StringBuffer();
		File file = new File(allpath);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GB2312"));
			line = "";
			while ((line = br.readLine()) != null) {
				if (line.startsWith("[") && line.endsWith("]")
						&& Regular((String) line.subSequence(line.length() - 3,
								line.length() - 2))) {
					sb.append(line);
				}else{
					sb.append(line + "\n");
				}
			}

			rows = DefaultLrcParser.getIstance().getLrcRows(sb.toString());

			for (int i = 0; i < rows.size(); i++) {
				if (i > 0 && rows.get(i - 1).getContent()
						.equals(rows.get(i).getContent())) {
					rows.remove(i--);
				}
			}

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rows;

	}
	
	/**
	 * True when the text contains at least one digit anywhere.
	 */
	public boolean Regular(String value) {
		Pattern p = Pattern.compile("\\d");
		Matcher m = p.matcher(value);
		return m.find();
	}

	/**
	 * 显示popupWidow
	 */
	@SuppressWarnings("deprecation")
	private void creatPopupWIndow() {

		// 获取自定义布局的视图
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The pop-up's options go to this activity's onClick by view id. The window is stored so
		// that the cancel and comment choices can dismiss it.
		View popupView = layoutInflater.inflate(R.layout.windows_player_comment, null);

		ll_song_more = (LinearLayout) popupView.findViewById(R.id.ll_song_more);
		tv_windows_cancel = (TextView) popupView.findViewById(R.id.tv_windows_cancel);
		tv_windows_praise = (TextView) popupView.findViewById(R.id.tv_windows_praise);
		tv_windows_step_on = (TextView) popupView.findViewById(R.id.tv_windows_step_on);
		tv_windows_comment_on = (TextView) popupView.findViewById(R.id.tv_windows_comment_on);
		tv_windows_download = (TextView) popupView.findViewById(R.id.tv_windows_download);

		tv_windows_praise.setOnClickListener(this);
		tv_windows_step_on.setOnClickListener(this);
		tv_windows_comment_on.setOnClickListener(this);
		tv_windows_download.setOnClickListener(this);
		tv_windows_cancel.setOnClickListener(this);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);

		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 展示分享
	 */
	private void creatSharePopupWIndow() {
		// 获取自定义布局的视图
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.share_popup_window, null);

		TextView share_to_everyone = (TextView) popupView.findViewById(R.id.tv_share_to_everyone);
		TextView share_the_platform = (TextView) popupView.findViewById(R.id.tv_share_the_platform);
		TextView tv_share_cancel = (TextView) popupView.findViewById(R.id.tv_share_cancel);
		share_to_everyone.setOnClickListener(this);
		tv_share_cancel.setOnClickListener(this);
		share_the_platform.setOnClickListener(this);

		// Full-screen share pop-up. It is stored in sharepopupWindow so the three option cases in
		// onClick can dismiss it.
		sharepopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 需要设置一下此参数，点击外边可消失
		sharepopupWindow.setFocusable(true);

		sharepopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 第三方分享
	 */
	private void showShare() {

		// The link and music url fall back to the saved url when no broadcast has set music_url.
		// The site url is set after that fallback, so it gets the same value.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setNotification(R.drawable.app_icon, getString(R.string.app_name));
		oks.setTitle(singer);
		oks.setText(title);
		oks.setImagePath("/sdcard/Chao/icon/app_icon");
		if (music_url == null) {
			music_url = CommonUtils.getStringData(this, "musicUrl", "");

			oks.setUrl(music_url);
			oks.setMusicUrl(music_url);
		} else {

			oks.setUrl(music_url);
			oks.setMusicUrl(music_url);
		}
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(music_url);
		oks.setShareUI(album_pic, title);

		oks.show(this);
	}

	/**
	 * 对歌曲进行点赞
	 */
	private void songPraise() {
		if (utils == null) {
			utils = new HttpUtils();
		}
		// The success toast appears before the request is sent, whatever the server later returns.
		Toast.makeText(PlayMusicLrcUI.this, "点赞成功", Toast.LENGTH_SHORT).show();
		utils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/love?songid=" + songid + "&&" + "id=" + id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("对歌曲进行点赞" + responseInfo.result);
				try {
					String code = JsonUtils.getInstance().JSON(responseInfo.result).getString("code");
					String message = JsonUtils.getInstance().JSON(responseInfo.result).getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 对某首歌进行吐槽
	 */
	private void songStepOn() {
		if (utils == null) {
			utils = new HttpUtils();
		}
		// As with praise, the toast is shown before the request and does not depend on the
		// server's answer.
		Toast.makeText(PlayMusicLrcUI.this, "吐槽成功", Toast.LENGTH_SHORT).show();
		utils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/complaints?songid=" + songid + "&&id=" + id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				try {
					String code = (String) JsonUtils.getInstance().JSON(result).get("code");
					String message = JsonUtils.getInstance().JSON(result).getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	// 歌曲评论
	private void sumbit() {
		// The trimmed text is stored in the shared content field, which songComment posts and
		// getData displays. So both calls must come after this assignment.
		content = et_song_comment.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(PlayMusicLrcUI.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			alertDialogs.dismiss();
			songComment();
			String nickName = CommonUtils.getUserStringData(PlayMusicLrcUI.this, "nickname", "");
			// Shows the user's own comment as a bullet right away, 580 ms after the current time,
			// without waiting for the server.
			getData(1, nickName);
		}

	}

	/**
	 * 提交评论
	 */
	private void songComment() {
		if (utils == null) {
			utils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("song_id", songid);
		params.addBodyParameter("id", id);
		params.addBodyParameter("plconn", content);
		// Posts the comment as plconn with the song id and the user id, then shows the message
		// from the server's JSON reply as a toast.
		utils.send(HttpRequest.HttpMethod.POST, "http://www.musicapp.example/api/comment", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("歌曲评论" + responseInfo.result);
				try {
					String code = (String) JsonUtils.getInstance().JSON(responseInfo.result).get("code");
					String message = JsonUtils.getInstance().JSON(responseInfo.result).getString("message");
					Toast.makeText(PlayMusicLrcUI.this, message, Toast.LENGTH_SHORT).show();
					code.equals("1000");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

		});

	}

	/**
	 * 显示评论对话框
	 */
	private void initComment() {

		// The dialog's views are stored in fields so that onClick can read the text and dismiss
		// the dialog. setTitleSkin must run after the buttons are assigned.
		View songComent = UIUtils.inflate(R.layout.song_comment);

		et_song_comment = (EditText) songComent.findViewById(R.id.et_song_comment);
		btn_cencel = (Button) songComent.findViewById(R.id.btn_cencel);
		btn_sumbit = (Button) songComent.findViewById(R.id.btn_sumbit);
		LinearLayout ll_song_comment = (LinearLayout) songComent.findViewById(R.id.ll_song_comment);
		setTitleSkin(ll_song_comment);

		btn_cencel.setOnClickListener(this);
		btn_sumbit.setOnClickListener(this);
		// The builder is reused, but a new dialog is created on every call. Touching outside does
		// not close it.
		if (builder == null) {
			builder = new AlertDialog.Builder(this);
		}
		alertDialogs = builder.create();
		alertDialogs.setCanceledOnTouchOutside(false);
		alertDialogs.setView(songComent, 0, 0, 0, 0);
		alertDialogs.show();

	}

	/**
	 * 设置皮肤
	 * 
	 * @param ll_song_comment
	 */
	private void setTitleSkin(LinearLayout ll_song_comment) {
		// The theme index comes from the saved "currentStytle" value and picks the
		// "SkinTheme/<index>/" images, for example index 0 uses "SkinTheme/0/title_bg.png".
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		ll_song_comment.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
		btn_sumbit.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/login_button_bg.png"));
		btn_cencel.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/login_button_bg.png"));

	}

}
