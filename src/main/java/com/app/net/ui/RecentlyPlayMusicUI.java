/*
 * Lists the recently played songs, loaded from RecentlyplayerListDao, and opens the player with
 * the whole list and the tapped position. Each onResume reads the database on a background thread
 * and passes the result to mHandler on the main thread; the handler saves it in the list field and
 * sets a new adapter, so the screen is refreshed every time it comes back into view.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.db.RecentlyplayerListDao;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayMusicUI extends Activity {

	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title ;
	@ViewInject(R.id.tv_title)
	TextView tv_title; 
	@ViewInject(R.id.ib_back)
	ImageButton ib_back; 
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.lv_local_music)
	ListView lv_local_music;
	private List<MusicListInfo> list;
	/**
	 * Set to true when the first load arrives; nothing in this class reads it.
	 */
	private boolean isSuccessLoadMusic = false;
    
	/**
	 * Created while the activity object is built and handed the activity as context.
	 */
	RecentlyplayerListDao dao = new RecentlyplayerListDao(this);

	/**
	 * Built during field initialization on the main thread, so handleMessage runs there and can
	 * safely touch the ListView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isSuccessLoadMusic = true;
				// The adapter reads this field, so it is set before the adapter is attached.
				list = (List<MusicListInfo>) msg.obj;
				LocalMusicAdapter adapter = new LocalMusicAdapter();
				lv_local_music.setAdapter(adapter);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_center_local_music_pager);
		ViewUtils.inject(this);
		
		tv_title.setText("最近播放");
		setTitleSkin();
	}

	/**
	 * Only searchAll runs off the main thread; the result is sent as a message with what = 0, the
	 * only case the handler handles.
	 */
	private void initDate() {
		new Thread() {
			public void run() {
				List<MusicListInfo> list = dao.searchAll();
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = list;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 适配皮肤
	 */
	private void setTitleSkin(){
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);

		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
		}
	}
	
	@OnClick(R.id.ib_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list after returning from the player,
		// which may have added new recent plays.
		initDate();
	}

	/**
	 * 本地音乐适配器
	 * 
	 */
	private class LocalMusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as 0 rows, so the list is empty until the first load arrives.
			return (list == null || list.size() == 0) ? 0 : list.size();
		}

		@Override
		public MusicListInfo getItem(int position) {
			return list == null ? null : list.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the holder kept in the tag instead of inflating and looking up
			// the views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(RecentlyPlayMusicUI.this).inflate(
						R.layout.mine_center_local_music_pager_listview_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tv_music_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_album = (TextView) convertView
						.findViewById(R.id.tv_album);
				viewHolder.ll_recent_play = (LinearLayout) convertView
						.findViewById(R.id.ll_recent_play);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MusicListInfo musicInfo = getItem(position);
			if (musicInfo != null) {
				viewHolder.tv_music_name.setText(musicInfo.getSongname());
				viewHolder.tv_album.setText(musicInfo.getSingername());

				// A new listener is set on every bind so that the click uses this row's position
				// and not that of the row's earlier owner.
				viewHolder.ll_recent_play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checked at click time, so a list that shrank after a reload does not
						// open the player with an index out of range.
						if (list != null && list.size() > 0 && list.size() > position) {
							Intent intent = new Intent(RecentlyPlayMusicUI.this, PlayMusicLrcUI.class);
							// The player receives the full list, the "recentPager" source tag and
							// the tapped index, so it can play from that song onward.
							intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<? extends Parcelable>) list);
							intent.putExtra("currentPager", "recentPager");
							intent.putExtra("clickPosition", position);
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_music_name;
		TextView tv_album;
		LinearLayout ll_recent_play;
	}
}
