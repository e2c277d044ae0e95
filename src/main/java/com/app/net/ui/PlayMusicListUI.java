/*
 * Shows one playlist's detail screen. It fetches the playlist header from the server, then the
 * playlist's songs, and lets the user switch between the song list, introduction and comment
 * fragments. Loading is chained: the request in initDate fills musicListInfo, setViewDate paints
 * the header and only then calls getMusicListDate, and that callback fills mInfos and clicks the
 * music tab to create the song fragment. One onClick handles the tabs, the like, dislike, share
 * and download buttons, and also the share popup's items, so popupWindow exists before those items
 * can fire.
 */
package com.app.net.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.bean.PlayMusicListInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.fragment.CommentOnFragment;
import com.app.net.ui.fragment.IntroduceFragment;
import com.app.net.ui.fragment.MusicFragment;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐主界面
 */
public class PlayMusicListUI extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Views bound by ViewUtils.inject in onCreate; they stay null until that call has run.
	 */
	@ViewInject(R.id.ib_title_back)
	ImageButton ib_back;//返回
	@ViewInject(R.id.tv_music)
	TextView tv_music;//音乐
	@ViewInject(R.id.tv_introduce)
	TextView tv_introduce;//介绍
	@ViewInject(R.id.tv_comment_on)
	TextView tv_comment_on;//评论
	@ViewInject(R.id.tv_music_list_name)
	TextView tv_musicList_name;//歌单名称
	@ViewInject(R.id.ib_jump_to_lyrics_page)
	ImageButton ib_jump_to_lyrics_page;//歌词
	@ViewInject(R.id.iv_user_head_icon)
	ImageView iv_header;
	@ViewInject(R.id.tv_music_username)
	TextView tv_music_username ;//用户名
	@ViewInject(R.id.tv_music_conount)
	TextView tv_music_conount ;//歌曲数量
	@ViewInject(R.id.tv_play_conount)
	TextView tv_play_count ;//播放次数
	@ViewInject(R.id.fragment_comment_on_foot)
	LinearLayout fragment_comment_on_foot;
	@ViewInject(R.id.frame_music)
	FrameLayout frame_music;//音乐
	@ViewInject(R.id.frame_introduce)
	FrameLayout frame_introduce;//介绍
	@ViewInject(R.id.frame_comment_on)
	FrameLayout frame_comment_on;//评论
	@ViewInject(R.id.scrollView)
	ScrollView myScrollView;
	@ViewInject(R.id.iv_music_bg)
	ImageView iv_music_bg;
	@ViewInject(R.id.iv_praise)
	ImageView iv_praise;//赞
	@ViewInject(R.id.iv_step_on)
	ImageView iv_step_on;//踩
	@ViewInject(R.id.iv_share)
	ImageView iv_share;//分享
	@ViewInject(R.id.tv_download)
	TextView tv_download;//下载
	@ViewInject(R.id.rl_music_list_loading)
	RelativeLayout pb_loading;//加载
	
	private DisplayImageOptions options;
	private DisplayImageOptions headerOptions;
	private ImageLoader loader;
	/**
	 * Last fragment passed to loadFragment; a later call with a null fragment removes this one.
	 */
	Fragment  fragments;
	
	private MusicFragment mMusicFragment;//音乐
	private IntroduceFragment mIntroduceFragment;//介绍
	private CommentOnFragment mCommentOnFragment;//评论
	/**
	 * Raw song array from the last findMusic response; mInfos is built from it.
	 */
	private JSONArray jsonArray;//歌曲列表
	/**
	 * Playlist header parsed from findPlay. It stays null until that request succeeds, which is
	 * why several click cases check it first.
	 */
	private PlayMusicListInfo musicListInfo;//单个歌单信息
	/**
	 * Parsed songs. It is cleared and refilled on each song response, and the same list object is
	 * handed to MusicFragment.
	 */
	private List<MusicListInfo> mInfos = new ArrayList<MusicListInfo>();
	private HttpUtils utils;
	private String url;
	private DownloadManager downloadManager ;
	/**
	 * User id read from preferences in onCreate and sent as the id parameter of the like and
	 * dislike requests.
	 */
	private String id;
	/**
	 * Playlist id from the launching intent. When the intent has none, praise and stepOn fall back
	 * to musicListInfo's playlistid.
	 */
	private String playid;
	/**
	 * Set in onPause so that onResume can restore the music tab.
	 */
	private boolean backList;
	private String scenarioId;
	private Boolean isBack = false ;
	private boolean isLogin ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_music_detail);
		// Must follow setContentView, because injection looks the annotated views up in the
		// inflated layout.
		ViewUtils.inject(this);
		// Login state and user id are read once here, so a login made while this screen is open is
		// not seen until the activity is recreated.
		isLogin = CommonUtils.getUserBooleanData(PlayMusicListUI.this, "isLogin", false);
		id = CommonUtils.getUserStringData(PlayMusicListUI.this, "id","");
		initImageLoader();
		initView();
	}
	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		// Playlist background: the same placeholder drawable is shown while loading, for an empty
		// URI and on failure, and results are cached in memory and on disc. RGB_565 uses 2 bytes
		// per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.play_music_list_bg)
		.showImageForEmptyUri(R.drawable.play_music_list_bg)
		.showImageOnFail(R.drawable.play_music_list_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// User avatar options: same caching as above, but with the head icon as placeholder and
		// drawn through RoundedBitmapDisplayer with radius 100.
		headerOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.user_head_icon)
		.showImageForEmptyUri(R.drawable.user_head_icon)
		.showImageOnFail(R.drawable.user_head_icon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_music.setOnClickListener(this);
		tv_introduce.setOnClickListener(this);
		tv_comment_on.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		iv_praise.setOnClickListener(this);
		iv_step_on.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		ib_jump_to_lyrics_page.setOnClickListener(this);
		tv_download.setOnClickListener(this);
		frame_introduce.setOnClickListener(this);
		frame_music.setOnClickListener(this);
		frame_comment_on.setOnClickListener(this);
		myScrollView.smoothScrollTo(0, 30);
		iv_music_bg.setOnClickListener(this);
		// Starts the request chain; the views wired above must already have their listeners,
		// because the song callback clicks tv_music.
		initDate();
	}
	/**
	 * 初始化初始数据
	 */
	private void initDate() {
		pb_loading.setVisibility(View.VISIBLE);
		// Extras decide the query: type 1 sends scenarioId as moodid, type 2 sends it as
		// scenarioid, and type 3 sends only the playlist id; type defaults to 0 when absent.
		playid = getIntent().getStringExtra("playid");
		int type = getIntent().getIntExtra("type", 0);
		scenarioId = getIntent().getStringExtra("scenarioId");
		if (type == 1) {
			url = "http://www.musicapp.example/api/findPlay?moodid="+scenarioId+"&playlistid="+playid;
		}else if(type==2){
			url="http://www.musicapp.example/api/findPlay?scenarioid="+scenarioId+"&playlistid="+playid;
		}else if(type==3){
			url="http://www.musicapp.example/api/findPlay?playlistid="+playid;
		}
		// utils is created lazily and shared by every request in this activity.
		if(utils==null){
			utils = new HttpUtils();
		}
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the spinner is hidden and a toast is shown; the song request is never
				// started, because it is only reached from setViewDate.
				pb_loading.setVisibility(View.GONE);
				Toast.makeText(PlayMusicListUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("歌单单个信息="+responseInfo.result);
				try {
					// The server wraps the playlist in a "list" field, which Gson maps onto
					// PlayMusicListInfo.
					JSONObject json = JsonUtils.getInstance().JSON(responseInfo.result);
					String list = json.getString("list");
					Gson gson = new Gson();
					musicListInfo =gson.fromJson(list,PlayMusicListInfo.class);
					// Only a non-null result leads to setViewDate and, through it, to the song
					// request; a JSONException here leaves the spinner visible.
					if(musicListInfo!=null){
						setViewDate();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 设置view的数据
	 */
	private void setViewDate() {
		// A nickname that is empty or the literal text "null" shows the unknown-user label
		// instead.
		if(TextUtils.isEmpty(musicListInfo.getNickname())||"null".equals(musicListInfo.getNickname())){
			tv_music_username.setText("未知用户");//用户名
		}else{
			tv_music_username.setText(musicListInfo.getNickname());//用户名
		}
		tv_musicList_name.setText(musicListInfo.getName());//歌单名称
		tv_play_count.setText("播放次数:"+musicListInfo.getBrowse_num()+"次");//播放次数
		// The avatar is only requested when a photo path is present; server paths are relative and
		// are prefixed with the site root.
		if(!TextUtils.isEmpty(musicListInfo.getUsephoto())&&!"null".equals(musicListInfo.getUsephoto())){
			loader.displayImage("http://www.musicapp.example"+musicListInfo.getUsephoto(), iv_header, headerOptions);
		}
		// Re-enables the like button, which a successful like disables.
		iv_praise.setEnabled(true);
		loader.displayImage("http://www.musicapp.example"+musicListInfo.getPlaylistphoto(), iv_music_bg, options);
		// The song list is requested only after the header has been displayed, which keeps the two
		// requests in order.
		getMusicListDate(playid);
	}
	/**
	 * 获取歌单中的歌曲信息
	 * @param playid 歌单id
	 */
	private void getMusicListDate(String playid) {
		if(utils==null){
			utils = new HttpUtils();
		}
		String url ="http://www.musicapp.example/api/findMusic?playlistid="+playid;
		System.out.println("url:"+url);
		utils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.i("歌单歌曲情况："+result);
				try {
					jsonArray = new JSONArray(result);
					if(jsonArray!=null){
						// Clearing first keeps a repeated load from appending duplicates to the
						// shared list.
						mInfos.clear();
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String albumname = jsonObject.getString("albumname");
							String singername =jsonObject.getString("singername");
							// The server sends missing fields as the text "null". For example,
							// albumname "null" is stored as the unknown-album label and singername
							// "null" as the unknown-singer label.
							if(albumname.equals("null")){
								albumname = "未知专辑";
							}
							if(singername.equals("null")){
								singername = "未知歌手";
							}
							
							
							MusicListInfo info = new MusicListInfo();
							info.setAlbum_pic(jsonObject.getString("album_pic"));
							info.setAlbumname(albumname);
							// A blank music_url is left unset rather than turned into a bare
							// site-root address.
							if(!TextUtils.isEmpty(jsonObject.getString("music_url").trim())){
								info.setMusic_url("http://www.musicapp.example"+jsonObject.getString("music_url"));
							}
							info.setSingername(singername);;
							info.setSongid(jsonObject.getString("songid"));
							info.setSongname(jsonObject.getString("songname"));
							
							mInfos.add(info);
						}
						// Clicking the music tab builds MusicFragment on the first load. Later
						// loads skip creation because mMusicFragment already exists.
						tv_music.performClick();
						pb_loading.setVisibility(View.GONE);
					}else{
						LogUtils.i("封装失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, so the count shows how many songs parsed before
				// the error. For example, if the third object is malformed, the count reads 2
				// songs.
				tv_music_conount.setText("共"+mInfos.size()+"首");//歌曲数量
				pb_loading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("联网失败");
				pb_loading.setVisibility(View.GONE);
			}
		});
	
		
	}
	/**
	 * 加载Fragment
	 */
	private void loadFragment(Fragment fragment,int id) {
		try {
			// Fade transition. A non-null fragment replaces the container's content and becomes
			// the tracked fragment; a null one removes the tracked fragment, or does nothing if
			// none was loaded.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			if(fragment!=null){
				transaction.replace(id, fragment);
				fragments = fragment;
			}else{
				if (fragments==null) {
					return;
				}
				transaction.remove(fragments);
			}
			transaction.commit();//提交事务
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_music://音乐
			// Music tab: the footer is hidden, this tab gets the highlighted background with white
			// text, and the other two tabs are reset.
			fragment_comment_on_foot.setVisibility(View.GONE);
			tv_music.setBackgroundResource(R.drawable.music_list_detail_background);
			tv_music.setTextColor(Color.WHITE);
			tv_introduce.setBackgroundResource(R.drawable.share_background);
			tv_introduce.setTextColor(getResources().getColor(R.color.mainfontcolor));
			tv_comment_on.setBackgroundResource(R.drawable.share_background);
			tv_comment_on.setTextColor(getResources().getColor(R.color.mainfontcolor));
			// The music fragment is added only once. Later clicks just make its frame visible
			// again, so it keeps the list object it was given.
			if (mMusicFragment==null) {
				mMusicFragment = new MusicFragment(PlayMusicListUI.this,mInfos,playid);
				loadFragment(mMusicFragment, R.id.frame_music);
			}
			frame_music.setVisibility(View.VISIBLE);
			frame_introduce.setVisibility(View.GONE);
			frame_comment_on.setVisibility(View.GONE);
			
			break;
		case R.id.tv_introduce://介绍
			// Ignored until the header has loaded, because the introduction needs its description
			// and photo.
			if (musicListInfo==null) {//歌单信息还没有加载
				break;
			}
			fragment_comment_on_foot.setVisibility(View.GONE);
			tv_music.setBackgroundResource(R.drawable.share_background);
			tv_music.setTextColor(getResources().getColor(R.color.mainfontcolor));
			tv_introduce.setBackgroundResource(R.drawable.music_list_detail_background);
			tv_introduce.setTextColor(Color.WHITE);
			tv_comment_on.setBackgroundResource(R.drawable.share_background);
			tv_comment_on.setTextColor(getResources().getColor(R.color.mainfontcolor));
			if (mIntroduceFragment==null ){
				// The fragment is created once from the header, but it is put back into its frame
				// with replace on every click.
				mIntroduceFragment = new IntroduceFragment(musicListInfo.getDescribe(),musicListInfo.getPlaylistphoto());
			}
			loadFragment(mIntroduceFragment, R.id.frame_introduce);
			frame_music.setVisibility(View.GONE);
			frame_introduce.setVisibility(View.VISIBLE);
			frame_comment_on.setVisibility(View.GONE);
			break;
		case R.id.tv_comment_on://评论
			tv_music.setBackgroundResource(R.drawable.share_background);
			tv_music.setTextColor(getResources().getColor(R.color.mainfontcolor));
			tv_introduce.setBackgroundResource(R.drawable.share_background);
			tv_introduce.setTextColor(getResources().getColor(R.color.mainfontcolor));
			tv_comment_on.setBackgroundResource(R.drawable.music_list_detail_background);
			tv_comment_on.setTextColor(Color.WHITE);
			// The comment tab also shows the comment footer, which the other two tabs hide.
			if (mCommentOnFragment==null) {
				mCommentOnFragment = new CommentOnFragment(PlayMusicListUI.this,playid);
			}
			loadFragment(mCommentOnFragment, R.id.frame_comment_on);
			fragment_comment_on_foot.setVisibility(View.VISIBLE);
			frame_music.setVisibility(View.GONE);
			frame_introduce.setVisibility(View.GONE);
			frame_comment_on.setVisibility(View.VISIBLE);
			
			break;
		case R.id.ib_title_back:
			finish();
			break;
		case R.id.ib_jump_to_lyrics_page://歌词
			startActivity(new Intent(PlayMusicListUI.this,PlayMusicLrcUI.class));
			break;
		case R.id.tv_download://下载全部
			// With the WiFi-only setting on (its default is true), only a network result of 2
			// starts the download. With it off, any result other than 0 starts it.
			boolean isOnlyNetWiFi = CommonUtils.getBooleanData(PlayMusicListUI.this, "isOpenOnlyWiFI", true);
			int hasNetWorkInfo = CommonUtils.hasNetWorkInfo(PlayMusicListUI.this);
			if(isOnlyNetWiFi){
				if (hasNetWorkInfo == 2) {
					Toast.makeText(PlayMusicListUI.this, "开始下载", Toast.LENGTH_SHORT).show();
					downloadAllMusic();
				}else{
					Toast.makeText(PlayMusicListUI.this, "已开启仅WiFi下联网", Toast.LENGTH_SHORT).show();
				}
			}else{
				if (hasNetWorkInfo == 0) {
					Toast.makeText(PlayMusicListUI.this, "没有网络连接,无法下载", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PlayMusicListUI.this, "开始下载", Toast.LENGTH_SHORT).show();
					downloadAllMusic();
				}
			}
			break;
		case R.id.iv_praise://赞
			// Like and dislike are only sent when the login flag read in onCreate is true.
			if (isLogin) {
				praise();
			}else{
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_step_on://踩
			if (isLogin) {
				stepOn();
			}else{
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.iv_share://分享
			// Sharing needs the header, because the share targets read its photo, name and author.
			if (musicListInfo==null) {//歌单信息还没有加载
				break;
			}
			if (isLogin) {
				creatPopupWIndow();
			}else{
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		// Popup items reach this handler because creatPopupWIndow registers this activity as their
		// listener; each item path dismisses the popup.
		case  R.id.tv_share_to_everyone://分享到大家
			Intent intent = new Intent(PlayMusicListUI.this,ShareToEveryoneUI.class);
			intent.putExtra("playlistid", playid);
			intent.putExtra("playlistphoto", musicListInfo.getPlaylistphoto());
			intent.putExtra("playlistname", musicListInfo.getName());
			intent.putExtra("scenarioid", scenarioId);
			intent.putExtra("author",musicListInfo.getNickname());
			startActivity(intent);
			popupWindow.dismiss();
			break;
		case R.id.tv_share_the_platform://分享到各平台
			showShare();
			popupWindow.dismiss();
			break;
		case R.id.tv_share_cancel:
			popupWindow.dismiss();
			break;
		// Opens the playlist photo in its own screen, once the header has loaded.
		case R.id.iv_music_bg:
			if (musicListInfo==null) {//歌单信息还没有加载
				break;
			}
			Intent intent2 = new Intent(this,ImageViewUI.class);
			intent2.putExtra("imageview", musicListInfo.getPlaylistphoto());
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	/**
	 * 点赞
	 */
	private void praise() {
		if(utils==null){
			utils = new HttpUtils();
		}
		// When the launching intent had no playlist id, the one from the loaded header is used and
		// kept in the field.
		if (playid==null) {
			playid = musicListInfo.getPlaylistid();
		}
		utils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/love?playid="+playid+"&&id="+id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("点赞result="+result);
				try {
					JSONObject jsonObject = JsonUtils.getInstance().JSON(result);
					// The response carries code and message. The message is always shown, and code
					// "1000" disables the like button until setViewDate runs again.
					String code =(String) jsonObject.get("code");
					String message =jsonObject.getString("message");
					Toast.makeText(PlayMusicListUI.this, message, Toast.LENGTH_SHORT).show();
					if (code.equals("1000")) {
						iv_praise.setEnabled(false);
					}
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
	 * 踩
	 */
	private void stepOn() {
		if(utils==null){
			utils = new HttpUtils();
		}
		// Same fallback as in praise. The dislike request then shows the server message, and
		// neither result changes any view.
		if (playid==null) {
			playid = musicListInfo.getPlaylistid();
		}
		utils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/complaints?playid="+playid+"&&id="+id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = JsonUtils.getInstance().JSON(result);
					String code =(String) jsonObject.get("code");
					String message =jsonObject.getString("message");
					Toast.makeText(PlayMusicListUI.this, message, Toast.LENGTH_SHORT).show();
					if (code.equals("1000")) {
					}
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
	 * 下载歌单中的全部音乐
	 */
	private void downloadAllMusic() {
		// The manager is fetched from DownloadService on every bulk download.
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		if (CommonUtils.isSdcardExist()) {
			try{
				for (int j = 0; j < mInfos.size(); j++) {
					MusicListInfo musicInfo = mInfos.get(j);
					// The target file is named after the song inside the music cache folder.
					String target = Constants.CACHE_MUSIC+musicInfo.getSongname()+".mp3";
					// Songs whose target resolves outside that folder are skipped. For example, a
					// song name containing "../" resolves above the folder and is never queued.
					if (!isInCacheFolder(target)) {
						continue;
					}
					
					String url = musicInfo.getMusic_url();
					// Every remaining song is queued with its URL, ids and names. A DbException
					// from the manager stops the loop, and songs already queued stay queued.
					downloadManager.addNewDownload(url, musicInfo.getSongid(), musicInfo.getSongname(), musicInfo.getSingername(), musicInfo.getAlbumname(), target, true, false, null);
				}
			}catch(DbException e){
				e.printStackTrace();
			}
			
		}else{
			Toast.makeText(PlayMusicListUI.this, "没有找到存储卡,无法下载", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Resolves both paths canonically, so "." and ".." segments are folded away, and then checks
	 * that the target starts with the folder path. Any IOException counts as outside.
	 */
	private static boolean isInCacheFolder(String target) {
		try {
			String base = new File(Constants.CACHE_MUSIC).getCanonicalPath();
			// The trailing separator stops a sibling folder from matching. For example, base
			// "/a/music" without it would accept "/a/music2/x.mp3".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String path = new File(target).getCanonicalPath();
			return path.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as opening the lyrics or share screen, marks the tab state for
		// restoring.
		backList = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On return, the music tab is clicked again so its frame and tab styling are shown. This
		// does not happen on the first resume after onCreate, because the flag is still false
		// then.
		if (backList ) {
			backList = false;
			tv_music.performClick();
		}
	}
	/**
	 * Created by creatPopupWIndow and dismissed by the popup-item cases in onClick; it is null
	 * until the share button first succeeds.
	 */
	private PopupWindow popupWindow;
	/**
	 * 创建分享框
	 */
	private void creatPopupWIndow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.share_popup_window, null);
		TextView share_to_everyone =(TextView) view.findViewById(R.id.tv_share_to_everyone);
		TextView share_the_platform =(TextView) view.findViewById(R.id.tv_share_the_platform);
		TextView tv_share_cancel =(TextView) view.findViewById(R.id.tv_share_cancel);
		share_to_everyone.setOnClickListener(this);
		tv_share_cancel.setOnClickListener(this);
		share_the_platform.setOnClickListener(this);
		// The popup fills the screen and is focusable, so it takes touches and the back key until
		// dismissed; a new window is built on every share click.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 分享到各平台
	 */
	private void showShare() {
		 // ShareSDK is initialised before each one-key share.
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.app_icon, getString(R.string.app_name));
		 // title标题
		 oks.setTitle(getString(R.string.share));
		// titleUrl跳转链接
		 oks.setTitleUrl("http://sharesdk.cn");
		oks.setImagePath("/sdcard/Chao/icon/app_icon");//确保SDcard下面存在此张图片
		 // 分享链接
		 oks.setUrl("http://www.musicapp.example/");
		 // comment是我对这条分享的评论
		 oks.setComment("Chao音乐");
		 // site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		 // siteUrl是分享此内容的网站地址
		 oks.setSiteUrl("http://www.musicsite.example");
		// 启动分享GUI
		
		oks.setShareUI(musicListInfo.getPlaylistphoto(),musicListInfo.getName());
		 // Passes the loaded playlist photo and name to the share UI, so this runs only after the
		 // header is loaded, as the share button ensures.
		 oks.show(this);
	}
	
}
