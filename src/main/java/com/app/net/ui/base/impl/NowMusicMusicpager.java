/*
 * Shows a grid of playlists for one weekly time slot and opens a playlist when a cell is tapped.
 * initDate picks the slot. It reuses a week and lowid cached in preferences, or else maps the
 * clock to a slot with getCurrentTime, which also caches it. getGridViewData then fetches that
 * slot's playlists by lowid and pagesize. Each pull-up raises pagesize by 10 and fetches the whole
 * list again into the shared nowArray, which both the adapter and the click handler read. initView
 * must run before initDate, because initDate uses the views that initView injects.
 */
package com.app.net.ui.base.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.base.BasePager;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.NowMusicViewPager;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowMusicMusicpager extends BasePager implements AdapterView.OnItemClickListener{
	/**
	 * Number of rows requested. It grows by 10 on each pull-up, and the request carries no offset,
	 * so it asks for everything from the first row rather than just the next page.
	 */
	private int pagesize = 10;
	/**
	 * Slot id sent as the lowid query parameter. It is taken from the cached "time" value, or
	 * getCurrentTime sets it to a value from 2 to 9.
	 */
	private int lowid;
	private NowMusicViewPager vp;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Filled by CommonUtils.getScreen. Only its first value is used, as both sides of each grid
	 * cell.
	 */
	private int[] screens;
	private MusicGridViewAdapter adapter;
	/**
	 * Latest fetched rows, replaced whole on each successful response and read by the adapter and
	 * by onItemClick.
	 */
	private JSONArray nowArray;
	@ViewInject(R.id.tv_now_music_music)
	TextView tv;
	@ViewInject(R.id.gv_now_music)
	PullToRefreshGridView gv_now_music;
	@ViewInject(R.id.pb_now_music_music_loading)
	ProgressBar pb_loading;
	public NowMusicMusicpager(Context context,NowMusicViewPager vp) {
		super(context);
		this.vp = vp;
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_image)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		screens = CommonUtils.getScreen(mContext);
	}

	@Override
	public View initView() {
		// Resets paging so that a newly built view starts again from the first 10 rows.
		pagesize = 10;
		View view = UIUtils.inflate(R.layout.now_music_music_pager);
		ViewUtils.inject(this, view);
		initIndicator();
		return view;
	}
	
	/**
	 *	初始化刷新指示器
	 */
	private void initIndicator() {
		// Labels only the bottom (pull-up) end, and the top end keeps its defaults.
		ILoadingLayout endLabels = gv_now_music.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("释放加载...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void initDate() {
		// -1 means nothing is cached yet. Once getCurrentTime has stored a slot, later runs use
		// the cached slot and no longer read the clock.
		int week = CommonUtils.getIntData(mContext, "week",-1);
		int time = CommonUtils.getIntData(mContext, "time",-1);
		String current = null;
		if(week != -1){
			// The cached time is a lowid, while getCacheTime indexes its names from 0, hence
			// time-2. For example, cached week 2 and time 5 give lowid 5 and the label 星期三 下午.
			lowid = time;
			current = getCacheTime(week,time-2);
		}else{
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 and HOUR_OF_DAY from 0 to 23, and
			// getCurrentTime converts both.
			Calendar c = Calendar.getInstance();
			week = c.get(Calendar.DAY_OF_WEEK);
			time = c.get(Calendar.HOUR_OF_DAY);
			current = getCurrentTime(week, time);
		}
		tv.setText("现在时刻: "+current);
		// The adapter is created here but attached only when the first response arrives.
		adapter = new MusicGridViewAdapter();
		getGridViewData();

		gv_now_music.setOnItemClickListener(this);
		gv_now_music.setOnRefreshListener(new GridViewRefreshListener());
		// The pager does not swipe: a tap on the current time opens the select page.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
			}
		});
	}
	
	/**
	 * 	获得缓存时刻的名称
	 * @param week 星期
	 * @param time 时刻
	 * @return 时刻的名称
	 */
	private String getCacheTime(int week,int time) {
		// Reverses the mapping of getCurrentTime. Week 0 is Monday through 6 for Sunday, and time
		// 0 to 7 stands for lowid 2 to 9, so lowid 8 (hours 23 to 1) comes back as index 6, 深夜.
		String str = null;
		if(week == 0){
			str = "星期一";
		}else if(1 == week){
			str = "星期二";
		}else if(2 == week){
			str = "星期三";
		}else if(3 == week){
			str = "星期四";
		}else if(4 == week){
			str = "星期五";
		}else if(5 == week){
			str = "星期六";
		}else if(6 == week){
			str = "星期日";
		}
		switch (time) {
		case 0:
			str += " 早晨";
			break;
		case 1:
			str += " 上午";
			break;
		case 2:
			str += " 中午";
			break;
		case 3:
			str += " 下午";
			break;
		case 4:
			str += " 傍晚";
			break;
		case 5:
			str += " 晚上";
			break;
		case 6:
			str += " 深夜";
			break;
		case 7:
			str += " 凌晨";
			break;
		}
		return str;
	}
	
	private void getGridViewData() {
		HttpUtils utils = new HttpUtils();
		// Each call asks for the first pagesize rows of slot lowid, and the response replaces
		// nowArray instead of being appended to it.
		utils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/findPlayAll?lowid="+lowid+"&pagesize="+pagesize,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							nowArray = new JSONArray(responseInfo.result);
							if(nowArray != null){
								// More than 10 entries means a pull-up reload. The adapter is
								// already attached, so it is only notified. The first load
								// attaches the adapter. A pull-up refresh is ended either way.
								if(nowArray.length() > 10){
									adapter.notifyDataSetChanged();
								}else{
									gv_now_music.setAdapter(adapter);
								}
								gv_now_music.onRefreshComplete();
								// A short page means the server has no more rows, so pulling is
								// switched off. A first load of 7 rows disables it at once. A
								// pull-up to 20 that returns 15 rows notifies the adapter (15 >
								// 10) and then disables it.
								if(nowArray.length() < pagesize){
									gv_now_music.setMode(PullToRefreshBase.Mode.DISABLED);
								}
								// The progress bar is hidden only after a parsed response, so
								// after a network failure it stays visible with the toast.
								pb_loading.setVisibility(View.GONE);
							}else{
								Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							gv_now_music.onRefreshComplete();
							Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed pull-up ends its refresh too, so the grid can be pulled again.
						gv_now_music.onRefreshComplete();
						Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
	 * 	获取当前时刻的名字，并缓存星期和时刻
	 * @param week 星期
	 * @param time 时刻
	 * @return 当前时刻的名称
	 */
	private String getCurrentTime(int week,int time) {
		// Maps Calendar.DAY_OF_WEEK to the cached week index (Sunday 1 becomes 6, Monday 2 becomes
		// 0) and maps the hour to one of eight three-hour slots, caching that slot's lowid as
		// "time" and setting lowid. For example, Wednesday at 14:00 gives DAY_OF_WEEK 4, cached
		// week 2, lowid 5 and 星期三 下午.
		String str = null;
		if(1 == week){ 
			str = "星期天";
			CommonUtils.cacheIntData(mContext, "week", 6);
		}else if(2 == week){
			str = "星期一";
			CommonUtils.cacheIntData(mContext, "week", 0);
		}else if(3 == week){
			str = "星期二";
			CommonUtils.cacheIntData(mContext, "week", 1);
		}else if(4 == week){
			str = "星期三";
			CommonUtils.cacheIntData(mContext, "week", 2);
		}else if(5 == week){
			str = "星期四";
			CommonUtils.cacheIntData(mContext, "week", 3);
		}else if(6 == week){
			str = "星期五";
			CommonUtils.cacheIntData(mContext, "week", 4);
		}else if(7 == week){
			str = "星期六";
			CommonUtils.cacheIntData(mContext, "week", 5);
		}
		// "time" 缓存的是 lowid
		switch (time) {
		// Hours 23, 0 and 1 share one slot, the only one that wraps past midnight.
		case 0:
		case 1:
		case 23:
			str += " 深夜";
			CommonUtils.cacheIntData(mContext, "time", 8);
			lowid = 8;
			break;
		case 2:
		case 3:
		case 4:
			str += " 凌晨";
			CommonUtils.cacheIntData(mContext, "time", 9);
			lowid = 9;
			break;
		case 5:
		case 6:
		case 7:
			str += " 早晨";
			CommonUtils.cacheIntData(mContext, "time", 2);
			lowid = 2;
			break;
		case 8:
		case 9:
		case 10:
			str += " 上午";
			CommonUtils.cacheIntData(mContext, "time", 3);
			lowid = 3;
			break;
		case 11:
		case 12:
		case 13:
			str += " 中午";
			CommonUtils.cacheIntData(mContext, "time", 4);
			lowid = 4;
			break;
		case 14:
		case 15:
		case 16:
			str += " 下午";
			CommonUtils.cacheIntData(mContext, "time", 5);
			lowid = 5;
			break;
		case 17:
		case 18:
		case 19:
			str += " 傍晚";
			CommonUtils.cacheIntData(mContext, "time", 6);
			lowid = 6;
			break;
		case 20:
		case 21:
		case 22:
			str += " 晚上";
			CommonUtils.cacheIntData(mContext, "time", 7);
			lowid = 7;
			break;
		}
		return str;
	}
	
	private class GridViewRefreshListener implements
			PullToRefreshBase.OnRefreshListener<GridView> {
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			// Widens the request by 10 and refetches from the start. Once more than 10 rows come
			// back, onSuccess notifies the adapter that is already attached.
			pagesize += 10;
			getGridViewData();
		}
	}
	
	
	private class MusicGridViewAdapter extends BaseAdapter{
		private JSONObject musicInfo;
		@Override
		public int getCount() {
			// Returns zero until the first response fills nowArray.
			return nowArray == null ? 0 : nowArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from nowArray in getView and onItemClick, so no item object
			// is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if(convertView == null){
				convertView = UIUtils.inflate(R.layout.now_music_music_gridview_item);
				// New cells get square params, each side half of screens[0], and recycled cells
				// keep them.
				convertView.setLayoutParams(new AbsListView.LayoutParams(screens[0]/2, screens[0]/2));
				vHolder = new ViewHolder();
				
				vHolder.iv = (ImageView)convertView.findViewById(R.id.iv_channel_bg);
				vHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_channel_type_description);
				vHolder.tv_count = (TextView)convertView.findViewById(R.id.tv_channel_music_total);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder)convertView.getTag();
			}
			try {
				// musicInfo is scratch state shared across calls, and each call overwrites it
				// before use. A row that lacks a key is only logged.
				musicInfo = nowArray.getJSONObject(position);
				// playlistphoto is a path joined onto the site's host.
				loader.displayImage("http://www.musicapp.example"+musicInfo.getString("playlistphoto"), vHolder.iv, options);
				vHolder.tv_name.setText(musicInfo.getString("name"));
				vHolder.tv_count.setText("播放("+musicInfo.getString("browse_num")+"次)");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	
	/**
	 * Caches a cell's three child views in its tag so that recycled cells skip findViewById.
	 */
	private static class ViewHolder{
		ImageView iv;
		TextView tv_name;
		TextView tv_count;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes nowArray directly. The playlist id, the source tag "nowMusic" and type
		// 3 go to PlayMusicListUI, and a bad row is only logged and starts no screen.
		Intent intent = new Intent(mContext, PlayMusicListUI.class);
		try {
			intent.putExtra("playid", nowArray.getJSONObject(position).getString("playlistid"));
			intent.putExtra("findMusic", "nowMusic");
			intent.putExtra("type", 3);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
