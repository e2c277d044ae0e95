/*
 * Builds the home tab that lets users find music: a banner of pictures that loops, and a grid of
 * mood and scenario tiles, each filled from its own HTTP GET reply parsed as JSON. onCreateView
 * inflates and sizes the views, and onActivityCreated starts both requests through initDate. Each
 * success callback builds its list and only then sets its adapter. The banner adapter reports
 * Integer.MAX_VALUE pages, maps each page to vpInfos by modulo and starts at page 200. mHandler
 * reposts mRunnable every 5000 ms to step the banner, and the touch listener and lifecycle methods
 * stop and restart that loop. A grid tap opens a list for the tile, and the last tile opens
 * ChangeScenarioUI, whose result replaces both tile lists.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.FindMusicScenarioInfo;
import com.app.net.bean.FindMusicViewPagerInfo;
import com.app.net.ui.ActivityDetailUI;
import com.app.net.ui.ChangeScenarioUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.MyMusicListUI;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.SearchMusicUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.SkinableFragment;
import com.app.net.view.SodukuGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 首页的发现音乐页面显示项目的一些信息
 * 
 */
public class FindMusicFragment extends SkinableFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Root of the inflated layout; findViewByID looks up every child view from it, so it must be
	 * set before that call.
	 */
	private View findMusicView;
	private ScrollView mScrollView;
	private SodukuGridView mGridView;
	private ViewPager mViewPager;
	private LinearLayout ll_points, ll_title;
	/**
	 * Index in ll_points of the dot that is now enabled; onPageSelected turns it off before
	 * enabling the new one.
	 */
	private int currentPoint = 0;
	private TextView tv_description;
	// 存放图片信息
	private List<FindMusicViewPagerInfo> vpInfos;
	/**
	 * Tiles shown in the grid, in order; the grid adapter adds one extra "more" tile after them.
	 */
	private List<FindMusicScenarioInfo> showScenarioInfo;// 场景情绪
	/**
	 * Tiles not shown; getGridViewInfo removes every shown tile from this list, so the two lists
	 * together hold the full set.
	 */
	private List<FindMusicScenarioInfo> moreScenarioInfo;// 更多图片
	// 加载本地图片和网络图片
	private ImageLoader loader;
	private DisplayImageOptions options;
	private MyViewPagerAdapter vpAdapter;
	private MyGridViewAdapter gvAdapter;
	private EditText et_search;
	private ImageButton ib_menu, ib_listen;
	private ProgressBar pb_loading;
	private JSONArray jsonArray;
	/**
	 * Comma-separated tile names read from stored data; when not empty they choose which tiles are
	 * shown.
	 */
	private String scenarioname;
	// 屏幕的宽度和高度
	private int[] screens;
	/**
	 * Stays true until content first appears; whichever of the grid binding or an image callback
	 * comes first shows mScrollView and hides pb_loading, and later calls skip the block.
	 */
	private boolean isLoading = true;

	// 保存情绪类型
	private List<String> listMood = new ArrayList<String>();
	// 保存场景类型
	private List<String> listScenario = new ArrayList<String>();
	// 当前选中的scenarioid
	private String currentItem = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot false, container only supplies layout params; the fragment manager
		// attaches the returned view itself.
		findMusicView = inflater.inflate(R.layout.main_home_pager,
				container, false);// 仅返回一个view
		ViewUtils.inject(this,findMusicView);
		screens = CommonUtils.getScreen(getActivity());
		findViewByID();
		// Must run before either adapter exists, because both adapters call loader.
		initImagerLoader();
		return findMusicView;
	}

	// 拿到实例化对象
	private void findViewByID() {
		mScrollView = (ScrollView) findMusicView
				.findViewById(R.id.sv_main_home_pager);
		ll_title = (LinearLayout) findMusicView
				.findViewById(R.id.ll_find_music_title);
		ib_menu = (ImageButton) findMusicView.findViewById(R.id.ib_title_meun);
		ib_listen = (ImageButton) findMusicView
				.findViewById(R.id.ib_title_listen_music);
		et_search = (EditText) findMusicView
				.findViewById(R.id.et_find_music_search);
		ll_points = (LinearLayout) findMusicView
				.findViewById(R.id.ll_pager_point_group);
		mViewPager = (ViewPager) findMusicView.findViewById(R.id.vp_home_pager);
		mGridView = (SodukuGridView) findMusicView
				.findViewById(R.id.gv_main_home);
		RelativeLayout rl_view = (RelativeLayout) findMusicView
				.findViewById(R.id.rl_view_pager);
		tv_description = (TextView) findMusicView
				.findViewById(R.id.tv_pager_description); // 获取图片名字

		pb_loading = (ProgressBar) findMusicView
				.findViewById(R.id.pb_main_home_loading);
		// The banner is one third of the screen height taken from index 1 of
		// CommonUtils.getScreen; a 1920-pixel screen gives 640 px. Each view gets the LayoutParams
		// type of its own parent layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getScreen(
						getActivity())[1] / 3);
		mViewPager.setLayoutParams(params);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getScreen(
						getActivity())[1] / 3);
		rl_view.setLayoutParams(param);
	}

	// 初始化ImageLoader
	private void initImagerLoader() {
		loader = ImageLoader.getInstance();
		// Images are cached on disk but not in memory; RGB_565 stores 2 bytes per pixel instead of
		// 4. Only the banner passes these options to displayImage.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDate runs here, after onCreateView has found the views it registers listeners on.
		initDate();
	}

	/**
	 * Both requests return asynchronously and in either order; each fills its own list and
	 * adapter, so neither depends on the other.
	 */
	public void initDate() {
		getViewPagerImage();
		getGridViewInfo();
		mGridView.setOnItemClickListener(this); // gridview的点击监听
		ib_menu.setOnClickListener(this);
		ib_listen.setOnClickListener(this);
		et_search.setOnClickListener(this);
	}

	// 获取GridView图片的网络地址
	private void getGridViewInfo() {
		HttpUtils httpUtils = new HttpUtils();
		// Asks for tiles with type=1; the callback below works on the views directly.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.musicapp.example/api/listScenario.html?" + "type=1",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A reply that comes after the user left finds no host activity.
						if (getActivity() == null) {
							return;
						}
						String result = responseInfo.result;
						LogUtils.i("心情" + result);
						try {
							// The reply must be an object with arrays "listMood" and
							// "listScenario". A missing key or field throws JSONException and ends
							// in the toast below.
							JSONObject object = new JSONObject(result);
							jsonArray = object.getJSONArray("listMood");
							// Each reply builds fresh tile lists; the adapter is swapped in only
							// once both are complete.
							showScenarioInfo = new ArrayList<FindMusicScenarioInfo>();
							moreScenarioInfo = new ArrayList<FindMusicScenarioInfo>();
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject moodObj = jsonArray
											.getJSONObject(i);
									// listMood later tells onItemClick whether a tapped tile is a
									// mood or a scenario.
									listMood.add(moodObj.getString("moodname"));
									// Moods and scenarios share one list with moods first, so the
									// default eight tiles take moods before scenarios.
									moreScenarioInfo.add(new FindMusicScenarioInfo(
											moodObj.getString("moodid"),
											moodObj.getString("moodname"),
											moodObj.getString("moodphoto")));
								}
							}
							JSONArray scenarioArray = object
									.getJSONArray("listScenario");
							if (scenarioArray != null) {
								for (int i = 0; i < scenarioArray.length(); i++) {
									JSONObject scenarioObj = scenarioArray
											.getJSONObject(i);
									listScenario.add(scenarioObj
											.getString("scenarioname"));
									moreScenarioInfo.add(new FindMusicScenarioInfo(
											scenarioObj.getString("scenarioid"),
											scenarioObj.getString("scenarioname"),
											scenarioObj.getString("scenariophoto")));
								}
							}

							// A non-empty stored value is a comma-separated list of tile names.
							scenarioname = CommonUtils.getStringData(
									getActivity(), "scenarioname", "");
							if (!TextUtils.isEmpty(scenarioname)) {
								String[] scenario = scenarioname.split(",");
								// Shown tiles keep the order of moreScenarioInfo, not the stored
								// order, and stored names with no tile are ignored. For example,
								// stored "B,A" over tiles A,B,C shows A then B.
								for (int i = 0; i < moreScenarioInfo.size(); i++) {
									String name = moreScenarioInfo.get(i)
											.getScenarioname();
									for (String scenarioName : scenario) {
										if (scenarioName.equals(name)) {
											showScenarioInfo
													.add(moreScenarioInfo.get(i));
											break;
										}
									}
								}
								// Removing the shown tiles leaves only the rest for the chooser
								// screen.
								moreScenarioInfo.removeAll(showScenarioInfo);
							} else {
								// With no stored choice, the first eight tiles show. For example,
								// 5 moods and 6 scenarios show all 5 moods and 3 scenarios,
								// leaving 3 scenarios under "more". The break at index 7 ends the
								// loop early.
								for (int i = 0; i < moreScenarioInfo.size(); i++) {
									if (i < 8) { // 最多显示八项
										showScenarioInfo
												.add(moreScenarioInfo.get(i));
										if (i == 7) { // 加载最多八项以内的图片
											break;
										}
									}
								}
								moreScenarioInfo.removeAll(showScenarioInfo);
							}
							// The adapter is created only now, because getCount and getView read
							// showScenarioInfo.
							gvAdapter = new MyGridViewAdapter();
							mGridView.setAdapter(gvAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
							// After a parse failure, no grid adapter is set and only this toast
							// appears.
							Toast.makeText(getActivity(),
									"获取数据失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Same guard as in onSuccess: a reply that arrives with no host activity
						// is dropped.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(),
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// gridview的点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 进入界面前,先去判断网络是否可用
		boolean netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
		// When the network is down, the tap only shows a toast.
		if (netIsAvailable) {
			// getCount returns size + 1, so the position equal to size is the "more" tile. With 8
			// tiles, positions 0 to 7 open a list and 8 opens the chooser.
			if (position != showScenarioInfo.size()) { // 最后一个位置上是变换的点击的点击事件

				String scenarioname = showScenarioInfo.get(position)
						.getScenarioname();
				Intent intent = new Intent(getActivity(), MyMusicListUI.class);
				// The tile type is found by name: any tile whose name is in listMood is sent as a
				// mood.
				if (listMood.contains(scenarioname)) {
					intent.putExtra("findMusic", "mood"); // 选择的是情绪分类
				} else {
					intent.putExtra("findMusic", "scenario"); // 选择的是场景分类
				}
				intent.putExtra("scenarioId",
						showScenarioInfo.get(position).getScenarioid());
				getActivity().startActivity(intent);
				currentItem = showScenarioInfo.get(position).getScenarioid();
				// 刷新adapter
				gvAdapter.notifyDataSetChanged();
			} else {// 点击更多的时候调到选择界面
				Intent intent = new Intent(getActivity(), ChangeScenarioUI.class);
				// 传递数据
				intent.putParcelableArrayListExtra("showScenarioInfo",
						(ArrayList<FindMusicScenarioInfo>) showScenarioInfo);
				intent.putParcelableArrayListExtra("moreScenarioInfo",
						(ArrayList<FindMusicScenarioInfo>) moreScenarioInfo);
				// onActivityResult matches request code 200 together with result code 100.
				startActivityForResult(intent, 200);
			}
		} else {
			Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	// GridView的适配器
	private class MyGridViewAdapter extends BaseAdapter {
		/**
		 * Theme colour for the tile background, looked up again on every getView call.
		 */
		private int cs;

		@Override
		public int getCount() {
			// Zero until the first reply builds the list; otherwise one more than the tiles, for
			// "more".
			return showScenarioInfo == null ? 0 : showScenarioInfo.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return showScenarioInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder vHolder;
			// Recycled rows keep their ViewHolder in the tag, so child lookups run once per
			// inflated row.
			if (convertView == null) {
				convertView = UIUtils
						.inflate(R.layout.main_home_pager_gridview_item);
				vHolder = new ViewHolder();
				vHolder.iv = (ImageView) convertView
						.findViewById(R.id.iv_gridview_item);
				vHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_gridview_item);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Positions below size are real tiles; the single position past them is the "more"
			// tile.
			if (position < showScenarioInfo.size()) {
				vHolder.iv.setBackgroundColor(getResources().getColor(
						R.color.blue));
				vHolder.tv.setText(showScenarioInfo.get(position).getScenarioname());

				// The first bound tile reveals the content without waiting for any image to
				// finish.
				if (isLoading) {
					isLoading = false;
					mScrollView.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
				}

				// The photo path is appended to the server address; no options are passed, so
				// loader uses its defaults for the grid.
				loader.displayImage("http://www.musicapp.example"
						+ showScenarioInfo.get(position).getScenariophoto(),
						vHolder.iv, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, android.graphics.Bitmap loadedImage) {
								if (isLoading) {
									isLoading = false;
									mScrollView.setVisibility(View.VISIBLE);
									pb_loading.setVisibility(View.GONE);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

			} else {
				// The "more" tile uses a local drawable instead of a downloaded image.
				vHolder.iv.setImageResource(R.drawable.find_music_add_more);
				vHolder.tv.setText("更多");
			}
			// The stored theme index, default 0, picks one of 16 colours; an index outside 0 to 15
			// leaves cs at its previous value, which is 0 on the first call.
			int currentTheme = CommonUtils.getIntData(getActivity(),
					"currentStytle", 0);
			switch (currentTheme) {
			case 0:
				cs = getResources().getColor(R.color.main_theme_backgroud_color);
				break;
			case 1:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color1);
				break;
			case 2:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color2);
				break;
			case 3:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color3);
				break;
			case 4:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color4);
				break;
			case 5:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color5);
				break;
			case 6:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color6);
				break;
			case 7:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color7);
				break;
			case 8:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color8);
				break;
			case 9:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color9);
				break;
			case 10:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color10);
				break;
			case 11:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color11);
				break;
			case 12:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color12);
				break;
			case 13:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color13);
				break;
			case 14:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color14);
				break;
			case 15:
				cs = getResources()
						.getColor(R.color.main_theme_backgroud_color15);
				break;

			}
			// Applied to real tiles and the "more" tile alike, after the branch above.
			vHolder.iv.setBackgroundColor(cs);
			return convertView;
		}

	}

	/**
	 * Static, so the holder keeps no reference to the fragment.
	 */
	private static class ViewHolder {
		ImageView iv;
		TextView tv;
	}

	// 从网络上获取ViewPager图片的网络地址
	private void getViewPagerImage() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.musicapp.example/api/findBanner",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return;
						}
						// A fresh list for each reply; on a parse error, setViewPagerPosition is
						// never reached and the banner gets no adapter.
						vpInfos = new ArrayList<FindMusicViewPagerInfo>();
						try {
							// The reply must hold an "activity" object with photo and id, and a
							// "playlist" array whose items have name, photo and playlistid.
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							JSONObject activityObj = jsonObject
									.getJSONObject("activity");
							JSONArray listArray = jsonObject
									.getJSONArray("playlist");
							// The activity goes first, with a null name, so index 0 is always the
							// activity; ImageViewOnClickListener opens ActivityDetailUI for that
							// index.
							vpInfos.add(new FindMusicViewPagerInfo(null,
									activityObj.getString("photo"), activityObj
											.getString("id")));
							for (int i = 0; i < listArray.length(); i++) {
								JSONObject playlistObj = listArray
										.getJSONObject(i);
								vpInfos.add(new FindMusicViewPagerInfo(
										playlistObj.getString("name"),
										playlistObj.getString("photo"),
										playlistObj.getString("playlistid")));
							}
							setViewPagerPosition(); // 设置ViewPager的点修和图片
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									"获取数据失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(),
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 设置VIewPager的小点和图片
	private void setViewPagerPosition() {
		// Clearing first means a repeated reply does not add a second row of dots.
		ll_points.removeAllViews();
		// One dot per banner entry: 20 by 20 pixels with a 20-pixel gap before every dot but the
		// first, all disabled at first.
		for (int i = 0; i < vpInfos.size(); i++) {
			View view = new View(getActivity());
			view.setBackgroundResource(R.drawable.point_bg);
			view.setEnabled(false);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							20, 20);
			if (i != 0) { // 对不是第一张的图片做一个左外边距的操作
				lp.leftMargin = 20;
			}
			view.setLayoutParams(lp); // 设置左外边距
			ll_points.addView(view); // 做完比变换后,再填充到ll_points中
		}
		// 设置第一张图片的小点为选中状态
		ll_points.getChildAt(0).setEnabled(true);
		vpAdapter = new MyViewPagerAdapter(); // 创建实例
		mViewPager.setAdapter(vpAdapter); // ViewPager的创建
		// Drops any pending step before the loop is restarted below.
		mHandler.removeCallbacksAndMessages(null);
		mViewPager.setOnPageChangeListener(this); // ViewPager滑动的位置
		// The listener is already registered, so this call runs onPageSelected. With 3 entries,
		// page 200 maps to entry 2 (200 % 3), which enables dot 2 and shows its name.
		mViewPager.setCurrentItem(200); // 设置中间图片的位置
		// While the tab is hidden, the loop starts later, from onHiddenChanged or onStart.
		if (!isHidden()) {
			mHandler.postDelayed(mRunnable, 5000);
		}
	}

	// ViewPager的适配器
	private class MyViewPagerAdapter extends PagerAdapter implements
			View.OnTouchListener {

		@Override
		public int getCount() {
			// A count this large lets the user swipe for as long as they like either way;
			// positions are mapped to entries by modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates a new view; destroyItem removes it when the pager drops the page.
			View view = UIUtils.inflate(R.layout.find_music_viewpager_item);
			ImageView iv = (ImageView) view
					.findViewById(R.id.iv_find_music_view_pager);
			// With 3 entries, page 205 shows entry 1 (205 % 3).
			String uri = "http://www.musicapp.example"
					+ vpInfos.get(position % vpInfos.size()).getPhoto();
			loader.displayImage(uri, iv, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						android.graphics.Bitmap loadedImage) {
					if (isLoading) {
						isLoading = false;
						mScrollView.setVisibility(View.VISIBLE);
						pb_loading.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// Lets a touch on a page stop or restart the auto-scroll loop.
			view.setOnTouchListener(this);
			container.addView(view);
			iv.setOnClickListener(new ImageViewOnClickListener());
			return view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A finger down stops the loop; up or cancel restarts it with a full 5000 ms delay.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下的时候，取消循环滚动
				mHandler.removeCallbacksAndMessages(null);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 抬起或取消的时候，重新开始循环滚动
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(mRunnable, 5000);
				break;
			}
			// Returning true marks the touch as handled by this listener.
			return true;
		}

	}

	// 点击跳到相应界面监听器
	private class ImageViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 进入界面前,先去判断网络是否可用
			boolean netIsAvailable = CommonUtils
					.getNetIsAvailable(getActivity());
			if (netIsAvailable) {
				// Uses the same modulo mapping as instantiateItem, so index 0 is the activity
				// entry.
				int currentItem = mViewPager.getCurrentItem() % vpInfos.size(); // 获取图片对象
				Intent intent;
				if (currentItem == 0) {
					intent = new Intent(getActivity(), ActivityDetailUI.class);
					intent.putExtra("activityid",
							vpInfos.get(currentItem).getPlaylistid());
				} else {
					intent = new Intent(getActivity(), PlayMusicListUI.class);
					// 把歌单的id传递过去
					intent.putExtra("playid",
							vpInfos.get(currentItem).getPlaylistid());
					intent.putExtra("findMusic", "nowMusic"); // 当前歌单
					intent.putExtra("type", 3);
				}
				getActivity().startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// ViewPager页面改变时会走这里
	@Override
	public void onPageSelected(int position) {
		// Moves the enabled dot; with 4 entries, going from page 203 to 204 turns dot 3 off and
		// dot 0 on.
		ll_points.getChildAt(currentPoint).setEnabled(false);
		ll_points.getChildAt(position % vpInfos.size()).setEnabled(true);
		currentPoint = position % vpInfos.size();
		if (position != 0) {
			tv_description.setText(vpInfos.get(currentPoint).getName());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 声明一个Handler发送消息执行viewpger的滚动任务
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
		}
	};

	//自动切换viewpager的任务
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			viewHandler.sendEmptyMessage(0);
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(mRunnable, 5000);
		}
	};
	/**
	 * Holds only mRunnable posts, so clearing it stops the loop; step messages sit on viewHandler
	 * and are not cleared with it.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onStart() {
		super.onStart();
		// The banner turns again on return, unless another tab is shown; before its first load it
		// has no pages.
		if (vpAdapter != null && !isHidden()) {
			// Clearing before posting keeps a single pending run.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(mRunnable, 5000);
		}
	}

	@Override
	public void onStop() {
		// The banner rests while the screen is not shown.
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// MainUI hides this tab when another is chosen: the banner rests until it is shown again.
		mHandler.removeCallbacksAndMessages(null);
		// A non-null vpAdapter means the banner data has arrived, so there are pages to step
		// through.
		if (!hidden && vpAdapter != null) {
			mHandler.postDelayed(mRunnable, 5000);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		// A banner that loaded while the screen was stopped turns until its view ends.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Assumes the host activity is MainUI, which owns the sliding menu.
		case R.id.ib_title_meun:
			((MainUI) getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.et_find_music_search:
			getActivity().startActivity(
					new Intent(getActivity(), SearchMusicUI.class));
			break;
		case R.id.ib_title_listen_music:
			getActivity().startActivity(
					new Intent(getActivity(), PlayMusicLrcUI.class));
			break;
		}
	}

	// 从选择界面返回后刷新显示的场景
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 carries the two lists; any other result goes to the superclass.
		if (requestCode == 200 && resultCode == 100) {
			showScenarioInfo = data
					.getParcelableArrayListExtra("showScenarioInfo");
			moreScenarioInfo = data
					.getParcelableArrayListExtra("moreScenarioInfo");
			// getCount and getView read the fields on every call, so notifying after the swap is
			// enough.
			gvAdapter.notifyDataSetChanged();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void changeSkin() {
		// Each skin image comes from a path built from the theme index; theme 3 reads
		// "SkinTheme/3/title_bg.png".
		int currentTheme = CommonUtils.getIntData(getActivity(),
				"currentStytle", 0);

		ll_title.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(),
				"SkinTheme/" + currentTheme + "/title_bg.png"));
		et_search.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(),
				"SkinTheme/" + currentTheme + "/title_search_bg.png"));
		ib_menu.setImageBitmap(CommonUtils.getBitmap(getActivity(),"SkinTheme/" + currentTheme
				 + "/title_menu.png"));
		ib_listen.setImageBitmap(CommonUtils.getBitmap(getActivity(),"SkinTheme/" + currentTheme
				 + "/title_play.png"));
		// gvAdapter stays null until the grid reply has been parsed.
		if(gvAdapter!=null){
			gvAdapter.notifyDataSetChanged();
		}
	}

}
