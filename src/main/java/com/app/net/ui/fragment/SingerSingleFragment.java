/*
 * Shows one singer's songs as a list and lets the user play a song, open its album, share it,
 * download it or add it to favorites. onCreate parses the JSON song array from the arguments into
 * MusicListInfo objects, and a row tap hands that list to the player screen. currentPosition marks
 * the one expanded row, whose action panel is visible. The action listeners load the song at that
 * index into songObj, which the share popup and the share calls read later. Downloads are queued
 * with DownloadManager under Constants.CACHE_MUSIC, and favorites are saved to a local xUtils
 * database.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.AlbumDetailUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.ShareToEveryoneUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.UIUtils;
import com.app.net.view.BorderScrollView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手单曲的Fragment
 */
public class SingerSingleFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	@ViewInject(R.id.lv_singer_detail_pager)
	ListView lv_single;
	private SingerSingleAdapter singleAdapter;
	private PopupWindow sharepopupWindow;
	/**
	 * Index of the expanded row, or -1 when no row is expanded; the toggle in getView keeps at
	 * most one row expanded.
	 */
	int currentPosition = -1;
	/**
	 * Shared selected song. The loop in onCreate leaves it on the last parsed song,
	 * ItemClickListener overwrites it with the expanded row's song, and onClick and showShare read
	 * it without checking it.
	 */
	JSONObject songObj = null;
	BorderScrollView scrollView;
	private JSONArray singleList;
	private String singerId;
	private DbUtils db;
	/**
	 * Player queue built in onCreate; onItemClick passes it whole with the tapped row as the start
	 * index.
	 */
	List<MusicListInfo> shareMusic;
	public SingerSingleFragment() {
	}
	/**
	 * The singer id and the songs are kept in the arguments, so the fragment the system recreates
	 * has them too. The scroll view belongs to the host screen and is taken from it.
	 */
	public SingerSingleFragment(BorderScrollView sc, String singerid, JSONArray songList) {
		Bundle args = new Bundle();
		args.putString("singerid", singerid);
		args.putString("songlist", songList.toString());
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.singerId = getArguments().getString("singerid");
		try {
			// Both values come from the arguments Bundle, so a fragment the system rebuilds
			// through the empty constructor still finds them when the constructor with arguments
			// was used first.
			this.singleList = new JSONArray(getArguments().getString("songlist"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		shareMusic = new ArrayList<MusicListInfo>();
		// Each song is parsed in its own try block, so a missing key or a bad entry drops only
		// that song from shareMusic and the loop goes on.
		for(int i=0;i<singleList.length();i++){
			try {
				songObj = singleList.getJSONObject(i);
				MusicListInfo musicInfo = new MusicListInfo();
				musicInfo.setSingername(songObj.getString("singer_name"));
				musicInfo.setSongname(songObj.getString("songname"));
				musicInfo.setSongid(songObj.getString("songid"));
				// A blank music_url leaves the URL unset, but album_pic always gets the host
				// prefix, even when it is empty.
				if(!TextUtils.isEmpty(songObj.getString("music_url").trim())){
					musicInfo.setMusic_url("http://www.music.example"+songObj.getString("music_url"));
				}
				musicInfo.setAlbum_pic("http://www.music.example"+songObj.getString("album_pic"));
				shareMusic.add(musicInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View singleView = inflater.inflate(R.layout.singer_detail_listview,
				null);
		// Injection has to run first, because lv_single is only assigned when the annotated fields
		// are filled from singleView.
		ViewUtils.inject(SingerSingleFragment.this, singleView);
		lv_single.setOnItemClickListener(this);
		return singleView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The scroll view belongs to the activity layout, so it is looked up here, once the host
		// activity has its views, and not in onCreateView.
		scrollView = (BorderScrollView) getActivity().findViewById(R.id.sc_singer_detail);
		scrollView
				.setOnBorderListener(new ScrollViewBroderListener());
		singleAdapter = new SingerSingleAdapter();
		lv_single.setAdapter(singleAdapter);
		// The list is measured again after the adapter is set. The same helper runs whenever a row
		// expands or collapses.
		CommonUtils.setListViewHeightBasedOnChildren(lv_single);

	}

	/**
	 * 创建一个popupwindow
	 */
	private void creatSharePopupWIndow() {
		// 1. 加载一个popupwindow的布局
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.share_popup_window, null);
		TextView share_to_everyone = (TextView) contentView
				.findViewById(R.id.tv_share_to_everyone);
		TextView share_the_platform = (TextView) contentView		
				.findViewById(R.id.tv_share_the_platform);
		TextView tv_share_cancel = (TextView) contentView.findViewById(R.id.tv_share_cancel);
		share_to_everyone.setOnClickListener(this);
		tv_share_cancel.setOnClickListener(this);
		share_the_platform.setOnClickListener(this);
		// 2. 创建一个popupwindow对象,并给定宽和高.
		sharepopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 3.设置popupwindow中的一些属性
		// ①设置popupwindow的背景.
		sharepopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击空白区域,popupwindow自动消失
		sharepopupWindow.setOutsideTouchable(true);
		// 设置popupwindow拥有获得焦点的属性;
		sharepopupWindow.setFocusable(true);
		// 4. 在指定控件的位置显示这个popupwindow,它相对于这个控件显示的
		sharepopupWindow.showAtLocation(contentView, Gravity.BOTTOM,
				0, 0);

	}

	/**
	 * 点击下载单曲下载音频文件
	 * 
	 * @param singleObj
	 *            单曲的信息
	 */
	private void downloadMusic(JSONObject singleObj) {
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(getActivity());
		if (CommonUtils.isSdcardExist()) {
			try {
				// The file name is the raw song name, so a name with path parts could point
				// outside the cache folder; the check below rejects that.
				String target = Constants.CACHE_MUSIC
						+ singleObj.getString("songname") + ".mp3";
				if (!isInsideFolder(Constants.CACHE_MUSIC, target)) {
					// This exception is caught below like any other failure: nothing is queued and
					// no toast is shown.
					throw new IOException("Invalid file name: " + target);
				}
				String url = "http://www.music.example" + singleObj.getString("music_url");
				downloadManager.addNewDownload(url,
						singleObj.getString("songid"),
						singleObj.getString("songname"),
						singleObj.getString("singer_name"),
						singleObj.getString("album_name"), target, true, false,
						null);
				// The toast only follows a successful addNewDownload call.
				Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This return is reached after a failure too, so a failed download only prints a stack
			// trace.
			return;
		} else {
			Toast.makeText(getActivity(), "没有找到存储卡,无法下载", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. With folder
	 * "/sd/music", "/sd/music/a.mp3" passes, but "/sd/music/../x.mp3" and "/sd/music2/a.mp3" fail,
	 * because the separator is appended before the prefix test.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String child = new File(path).getCanonicalPath();
		return child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	/**
	 * 收藏
	 */
	public void collectMusic(JSONObject singleObj) {
		// The database handle is created on first use and then reused by later favorites.
		if (db == null) {
			db = DbUtils.create(getActivity(), "CHAO");
		}
		try {
			// 查询数据库
			String songid = singleObj.getString("songid");
			// findFirst returns null when no row has this songid, and only then is a new record
			// saved, so the same song is never stored twice.
			MusicListInfo queryInfo = db.findFirst(Selector.from(MusicListInfo.class).where("songid", "=", songid));
			// 把要上传的数据添加到数据库中
			// 判断数据库中是否有该条数据,如果没有,则收藏;反之则不需要收藏.
			if (queryInfo == null) {
				MusicListInfo musicInfo = new MusicListInfo();
				// These are the raw JSON values, without the host prefix that onCreate adds to the
				// player's copies.
				musicInfo.setAlbum_pic(singleObj.getString("album_pic"));
				musicInfo.setAlbumid(singleObj.getString("albumid"));
				musicInfo.setAlbumname(singleObj.getString("album_name"));
				musicInfo.setMusic_url(singleObj.getString("music_url"));
				musicInfo.setSingername(singleObj.getString("singer_name"));
				musicInfo.setSongid(singleObj.getString("songid"));
				musicInfo.setSongname(singleObj.getString("songname"));
				db.save(musicInfo);
				Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * popupwindow中点击的事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_to_everyone: // 分享给好友
			// The popup is closed before the share screen starts. If reading songObj throws, only
			// the stack trace is printed and the popup stays closed.
			sharepopupWindow.dismiss();
			try {
				Intent shearIntent = new Intent(getActivity(),
						ShareToEveryoneUI.class);
				shearIntent.putExtra("songid", songObj.getString("songid"));
				shearIntent.putExtra("song_photo",
						songObj.getString("album_pic"));
				shearIntent.putExtra("song_name", songObj.getString("songname"));
				shearIntent.putExtra("song_author",
						songObj.getString("singer_name"));
				startActivity(shearIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_share_the_platform: // 到第三方平台进行分享
			// showShare reads the same songObj that ItemClickListener last set.
			showShare();
			sharepopupWindow.dismiss();
			break;
		case R.id.tv_share_cancel: // 取消
			sharepopupWindow.dismiss();
			break;
		}
	}
	/**
	 * 将音乐分享给其他第三方平台
	 */
	private void showShare() {
		try {
			ShareSDK.initSDK(getActivity());
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 分享时Notification的图标和文字
			 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			// title标题
			oks.setTitle(songObj.getString("singer_name"));
			// text是分享文本
			oks.setText(songObj.getString("songname"));
			// 图片和链接地址
			oks.setImageUrl("http://www.music.example" + songObj.getString("album_pic"));
			oks.setUrl("http://www.music.example" + songObj.getString("music_url"));
			// 音乐地址
			oks.setMusicUrl("http://www.music.example" + songObj.getString("music_url"));
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://www.music.example" + songObj.getString("music_url"));

			oks.setShareUI("http://www.music.example" + songObj.getString("music_url"), songObj.getString("songname"));
			// 启动分享GUI
			oks.show(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对单曲中每个条目点击监听事件的封装
	 */
	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// The song is taken from currentPosition and not from the clicked row's position.
				// With -1 the call throws, the exception is caught, and songObj keeps whatever it
				// held before.
				songObj = singleList
						.getJSONObject(currentPosition);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			switch (v.getId()) {
			case R.id.ll_singer_single_album: // 进入专辑
				boolean netIsAvailable = CommonUtils
						.getNetIsAvailable(getActivity());
				if (!netIsAvailable) {
					Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(),
						AlbumDetailUI.class);
				try {
					intent.putExtra("albumid",
							songObj.getString("albumid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.ll_singer_single_share: // 分享 
				// A logged-out user is sent to LoginUI and no popup is created.
				boolean loginState = CommonUtils.getUserBooleanData(getActivity(),
						"isLogin", false);
				if (loginState) {
					// 创建一个分享的popuwindow
					creatSharePopupWIndow();
				} else {
					startActivity(new Intent(getActivity(), LoginUI.class));
				}
				break;
			case R.id.ll_singer_single_down: // 下载
				// The Wi-Fi-only setting defaults to true. While it is on, only a network value of
				// 2 starts the download.
				boolean isOnlyNetWiFi = CommonUtils.getBooleanData(
						getActivity(), "isOpenOnlyWiFI", true);
				int hasNetWorkInfo = CommonUtils
						.hasNetWorkInfo(getActivity());
				if (isOnlyNetWiFi) { // 开启仅wifi的时候
					if (hasNetWorkInfo == 2) { // 说明处于wifi状态下可以
						downloadMusic(songObj);
					} else {
						Toast.makeText(getActivity(), "已开启仅WiFi下联网",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// With Wi-Fi-only off, 0 means no network and blocks the download; any other
					// value starts it.
					if (hasNetWorkInfo == 0) {
						Toast.makeText(getActivity(),
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					} else {
						downloadMusic(songObj);
					}
				}
				break;
			case R.id.ll_singer_single_collect: // 收藏
				// collectMusic creates the database on its first call.
				collectMusic(songObj);
				break;
			}

		}

	}

	/**
	 * 单曲的适配器
	 */
	private class SingerSingleAdapter extends BaseAdapter {
		private JSONObject singleObj;

		@Override
		public int getCount() {
			// A null array, left when the arguments fail to parse, shows an empty list.
			return singleList != null ? singleList.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem is never used for data; rows read singleList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SingleHolder singleHolder;
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.singer_single_listview_item);
				singleHolder = new SingleHolder();
				// 给holder缓存控件赋初值
				singleHolder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_singer_single_num);
				singleHolder.tv_musicName = (TextView) convertView
						.findViewById(R.id.tv_singer_single_name);
				singleHolder.album_name = (TextView) convertView
						.findViewById(R.id.tv_singer_single_album);
				singleHolder.iv_more = (ImageView) convertView
						.findViewById(R.id.iv_singer_single_more);
				singleHolder.ll_more = (LinearLayout) convertView
						.findViewById(R.id.ll_singer_single_more);
				singleHolder.ll_collect = (LinearLayout) convertView
						.findViewById(R.id.ll_singer_single_collect);
				singleHolder.ll_down = (LinearLayout) convertView
						.findViewById(R.id.ll_singer_single_down);
				singleHolder.ll_share = (LinearLayout) convertView
						.findViewById(R.id.ll_singer_single_share);
				singleHolder.ll_singer = (LinearLayout) convertView
						.findViewById(R.id.ll_singer_single_album);
				convertView.setTag(singleHolder);
			} else {
				singleHolder = (SingleHolder) convertView.getTag();
			}

			try {
				// singleObj is an adapter field rewritten on every getView call, so it holds only
				// the row being bound.
				singleObj = singleList
						.getJSONObject(position);
				
				// Row numbers start at 1: position 0 shows "1".
				singleHolder.tv_number.setText(position + 1 + "");
				singleHolder.tv_musicName.setText(singleObj.getString("songname"));
				singleHolder.album_name
						.setText(singleObj.getString("album_name"));
				// Tapping the same row twice collapses it. For example, tapping row 2 sets
				// currentPosition to 2, and tapping it again sets it back to -1. Tapping row 5
				// while row 2 is open moves the expansion to row 5.
				singleHolder.iv_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (currentPosition == position) {
							currentPosition = -1;
						} else {
							currentPosition = position;
						}
						singleAdapter.notifyDataSetChanged();
						CommonUtils.setListViewHeightBasedOnChildren(lv_single);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Visibility is set on every bind, because a recycled convertView may still show
			// another row's panel.
			if (position == currentPosition) {
				singleHolder.ll_more.setVisibility(View.VISIBLE);
			} else {
				singleHolder.ll_more.setVisibility(View.GONE);
			}
			// These listeners capture no position. They act on currentPosition, so they only
			// target this row while it is the expanded one.
			singleHolder.ll_collect.setOnClickListener(new ItemClickListener());
			singleHolder.ll_down.setOnClickListener(new ItemClickListener());
			singleHolder.ll_share.setOnClickListener(new ItemClickListener());
			singleHolder.ll_singer.setOnClickListener(new ItemClickListener());
			return convertView;
		}

		

	}

	private static class SingleHolder {
		TextView tv_number;
		TextView tv_musicName;
		TextView album_name;
		ImageView iv_more;
		LinearLayout ll_more;
		LinearLayout ll_collect;
		LinearLayout ll_down;
		LinearLayout ll_share;
		LinearLayout ll_singer;
	}

	/**
	 * ScrollView监听事件
	 */
	private class ScrollViewBroderListener implements BorderScrollView.OnBorderListener {

		@Override
		public void onTop() {
		}

		@Override
		public void onBottom() {
			// Reaching the bottom only prints a message; onTop does nothing.
			System.out.println("滑到底部了");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 进入播放界面
		Intent intent = new Intent(getActivity(), PlayMusicLrcUI.class);
		// 1.传递需要播放的list集合
		intent.putParcelableArrayListExtra("currentMusicList", (java.util.ArrayList<MusicListInfo>) shareMusic);
		intent.putExtra("clickPosition", position);
		intent.putExtra("currentPager", "sharePager");
	//3.发生不同页面的播放时记得重置CurrentPosition的值
		startActivity(intent);
		// Any expanded row is collapsed and the list is measured again, so the list is collapsed
		// when the user returns from the player.
		if(currentPosition !=-1){
			currentPosition = -1;
			singleAdapter.notifyDataSetChanged();
			CommonUtils.setListViewHeightBasedOnChildren(lv_single);
		}
	}

}
