/*
 * Lets the user pick songs from a playlist passed in by the caller, then either queue them for
 * download or remove them from that playlist on the server. onCreate injects the views, applies
 * the title skin, and then reads the playlist id and song list from the Intent before it wires the
 * listeners. The adapter, the click handlers and the network callback all share mp3Infos and
 * selectSet, the set of chosen songs. A delete edits mp3Infos at once, posts the ids that remain,
 * and restores the list if the server or the network fails. On back, the current list goes back to
 * the caller as the activity result.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.app.net.bean.MessageInfo;
import com.app.net.bean.MusicListInfo;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 删除歌曲界面
 *
 */
public class DeleteMusicUI extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back; // 返回
	@ViewInject(R.id.ib_play)
	ImageButton ib_play; // 播放界面
	@ViewInject(R.id.tv_title)
	TextView tv_title; // 标题
	@ViewInject(R.id.lv_music_list)
	ListView lv_music_list; // 歌曲listView
	@ViewInject(R.id.ll_music_list_select_all)
	LinearLayout ll_select_all; // 全选按钮
	@ViewInject(R.id.cb_music_list_select_all)
	CheckBox cb_select_all;
	@ViewInject(R.id.bt_music_list_delete)
	Button bt_delete; // 删除
	@ViewInject(R.id.bt_music_list_download)
	Button bt_download; // 下载

	/**
	 * Songs shown in the list, taken from the Intent extra "CollectMusicUI". Deletes edit this
	 * same list object, and backData returns it.
	 */
	private List<MusicListInfo> mp3Infos;
	private MusicContentAdapter adapter; // listView适配器
	/**
	 * Songs whose checkbox is ticked. Lookups rely on MusicListInfo's equals and hashCode, and the
	 * set is emptied after each delete.
	 */
	private HashSet<MusicListInfo> selectSet = new HashSet<MusicListInfo>(); // 存储选择歌曲
	private String favoritesid; // 歌单id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_music_list);
		// Injection must run before setTitleSkin and initDate, because both read the annotated
		// view fields, which are null until then.
		ViewUtils.inject(this);
		tv_title.setText("管理歌曲");
		setTitleSkin();
		initDate();
	}

	private void initDate() {
		favoritesid = getIntent().getStringExtra("Favoritesid");
		mp3Infos = getIntent().getParcelableArrayListExtra("CollectMusicUI");
		adapter = new MusicContentAdapter();
		lv_music_list.setAdapter(adapter);
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		ll_select_all.setOnClickListener(this);
		bt_delete.setOnClickListener(this);
		bt_download.setOnClickListener(this);
		lv_music_list.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_music_list_select_all: // 全选按钮选中与未选中效果及数据操作
			// The checkbox state before the click decides what happens: unticked selects every
			// song, ticked clears the selection. The adapter then redraws every row's tick from
			// selectSet.
			if (!cb_select_all.isChecked()) {
				for (int i = 0; i < mp3Infos.size(); i++) {
					selectSet.add(mp3Infos.get(i));
				}
				cb_select_all.setChecked(true);
			} else {
				selectSet.clear();
				cb_select_all.setChecked(false);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.bt_music_list_delete:
			if (selectSet.size() == 0) { // 进行检查,如果一首歌都没选,不进行操作
				Toast.makeText(DeleteMusicUI.this, "请先选择歌曲",
						Toast.LENGTH_SHORT).show();
				break;
			}
			upLoadMusic();
			break;
		case R.id.bt_music_list_download:
			if (selectSet.size() == 0) { // 进行检查,如果一首歌都没选,不进行操作
				Toast.makeText(DeleteMusicUI.this, "请先选择歌曲",
						Toast.LENGTH_SHORT).show();
				break;
			}
			downloadMusic();
			break;
		case R.id.ib_back:
			backData(); // 返回给前一个页面数据,说明操作啦
			finish();
			break;
		case R.id.ib_play:
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button, so the caller gets the edited list.
		// setResult has to run before finish for the result to be delivered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backData();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MusicContentAdapter extends BaseAdapter { // 有数据显示数据,没数据,显示背景图片

		@Override
		public int getCount() {
			// An empty or absent list still reports one row, so the hint view fills the list
			// instead of leaving it blank.
			return mp3Infos == null || mp3Infos.size() == 0 ? 1 : mp3Infos
					.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, since rows are read straight from mp3Infos by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (mp3Infos == null || mp3Infos.size() == 0) { // 当一首歌都没有时显示背景
				// The hint row is inflated fresh on each call and has no tag, which is why the
				// other branch checks getTag before reusing a view.
				convertView = UIUtils.inflate(R.layout.only_testview);
				TextView tv_only = (TextView) convertView
						.findViewById(R.id.tv_listview_no_data_content);
				tv_only.setText("已经没有歌曲了");
				// Hides the dividers so the single hint row looks like a background.
				lv_music_list.setDividerHeight(0);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
			} else {
				// A placeholder handed back for reuse has no ViewHolder, so a new row is made.
				if (convertView == null || convertView.getTag() == null) {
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
				MusicListInfo musicInfo = mp3Infos.get(position);
				// The tick is set from selectSet on every bind, so a recycled row never keeps the
				// tick of the song it showed before.
				if (selectSet.contains(musicInfo)) {
					vHolder.cb_select.setChecked(true);
				} else {
					vHolder.cb_select.setChecked(false);
				}
				vHolder.tv_music_name.setText(musicInfo.getSongname());
				vHolder.tv_music_source.setText(musicInfo.getSingername());
			}
			return convertView;
		}

	}

	/**
	 * Holds the child views of one song row, stored as the row's tag so findViewById runs only
	 * when a row is first inflated.
	 */
	private static class ViewHolder {
		CheckBox cb_select;
		TextView tv_music_name;
		TextView tv_music_source;
	}

	/**
	 * 下载歌曲
	 */
	private void downloadMusic() {
		// Queues each selected song with the shared DownloadManager, with the file at
		// Constants.CACHE_MUSIC plus the song name plus ".mp3". The selection is left as it is.
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		String target;
		String url;
		// Nothing is queued when no external storage is found.
		if (CommonUtils.isSdcardExist()) {
			try {
				Iterator<MusicListInfo> iterator = selectSet.iterator();
				Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
				while (iterator.hasNext()) {
					MusicListInfo mp3Info = iterator.next();
					target = Constants.CACHE_MUSIC
							+ mp3Info.getSongname() + ".mp3";
					// A song whose target path does not resolve inside the cache folder, such as a
					// name with ../ that climbs out of it, is skipped without any message.
					if (!isInDirectory(Constants.CACHE_MUSIC, target)) {
						continue;
					}
					// MusicListUI hands over songs whose music_url already holds the host.
					url = mp3Info.getMusic_url();
					downloadManager.addNewDownload(url, mp3Info.getSongid(),
							mp3Info.getSongname(), mp3Info.getSingername(),
							mp3Info.getAlbumname(), target, true, false, null);
				}
			} catch (Exception e) {
				// Any exception, including an IOException from resolving paths, ends the loop.
				// Songs queued before it stay queued.
				Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "没有找到存储卡,无法下载", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compares canonical paths so that .. segments and links are resolved before the check. Adding
	 * the separator stops a sibling folder that shares the prefix, such as music2 against music,
	 * from matching.
	 */
	private static boolean isInDirectory(String base, String path)
			throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}

	/**
	 * 删除歌曲
	 */
	private void upLoadMusic() {
		// Carries out the delete: removes the chosen songs locally, then posts the playlist's new
		// contents and rolls back if the request does not succeed.
		StringBuilder builder = new StringBuilder();
		String songid;
		Iterator<MusicListInfo> iterator = selectSet.iterator();
		// A copy is taken before anything is removed, so both failure paths can restore the full
		// list.
		final List<MusicListInfo> before = new ArrayList<MusicListInfo>(mp3Infos);
		while (iterator.hasNext()) { // 获取被选中要删除的对象
			// The list is changed before the server answers; a failed request puts the songs back,
			// here and in what backData returns.
			mp3Infos.remove(iterator.next());
		}
		// The selection is cleared at once, because the chosen songs are no longer in the list.
		selectSet.clear();
		cb_select_all.setChecked(false);
		adapter.notifyDataSetChanged();

		// The request carries the ids of the songs that remain, not those removed. For example,
		// remaining ids 5 and 9 build "5,9," and then "5,9" once the last comma is cut.
		for (int i = 0; i < mp3Infos.size(); i++) { // 遍历未删除的对象得到ID值
			builder = builder.append(mp3Infos.get(i).getSongid() + ",");
		}
		// The builder is empty when every song was removed, and then an empty song_id is sent.
		if (builder.toString().length() != 0) { // 将最后的“,”去除
			songid = builder.substring(0, builder.toString().length() - 1);
		} else {
			songid = "";
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends the playlist id and the joined remaining ids as form fields.
		params.addBodyParameter("palylistid", favoritesid);
		params.addBodyParameter("song_id", songid);
		System.out.println("songid:" + songid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.musicapp.example/api/playListAddSongs", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						MessageInfo msgInfo = gson.fromJson(
								responseInfo.result, MessageInfo.class); // 根据服务器返回的code值进行判断相关处理
						// Only code 1000 counts as success; any other code puts the songs back.
						if (msgInfo.code == 1000) {
							adapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "删除成功",
									Toast.LENGTH_SHORT).show();
						} else {
							// mp3Infos is refilled in place rather than replaced, so the adapter
							// and backData keep using the same list.
							mp3Infos.clear();
							mp3Infos.addAll(before);
							adapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "删除失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) { // 网络不好请求失败,及进行相应的提示
						mp3Infos.clear();
						mp3Infos.addAll(before);
						adapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * The cast holds because the list came from getParcelableArrayListExtra. Result code 200 is
	 * what the caller receives with the list.
	 */
	private void backData() { // 点击返回按钮后,将数据传递回去,告诉歌曲已经被改变
		Intent intent = new Intent(this, MusicListUI.class);
		intent.putParcelableArrayListExtra("MusicListUI",
				(ArrayList<MusicListInfo>) mp3Infos); // 进行数据传递
		setResult(200, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mp3Infos.size() == 0) { // 没有歌曲时只有提示行
			return;
		}
		// Toggles the tapped song, then ticks the select-all box only when every song is selected,
		// for example 3 of 3.
		if (selectSet.contains(mp3Infos.get(position))) {
			selectSet.remove(mp3Infos.get(position));
		} else {
			selectSet.add(mp3Infos.get(position));
		}
		adapter.notifyDataSetChanged();
		if (selectSet.size() == mp3Infos.size()) {
			cb_select_all.setChecked(true);
		} else {
			cb_select_all.setChecked(false);
		}
	}

	private void setTitleSkin() {
		// The theme index comes from the stored int "currentStytle" (default 0) and picks the
		// asset folder SkinTheme/<index>. Theme 0 puts the back-arrow image on ib_back, and any
		// other theme puts the menu image there.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		}

	}

}
