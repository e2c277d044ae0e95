/*
 * Shows a personal centre page: counts of local, downloaded and recently played music, plus a list
 * of the user's playlists. onCreateView binds the views and reads the login flag, and
 * onActivityCreated then runs initDate, which fills the counts and builds the playlist list. A
 * logged-in user's playlists come from a server request; otherwise the list holds only the default
 * "我喜欢" entry. The list musiclistInfos is shared by the adapter, item clicks, the
 * playlist-management popup and the result returned from ManageMusicListUI. changeSkin sets the
 * theme colour cs and theme number, which the dialog and popup later reuse.
 */
package com.app.net.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.app.net.bean.DownloadInfo;
import com.app.net.bean.MineCenterMusicListInfo;
import com.app.net.db.RecentlyplayerListDao;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.DownLoadMusicUI;
import com.app.net.ui.LocalMusicUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.ManageMusicListUI;
import com.app.net.ui.MineCollectMusicUI;
import com.app.net.ui.MusicListUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.RecentlyPlayMusicUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.SkinableFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心Fragment
 */
public class MineCenterFragment extends SkinableFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreateView, so they are
	 * null before that call.
	 */
	@ViewInject(R.id.ib_title_bar_menu)
	private ImageButton ib_menu;

	@ViewInject(R.id.ib_title_bar_play)
	private ImageButton ib_play;
	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title;
	
	@ViewInject(R.id.iv_local_music)
	ImageView iv_local_music;//本地音乐
	
	@ViewInject(R.id.iv_cache_music)
	ImageView iv_cache_music;//缓存音乐
	
	@ViewInject(R.id.iv_recent_play)
	ImageView iv_recent_play;//最近播放

	@ViewInject(R.id.ll_mine_center_local_music)
	LinearLayout ll_local_music;

	@ViewInject(R.id.ll_mine_center_download_music)
	LinearLayout ll_download_music;
	
	@ViewInject(R.id.ll_mine_center_play_music)
	LinearLayout ll_play_music;

	@ViewInject(R.id.tv_mine_center_download_music)
	TextView tv_download_music;//下载的音乐数

	@ViewInject(R.id.tv_mine_center_local_music)
	TextView tv_local_music;//本地音乐数量	

	/**
	 * One Intent field is reused by every navigation branch; each branch replaces it before
	 * starting its activity.
	 */
	private Intent intent;

	@ViewInject(R.id.lv_mine_center_mine_music_list)
	ListView lv_mine_mine_music_list;

	@ViewInject(R.id.bt_mine_center_manager_music_list)
	ImageButton bt_manager_music_list;

	private PopupWindow popupWindow;

	private HttpUtils httpUtils;//用来加载数据的

	private Dialog dialog;

	/**
	 * Sent as the pagesize query value, so the request reads "pagesize=2147483647" and asks for
	 * every playlist in one page.
	 */
	private int pageSize = Integer.MAX_VALUE;//查询的分页大小

	/**
	 * Read once in onCreateView, so a login after the view is created is not seen until the view
	 * is built again.
	 */
	private boolean isLogin;//用来判断是否登陆的boolean值

	/**
	 * User id from stored preferences; used as the owner id in both the list and add-playlist
	 * requests.
	 */
	private String id;

	private MusicTypeAdapter adapter;

	/**
	 * Index 0 is always the default entry after addDefaultMusicList; server playlists follow from
	 * index 1.
	 */
	private List<MineCenterMusicListInfo> musiclistInfos = new ArrayList<MineCenterMusicListInfo>();//用来存放界面查询到的数据

	@ViewInject(R.id.pb_mine_center_loading)
	ProgressBar pb_loading;	

	@ViewInject(R.id.tv_mine_center_play_music)
	TextView recentPlay;//最近播放

	private DownloadManager downloadManager;

	/**
	 * Returns the manager obtained in onCreateView, so it is null until the view has been created.
	 */
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	@ViewInject(R.id.rl_title)
	RelativeLayout rl_title;
	
	private RecentlyplayerListDao recentlyplayerList;
	/**
	 * Theme text colour chosen in changeSkin and applied to the dialog buttons and popup entries.
	 */
	private int cs;
	private int currentTheme;

	/**
	 * Set when LocalMusicUI is opened so that the next onResume re-reads the stored local-music
	 * count once.
	 */
	private boolean localMusic = false;

	private int localMusicTotal;
	
	/**
	 * Gives callers outside the fragment the download count view so they can change its text.
	 */
	public TextView getTv_download_music() {
		return tv_download_music;
	}
	
	public TextView getRecentMusic() {
		return recentPlay;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {//根目录控件
		// The second inject binds fields whose views live in the header layout. Adding it as a
		// list header puts it at position 0 and shifts every playlist row down by one.
		View mineCenterView = inflater.inflate(R.layout.mine_center, container,false);
		ViewUtils.inject(this,mineCenterView);
		tv_title.setText("个人中心");
		View lvHeader = UIUtils.inflate(R.layout.mine_center_listview_header);
		ViewUtils.inject(this,lvHeader);
		lv_mine_mine_music_list.addHeaderView(lvHeader);
		downloadManager = DownloadService.getDownloadManager(getActivity());//获取下载工具
		// Defaults to false when no login flag has been stored.
		isLogin = CommonUtils.getUserBooleanData(getActivity(), "isLogin",false);//获取是否登陆的状态
		return mineCenterView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super .onActivityCreated(savedInstanceState);
		initDate();
	}
	
	
	
	@Override
	public void onResume() {
		super .onResume();
		// Runs only after a return from the local music screen, then clears the flag so later
		// resumes skip the preference read.
		if (localMusic) {
			localMusicTotal = CommonUtils.getIntData(getActivity(), "localMusicTotal", 0);
			tv_local_music.setText(localMusicTotal+"");
			localMusic = false;
		}
	}

	/*
	 * 初始化数据
	 */
	private void initDate() {
		// Count stored under "localMusicTotal", shown as 0 if never written.
		localMusicTotal = CommonUtils.getIntData(getActivity(), "localMusicTotal", 0);
		tv_local_music.setText(localMusicTotal+"");
		tv_download_music.setText(downloadManager.getDownloadInfoListCount(DownloadInfo.STATE_SUCCESS)+"");//设置为下载完成状态为2,并显示下载了多少首音乐
		recentlyplayerList = new RecentlyplayerListDao(getActivity());
		recentPlay.setText(""+recentlyplayerList.getCount());
		lv_mine_mine_music_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new MusicTypeAdapter();//将数据添加到适配器
		// When logged in, the adapter is attached in getMusic's callback instead of here, and the
		// loading bar stays visible until then.
		if (isLogin) {
			pb_loading.setVisibility(View.VISIBLE);//将loading显示
			id = CommonUtils.getUserStringData(getActivity(), "id", null);//发送请求的参数
			getMusic();
		}else{
			pb_loading.setVisibility(View.GONE);
			addDefaultMusicList();
			lv_mine_mine_music_list.setAdapter(adapter);
		}
		lv_mine_mine_music_list.setOnItemClickListener(this);
		setOnClickListener();//设置点击事件
	}
	/*
	 * 添加默认的歌单列表
	 */
	public void addDefaultMusicList(){
		// Clearing before adding keeps exactly one default entry however often this runs, for
		// example on each getMusic reply.
		if (musiclistInfos != null) {
			musiclistInfos.clear();
			musiclistInfos.add(new MineCenterMusicListInfo(null,null, "我喜欢"));
		}
	}
	
	private void setOnClickListener() {
		ib_menu.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		bt_manager_music_list.setOnClickListener(this);
		ll_local_music.setOnClickListener(this);
		ll_download_music.setOnClickListener(this);
		ll_play_music.setOnClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Position 0 is the header, so position 1 is the default entry at list index 0 and opens
		 // the collection screen with no network check.
		 if (position == 1) {
			 intent = new Intent(getActivity(), MineCollectMusicUI.class);
			 getActivity().startActivity(intent);
		} else if (position > 1) {
			netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());//判断是否有网络
			if (netIsAvailable) {
				intent = new Intent(getActivity(), MusicListUI.class);
				Bundle mBundle = new Bundle();
				// The header offset is removed here; for example, position 2 passes musiclistInfos
				// index 1, the first server playlist.
				mBundle.putParcelable("jumpToMusicList", musiclistInfos.get(position - 1));
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/*
	 * 添加自定义歌单
	 */
	private void addMusiList(){
		View addMusicview = UIUtils.inflate(R.layout.mine_center_add_music_list_dialog);
		// Kept in a field so that addMusic's success callback can dismiss this same dialog.
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(addMusicview);//设置填充视图
		dialog.show();//显示dialog
		final EditText et_music =(EditText) addMusicview.findViewById(R.id.et_add_music_list_name);
		Button bt_ok = (Button) addMusicview.findViewById(R.id.bt_ok);
		Button bt_cancel = (Button) addMusicview.findViewById(R.id.bt_cancel);
		// Uses cs and currentTheme as last set by changeSkin, so the dialog matches the current
		// skin.
		bt_ok.setTextColor(cs);
		bt_cancel.setTextColor(cs);
		TextView tv_add_info = (TextView) addMusicview.findViewById(R.id.tv_add_info);
		tv_add_info.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), "SkinTheme/"+currentTheme+"/title_bg.png"));
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in a field because addMusic reads the name from there, not from a
				// parameter.
				musicName = et_music.getText().toString().trim();
				// Whitespace-only input becomes empty after trim and is rejected here.
				if (TextUtils.isEmpty(musicName)) {
					Toast.makeText(getActivity(), "请输入歌单名", Toast.LENGTH_SHORT).show();
				}else{
					netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());//判断是否有网络
					if (netIsAvailable) {
						addMusic();
					}else{
						Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();//将dialog销毁
			}
		});
	}
	private String musicName;
	private boolean netIsAvailable;
	/*
	 * 将添加的数据添加到服务器
	 */
	private void addMusic() {
		// A fresh HttpUtils is created per request, and the cache expiry is set to 0 so the reply
		// is not served from cache.
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", musicName);
		params.addBodyParameter("id", id);
		httpUtils.configCurrentHttpCacheExpiry(0);//设置缓存为0秒
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://www.music-app.example/api/addPlayList",params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// Only a "code" of "1000" counts as success; any other code, or a
							// reply without that key, shows the failure toast and leaves the
							// dialog open.
							if (JsonUtils.getInstance().JSON(result).getString("code").equals("1000")) {
								dialog.dismiss();
								Toast.makeText(getActivity(), "歌单添加成功", Toast.LENGTH_SHORT).show();
								// Reloads the whole list from the server, which resets it to the
								// default entry and appends every playlist again.
								getMusic();//重新加载歌单并显示
							}else{
								Toast.makeText(getActivity(), "添加歌单失败,请重新添加", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "添加歌单失败,请重新添加", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/*
	 * 从服务器获取数据
	 */
	public void getMusic(){
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);//设置缓存过期时间为0
		httpUtils.send(HttpRequest.HttpMethod.GET,"http://www.music-app.example/api/listPalyList?id="+id+"&pagesize="+pageSize,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Resets the list before parsing, so a malformed reply leaves the default
						// entry plus any objects parsed before the error.
						addDefaultMusicList();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONObject(result).getJSONArray("list");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// Each row takes the playlist id and name from the reply and
									// the owner id from this fragment's user id.
									musiclistInfos.add(new MineCenterMusicListInfo(
																				   jsonObject.getString("id"), 
																				   MineCenterFragment.this.id,
																				   jsonObject.getString("name")
																				   )
																						);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reattaching the adapter on both success and failure makes the list
						// appear and redraw even when the request fails.
						lv_mine_mine_music_list.setAdapter(adapter);
						pb_loading.setVisibility(View.GONE);//将加载中进度条隐藏
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						addDefaultMusicList();
						lv_mine_mine_music_list.setAdapter(adapter);
						pb_loading.setVisibility(View.GONE);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// Also handles the two popup entries, since creatPopupWIndow registers this fragment as
		// their click listener.
		switch (v.getId()) {
		case R.id.ib_title_bar_menu:
			((MainUI) getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.ib_title_bar_play:
			getActivity().startActivity(new Intent(getActivity(),PlayMusicLrcUI.class));
			break;
		case R.id.ll_mine_center_local_music: //本地音乐界面
			intent = new Intent(getActivity(), LocalMusicUI.class);
			startActivity(intent);
			// Set after the launch so onResume refreshes the local count on return.
			localMusic = true;
			
			break;
		case R.id.ll_mine_center_download_music://下载管理界面
			intent = new Intent(getActivity(), DownLoadMusicUI.class);
			getActivity().startActivity(intent);
			break;
		case R.id.ll_mine_center_play_music: //最近播放界面
			 intent = new Intent(getActivity(), RecentlyPlayMusicUI.class);
			 getActivity().startActivity(intent);
			break;
		case R.id.bt_mine_center_manager_music_list://管理歌单
			// A user who is not logged in is sent to the login screen instead of getting the
			// management popup.
			if (isLogin) {
				creatPopupWIndow();//弹出pop显示
			}else{
				intent = new Intent(getActivity(), LoginUI.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_add_list:
			addMusiList();
			popupWindow.dismiss();//将PopupWindow销毁
			break;
		case R.id.tv_list_manager:
			// A size of 1 means only the default entry exists, so there is nothing to manage.
			if (musiclistInfos.size() > 1) {
				intent = new Intent(getActivity(), ManageMusicListUI.class);
				intent.putParcelableArrayListExtra("MyMusicList", (ArrayList<? extends Parcelable>) musiclistInfos);
				// Request code 200 is matched in onActivityResult together with result code 100.
				startActivityForResult(intent, 200);
				popupWindow.dismiss();//将PopupWindow销毁
			}else{
				Toast.makeText(getActivity(), "您还没有添加歌单", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code pair, such as a cancelled return, leaves the current list unchanged.
		if (requestCode == 200 && resultCode == 100) {
			// Replaces the shared list field. notifyDataSetChanged is enough because the adapter
			// reads musiclistInfos directly on every call.
			musiclistInfos =  data.getParcelableArrayListExtra("MyMusicList");
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * 创建PopupWIndow
	 */
	private void creatPopupWIndow(){
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_music_manager, null);
		TextView tv_add_list = (TextView) contentView.findViewById(R.id.tv_add_list);
		TextView tv_list_manager = (TextView) contentView.findViewById(R.id.tv_list_manager);
		tv_add_list.setOnClickListener(this);
		tv_list_manager.setOnClickListener(this);
		tv_add_list.setTextColor(cs);
		tv_list_manager.setTextColor(cs);
		// A new popup is built on each opening, replacing the field that the popup click handlers
		// later dismiss.
		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set together with outside-touchable and focusable so that a touch
		// outside the popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置PopupWindow的背景
		popupWindow.setOutsideTouchable(true);//点击外部区域可销毁PopupWindow
		popupWindow.setFocusable(true);
		// The offsets scale with the button; for example, a button 48 pixels tall gives a vertical
		// offset of -240 pixels.
		popupWindow.showAtLocation(bt_manager_music_list,Gravity.RIGHT ,bt_manager_music_list.getWidth(),-bt_manager_music_list.getHeight()*5);//此处的参数为像素
	}
	
	/*
	 * @see com.app.net.view.SkinableFragment#changeSkin()
	 * 切换换肤
	 * 
	 */
	@Override
	protected void changeSkin() {
		// Themes 0 and 1 both use blue. A number outside 0 to 15 keeps the previous value of cs.
		currentTheme = CommonUtils.getIntData(getActivity(), "currentStytle", 0);
		switch (currentTheme) {
		case 0:
			cs = getResources().getColor(R.color.blue);
			break;
		case 1:
			cs = getResources().getColor(R.color.blue);
			break;
		case 2:
			cs = getResources().getColor(R.color.theme_chinese_ink2);
			break;
		case 3:
			cs = getResources().getColor(R.color.theme_lotus3);
			break;
		case 4:
			cs = getResources().getColor(R.color.theme_tea4);
			break;
		case 5:
			cs = getResources().getColor(R.color.theme_winter_sun5);
			break;
		case 6:
			cs = getResources().getColor(R.color.theme_valentine6);
			break;
		case 7:
			cs = getResources().getColor(R.color.theme_newyear7);
			break;
		case 8:
			cs = getResources().getColor(R.color.theme_watercolour8);
			break;
		case 9:
			cs = getResources().getColor(R.color.theme_antumn_leaves9);
			break;
		case 10:
			cs = getResources().getColor(R.color.theme_castle10);
			break;
		case 11:
			cs = getResources().getColor(R.color.theme_dandelion11);
			break;
		case 12:
			cs = getResources().getColor(R.color.theme_dirty_night12);
			break;
		case 13:
			cs = getResources().getColor(R.color.theme_rose13);
			break;
		case 14:
			cs = getResources().getColor(R.color.theme_spring14);
			break;
		case 15:
			cs = getResources().getColor(R.color.theme_foodie15);
			break;

		default:
			break;
		}
		recentPlay.setTextColor(cs);
		tv_download_music.setTextColor(cs);
		tv_local_music.setTextColor(cs);
		iv_local_music.setBackgroundColor(cs);
		iv_cache_music.setBackgroundColor(cs);
		iv_recent_play.setBackgroundColor(cs);
		// Skin images load from asset paths built from the theme number; for example, theme 3
		// reads "SkinTheme/3/title_bg.png".
		rl_title.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), "SkinTheme/"+currentTheme+"/title_bg.png"));
		ib_menu.setImageBitmap(CommonUtils.getBitmap(getActivity(), "SkinTheme/"+currentTheme+"/title_menu.png"));
		ib_play.setImageBitmap(CommonUtils.getBitmap(getActivity(), "SkinTheme/"+currentTheme+"/title_play.png"));
	}

	/**
	 * Renders only musiclistInfos; the list header is added by the ListView, so adapter index 0 is
	 * the default entry.
	 */
	private class MusicTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Gives the list size, or 0 when the list is null.
			return  (musiclistInfos != null && musiclistInfos.size() != 0) ?
					musiclistInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return musiclistInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.mine_center_mine_music_list_item);
				vHolder = new ViewHolder();
				vHolder.tv_music_type_name = (TextView) convertView.findViewById(R.id.tv_mine_center_music_list_name);
 				vHolder.iv_music_type_icon = (ImageView) convertView.findViewById(R.id.iv_mine_center_music_list_icon);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Only the name is set on each row, whether the row view is new or recycled.
			vHolder.tv_music_type_name.setText(musiclistInfos.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Caches the row's child views on the view tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv_music_type_name;
		ImageView iv_music_type_icon;
	}
}
