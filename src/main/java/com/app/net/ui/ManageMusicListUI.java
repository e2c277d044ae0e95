/*
 * Lets the user delete playlists. The list arrives as a parcelable extra and its first entry is
 * never shown; a long press reveals a delete button on that row, and a success code from the
 * server removes the entry locally. On Back, from the title button or the hardware key, the
 * possibly shortened list is returned to the caller with result code 100. The title bar uses
 * images picked by the stored theme number.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.MineCenterMusicListInfo;
import com.app.net.ui.fragment.MineCenterFragment;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐列表管理界面
 * 
 */
public class ManageMusicListUI extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.lv_manage_music_list)
	ListView lv_manage_music_list;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back ;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play ;
	@ViewInject(R.id.tv_title)
	TextView tv_title ;
	
	private MusicListAdapter adapter;
	private List<MineCenterMusicListInfo> musicListInfos;
	/**
	 * -1 means no row shows its delete button; otherwise it holds a row position, which is one
	 * less than the matching index in musicListInfos.
	 */
	private int currentSelectItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_center_manage_music_list);
		ViewUtils.inject(this);
		tv_title.setText("歌单管理");
		setTitleSkin();
		initDate();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {

		// The adapter assumes this list is non-null and holds at least one entry.
		musicListInfos = getIntent().getParcelableArrayListExtra(
				"MyMusicList");
		adapter = new MusicListAdapter();
		// A transparent selector keeps pressed rows from being highlighted.
		lv_manage_music_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_manage_music_list.setAdapter(adapter);
		lv_manage_music_list.setOnItemClickListener(this);
		lv_manage_music_list.setOnItemLongClickListener(this);
	}

	/**
	 * 设置title的皮肤
	 */
	private void setTitleSkin() {
		//当前的主题
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		// Both branches load the same background and play images; only the back icon differs,
		// title_back_top for theme 0 and title_menu for the rest.
		if(currentTheme == 0){
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}else{
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
	}

	private class MusicListAdapter extends BaseAdapter {

		/**
		 * With 4 playlists the list shows 3 rows, for entries 1 to 3.
		 */
		@Override
		public int getCount() {
			//不显示列表的第一项
			return musicListInfos.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; rows read musicListInfos directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder ;
			if(convertView==null){
				convertView = UIUtils.inflate(R.layout.mine_center_manage_music_list_item);
				vHolder = new ViewHolder();
				vHolder.ib_delete = (ImageButton)convertView.findViewById(R.id.ib_manage_music_list_delte);
				vHolder.iv_music_list_icon = (ImageView)convertView.findViewById(R.id.iv_manage_music_list_icon);
				vHolder.tv_music_list_name = (TextView)convertView.findViewById(R.id.tv_manage_music_list_name);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder)convertView.getTag();
			}
			// Visibility is set on every bind, so a recycled view never keeps another row's delete
			// button.
			if(currentSelectItem == position){
				vHolder.ib_delete.setVisibility(View.VISIBLE);
			}else{
				vHolder.ib_delete.setVisibility(View.GONE);
			}
			//跳过了列表的第一项，所以在这里要+1
			vHolder.tv_music_list_name.setText(musicListInfos.get(position+1).getName());
			// A new listener is bound on each call, so a recycled view deletes the entry for its
			// current position.
			vHolder.ib_delete.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 0 deletes list entry 1, and so on.
					deleteMusicList(position+1, musicListInfos.get(position+1).getFavoritesid());
				}
			});
			return convertView;
		}
	}

	/**
	 * listView的优化
	 * 
	 */
	private static class ViewHolder {
		ImageButton ib_delete;
		ImageView iv_music_list_icon;
		TextView tv_music_list_name;
	}

	/**
	 * 删除歌单
	 * @param position 歌单在列表数据中的位置
	 * @param favoritesid 删除歌单的id
	 */
	private void deleteMusicList(final int position, String favoritesid) {
		HttpUtils utils = new HttpUtils();
		// The playlist id is sent as a query parameter of a GET request.
		String url = "http://www.music-service.example/api/delPlayList?palylistid=" + favoritesid ;
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				MessageInfo info = gson.fromJson(responseInfo.result, MessageInfo.class);
				// Code 1000 counts as success; any other code shows a failure toast and keeps the
				// list unchanged.
				if(info.code == 1000){
					//去掉本地歌单列表的数据
					musicListInfos.remove(position);
					currentSelectItem = -1 ;
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(ManageMusicListUI.this.getApplicationContext(), "删除失败",Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Any request failure shows the network-unavailable toast.
				Toast.makeText(ManageMusicListUI.this.getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@OnClick(R.id.ib_back)
	public void back(View view){
		//点击返回按钮回传数据
		setResult();
		finish() ;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The result is set before the superclass handles Back and finishes, so the caller
			// receives the updated list on both exit paths.
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setResult() {
		Intent intent = new Intent(this,MineCenterFragment.class) ;
		// The cast needs an ArrayList, which is what getParcelableArrayListExtra returned in
		// initDate.
		intent.putParcelableArrayListExtra("MyMusicList",(ArrayList<MineCenterMusicListInfo>)musicListInfos);
		// Result code 100 marks this screen's return to its caller.
		setResult(100, intent);
	}
	
	@OnClick(R.id.ib_play)
	public void play(View view){
		startActivity(new Intent(this,PlayMusicLrcUI.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping any row hides the delete button again.
		currentSelectItem = -1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The long-pressed row becomes the only one that shows its delete button.
		currentSelectItem = position;
		adapter.notifyDataSetChanged();
		return false;
	}

}
