/*
 * Lets the user pick songs from the download manager's finished downloads and add them to a
 * favorites playlist on the server. onCreate injects the views, reads the playlist id and the
 * songs already in that playlist from the launching Intent, skins the title bar, wires the
 * listeners and fills the list. Row taps and the select-all row change selectSet, which the
 * adapter reads to set each row's checkbox, so each change to the set is followed by
 * notifyDataSetChanged. The collect button sends the new selections plus the existing song ids in
 * one POST and closes the screen when the server reports success.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.DownloadInfo;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.utils.CommonUtils;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 收藏歌曲
 */
public class CollectMusicUI extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.ib_back)
	ImageButton ib_back;

	@ViewInject(R.id.ib_play)
	ImageButton ib_play;

	@ViewInject(R.id.bt_collect_music)
	Button bt_collect;

	private DownloadManager downloadManager;

	// 存储用户选中的下载成功的音乐。
	private HashSet<DownloadInfo> selectSet = new HashSet<DownloadInfo>();

	@ViewInject(R.id.lv_collect_music)
	private ListView lv_collect_music;

	@ViewInject(R.id.ll_collect_music_select_all)
	LinearLayout ll_collect_all;

	@ViewInject(R.id.cb_collect_misic_select_all)
	CheckBox cb_select_all;

	// 下载成功的音乐
	private List<DownloadInfo> downloadSuccess;
	// 用户已经收藏的音乐
	private List<String> singleId;

	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private CollectMusicAdapter adapter;
	/**
	 * Playlist id from the "Favoritesid" extra, sent as the palylistid body parameter.
	 */
	private String favoritesid;
	private List<MusicListInfo> mp3Infos;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_music);
		// Fills the @ViewInject fields from the layout just set, so it must follow setContentView
		// and come before setTitleSkin and setOnClick touch those fields.
		ViewUtils.inject(this);
		favoritesid = getIntent().getStringExtra("Favoritesid");
		// Must be set before initDate, which reads the finished downloads from it.
		downloadManager = DownloadService.getDownloadManager(this);
		tv_title.setText("收藏歌曲");
		setTitleSkin();
		setOnClick();
		initDate();
	}

	private void setOnClick() {
		ll_collect_all.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		bt_collect.setOnClickListener(this);
		lv_collect_music.setOnItemClickListener(this);
	}

	/**
	 * Builds singleId from the song ids passed under the "CollectMusicUI" extra, then shows the
	 * list only when there are finished downloads; otherwise the select-all and collect controls
	 * are hidden and adapter stays null.
	 */
	private void initDate() {
		mp3Infos = this.getIntent().getParcelableArrayListExtra(
				"CollectMusicUI");
		if (mp3Infos != null) {
			singleId = new ArrayList<String>();
			for (int i = 0; i < mp3Infos.size(); i++) {
				singleId.add(mp3Infos.get(i).getSongid());
			}
		}
		downloadSuccess = downloadManager.getDownloadSuccess();
		if (downloadSuccess != null && downloadSuccess.size() > 0) {
			adapter = new CollectMusicAdapter();
			lv_collect_music.setAdapter(adapter);
		} else {
			ll_collect_all.setVisibility(View.INVISIBLE);
			bt_collect.setVisibility(View.INVISIBLE);
			Toast.makeText(this, "您还没有下载歌曲", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_collect_music_select_all:
			// Toggles by the checkbox state, not the set size: with 3 downloads and 1 tapped, an
			// unchecked box adds all 3, giving a set of 3; a checked box clears the set.
			if (!cb_select_all.isChecked()) {
				for (int i = 0; i < downloadSuccess.size(); i++) {
					selectSet.add(downloadSuccess.get(i));
				}
				cb_select_all.setChecked(true);
			} else {
				selectSet.clear();
				cb_select_all.setChecked(false);
			}
			// Rows take their checked state from selectSet in getView, so the list must redraw
			// after the set changes.
			adapter.notifyDataSetChanged();
			break;
		case R.id.bt_collect_music:
			if (selectSet.size() == 0) {
				Toast.makeText(CollectMusicUI.this, "请先选择歌曲",
						Toast.LENGTH_SHORT).show();
			} else {
				upLoadMusic();
			}
			break;

		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_play:
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 上传数据到服务器,并添加到播放列表
	 */
	private void upLoadMusic() {
		// Builds a comma-separated id list: selected songs not already in singleId, then every id
		// in singleId. Example: singleId [a, b] and selection {b, c} give "c," then "a,b,", sent
		// as "c,a,b", so the request carries the playlist's full new contents.
		StringBuilder builder = new StringBuilder();
		for (Iterator<DownloadInfo> iterator = selectSet.iterator(); iterator
				.hasNext();) {
			DownloadInfo downloadInfo = iterator.next();
			String songid = downloadInfo.getSongid();
			if (singleId != null && singleId.size() > 0) {
				// 用户收藏的歌曲中是否含有该歌曲
				if (!singleId.contains(songid)) {
					builder.append(songid + ",");
				}
			} else {
				builder.append(songid + ",");
			}
		}
		if (singleId != null && singleId.size() > 0) {
			for (int i = 0; i < singleId.size(); i++) {
				builder.append(singleId.get(i) + ",");
			}
		}
		// Drops the trailing comma left by the loops.
		String songid = builder.substring(0, builder.toString().length() - 1)
				.toString();
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("palylistid", favoritesid);
		params.addBodyParameter("song_id", songid);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://www.songshare.example/api/playListAddSongs", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						MessageInfo mInfo = gson.fromJson(responseInfo.result,
								MessageInfo.class);
						// Code 1000 closes the screen; any other code shows the server's message
						// and keeps the selection so the user can try again.
						if (mInfo.code == 1000) {
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									mInfo.message, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// Reached on a network or HTTP failure; the screen stays open.
						Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reads the saved "currentStytle" theme number (default 0) and loads title images from
	 * SkinTheme/<theme>/; theme 0 uses title_back_top.png for the back button, any other theme
	 * uses title_menu.png.
	 */
	private void setTitleSkin() {
		int currentTheme = CommonUtils.getIntData(CollectMusicUI.this,
				"currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(
					CollectMusicUI.this, "SkinTheme/" + currentTheme
							+ "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(CollectMusicUI.this,
					"SkinTheme/" + currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(CollectMusicUI.this,
					"SkinTheme/" + currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's holder lets its checkbox change at once; position indexes
		// downloadSuccess directly because the adapter maps rows one to one onto that list.
		ViewHolder vHolder = (ViewHolder) view.getTag();
		if (selectSet.contains(downloadSuccess.get(position))) {
			vHolder.cb_select.setChecked(false);
			selectSet.remove(downloadSuccess.get(position));
		} else {
			vHolder.cb_select.setChecked(true);
			selectSet.add(downloadSuccess.get(position));
		}
		adapter.notifyDataSetChanged();
		// Keeps select-all in step: checked only when every download is selected.
		if (selectSet.size() == downloadSuccess.size()) {
			cb_select_all.setChecked(true);
		} else {
			cb_select_all.setChecked(false);
		}
	}

	/**
	 * Serves downloadSuccess row by row, taking each row's checked state from selectSet on every
	 * bind.
	 */
	private class CollectMusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadSuccess.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadSuccess.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Inflates a row and caches its child views only when there is no recycled view to
			// reuse.
			if (convertView == null) {
				convertView = UIUtils
						.inflate(R.layout.music_list_collect_listview_item);
				vHolder = new ViewHolder();
				vHolder.cb_select = (CheckBox) convertView
						.findViewById(R.id.cb_music_list_item_select);
				vHolder.tv_music_name = (TextView) convertView
						.findViewById(R.id.tv_music_list_item_music_name);
				vHolder.tv_music_source = (TextView) convertView
						.findViewById(R.id.tv_music_list_item_music_source);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, since a recycled row still shows the previous row's checkbox
			// state.
			if (selectSet.contains(downloadSuccess.get(position))) {
				vHolder.cb_select.setChecked(true);
			} else {
				vHolder.cb_select.setChecked(false);
			}
			DownloadInfo downloadInfo = downloadSuccess.get(position);
			vHolder.tv_music_name.setText(downloadInfo.getFileName());
			vHolder.tv_music_source.setText(downloadInfo.getSingername() + " - "
					+ downloadInfo.getAlbumname());
			return convertView;
		}

	}

	/**
	 * Caches a row's three child views; stored as the row's tag and read back in getView and
	 * onItemClick.
	 */
	private static class ViewHolder {
		CheckBox cb_select;
		TextView tv_music_name;
		TextView tv_music_source;
	}
}
