/*
 * Shows one album's header details and numbered track list, and lets the user play, favourite,
 * download or share a track, or open its singer's page. onCreate binds the views, then fires a
 * single GET whose success handler fills albumListObj, songArray and shareMusic before the adapter
 * is attached. Each row's more button stores its index in currentPosition and rebinds the list to
 * show that row's menu. ItemClickListener then copies songArray[currentPosition] into the
 * activity's songObj, which the share popup handlers and showShare read afterwards. Downloads go
 * through DownloadManager, and favourites are saved in a DbUtils database keyed by songid.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑详情
 */
public class AlbumDetailUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;//返回
	@ViewInject(R.id.lv_album_detail)
	ListView lv_album;//专辑详情列表
	private AlbumDetailAdapter albumAdapter;//列表适配器
	private JSONObject albumListObj;//专辑信息对象,顶部的
	@ViewInject(R.id.iv_album_icon)
	ImageView iv_album_icon;//专辑图片
	@ViewInject(R.id.tv_album_name)
	TextView tv_album_name;//专辑名称
	@ViewInject(R.id.tv_album_date)
	TextView tv_album_date;//专辑发行日期
	@ViewInject(R.id.tv_album_singer_name)
	TextView tv_album_singer;//专辑的创作者
	private String albumid;//专辑id
	private DbUtils db;//收藏数据库
	private JSONArray songArray;//歌曲列表jsonarray
	private ImageLoader loader;//图片加载
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;//标题布局,要设置主题的
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;//标题栏播放按钮,打开播放页面
	@ViewInject(R.id.tv_title)
	TextView tv_title;//顶部标题文字
	@ViewInject(R.id.pb_album_loading)
	ProgressBar pb_loading;//loading动画
	/**
	 * A value of -1 means no row is expanded, and a second tap on the same row sets it back to -1.
	 * Item taps also reset it to -1.
	 */
	private int currentPosition = -1;//展开更多菜单的listviewitem的位置
	private PopupWindow sharepopupWindow;//分享菜单popupwindow
	/**
	 * This field is shared by ItemClickListener, which writes it, and by onClick and showShare,
	 * which read it, so share actions use whichever song was last copied in.
	 */
	JSONObject songObj = null;//歌曲信息对象,
	/**
	 * Each successful album response appends one entry per song, with the host put in front of
	 * each path. The whole list is handed to the player on a row tap.
	 */
	List<MusicListInfo> shareMusic = new ArrayList<MusicListInfo>();//当前歌曲集合对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_detail);
		// The first inject binds fields in the activity layout. The second one, below, binds the
		// header fields (icon, name, date, singer) from the inflated header view.
		ViewUtils.inject(this);
		tv_title.setText("专辑");
		albumid = getIntent().getStringExtra("albumid");
		View albumView = UIUtils.inflate(R.layout.album_detail_header);
		ViewUtils.inject(this, albumView);
		// The header is added here, but the adapter is attached only after the request succeeds.
		// Row positions reported by the ListView are therefore one higher than song indexes.
		lv_album.addHeaderView(albumView);
		albumAdapter = new AlbumDetailAdapter();
		loader = ImageLoader.getInstance();
		setTitleSkin();
		initDate();
		lv_album.setOnItemClickListener(this);
	}

	/**
	 * The request runs asynchronously, and only onSuccess touches the fields. If parsing throws
	 * part way, the adapter is never set and the loading bar stays visible.
	 */
	private void initDate() {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, "http://www.music.example/api/findalbum?albumid=" + albumid,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The response must hold an "albumlist" object and a "songlist" array.
							// A missing key throws JSONException, which skips everything that
							// follows in this block.
							JSONObject albumObj = new JSONObject(responseInfo.result);
							albumListObj = albumObj.getJSONObject("albumlist");
							songArray = albumObj.getJSONArray("songlist");
							// 设置专辑信息
							setAlbumData();
							//动态填充当前播放集合
							for (int i=0;i<songArray.length();i++) {
								// After the loop, songObj holds the last song. The share actions
								// read this field after a row's menu sets it again.
								songObj = songArray.getJSONObject(i);
								MusicListInfo musicInfo = new MusicListInfo();
								musicInfo.setSingername(songObj.getString("singername"));
								musicInfo.setSongname(songObj.getString("songname"));
								musicInfo.setSongid(songObj.getString("songid"));
								// A blank music_url leaves the URL unset on that entry instead of
								// storing the bare host.
								if (!TextUtils.isEmpty(songObj.getString("music_url").trim())) {
									musicInfo.setMusic_url("http://www.music.example" + songObj.getString("music_url"));
								}
								musicInfo.setAlbum_pic("http://www.music.example" + songObj.getString("album_pic"));
								shareMusic.add(musicInfo);
							}
							// The adapter is attached only after songArray is assigned, so
							// getCount sees the full list from the first layout.
							lv_album.setAdapter(albumAdapter);
							// INVISIBLE, not GONE, so the bar keeps its space in the layout.
							pb_loading.setVisibility(View.INVISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Every image path here is a server-relative path, so the host is put in
					// front. The text fields show the strings exactly as received.
					private void setAlbumData() {
						try {
							loader.displayImage("http://www.music.example"
									+ albumListObj.getString("album_pic"),
									iv_album_icon);
							tv_album_name.setText(albumListObj
									.getString("albumname"));
							tv_album_singer.setText(albumListObj.getString("singername"));
							tv_album_date.setText(albumListObj.getString("pub_time"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void creatSharePopupWIndow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.share_popup_window, null);
		TextView share_to_everyone = (TextView) contentView
				.findViewById(R.id.tv_share_to_everyone);
		TextView share_the_platform = (TextView) contentView
				.findViewById(R.id.tv_share_the_platform);
		TextView tv_share_cancel = (TextView) contentView
				.findViewById(R.id.tv_share_cancel);
		share_to_everyone.setOnClickListener(this);// 分享到最享
		tv_share_cancel.setOnClickListener(this);// 取消
		share_the_platform.setOnClickListener(this);// 分享到其他平台

		// A new popup is built on every share tap, sized to fill the screen and anchored at the
		// bottom. Its three buttons route to this activity's onClick.
		sharepopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// A background drawable together with outside-touchable lets a touch outside the content
		// dismiss the window. Being focusable lets it take the back key.
		sharepopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sharepopupWindow.setOutsideTouchable(true);
		sharepopupWindow.setFocusable(true);
		sharepopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * listview适配器
	 */
	private class AlbumDetailAdapter extends BaseAdapter {
		/**
		 * This one holder reference is reassigned on every getView call. It only points at the row
		 * currently being bound.
		 */
		AlbumDetailHolder albumHolder = null;
		/**
		 * This field is separate from the activity's songObj, so binding rows never changes what
		 * the share actions read.
		 */
		private JSONObject songObj;

		@Override
		public int getCount() {
			// The null guard returns 0 until the album request has filled songArray.
			return songArray != null ? songArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their holder in the view tag, which avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				albumHolder = new AlbumDetailHolder();
				convertView = UIUtils.inflate(R.layout.album_single_listview_item);
				albumHolder.tv_item = (TextView) convertView
						.findViewById(R.id.tv_album_single_item);
				albumHolder.tv_single = (TextView) convertView
						.findViewById(R.id.tv_album_single_name);
				albumHolder.iv_more = (ImageView) convertView
						.findViewById(R.id.iv_album_single_more);
				albumHolder.ll_collect = (LinearLayout) convertView
						.findViewById(R.id.ll_album_single_collect);
				albumHolder.ll_down = (LinearLayout) convertView
						.findViewById(R.id.ll_album_single_down);
				albumHolder.ll_share = (LinearLayout) convertView
						.findViewById(R.id.ll_album_single_share);
				albumHolder.ll_singer = (LinearLayout) convertView
						.findViewById(R.id.ll_album_single_singer);
				albumHolder.ll_more = (LinearLayout) convertView
						.findViewById(R.id.ll_album_single_more);
				convertView.setTag(albumHolder);
			} else {
				albumHolder = (AlbumDetailHolder) convertView.getTag();
			}

			// Rows are numbered from 1, so song index 0 shows "1".
			albumHolder.tv_item.setText(position + 1 + "");

			try {
				songObj = songArray.getJSONObject(position);
				albumHolder.tv_single.setText(songObj.getString("songname"));
				// The listener captures this row's final position. Tapping row 3 sets
				// currentPosition to 3, tapping row 3 again sets it to -1, and tapping row 5 moves
				// it to 5. notifyDataSetChanged rebinds every row so that only one menu stays
				// open.
				albumHolder.iv_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 显示更多
						if (currentPosition == position) {
							currentPosition = -1;
						} else {
							currentPosition = position;
						}
						// 更新适配器
						albumAdapter.notifyDataSetChanged();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Because views are recycled, visibility must be set both ways. Otherwise a reused row
			// could keep another row's open menu.
			if (position == currentPosition) {
				albumHolder.ll_more.setVisibility(View.VISIBLE);
			} else {
				albumHolder.ll_more.setVisibility(View.GONE);
			}

			// 设置点击事件
			albumHolder.ll_collect.setOnClickListener(new ItemClickListener());
			// Fresh listeners are attached on every bind. They carry no row index and rely on
			// currentPosition instead.
			albumHolder.ll_down.setOnClickListener(new ItemClickListener());
			albumHolder.ll_share.setOnClickListener(new ItemClickListener());
			albumHolder.ll_singer.setOnClickListener(new ItemClickListener());
			return convertView;
		}
	}

	/**
	 * lvitem的点击事件
	 */
	private class ItemClickListener implements View.OnClickListener {
		private boolean netIsAvailable;

		@Override
		public void onClick(View v) {
			// The menu buttons are only visible on the row at currentPosition, so that index names
			// the song whose menu was tapped. getJSONObject throws for -1, leaving songObj
			// unchanged.
			try {
				// 获取展开菜单位置的数据
				songObj = songArray.getJSONObject(currentPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (v.getId()) {
			case R.id.ll_album_single_collect://收藏
				collectMusic(songObj);
				break;
			case R.id.ll_album_single_down://下载
				//是否仅WiFi下载
				boolean isOnlyNetWiFi = CommonUtils.getBooleanData(getApplicationContext(), "isOpenOnlyWiFI", true);
				// 判断网络状态
				int hasNetWorkInfo = CommonUtils.hasNetWorkInfo(getApplicationContext());
				// With the WiFi-only setting (which defaults to true), the download starts only
				// when hasNetWorkInfo returns 2. Without that setting, any value other than 0
				// starts it.
				if (isOnlyNetWiFi) {//仅WiFi
					if (hasNetWorkInfo == 2) {
						downloadMusic(songObj);
					} else {
						Toast.makeText(getApplicationContext(), "已开启仅WiFi下联网",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (hasNetWorkInfo == 0) {
						Toast.makeText(getApplicationContext(),
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					} else {
						downloadMusic(songObj);
					}
				}
				break;
			case R.id.ll_album_single_share://分享
				// Sharing needs a stored login flag. Without it the login screen opens and no
				// popup is shown.
				boolean loginState = CommonUtils.getUserBooleanData(
						getApplicationContext(), "isLogin", false);
				if (loginState) {
					creatSharePopupWIndow();
				} else {
					startActivity(new Intent(getApplicationContext(),LoginUI.class));
				}
				break;
			case R.id.ll_album_single_singer://歌手详情
				// The singer id and name come from the album object, not from the tapped song, so
				// every row opens the album's singer.
				netIsAvailable = CommonUtils.getNetIsAvailable(getApplicationContext());
				if (!netIsAvailable) {
					Toast.makeText(getApplicationContext(),"当前网络不可用,请检查你的网络设置",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent singerIntent = new Intent(getApplicationContext(), SingerDetailUI.class);
					try {
						singerIntent.putExtra("singerid",albumListObj.getString("singerid"));
						singerIntent.putExtra("singername",albumListObj.getString("singername"));
						startActivity(singerIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	private static class AlbumDetailHolder {
		TextView tv_item;
		TextView tv_single;
		ImageView iv_more;
		LinearLayout ll_more;
		LinearLayout ll_collect;
		LinearLayout ll_down;
		LinearLayout ll_share;
		LinearLayout ll_singer;
	}

	/**
	 * 下载歌曲
	 */
	private void downloadMusic(JSONObject singleObj) {
		// The download manager is fetched before the SD card check, although it is used only when
		// a card is present.
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		// 如果已经安装了SD卡
		if (CommonUtils.isSdcardExist()) {
			try {
				// The file name is built from the song name. A name containing path parts could
				// resolve outside the cache folder, which the next check rejects.
				String target = Constants.CACHE_MUSIC
						+ singleObj.getString("songname") + ".mp3";
				// A rejected target returns silently, with no toast.
				if (!isInsideFolder(Constants.CACHE_MUSIC, target)) {
					return;
				}
				// music_url is a path, so the host is put in front of it as for the playlist.
				String url = "http://www.music.example" + singleObj.getString("music_url");
				downloadManager.addNewDownload(url,
						singleObj.getString("songid"),
						singleObj.getString("songname"),
						singleObj.getString("singername"),
						albumListObj.getString("albumname"), target, true,
						false, null);
				Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "没有找到存储卡,无法下载",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both paths are made canonical first, so ".." and symbolic links are resolved. The separator
	 * is added to avoid prefix matches on sibling folders. With base "/m", "/m/a.mp3" passes,
	 * while "/m/../a.mp3" resolves to "/a.mp3" and "/m2/a.mp3" both fail.
	 */
	private static boolean isInsideFolder(String base, String target) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/*
	 * 收藏歌曲
	 */
	public void collectMusic(JSONObject singleObj) {
		// 先查找数据库，当前歌曲是否已经存在
		if (db == null) {
			// The database handle is created on the first favourite and reused for the rest of the
			// activity's life.
			db = DbUtils.create(this, "CHAO");
		}
		try {
			String songid = singleObj.getString("songid");
			// Songs are deduplicated by songid, so a second favourite of the same song only shows
			// the "already saved" toast.
			MusicListInfo queryInfo = db.findFirst(Selector.from(
					MusicListInfo.class).where("songid", "=", songid));
			// 为null说明不存在当前需要添加的歌曲
			if (queryInfo == null) {
				MusicListInfo musicListInfo = new MusicListInfo();
				// Picture and music paths are stored as the server sent them, without the host
				// prefix added for the play list. Album and singer ids come from the album object.
				musicListInfo.setAlbum_pic(singleObj.getString("album_pic"));
				musicListInfo.setAlbumid(albumListObj.getString("albumid"));
				musicListInfo.setAlbumname(albumListObj.getString("albumname"));
				musicListInfo.setMusic_url(singleObj.getString("music_url"));
				musicListInfo.setSingerid(albumListObj.getString("singerid"));
				musicListInfo.setSingername(singleObj.getString("singername"));
				musicListInfo.setSongid(singleObj.getString("songid"));
				musicListInfo.setSongname(singleObj.getString("songname"));
				db.save(musicListInfo);
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回上一个页面
	 */
	@OnClick(R.id.ib_back)
	public void backPreviousActivity(View view){
		finish();
	}
	
	/**
	 * 打开播放页面
	 */
	@OnClick(R.id.ib_play)
	public void play(View view){
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
	
	/**
	 * 设置标题栏主题
	 */
	private void setTitleSkin() {
		// Theme numbers select a folder under SkinTheme. Theme 0 uses title_back_top for the back
		// icon, and every other theme uses title_menu.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,"SkinTheme/"+ currentTheme+ "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme+ "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme+ "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,"SkinTheme/"+ currentTheme+ "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme+ "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme+ "/title_play.png"));
		}
	}

	/**
	 * 跳转到播放页面,传递当前歌曲集合和songid
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			//跳转到当前歌曲播放页面
			Intent intent = new Intent(getApplicationContext(),
					PlayMusicLrcUI.class);
			// shareMusic is declared as an ArrayList, so the cast holds. The whole album list is
			// passed with the tapped track's index (row 0 is the header) and a page key of
			// "sharePager" plus its songid.
			intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<? extends Parcelable>) shareMusic);
			// A tap on the header gives position 0, so index -1 makes getJSONObject throw on the
			// next line and no activity starts.
			intent.putExtra("clickPosition", position - 1);
			intent.putExtra("currentPager", "sharePager"+songArray.getJSONObject(position - 1).getString("songid"));
			startActivity(intent);
			// The open menu is collapsed once playback opens, so the list comes back with no row
			// expanded.
			currentPosition = -1;
			albumAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_to_everyone:
			// The popup is dismissed before the extras are read, so it closes even if songObj
			// lacks a key.
			sharepopupWindow.dismiss();
			// 分享
			try {
				// 分享到最享
				Intent shearIntent = new Intent(getApplicationContext(),
						ShareToEveryoneUI.class);
				shearIntent.putExtra("songid", songObj.getString("songid"));
				shearIntent.putExtra("song_photo",
						songObj.getString("album_pic"));
				shearIntent.putExtra("song_name", songObj.getString("songname"));
				shearIntent.putExtra("song_author",
						songObj.getString("singername"));
				startActivity(shearIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_share_the_platform:
			// 分享到第三方平台
			showShare();
			sharepopupWindow.dismiss();
			break;
		case R.id.tv_share_cancel:
			sharepopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/***
	 * 分享到第三方
	 */
	private void showShare() {
		try {
			// The share SDK is initialised on every call, before the OnekeyShare instance is
			// built. Every link uses the song's music path with the host in front.
			ShareSDK.initSDK(getApplicationContext());
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));

			oks.setTitle(songObj.getString("singername"));
			oks.setText(songObj.getString("songname"));
			oks.setImageUrl("http://www.music.example" + songObj.getString("album_pic"));
			oks.setUrl("http://www.music.example" + songObj.getString("music_url"));
			oks.setMusicUrl("http://www.music.example" + songObj.getString("music_url"));
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.music.example" + songObj.getString("music_url"));
			oks.setShareUI("http://www.music.example" + songObj.getString("music_url"),
					songObj.getString("songname"));
			// 启动分享GUI
			oks.show(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}}
