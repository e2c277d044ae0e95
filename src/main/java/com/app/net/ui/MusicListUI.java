/*
 * Shows one playlist: a header with the owner's avatar, nickname, list name and song count, and
 * then the songs in a ListView. On creation it reads the playlist from the launching intent and
 * sends two independent GET requests, one for the owner's profile and one for the songs. The
 * adapter is attached to the list only when the song request succeeds. clickPosition is shared by
 * the adapter and the click handlers: it marks the row whose download/delete strip is open and the
 * song those actions use. Adding songs and batch management open other screens with request code
 * 100, and onActivityResult either adopts the list they return or reloads it from the server.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.MineCenterMusicListInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.bean.UserInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.UIUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
 * 我的音乐列表界面
 */
public class MusicListUI extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.lv_music_list)
	ListView lv_music_list;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.bt_music_list_more)
	Button bt_more;
	@ViewInject(R.id.iv_mine_music_list_icon)
	ImageView iv_icon;
	@ViewInject(R.id.tv_mine_music_list_name)
	TextView tv_list_name;
	@ViewInject(R.id.tv_mine_music_list_userName)
	TextView tv_name;
	@ViewInject(R.id.tv_music_list_count)
	TextView tv_music_count;

	/**
	 * Created in initDate, but given to the ListView only in the success callback of
	 * requestMusicInfo.
	 */
	private MusicContentAdapter adapter;
	/**
	 * Stays null until a response with songs arrives. While it is null or empty, the adapter shows
	 * one placeholder row.
	 */
	private List<MusicListInfo> mp3Infos;
	/**
	 * Comes from the launching intent. Its favoritesid names the playlist in every request this
	 * screen sends.
	 */
	private MineCenterMusicListInfo musicListInfo;
	// 展示图片
	private ImageLoader loader;
	private DisplayImageOptions options;
	// 歌单管理弹窗
	private PopupWindow popupWindow;
	private Intent collectIntent;
	// 用来记录点击的那一个Item
	private int clickPosition = -1;

	private DownloadManager downloadManager;

	// 显示加载数据时的进度
	@ViewInject(R.id.pb_music_list_loading)
	ProgressBar pb_loading;
	/**
	 * Height given to the placeholder row so it fills the screen below the header and title bar.
	 * It is computed once in onCreate.
	 */
	private int height;
	// 设置与主题相关的东西
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_list);
		ViewUtils.inject(this);
		tv_title.setText("歌单详情");
		// 加载歌单头部的View并注入其中的控件
		View musicListHeader = UIUtils.inflate(R.layout.mine_mucis_list_header);
		ViewUtils.inject(this, musicListHeader);
		// 获取布局的高度
		musicListHeader.measure(0, 0);
		// Starts from the second value returned by getScreen, then subtracts header, status bar
		// and title heights. For example, 1920 - 600 - 75 - 150 gives 1095.
		height = CommonUtils.getScreen(this)[1];
		height -= musicListHeader.getMeasuredHeight();
		height -= CommonUtils.getStatusBarHeight(this);
		rl_title.measure(0, 0);
		height -= rl_title.getMeasuredHeight();
		// The header takes list position 0, so list positions are one higher than indexes into
		// mp3Infos.
		lv_music_list.addHeaderView(musicListHeader);
		// Needs rl_title, ib_back and ib_play, which ViewUtils.inject filled in above.
		setTitleSkin();
		// 获取下载管理器
		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		// Runs before initDate because the profile callback draws the avatar with loader and
		// options.
		initImageLoader();
		initDate();
	}

	/**
	 * 初始化一下 ImageLoder
	 */
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		// 不需要在内存中做缓存
				.cacheInMemory(false)
				// 需要在磁盘做缓存
				.cacheOnDisc(true)
				// 设置图片显示成圆形的
				.displayer(new RoundedBitmapDisplayer(100))
				// 设置显示图片解码格式
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	// 数据初始化
	private void initDate() {
		// The launching intent must carry the playlist under this key, because the next line and
		// every request read from it.
		musicListInfo = getIntent().getParcelableExtra("jumpToMusicList");
		tv_list_name.setText(musicListInfo.getName());
		// Both requests are asynchronous, so either one may finish first.
		requestUserMessage();
		requestMusicInfo();
		adapter = new MusicContentAdapter();
		lv_music_list.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		bt_more.setOnClickListener(this);
	}

	/**
	 * Always reports at least one row. When there are no songs, that row is the add-music
	 * placeholder.
	 */
	private class MusicContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mp3Infos != null && mp3Infos.size() != 0) {
				return mp3Infos.size();
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mp3Infos by index, so no item object is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (mp3Infos != null && mp3Infos.size() != 0) {
				ViewHolder vHolder;
				// A placeholder row handed back for reuse has no ViewHolder, so a new row is made.
				if (convertView == null || convertView.getTag() == null) {
					convertView = UIUtils
							.inflate(R.layout.music_list_listview_item);
					vHolder = new ViewHolder();
					vHolder.iv_more = (ImageView) convertView
							.findViewById(R.id.iv_music_list_more);

					vHolder.tv_music_name = (TextView) convertView
							.findViewById(R.id.tv_music_list_item_music_name);

					vHolder.tv_music_source = (TextView) convertView
							.findViewById(R.id.tv_music_list_item_music_source);

					vHolder.ll_more = (LinearLayout) convertView
							.findViewById(R.id.ll_music_list_more);

					vHolder.ll_down = (LinearLayout) convertView
							.findViewById(R.id.ll_music_list_download);

					vHolder.ll_delete = (LinearLayout) convertView
							.findViewById(R.id.ll_music_list_delete);
					convertView.setTag(vHolder);
				} else {
					vHolder = (ViewHolder) convertView.getTag();
				}
				// Every bound row, recycled ones included, is reset here, so only the row at
				// clickPosition shows its action strip.
				if (clickPosition == position) {
					vHolder.ll_more.setVisibility(View.VISIBLE);
				} else {
					vHolder.ll_more.setVisibility(View.GONE);
				}
				// 加载显示数据
				MusicListInfo mp3Info = mp3Infos.get(position);
				vHolder.tv_music_name.setText(mp3Info.getSongname());
				vHolder.tv_music_source.setText(mp3Info.getSingername());

				// 设置适配其中的点击事件
				vHolder.iv_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the icon of the open row closes it. Tapping another row moves
						// the strip there, so at most one strip is open.
						if (clickPosition == position) {
							clickPosition = -1;
						} else {
							clickPosition = position;
						}
						adapter.notifyDataSetChanged();
					}
				});
				// The actions read clickPosition when clicked, not this position. That is the same
				// row, because only the open row shows these buttons.
				vHolder.ll_down.setOnClickListener(new MoreOnClickListener());
				vHolder.ll_delete.setOnClickListener(new MoreOnClickListener());
			} else {
				// The recycled view is ignored here, and a new placeholder is inflated each time.
				convertView = UIUtils
						.inflate(R.layout.music_list_listview_no_data);
				Button bt_collect = (Button) convertView
						.findViewById(R.id.bt_music_list_add_music);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height));
				bt_collect.setOnClickListener(new MoreOnClickListener());
			}
			return convertView;
		}

	}

	/**
	 * Holds the child views found once per inflated song row. It is stored as the row's tag.
	 */
	private static class ViewHolder {
		TextView tv_music_name;
		TextView tv_music_source;
		ImageView iv_more;
		LinearLayout ll_more;
		LinearLayout ll_down;
		LinearLayout ll_delete;
	}

	/**
	 * 获取数据
	 */
	private void requestMusicInfo() {
		HttpUtils utils = new HttpUtils();
		// 此次请求设置禁用缓存
		utils.configCurrentHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.GET,
				"http://www.music-server.example/api/listPalyList?playlistid="
						+ musicListInfo.getFavoritesid(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析JSON数据
						try {
							JSONObject datas = new JSONObject(
									responseInfo.result);
							JSONArray array = datas.getJSONArray("songlist");
							// An empty songlist leaves mp3Infos as it was: null on first load, or
							// already cleared by onActivityResult.
							if (array == null || array.length() == 0) {
							} else {
								// The existing list is reused and appended to. onActivityResult
								// clears it before a reload so songs are not listed twice.
								if (mp3Infos == null) {
									mp3Infos = new ArrayList<MusicListInfo>();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									MusicListInfo mp3Info = new MusicListInfo();
									// The server returns a relative path, which is prefixed with
									// the server base.
									mp3Info.setMusic_url("http://www.music-server.example" + object
											.getString("music_url"));
									mp3Info.setSingername(object
											.getString("singername"));
									mp3Info.setSongid(
											object.getString("songid"));
									mp3Info.setSongname(object
											.getString("songname"));
									mp3Info.setAlbumname(object
											.getString("albumname"));
									// If a field is missing, getString throws and the loop stops,
									// but songs added before that stay in the list.
									mp3Infos.add(mp3Info);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (mp3Infos != null) {
							tv_music_count
									.setText(mp3Infos.size() + "首");
						} else {
							tv_music_count.setText("0首");
						}
						// The list first appears here. Later successful reloads set the same
						// adapter again to redraw it.
						lv_music_list.setAdapter(adapter);
						pb_loading.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The progress bar stays visible and no adapter is set, so the song rows
						// stay hidden.
						Toast.makeText(
								getApplicationContext(),
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 获取用户信息
	 */
	public void requestUserMessage() {

		HttpUtils httpUtils = new HttpUtils();
		String url;
		// 拿到缓存的数据(如果用户注册的话,返回不为空，)
		String uuid = CommonUtils.getUserStringData(this, "uuid", null);
		// 如果用户注册的话,直接根据uuid到服务器上拿数据
		if (!TextUtils.isEmpty(uuid)) {
			url= "http://www.music-server.example/api/getMemberInfo?uuid=" + uuid;
		} else {
			String userName = CommonUtils.getUserStringData(this, "username",
					"");
			// Without a stored uuid, the stored username is sent as the mobile parameter. An empty
			// username gives an empty parameter.
			url= "http://www.music-server.example/api/getMemberInfo?mobile="
					+ userName;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				// Gson maps the JSON fields onto UserInfo. The photo is a relative path joined to
				// the server base below.
				UserInfo userInfo = gson.fromJson(responseInfo.result,
						UserInfo.class);
				loader.displayImage("http://www.music-server.example"
						+ userInfo.getPhoto(), iv_icon, options);
				tv_name.setText(userInfo.getNickname());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(),
						"当前网络不可用,请检查你的网络设置",
						Toast.LENGTH_SHORT).show();				
			}
		});
	}

	/**
	 * 初始化PopupWindow
	 */
	private void creatPopupWIndow() {
		// A new popup is built on every tap of the more button.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_music_manager, null);
		TextView tv_add_list = (TextView) contentView
				.findViewById(R.id.tv_add_list);
		tv_add_list.setText("继续添加");
		TextView tv_list_manager = (TextView) contentView
				.findViewById(R.id.tv_list_manager);
		tv_list_manager.setText("批量管理");
		// Both popup entries are routed to the activity's onClick, which dismisses the popup after
		// starting a screen.
		tv_add_list.setOnClickListener(this);
		tv_list_manager.setOnClickListener(this);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets outside touches and the back key dismiss the popup on older
		// platforms.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 声明外部区域可点击
		popupWindow.setOutsideTouchable(true);
		// 设置获取焦点
		popupWindow.setFocusable(true);
		int[] location = new int[2];
		bt_more.getLocationOnScreen(location);
		System.out.println("x:" + location[0] + ",y:" + location[1]);
		// The popup sits one button-width left of the button, level with its top. A button at
		// x=900 and 120 wide puts the popup's left edge at 780.
		popupWindow.showAtLocation(bt_more, Gravity.NO_GRAVITY, location[0]
				- bt_more.getWidth(), location[1]);
	}

	// 所有的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_music_list_more:
			creatPopupWIndow();
			break;
		case R.id.tv_add_list:
			// Passes the current songs, which may be null, and the playlist id. The result comes
			// back with request code 100.
			collectIntent = new Intent(this, CollectMusicUI.class);
			collectIntent.putParcelableArrayListExtra("CollectMusicUI",
					(ArrayList) mp3Infos);
			collectIntent.putExtra("Favoritesid",
					musicListInfo.getFavoritesid());
			startActivityForResult(collectIntent, 100);
			popupWindow.dismiss();
			break;
		case R.id.tv_list_manager:
			// Batch management needs at least one song to work on.
			if (mp3Infos != null && mp3Infos.size() != 0) {
				collectIntent = new Intent(this, DeleteMusicUI.class);
				collectIntent.putParcelableArrayListExtra("CollectMusicUI",
						(ArrayList) mp3Infos);
				collectIntent.putExtra("Favoritesid",
						musicListInfo.getFavoritesid());
				startActivityForResult(collectIntent, 100);
				popupWindow.dismiss();
			} else {
				Toast.makeText(this, "请先添加歌曲", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ib_play:
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 means the called screen sent back the full updated list under "MusicListUI",
		// which replaces the current one.
		if (requestCode == 100 && resultCode == 200) {
			if (mp3Infos == null) {
				mp3Infos = new ArrayList<MusicListInfo>();
			} else {
				mp3Infos.clear();
			}
			// 拿到所有的已有歌曲
			mp3Infos = data.getParcelableArrayListExtra("MusicListUI");
			tv_music_count.setText(mp3Infos.size() + "首");
			adapter.notifyDataSetChanged();
		} else if (requestCode == 100) {
			if (mp3Infos != null) {
				mp3Infos.clear();
			}
			pb_loading.setVisibility(View.VISIBLE);
			// Reset so that no strip index points into the list that is reloaded.
			clickPosition = -1;
			requestMusicInfo();
		}
	}

	/**
	 * 删除歌曲
	 */
	private void upLoadMusic() {
		StringBuilder builder = new StringBuilder();
		// The song is removed from the local list before the request is sent, and put back if the
		// request fails. The request then carries every remaining songid, joined by commas.
		final int removedAt = clickPosition;
		// clickPosition must be a valid index here. The caller resets it to -1 right after this
		// returns, so the index is saved first.
		final MusicListInfo removed = mp3Infos.remove(clickPosition);
		adapter.notifyDataSetChanged();
		String songid;
		for (int i = 0; i < mp3Infos.size(); i++) {
			builder.append(mp3Infos.get(i).getSongid() + ",");
		}
		if (TextUtils.isEmpty(builder.toString())) {
			songid = "";
		} else {
			// Drops the trailing comma. For example, ids a and b become "a,b,", which is sent as
			// "a,b". With no songs left, an empty string is sent.
			songid = builder.substring(0, (builder.toString().length() - 1));
		}
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("palylistid", musicListInfo.getFavoritesid());
		params.addBodyParameter("song_id", songid);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://www.music-server.example/api/playListAddSongs", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						MessageInfo msgInfo = gson.fromJson(
								responseInfo.result, MessageInfo.class);
						// Code 1000 is success, and only the count is updated because the row is
						// already gone.
						if (msgInfo.code == 1000) {
							adapter.notifyDataSetChanged();
							tv_music_count.setText(mp3Infos.size()
									+ "首");
						} else {
							// Puts the song back at its old index, so the list matches what the
							// server still holds.
							mp3Infos.add(removedAt, removed);
							adapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "删除失败",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mp3Infos.add(removedAt, removed);
						adapter.notifyDataSetChanged();
						Toast.makeText(
								getApplicationContext(),
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();					}
				});
	}

	/**
	 * 下载歌曲
	 */
	private void downloadMusic() {
		// The manager is fetched again here, even though onCreate already stored it.
		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		if (CommonUtils.isSdcardExist()) {
			try {
				MusicListInfo mp3Info = mp3Infos.get(clickPosition);
				// The file name is built from the song name inside the music cache folder.
				String target = Constants.CACHE_MUSIC
						+ mp3Info.getSongname() + ".mp3";
				String basePath = new File(Constants.CACHE_MUSIC)
						.getCanonicalPath() + File.separator;
				// Canonical paths resolve "..", so a song name such as ../x that leads out of the
				// cache folder throws. This is reported as a failed download.
				if (!new File(target).getCanonicalPath().startsWith(basePath)) {
					throw new IOException("invalid file name: "
							+ mp3Info.getSongname());
				}
				String url = mp3Info.getMusic_url();
				downloadManager.addNewDownload(url, mp3Info.getSongid(),
						mp3Info.getSongname(), mp3Info.getSingername(),
						mp3Info.getAlbumname(), target, true, false, null);
				Toast.makeText(this, "开始下载",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, "下载失败",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "没有找到存储卡,无法下载",
					Toast.LENGTH_SHORT).show();
		}

	}

	// 监听所有歌曲的详细信息的点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header. With no songs, position 1 is the placeholder, so neither
		// starts playback.
		if (position == 0 || mp3Infos == null || mp3Infos.size() == 0) { // 头部和没有歌曲时的提示行不播放
			return;
		}
		// 跳转到歌词播放界面,并传递点击的位置
		Intent intent = new Intent(this, PlayMusicLrcUI.class);
		// 由于此时list中有添加一个头部,根据index来获取数据
		intent.putExtra("clickPosition", position - 1);
		// 传递一个列表数据过去
		intent.putParcelableArrayListExtra("currentMusicList",
				(ArrayList<? extends Parcelable>) mp3Infos);
		startActivity(intent);
	}

	/**
	 * 更换所有的皮肤,包括标题栏的按钮,主题背景等
	 */
	private void setTitleSkin() {
		// 拿到主题的ID
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this,
					"SkinTheme/" + currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this,
					"SkinTheme/" + currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this,
					"SkinTheme/" + currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this,
					"SkinTheme/" + currentTheme + "/title_play.png"));
		}
	}

	/**
	 * One class serves the row download and delete buttons and the placeholder's add button, told
	 * apart by view id.
	 */
	private class MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 下载歌曲
			case R.id.ll_music_list_download:
				downloadMusic();
				break;
			// 删除歌曲
			case R.id.ll_music_list_delete:
				upLoadMusic();
				break;
			// 添加歌曲
			case R.id.bt_music_list_add_music:
				collectIntent = new Intent(MusicListUI.this,
						CollectMusicUI.class);
				collectIntent.putExtra("Favoritesid",
						musicListInfo.getFavoritesid());
				// Uses the same request code 100 as the popup, so onActivityResult handles the
				// result the same way.
				startActivityForResult(collectIntent, 100);
				break;
			}
			// Runs after every action, so the open strip is closed at the next redraw.
			clickPosition = -1;
		}

	}
}
