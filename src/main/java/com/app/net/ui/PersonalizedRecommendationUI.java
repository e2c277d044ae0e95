/*
 * Shows one playlist and its songs: onCreate binds the views, applies the saved theme, reads a
 * stored playlist title and, if one exists, fetches the playlist JSON. From that JSON's playlistid
 * it fetches the song array, which fills mInfos before the adapter is attached and the progress
 * bar is hidden. Taps and long presses keep currentClickItem and currentLongClickItem, which the
 * adapter reads to draw the playing, delete-ready or plain look of each row. A tap on an ordinary
 * row opens PlayMusicLrcUI with the whole list, and the download button queues every song with the
 * DownloadManager. A receiver registered during setup and unregistered in onDestroy updates the
 * selection from playback broadcasts.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示歌单信息和歌单中的歌曲列表
 */
public class PersonalizedRecommendationUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private static final String ACTION_SHOW_ITEM = "com.app.net.controll.action.show.item";
	private static final String ACTION_MUSIC_LIST = "com.app.list";
	/**
	 * Starts at 0 and becomes -1 in onPause, so ACTION_SHOW_ITEM broadcasts refresh the list only
	 * after the activity has been paused at least once.
	 */
	private int currentState = 0;
	private DownloadManager downloadManager;
	private String title,playlistid;
	private ImageLoader loader;
	private ControllItemBroadcastReceiver controReceiver;
	private PersonalizedRecommendationAdapter adapter;
	@ViewInject(R.id.pb_personalized_loading)//加载数据等待条
	ProgressBar pb_loading;
	@ViewInject(R.id.ib_personalized_recommendation_back)//返回上一个界面的按钮
	ImageButton ib_back;
	@ViewInject(R.id.ib_personalized_recommendation_listen)//进入播放界面的按钮
	ImageButton ib_listen;
	@ViewInject(R.id.ib_personalized_recommendation_download_all_music)//下载当前列表歌曲的按钮
	ImageButton ib_down;
	@ViewInject(R.id.tv_personalized_recommendation_title)//歌单名称
	TextView tv_title;
	@ViewInject(R.id.tv_personalized_recommendation_date)//当前日期(只显示天数)
	TextView tv_date;
	@ViewInject(R.id.tv_personalized_recommendation_music_play_count)//歌单播放次数
	TextView tv_play_count;
	@ViewInject(R.id.tv_personalized_recommendation_music_count)//歌单中的总歌曲数
	TextView tv_music_count;
	@ViewInject(R.id.lv_personalized_recommendation_detail)//歌曲列表
	ListView lv_recommend_music;
	@ViewInject(R.id.iv_play_list_head)//歌单封面图
	ImageView iv_playList;
	private JSONObject playListObj;//歌单信息
	private HttpUtils utils;
	private List<MusicListInfo> mInfos;//歌曲信息列表
	private int titleColor;
	/**
	 * Both indexes point into mInfos, not ListView positions, because the header takes ListView
	 * position 0; -1 means no row is in that state.
	 */
	private int currentClickItem = -1;//当前被点击的Item的position
	private int currentLongClickItem = -1;//当前被长按住的Item的position
	
	/**
	 * The injection must run before initView and setTitleSkin, since both use the injected buttons
	 * and list view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_personalized_recognition);
		//加载控件
		ViewUtils.inject(this);
		//初始化UI
		initView();
		//设置皮肤风格
		setTitleSkin();
		//初始化数据
		initDate();
	}
	/**加载布局并初始化控件*/
	private void initView() {
		//设置监听
		ib_back.setOnClickListener(this);
		ib_listen.setOnClickListener(this);
		loader = ImageLoader.getInstance();
		//加载ListView头布局
		View viewHeader = UIUtils.inflate(R.layout.personalized_recommendation_listview_header);
		//加载头布局中的控件
		ViewUtils.inject(this,viewHeader);
		//给ListView设置头布局
		lv_recommend_music.addHeaderView(viewHeader);
		// Positions passed to these listeners count the header as 0, so the handlers subtract one
		// to get the mInfos index.
		lv_recommend_music.setOnItemClickListener(this);
		lv_recommend_music.setOnItemLongClickListener(this);
		ib_down.setOnClickListener(this);
		playlistid = CommonUtils.getStringData(PersonalizedRecommendationUI.this, "playid", "");
		//注册广播用于控制当前播放歌曲的样式
		registerBReceiver();
	}
	/**初始化数据*/
	private void initDate() {
		//从本地存储读取歌单标题
		title = CommonUtils.getStringData(PersonalizedRecommendationUI.this, "http://www.chaofuns.com/api/flavor", null);
		//设置当前天数
		getcurrentDate();
		//创建歌单详情和播放的数据适配器
		adapter = new PersonalizedRecommendationAdapter();
		// With no stored title, nothing is requested, so mInfos stays null and the progress bar
		// keeps showing.
		if(title != null){
			requestPlayListData();
		}
	}
	/**注册广播用于控制当前播放歌曲的样式*/
	public void registerBReceiver() {
		IntentFilter conFilter = new IntentFilter();
		conFilter.addAction(ACTION_MUSIC_LIST);
		conFilter.addAction(ACTION_SHOW_ITEM);
		controReceiver = new ControllItemBroadcastReceiver();
		// Registered here once per activity, which pairs it with the single unregisterReceiver
		// call in onDestroy.
		registerReceiver(controReceiver, conFilter);
	}
	/**请求歌单列表信息并加载相应的数据*/
	private void requestPlayListData() {
		utils = new HttpUtils();
		// The song request is sent from this request's success callback, so the two requests
		// always run in sequence and the list never loads without the playlist JSON.
		utils.send(HttpRequest.HttpMethod.GET,"http://www.music-api.example/api/flavor?title="+title , new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					//拿到返回的json数据,转换为JSONObject格式
					playListObj = new JSONObject(responseInfo.result);
					if(playListObj != null){
						//发送歌单列表的id号请求相应的歌曲数据
						requestMusicData(playListObj.getString("playlistid"));
						//加载歌单标题、播放次数和封面信息
						tv_title.setText(playListObj.getString("name"));
						tv_play_count.setText("(播放次数"+playListObj.getString("browse_num")+"次)");
						// The cover is skipped when the photo field is empty or is the text
						// "null"; otherwise the relative path is appended to the server host. The
						// song request has already been sent by this point, so a missing key here
						// shows the failure toast while songs still load.
						if(!TextUtils.isEmpty(playListObj.getString("playlistphoto")) && !"null".equals(playListObj.getString("playlistphoto"))){
							loader.displayImage("http://www.music-api.example"+playListObj.getString("playlistphoto"), iv_playList);
						};
					}else{
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**请求歌曲信息*/
	private void requestMusicData(String id) {
		utils = new HttpUtils();
		// The id comes straight from the playlist JSON.
		String url = "http://www.music-api.example/api/findMusic?playlistid="+id;
		utils.send(HttpRequest.HttpMethod.GET,url , new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					//拿到服务器返回的歌曲信息,转成JsonArray数组
					JSONArray musicArray = new JSONArray(responseInfo.result);
					if(musicArray != null){
						// A fresh list is built on every success. Any missing key throws
						// JSONException, so the whole response is dropped and mInfos is not
						// assigned.
						mInfos = new ArrayList<MusicListInfo>();
						for (int i = 0; i < musicArray.length(); i++) {
							JSONObject jsonObject = musicArray.getJSONObject(i);
							String albumname = jsonObject.getString("albumname");
							String singername = jsonObject.getString("singername");
							// The server can send the text "null" for these fields, so it is
							// swapped for a readable placeholder before the row is stored.
							if(albumname.equals("null")){
								albumname = "未知专辑";
							}
							if(singername.equals("null")){
								singername = "未知歌手";
							}
							mInfos.add(new MusicListInfo(jsonObject.getString("album_pic"),null,albumname, 
															"http://www.music-api.example"+jsonObject.getString("music_url"),null,singername,jsonObject.getString("songid"),jsonObject.getString("songname")));
						}
						tv_music_count.setText("共"+mInfos.size()+"首");
						// The adapter is attached only here because getCount dereferences mInfos,
						// which is null until this point.
						lv_recommend_music.setAdapter(adapter);
						pb_loading.setVisibility(View.GONE);
					}else{
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**设置当前日期(显示在title上)*/
	private void getcurrentDate() {
		Calendar currentDate = Calendar.getInstance();
		int day = currentDate.get(Calendar.DAY_OF_MONTH);
		// Pads single-digit days so the label is always two characters, for example 7 becomes "07"
		// while 15 stays "15".
		if(day<10){
			tv_date.setText("0"+day);
		}else{
			tv_date.setText(day+"");
		}
	}
	/**点击返回键返回上一个界面*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.pre_exit);
			// Returning true consumes the key, so the default back handling does not finish the
			// activity a second time without the exit animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 点击按键事件
	 * @param v 被点击的按钮控件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_personalized_recommendation_back:
			finish();
			overridePendingTransition(0, R.anim.pre_exit);
		break;
		case R.id.ib_personalized_recommendation_listen:
			startActivity(new Intent(this,PlayMusicLrcUI.class));
		break;
		case R.id.ib_personalized_recommendation_download_all_music:
			// Before the songs arrive there is nothing to queue, so the tap is ignored without a
			// toast.
			if(mInfos == null){//歌曲列表还没有加载
				break;
			}
			Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
			downloadAllMusic();
		break;
		default:
		break;
		}
	}
	private void downloadAllMusic() {
		//下载管理者
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		// Downloads are only queued when external storage is present; otherwise the user is told
		// and nothing is added.
		if(CommonUtils.isSdcardExist()){
			try {
				for (int i = 0; i < mInfos.size(); i++) {
					MusicListInfo musicListInfo = mInfos.get(i);
					// The file name is the song name plus ".mp3" inside the music cache folder, so
					// a song name containing path parts such as "../" could resolve outside that
					// folder.
					String target = Constants.CACHE_MUSIC+musicListInfo.getSongname()+".mp3";
					// Songs whose resolved path leaves the cache folder are skipped silently and
					// the rest are still queued.
					if(!isInsideFolder(Constants.CACHE_MUSIC, target)){
						continue;
					}
					String music_url = musicListInfo.getMusic_url();
					downloadManager.addNewDownload(music_url, musicListInfo.getSongid(), musicListInfo.getSongname(),musicListInfo.getSingername(), musicListInfo.getAlbumname(), target, true, false, null);	
				}
			} catch (DbException e) {
				// The try wraps the whole loop, so a DbException from one addNewDownload stops the
				// queuing of every later song.
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "没有找到存储卡,无法下载", Toast.LENGTH_SHORT).show();
		}
	}
	/**判断目标文件是否位于指定目录之内*/
	private static boolean isInsideFolder(String base, String target) {
		try {
			// Canonical paths resolve "." and ".." segments, so a target like cache/music/../x.mp3
			// becomes cache/x.mp3 and no longer starts with the folder's path.
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			// Adding the separator stops a sibling such as "music2" from matching the base "music"
			// by plain prefix.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so that song is skipped.
			return false;
		}
	}
	/**控制当前播放音乐列表中的列表项的点击变化效果*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//如果点击的是当前长按住的列表项或头布局,则只改变列表的选中效果
		if(currentLongClickItem == (position-1) || position == 0){
			// A tap on the long-pressed row or on the header only changes highlighting; for
			// example, tapping row 3 (ListView position 4) while it shows its delete button clears
			// the long press and highlights index 3 without opening the player. A header tap sets
			// currentClickItem to -1, clearing the highlight.
			currentLongClickItem = -1;
			currentClickItem = position-1;
			//更新列表数据
			adapter.notifyDataSetChanged();
		}else{
			// A failure while reading playlistid is caught here, so the row is highlighted but the
			// player is not opened.
			try {
				currentLongClickItem = -1;
				currentClickItem = position-1;
				adapter.notifyDataSetChanged();
				//发送歌曲列表和点击的item的位置给播放界面跳转
				Intent intent = new Intent(this,PlayMusicLrcUI.class);
				intent.putExtra("putList", true);
				intent.putExtra("clickPosition",position-1);
				intent.putExtra("currentPager", "PersonalizeRecommed");
				intent.putExtra("playid", playListObj.getString("playlistid"));
				// The cast holds because requestMusicData always stores an ArrayList in mInfos.
				intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<? extends Parcelable>) mInfos);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// A row cannot be both highlighted and delete-ready, so the highlight is dropped when the
		// same row is long-pressed.
		if(currentClickItem == (position-1)){
			currentClickItem = -1;
		}
		//为长按住的Item的索引赋值
		currentLongClickItem = position-1;
		//刷新列表中的总数目
		tv_music_count.setText("共"+mInfos.size()+"首");
		//刷新列表数据
		adapter.notifyDataSetChanged();
		// Returning true consumes the gesture, so onItemClick does not also fire for the long
		// press.
		return true;
	}
	/** 设置主题颜色和标题栏图标 */
	private void setTitleSkin() {
		// The saved theme index picks one of sixteen colors, which the adapter later uses as the
		// background of the highlighted row.
		int currentTheme = CommonUtils.getIntData(PersonalizedRecommendationUI.this, "currentStytle", 0);
		switch (currentTheme) {
		case 0:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color);
		break;
		case 1:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color1);
		break;
		case 2:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color2);
		break;
		case 3:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color3);
		break;
		case 4:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color4);
		break;
		case 5:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color5);
		break;
		case 6:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color6);
		break;
		case 7:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color7);
		break;
		case 8:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color8);
		break;
		case 9:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color9);
		break;
		case 10:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color10);
		break;
		case 11:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color11);
		break;
		case 12:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color12);
		break;
		case 13:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color13);
		break;
		case 14:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color14);
		break;
		case 15:
			titleColor = getResources().getColor(R.color.main_theme_backgroud_color15);
		break;
		// Any other index leaves titleColor at its initial 0.
		default:
		break;
		}
		// Theme 0 uses the back-arrow icon and every other theme uses the menu icon; the play icon
		// always comes from the theme's own folder.
		if(currentTheme == 0){
			ib_back.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_listen.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_play.png"));
		}else{
			ib_back.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_listen.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_play.png"));
		}
	}
	/** 自定义广播接收者 */
	private class ControllItemBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Redraws rows so the highlight follows the playing song; skipped while currentState
			// is still 0.
			if(action.equals(ACTION_SHOW_ITEM)){
				if(currentState != 0){
					adapter.notifyDataSetChanged();
				}
			}
			if(action.equals(ACTION_MUSIC_LIST)){
				// Takes the broadcast position as the highlighted index only while
				// MediaPlayerService runs; the list is not redrawn here, so the change shows on
				// the next refresh.
				if(CommonUtils.isRunService("com.app.net.service.MediaPlayerService")){
					currentClickItem = intent.getExtras().getInt("position");
				}
			}
		}
	}
	/** 个性推荐Adapter数据适配器 */
	private class PersonalizedRecommendationAdapter extends BaseAdapter {
		private MusicListInfo musicListInfo;
		
		@Override
		public int getCount() {
			// Only called after setAdapter, when mInfos has been built.
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// The item and id are not supplied here; the click handlers use positions and mInfos
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Recycled rows reuse the ViewHolder stored in the tag, so every visible field is
			// reset below to avoid showing a previous row's state.
			if(convertView == null){
				//加载Item项布局
				convertView = UIUtils.inflate(R.layout.personalized_recommendation_listview_item);
				vHolder = new ViewHolder();
				vHolder.tv_item = (TextView)convertView.findViewById(R.id.tv_personalized_recommendation_item);
				vHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_personalized_recommendation_item_music_name);
				vHolder.tv_source = (TextView)convertView.findViewById(R.id.tv_personalized_recommendation_item_music_soucre);
				vHolder.iv_default = (ImageView)convertView.findViewById(R.id.iv_personalized_recommendation_item_default);
				vHolder.iv_play = (ImageView)convertView.findViewById(R.id.iv_personalized_recommendation_item_play);
				vHolder.bt_delete = (Button)convertView.findViewById(R.id.bt_personalized_recommendation_item_delete);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			/**对item控件中的图片和背景进行设置*/
			if(currentClickItem == position){
				// The highlighted row wins over the long-pressed row, and the long-pressed row
				// shows only its delete button.
				vHolder.iv_default.setVisibility(View.INVISIBLE);
				vHolder.iv_play.setVisibility(View.VISIBLE);
				vHolder.bt_delete.setVisibility(View.INVISIBLE);
				vHolder.tv_item.setEnabled(true);
				vHolder.tv_name.setEnabled(true);
				vHolder.tv_source.setEnabled(true);
				convertView.setBackgroundColor(titleColor);
			}else if(currentLongClickItem == position){
				vHolder.iv_default.setVisibility(View.INVISIBLE);
				vHolder.iv_play.setVisibility(View.INVISIBLE);
				vHolder.bt_delete.setVisibility(View.VISIBLE);
				vHolder.tv_item.setEnabled(false);
				vHolder.tv_name.setEnabled(false);
				vHolder.tv_source.setEnabled(false);
				setViewBackGround(convertView, position);
			}else{
				vHolder.iv_default.setVisibility(View.VISIBLE);
				vHolder.iv_play.setVisibility(View.INVISIBLE);
				vHolder.bt_delete.setVisibility(View.INVISIBLE);
				vHolder.tv_item.setEnabled(false);
				vHolder.tv_name.setEnabled(false);
				vHolder.tv_source.setEnabled(false);
				setViewBackGround(convertView, position);
			}
			// The stored field always holds the last row bound.
			musicListInfo = mInfos.get(position);
			vHolder.tv_item.setText(position+1+"");
			vHolder.tv_name.setText(musicListInfo.getSongname());
			vHolder.tv_source.setText(musicListInfo.getAlbumname());
			// The listener captures this row's position, and it is rebound on every getView call
			// so the position stays current after removals.
			vHolder.bt_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentClickItem == position){
						currentClickItem = -1;
					}
					//设置长按住的Item的索引为-1
					currentLongClickItem = -1;
					// Removing from mInfos shrinks the list at once; the count label is not
					// updated here but is rewritten on the next long press.
					mInfos.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		//设置普通播放条目的背景
		private void setViewBackGround(View v,int position){
			// Even and odd rows use different backgrounds, so the list alternates stripes by
			// position.
			if(position%2 == 0){
				v.setBackgroundResource(R.drawable.personalized_recommendation_listview_item_normal_bg0);
			}else{
				v.setBackgroundResource(R.drawable.personalized_recommendation_listview_item_normal_bg1);
			}
		}
		
		/** ViewHolder缓存 */
		private class ViewHolder {
			TextView tv_item,tv_name,tv_source;
			ImageView iv_play,iv_default;
			Button bt_delete;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stays -1 for the rest of the activity's life, since nothing shown sets it back to 0.
		currentState = -1;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registration in registerBReceiver; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(controReceiver);
	}
	
}
