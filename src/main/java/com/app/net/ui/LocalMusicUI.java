/*
 * Lists local songs by querying MediaStore audio on a background thread, sorted by title key. It
 * keeps only entries flagged as music, longer than two minutes, whose file sits directly in the
 * Music or Chao/music folder of external storage. The thread collects these into mp3Infos, then
 * posts message 0 to a main-thread handler. The handler caches the song count and then shows
 * either the list adapter or an empty-state text. Tapping a row passes its position and the whole
 * list to the player screen; the back button returns the count with result code 200.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐
 * 
 */
public class LocalMusicUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_local_music)
	ListView lv_local_music;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_mine_local_music)
	TextView tv_music;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	private Cursor cursor;
	private String musicPath;
	private String appMusicPath;
	/**
	 * This flag is set only by the handler once a load finishes; after that, getLocalMusic skips
	 * the query.
	 */
	private boolean isSuccessLoadMusic =false;// 判断是否加载音乐
	
	/**
	 * The worker thread fills this list, and the main thread reads it only after message 0
	 * arrives, when the adapter is created.
	 */
	private List<MusicListInfo> mp3Infos = new ArrayList<MusicListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_center_local_music_pager);
		ViewUtils.inject(this);
		tv_title.setText("本地音乐");
		setTitleSkin();
		initDate();
	}

	/**
	 * The two folder paths are built only when an SD card is present. Otherwise they stay null,
	 * subUrl.equals(null) is false for every track, no song is kept, and the empty-state text is
	 * shown.
	 */
	private void initDate() {
		//判断是否存在SD卡
				if (CommonUtils.isExistSdCard()) {
					//Music文件夹
					musicPath = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/Music").toString();
					appMusicPath = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/Chao/music").toString();
				}
		getLocalMusic();
		// The row listener is set before loading finishes, but rows exist only once the handler
		// attaches the adapter.
		lv_local_music.setOnItemClickListener(this);
		
		ib_play.setOnClickListener(this);
	}
	
	private void setTitleSkin(){
		// Same skinning rule as the title bar elsewhere: theme 0 uses title_back_top.png on the
		// back button, and any other theme uses title_menu.png.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		 if(currentTheme == 0){
			 rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,"SkinTheme/"+currentTheme+"/title_bg.png"));
			 ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			 ib_play.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_play.png"));
		 }else{
			 rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,"SkinTheme/"+currentTheme+"/title_bg.png"));
			 ib_back.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_menu.png"));
			 ib_play.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_play.png"));
		 }
	}

	/**
	 * The handler is created during field initialisation on the main thread, so handleMessage runs
	 * where the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isSuccessLoadMusic = true;
				// The count is stored under "localMusicTotal" only when songs were found; an empty
				// result leaves any earlier cached value unchanged.
				if(mp3Infos != null && mp3Infos.size()!=0){
					CommonUtils.cacheIntData(getApplicationContext(), "localMusicTotal", mp3Infos.size());
					tv_music.setVisibility(View.INVISIBLE);
					LocalMusicAdapter adpter = new LocalMusicAdapter();
					lv_local_music.setAdapter(adpter);
				}else{
					tv_music.setText("您还没有下载过歌曲");
					tv_music.setVisibility(View.VISIBLE);
					lv_local_music.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};
	
	private void getLocalMusic() {
		new Thread() {
			private String subUrl;

			public void run() {
				if (!isSuccessLoadMusic) {
					cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							null, null, null, MediaStore.Audio.Media.TITLE_KEY);
					// moveToNext is called at the top of each pass, so a continue still advances
					// the cursor and every row is visited once.
					for (int i = 0; i < cursor.getCount(); i++) {
						MusicListInfo mp3Info = new MusicListInfo();
						cursor.moveToNext();
						// 歌曲的时长
						long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						// 是否为音乐
						int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
						// 1000*60*2 is 120000 ms, so a track of exactly 2:00 is skipped and one of
						// 2:01 is kept.
						if (isMusic == 0 || duration <= 1000*60*2)
							continue;
						// 音乐的路径 /storage/sdcard0/msc/music/
						String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						// 获取歌曲的相对路径  /storage/sdcard0/msc/music
						subUrl = url.substring(0, url.lastIndexOf("/"));
						// 直接把MP3文件从SD卡上读取出来，根据设定的路径，进行比较，得到最终的结果
						if (subUrl.equals(musicPath) || subUrl.equals(appMusicPath)) {
							// 歌曲的id
							long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
							// 歌曲名字
							String title =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
							// 歌手
							String artist =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
							// The MediaStore placeholder artist is replaced by a readable label
							// before it is stored.
							if (artist.equals("<unknown>")) {
								artist ="未知歌手";
							}
							//专辑ID
							long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
							//专辑名称
							String album = cursor.getString(cursor.getColumnIndex("album"));
							//保存到对象里面
							mp3Info.setSongid(Long.toString(id));
							mp3Info.setSongname(title);
							mp3Info.setSingername(artist);
							mp3Info.setMusic_url(url);
							mp3Info.setAlbumid(Long.toString(album_id));
							mp3Info.setAlbumname(album);
							mp3Infos.add(mp3Info);
						}
					
					}
					// Message 0 carries the cursor as its object; the handler switches only on the
					// message number.
					Message msg = Message.obtain(mHandler, 0, cursor);
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	@OnClick(R.id.ib_back)
	public void back(View v){
		// Only this button sets a result; leaving through the system back key does not.
		Intent intent = new Intent();
		intent.putExtra("localMusicTotal", mp3Infos.size());
		setResult(200, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(LocalMusicUI.this,PlayMusicLrcUI.class);
		// Positions map one-to-one onto mp3Infos, because the adapter shows the list in order.
		intent.putExtra("clickPosition", position);
		intent.putExtra("putList", true);
		intent.putExtra("currentPager", "localPager");
		// mp3Infos is created as an ArrayList, so the cast holds; its elements must be Parcelable
		// for the extra to be written.
		intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<? extends Parcelable>) mp3Infos);
		startActivity(intent);
	}
	
	@Override 
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ib_play:
			startActivity(new Intent(LocalMusicUI.this,PlayMusicLrcUI.class));
			break;
		}
	}
	
	private class LocalMusicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mp3Infos.size() == 0 ? 0 : mp3Infos.size();
		}

		@Override
		public Object getItem(int position) {
			return mp3Infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// Recycled rows reuse the holder stored in their tag instead of calling findViewById
			// again.
			if(convertView == null){
				convertView = UIUtils.inflate(R.layout.mine_center_local_music_pager_listview_item);
				vHolder = new ViewHolder();
				vHolder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_name);
				vHolder.tv_album = (TextView) convertView.findViewById(R.id.tv_album);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			
			MusicListInfo mp3Info = mp3Infos.get(position);
			vHolder.tv_music_name.setText(mp3Info
					.getSongname());
			if("<unknown>".equals(mp3Info.getSingername())){
				vHolder.tv_album.setText("<未知> - "+mp3Info.getAlbumname());
			}else{
			vHolder.tv_album.setText(mp3Info
					.getSingername() + " - " + mp3Info.getAlbumname());
			}
			return convertView;
		}
		
	}
	
	/**
	 * A static holder keeps no reference to the activity; it only caches the two text views of a
	 * row.
	 */
	private static class ViewHolder{
		TextView tv_music_name;
		TextView tv_album;
	}
}
