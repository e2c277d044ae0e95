/*
 * Lists the songs saved in the local xUtils database "CHAO" and opens the player when a row is
 * tapped. onCreate injects the views, skins the title bar, and then calls initViewDate. That
 * method loads every MusicListInfo row into collectMusic. If no rows come back, it shows a notice
 * and never sets an adapter. Otherwise it prefixes each song's path with the server host and then
 * attaches the adapter and the click listener. The adapter and onItemClick both read collectMusic,
 * so both depend on that load having succeeded.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MineCollectMusicUI extends Activity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_mine_local_music)
	TextView tv_music;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.lv_local_music)
	ListView lv_music;

	// 相关数据
	private CollectMusicAdapter musicAdapter;
	private ImageLoader loader;
	private List<MusicListInfo> collectMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_center_local_music_pager);
		ViewUtils.inject(this);
		tv_title.setText("我喜欢");

		setTitleSkin();
		initViewDate();
	}

	/**
	 * 初始化界面数据
	 */
	private void initViewDate() {

		DbUtils db = DbUtils.create(this, "CHAO");
		try {
			// findAll can come back null as well as empty, and the next check treats both cases as
			// having no saved songs.
			collectMusic = db.findAll(Selector.from(MusicListInfo.class));
			if (collectMusic == null || collectMusic.size() == 0) {
				tv_music.setText("您还没有收藏过歌曲");
				tv_music.setVisibility(View.VISIBLE);
			} else {
				// The database keeps the server's paths; the player needs the host as well.
				for (MusicListInfo info : collectMusic) {
					// Only the objects in memory are changed here; nothing in this method writes
					// them back. For example, a stored path "/a.mp3" becomes the host string
					// followed by "/a.mp3".
					info.setMusic_url("http://www.music.example" + info.getMusic_url());
				}
				musicAdapter = new CollectMusicAdapter();
				// The loader is assigned before setAdapter because getView uses it for every row,
				// and it is only needed when rows exist.
				loader = ImageLoader.getInstance();
				lv_music.setAdapter(musicAdapter);
				lv_music.setOnItemClickListener(this);
			}

		} catch (DbException e) {
			// On a database error, neither the notice nor the list is shown; the screen keeps its
			// layout defaults.
			e.printStackTrace();
		}

	}

	/**
	 * 给标题栏内容赋予皮肤
	 */
	private void setTitleSkin() {
		// 得到所保存的小皮肤的Identity
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);

		// The theme id defaults to 0, which uses title_back_top for the back button; any other id
		// uses title_menu from its own SkinTheme folder.
		switch (currentTheme) {
		case 0:
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
			break;

		default:

			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
			break;
		}
	}

	/*
	 * 标题栏返回按钮的单击项
	 */
	@OnClick(R.id.ib_back)
	public void backPreviousActivity(View v) {
		finish();
	}

	/**
	 * 播放列表的点击事件
	 */
	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}

	/**
	 * 当ListView中的项被点击的时候就跳转到相应的播放界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PlayMusicLrcUI.class);
		// The position indexes into the same list passed below, so the player receives the tapped
		// song together with its full list, which already carries the host-prefixed music URLs.
		intent.putExtra("clickPosition", position);
		intent.putExtra("putList", true);
		intent.putExtra("currentPager", "localPager");
		// The cast relies on findAll returning an ArrayList whose MusicListInfo items are
		// Parcelable, as the extra requires.
		intent.putParcelableArrayListExtra("currentMusicList",
				(ArrayList<? extends Parcelable>) collectMusic);
		startActivity(intent);
	}

	/**
	 * 收藏歌曲列表的适配器
	 */
	private class CollectMusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This is reached only after initViewDate has filled collectMusic, because the adapter
			// is created only in the non-empty branch.
			return collectMusic.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// Rows are inflated only when the list has no view to recycle; recycled views reuse
			// the holder stored in their tag, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = UIUtils
						.inflate(R.layout.search_music_album_listview_item);
				vHolder = new ViewHolder();
				vHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_search_album_icon);
				vHolder.tv_song = (TextView) convertView
						.findViewById(R.id.tv_search_album_name);
				vHolder.tv_singer = (TextView) convertView
						.findViewById(R.id.tv_search_album_singerName);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// 设置一下数据
			MusicListInfo musicInfo = collectMusic.get(position);
			// Album art is stored as a path too, but it is prefixed with the host here at draw
			// time rather than when the data is loaded.
			loader.displayImage("http://www.music.example"
					+ musicInfo.getAlbum_pic(), vHolder.iv_icon);

			vHolder.tv_song.setText(musicInfo.getSongname());
			// The second line shows album and singer joined by " - ", for example "Album -
			// Singer".
			vHolder.tv_singer.setText(musicInfo.getAlbumname() +" - "
					+ musicInfo.getSingername());

			return convertView;
		}

		private class ViewHolder {
			TextView tv_song;
			TextView tv_singer;
			ImageView iv_icon;
		}

	}
}
