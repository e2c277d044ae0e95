/*
 * Shows one playlist's songs in a list, with a footer that holds the praise and step-on counts and
 * up to three user avatars for each, and it highlights the row being played. The highlight depends
 * on currentPosition and on whether this fragment's playid equals the saved playlistid. onCreate,
 * onResume, the broadcast receiver and item clicks each update those values, and the adapter
 * redraws from them. The constructor's arguments carry the songs and playid into onCreate, which
 * must run before onViewCreated builds the adapter and requests the footer data. Tapping a song
 * opens the player screen with the whole list, and the footer boxes open the praise or step-on
 * screen for this playlist.
 */
package com.app.net.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.bean.PraiseAndSpitslotInfo;
import com.app.net.ui.MusicPraiseUI;
import com.app.net.ui.MusicStepOnUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MusicFragment extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	/**
	 * Starts at 0 and becomes -1 in onPause, and the show-item broadcast only refreshes the list
	 * while it is nonzero, so a fragment that has never paused ignores that broadcast.
	 */
	private int currentState = 0;//当前的状态
	/**
	 * -100 means no row is highlighted, because positions start at 0 and never reach it.
	 */
	private int currentPosition = -100;//当前条目的位置
	@ViewInject(R.id.ll_music_praise)
	LinearLayout ll_music_praise;//点赞点
	@ViewInject(R.id.ll_music_step_on)
	LinearLayout ll_music_step_on;//踩点
	@ViewInject(R.id.tv_music_list_praise)
	TextView tv_praise;//点赞人数
	@ViewInject(R.id.iv_music_list_praise_usericon1)
	ImageView iv_praise_user1;//点赞用户头像
	@ViewInject(R.id.iv_music_list_praise_usericon2)
	ImageView iv_praise_user2;//点赞用户头像
	@ViewInject(R.id.iv_music_list_praise_usericon3)
	ImageView iv_praise_user3;//点赞用户头像
	@ViewInject(R.id.tv_music_list_step_on)
	TextView tv_step_on;//踩人数
	@ViewInject(R.id.iv_music_list_step_on_usericon1)
	ImageView iv_step_on_user1;//踩  头像
	@ViewInject(R.id.iv_music_list_step_on_usericon2)
	ImageView iv_step_on_user2;//踩  头像
	@ViewInject(R.id.iv_music_list_step_on_usericon3)
	ImageView iv_step_on_user3;//踩  头像
	private ImageView[] praiseImgs;//存放点赞用户头像
	private ImageView[] spitslotImgs;//存放踩用户头像
	private List<PraiseAndSpitslotInfo> praiseInfo;//点赞的人的集合
	private List<PraiseAndSpitslotInfo> spitslotInfo;//踩的人的集合
	private MusicAdapter adapter;//listview适配器
	private List<MusicListInfo> mInfos;//歌曲信息集合
	/**
	 * Colour of the highlighted row, chosen from the current theme by setTitleSkin.
	 */
	private int cs;
	private int currentTheme;
	private ControllItemBroadcastReceiver controReceiver;//数据改变接收器
	private ListView lv;
	private Intent intent;//界面跳转需要用到的intent
	private DisplayImageOptions options;//用户头像的配置
	private ImageLoader loader;//加载头像
	/**
	 * Id of the playlist this fragment shows, read from the arguments in onCreate.
	 */
	private String playid = "-1";
	/**
	 * Holds the saved "playid" preference, the playlist played last; onItemClick sets it to
	 * playid, and getView highlights a row only when the two match.
	 */
	private String playlistid;//歌曲列表id,
	private String scenarioId;//歌曲场景的id
	
	/**
	 * Avatars use the same placeholder image while loading, when the URI is empty and when loading
	 * fails, so an avatar slot never shows blank. The system recreates the fragment with this
	 * constructor.
	 */
	public MusicFragment(){
		//用户头像图片配置信息
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.user_head_icon) 					//设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.user_head_icon) 			//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.user_head_icon) 				//设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)							//设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)								//设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(100))		//设置成圆角图片
			.bitmapConfig(Bitmap.Config.RGB_565)			//设置图片的解码类型
			.build();
	}
	
	/**
	 * Infos must really be an ArrayList, because the cast below throws ClassCastException for any
	 * other List.
	 */
	public MusicFragment(Context context,List<MusicListInfo> Infos,String playid) {
		// Runs the no-argument constructor first so that the image loader and avatar options are
		// ready before the arguments are stored.
		this();
		//歌曲和歌单id放进参数,在onCreate里取回(系统重建时也一样)
		Bundle args = new Bundle();
		args.putParcelableArrayList("mInfos", (ArrayList<MusicListInfo>) Infos);
		args.putString("playid", playid);
		setArguments(args);
	}
	
	@Override
	public void onResume() {
		//服务在运行时读取当前播放位置,否则清除选中位置,然后刷新
		if (CommonUtils.isRunService("com.app.net.service.MediaPlayerService")) {
			// adapter is not null here because onViewCreated runs before onResume; if no position
			// was saved, -100 leaves no row highlighted.
			currentPosition = CommonUtils.getIntData(getActivity(), "position", -100);
			adapter.notifyDataSetChanged();
		}else {
			currentPosition = -100;
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// After the first pause, show-item broadcasts start redrawing the list.
		currentState = -1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments exist only when the three-argument constructor was used; without them
		// getArguments() returns null and this line throws.
		mInfos = getArguments().getParcelableArrayList("mInfos");
		playid = getArguments().getString("playid");
		//获取播放列表的id
		playlistid = CommonUtils.getStringData(getActivity(), "playid", "");
		//设置被选中条目的颜色
		setTitleSkin();
		//注册广播
		registerBReceiver();
		
		//获取当前的音乐页
		String cachePager = CommonUtils.getStringData(getActivity(), "currentPager", "");
		//判断如果是当前场景音乐页，则获取当前音乐条目的位置
		if (cachePager.equals(scenarioId)) {
			//获取当前音乐条目的位置
			currentPosition = CommonUtils.getIntData(getActivity(), "position", -100);
		}
	}
	
	/**
	 * 	根据当前主题设置被选中条目的颜色
	 */
	private void setTitleSkin() {
		//设置listview被选中条目的颜色
		currentTheme = CommonUtils.getIntData(getActivity(), "currentStytle", 0);
		// Themes 0 to 15 each pick one colour, for example theme 3 picks
		// main_theme_backgroud_color3; any other value leaves cs at its previous value, which
		// starts as 0, a transparent colour.
		switch (currentTheme) {
		case 0:
			cs = getResources().getColor(R.color.main_theme_backgroud_color);
			break;
		case 1:
			cs = getResources().getColor(R.color.main_theme_backgroud_color1);
			break;
		case 2:
			cs = getResources().getColor(R.color.main_theme_backgroud_color2);
			break;
		case 3:
			cs = getResources().getColor(R.color.main_theme_backgroud_color3);
			break;
		case 4:
			cs = getResources().getColor(R.color.main_theme_backgroud_color4);
			break;
		case 5:
			cs = getResources().getColor(R.color.main_theme_backgroud_color5);
			break;
		case 6:
			cs = getResources().getColor(R.color.main_theme_backgroud_color6);
			break;
		case 7:
			cs = getResources().getColor(R.color.main_theme_backgroud_color7);
			break;
		case 8:
			cs = getResources().getColor(R.color.main_theme_backgroud_color8);
			break;
		case 9:
			cs = getResources().getColor(R.color.main_theme_backgroud_color9);
			break;
		case 10:
			cs = getResources().getColor(R.color.main_theme_backgroud_color10);
			break;
		case 11:
			cs = getResources().getColor(R.color.main_theme_backgroud_color11);
			break;
		case 12:
			cs = getResources().getColor(R.color.main_theme_backgroud_color12);
			break;
		case 13:
			cs = getResources().getColor(R.color.main_theme_backgroud_color13);
			break;
		case 14:
			cs = getResources().getColor(R.color.main_theme_backgroud_color14);
			break;
		case 15:
			cs = getResources().getColor(R.color.main_theme_backgroud_color15);
			break;
		}
	}
	
	/**
	 * Handles both actions registered in registerBReceiver. It only redraws for show-item; a
	 * "com.app.list" broadcast moves currentPosition without redrawing, so the new row shows at
	 * the next redraw from onResume, a click or show-item.
	 */
	private class ControllItemBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.app.net.controll.action.show.item")) {
				if (currentState != 0) {
					adapter.notifyDataSetChanged();
				}
			}
			if (action.equals("com.app.list")) {
				if(CommonUtils.isRunService("com.app.net.service.MediaPlayerService")){
				// The intent must carry extras; if "position" is missing, Bundle.getInt gives 0
				// and the first row becomes current.
				currentPosition = intent.getExtras().getInt("position");
				}
			}
			
		}
	}
	public void registerBReceiver(){
		IntentFilter conFilter = new IntentFilter();
		conFilter.addAction("com.app.list");
		conFilter.addAction("com.app.net.controll.action.show.item");
		controReceiver = new ControllItemBroadcastReceiver();
		// Registers on the host activity, so the fragment must be attached when this runs.
		getActivity().registerReceiver(controReceiver, conFilter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return UIUtils.inflate(R.layout.fragment_must_list);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv = (ListView) view.findViewById(R.id.lv_music_list);
		View footerView = UIUtils.inflate(R.layout.play_music_list_music_listview_footer);
		// Binds the @ViewInject fields from the footer layout; the footer views exist only after
		// this call, and the avatar arrays below depend on it.
		ViewUtils.inject(this,footerView);
		praiseImgs = new ImageView[]{iv_praise_user1, iv_praise_user2, iv_praise_user3};//头像
		spitslotImgs = new ImageView[]{iv_step_on_user1, iv_step_on_user2, iv_step_on_user3};//头像
		// The footer takes position mInfos.size() in the list, which is why onItemClick checks the
		// position against the song count.
		lv.addFooterView(footerView);//添加脚布局
		lv.setOnItemClickListener(this);//设置监听事件
		ll_music_praise.setOnClickListener(this);//设置监听事件
		ll_music_step_on.setOnClickListener(this);//设置监听事件
		adapter = new MusicAdapter();//创建适配器
		lv.setAdapter(adapter);//设置适配器
		lv.setFocusable(false);//离开焦点
		// Runs after setAdapter because the height is measured from the adapter's rows.
		CommonUtils.setListViewHeightBasedOnChildren(lv);//根据子条目设置listview的高度
		//获取点赞数据
		getData();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(controReceiver);
	}
	
	/**
	 * Reads mInfos, currentPosition, playid, playlistid and cs straight from the fragment, so any
	 * change to them shows after notifyDataSetChanged.
	 */
	public class MusicAdapter extends BaseAdapter{

		public int getCount() {
			// A null or empty list gives no song rows, leaving only the footer.
			return mInfos != null && mInfos.size() != 0 ? mInfos.size() : 0;
		}

		public Object getItem(int position) {
			return mInfos.size() == 0 ? null :mInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = UIUtils.inflate(R.layout.play_music_listview_item);
					holder.tv_music_number = (TextView) convertView.findViewById(R.id.tv_play_music_listview_item_number);
					holder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_play_music_listview_item_music_name);
					holder.tv_music_source = (TextView) convertView.findViewById(R.id.tv_play_music_listview_item_music_source);
					holder.tv_singer = (TextView) convertView.findViewById(R.id.tv_play_music_listview_item_star_name);
					holder.iv_play =(ImageView) convertView.findViewById(R.id.iv_play_music_listview_item_play);
					holder.music_list = (LinearLayout) convertView.findViewById(R.id.ll_music_list);
					holder.iv_pause = (ImageView) convertView.findViewById(R.id.iv_play_music_listview_item_pause);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
			MusicListInfo musicInfo = mInfos.get(position);
			// Pads to two digits: position 0 shows "01", 8 shows "09" and 9 shows "10".
			if (position < 9) {
				holder.tv_music_number.setText("0"+(position+1));
			}else{
				holder.tv_music_number.setText(""+(position+1));
			}
			holder.tv_singer.setText(musicInfo.getSingername());
			holder.tv_music_name.setText(musicInfo.getSongname());
			holder.tv_music_source.setText(musicInfo.getAlbumname());
			// Both the index and the playlist must match. With currentPosition 2 and playid and
			// playlistid both "7", the third row is highlighted; if playlistid is "5", no row is
			// highlighted, even though another list's row 2 is playing.
			if (position == currentPosition && playid.equals(playlistid)) {
				holder.music_list.setBackgroundColor(cs);
				holder.iv_play.setVisibility(View.VISIBLE);
				holder.tv_singer.setVisibility(View.GONE);
				holder.tv_music_name.setEnabled(true);
				holder.tv_music_number.setEnabled(true);
				holder.tv_music_source.setEnabled(true);
			}else {
				holder.iv_play.setVisibility(View.GONE);
				holder.tv_music_name.setEnabled(false);
				holder.tv_music_number.setEnabled(false);
				holder.tv_music_source.setEnabled(false);
				holder.tv_singer.setVisibility(View.VISIBLE);
				 setViewBackGround(holder.music_list,position);
			}	
			return convertView;
		}
		//设置背景
		private void setViewBackGround(View v, int position) {
			// Alternates the backgrounds: even positions get bg0 and odd positions get bg1.
			if (position%2 == 0) {
				v.setBackgroundResource(R.drawable.personalized_recommendation_listview_item_normal_bg0);
			}else {
				v.setBackgroundResource(R.drawable.personalized_recommendation_listview_item_normal_bg1);
			}
		}
		/**
		 * Caches the view lookups of a recycled row, stored in its tag.
		 */
		class ViewHolder{
			TextView tv_music_number,tv_music_source,tv_music_name,tv_singer;
			ImageView iv_play,iv_pause;
			LinearLayout music_list;
		}
	}

	//设置点击跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the footer gives position == mInfos.size(), which this check filters out, so
		// only song rows start playback.
		if(position <mInfos.size()){
			if (currentPosition != position) {
				//记录被点击条目的位置
				currentPosition = position;
			}
			// Makes this list the played one, so that getView's highlight condition holds at once
			// instead of waiting for the saved preference to change.
			playlistid = playid;
			adapter.notifyDataSetChanged();
			playMusic(position);
		}
	}
	/**
	 * 播放音乐
	 * 
	 * @param position
	 *            :音乐的位置
	 */
	private void playMusic(int position) {
		
		// Passes the tapped index, the playlist id and the full song list to the player screen.
		Intent intent = new Intent(getActivity(), PlayMusicLrcUI.class);
		intent.putExtra("clickPosition", position);//跳转到PlayMusicLrcUI界面需要的数据
		intent.putExtra("playid", playid);//播放的id
		intent.putParcelableArrayListExtra("currentMusicList",
				(ArrayList) mInfos);
		Log.i("MusicFragment", ""+position);
		startActivity(intent);
		LogUtils.i("跳转前的时间" + System.currentTimeMillis());
	}
	
	/**
	 * 获取点赞和踩的数据
	 */
	private void getData() {
		HttpUtils utils = new HttpUtils();
		// Asks for a page size of 3, the number of avatar views in each footer array.
		String url = "http://www.music-app.example/api/listPraiseAndSpitslot?playid=" + playid + "&&pagesize=3";
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("点赞的人信息="+responseInfo.result);
				try {
					// All four keys are read before any view changes, so if any key is missing
					// getString throws and nothing in the footer is updated.
					String praise = JsonUtils.getInstance().JSON(responseInfo.result).getString("love");
					String spitslot = JsonUtils.getInstance().JSON(responseInfo.result).getString("spitslot");
					String lovecount = JsonUtils.getInstance().JSON(responseInfo.result).getString("lovecount");
					String spitslotCount = JsonUtils.getInstance().JSON(responseInfo.result).getString("spitslotCount");
					// org.json returns a JSON null as the text "null", so a count is shown only
					// when it is a real value; otherwise the TextView keeps its layout text.
					if (lovecount != null && !lovecount.equals("null")) { // 设置数量
						tv_praise.setText("("+lovecount+")");
					}
					if (spitslotCount != null && !spitslotCount.equals("null")) { // 设置数量
						tv_step_on.setText("("+spitslotCount+")");
					}
					
					Gson gson = new Gson();
					Type type = new TypeToken<List<PraiseAndSpitslotInfo>>() {}.getType();
					// Gson returns null for the text "null", which the checks below guard against.
					praiseInfo = gson.fromJson(praise, type);
					spitslotInfo = gson.fromJson(spitslot, type);
					LogUtils.i("集合==="+praiseInfo);
					if (praiseInfo !=null && praise != "null") {
						// User i goes into avatar slot i, with the photo path appended to the site
						// address.
						for(int i = 0; i < praiseInfo.size(); i ++){
							loader.displayImage("http://www.music-app.example"+praiseInfo.get(i).getPhoto(), 
									praiseImgs[i], options);
						}
					}
					if (spitslotInfo !=null && spitslot != "null") {
						for(int i = 0; i < spitslotInfo.size(); i ++){
							loader.displayImage("http://www.music-app.example"+spitslotInfo.get(i).getPhoto(), 
									spitslotImgs[i], options);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the footer keeps its layout text and placeholder avatars.
				LogUtils.i(error.toString());
				LogUtils.i("请求失败");

			}
		});
	}
	
	//跳转到点赞或踩的界面
	@Override
	public void onClick(View v) {
		// Both boxes send this fragment's playid under the key "playlistid".
		switch (v.getId()) {
		case R.id.ll_music_praise:
			intent = new Intent(getActivity(), MusicPraiseUI.class);
			intent.putExtra("playlistid", playid);
			startActivity(intent);
			break;
			
		case R.id.ll_music_step_on:
			intent = new Intent(getActivity(), MusicStepOnUI.class);
			intent.putExtra("playlistid", playid);
			startActivity(intent);
			break;
		}
	}
	
}
