/*
 * Runs a music search screen with three parts: a text box whose edits fetch song suggestions over
 * HTTP, a list of saved search history and hot songs fetched at start, and a tabbed pager of five
 * result fragments. Picking a suggestion, a history row or a hot row, or pressing the search
 * button, leaves the chosen name in musicName, pushes it to the front of the cached history and
 * calls search(). search() asks only the fragment on the current tab to load data. Setting the
 * box's text in code re-enters onTextChanged, so each search path clears show afterwards.
 * Switching tabs reruns search() for the new page.
 */
package com.app.net.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.ui.fragment.AlbumFragment;
import com.app.net.ui.fragment.MusicListFragment;
import com.app.net.ui.fragment.SingerFragment;
import com.app.net.ui.fragment.SingleMusicFragment;
import com.app.net.ui.fragment.UserFragment;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchMusicUI extends FragmentActivity implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener {
	@ViewInject(R.id.ll_search_music_title) 
	LinearLayout ll_title;
	@ViewInject(R.id.actv_music_name)
	AutoCompleteTextView actv_music_name;
	@ViewInject(R.id.ib_search_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_search_listen)
	ImageButton ib_listen;
	@ViewInject(R.id.ib_search_actv_content)
	ImageButton ib_search;
	@ViewInject(R.id.lv_hot_music_recommend)
	ListView lv_recommend;
	@ViewInject(R.id.lv_search_music)
	ListView lv_search;
	@ViewInject(R.id.rl_search_vp)
	RelativeLayout rl_vp;
	@ViewInject(R.id.search_tabs)
	TabPageIndicator mPageTabs;
	@ViewInject(R.id.vp_search_music)
	ViewPager vp_search;
	
	private int height =0;//ListView&ViewPager的高度
	/**
	 * The search name shared by the text watcher, the click handlers, cacheSearchHistory and
	 * search().
	 */
	private String musicName;
	private String url;
	private String searchHistory;
	private HttpUtils utils;
	/**
	 * Hot songs from getHotMusic; null until that request succeeds.
	 */
	private JSONArray hotMusic;
	private List<String> historyList;
	/**
	 * History split once at startup; MyListViewAdapter and onItemClick map row positions through
	 * it.
	 */
	private String[] sHistorys;
	/**
	 * Latest suggestion array, read by SearchMusicAdapter and HintOnItemClickListener at position
	 * - 1.
	 */
	private JSONArray jsonArray;
	private InputMethodManager imm;
	private MyListViewAdapter adapter;
	private SearchMusicAdapter searchMusicAdapter;
	private boolean show = true;//判断listview是否显示
	private boolean change = true;//判断listview是否改变
	private SearchAdapter searchAdapter;
	private List<Fragment> searchFragment;
	private int currentItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView. ViewUtils.inject then fills the
		// @ViewInject fields from that layout, so setTitleSkin and initDate, which use those
		// views, come last.
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_music);
		ViewUtils.inject(this);
		setTitleSkin();
		initDate();
	}
	/**
	 * 初始化数据
	 */
	private void initDate() {
		//计算ListView&ViewPager高度
		ll_title.measure(0, 0);
		// measure(0, 0) passes unspecified specs, so the views report a height before any layout
		// pass has run.
		mPageTabs.measure(0, 0);
		// Example: a second screen value of 1920, a status bar of 75 and a measured title of 150
		// give 1920 - 75 - 300 = 1545, the height passed to each result fragment.
		height = CommonUtils.getScreen(this)[1]-CommonUtils.getStatusBarHeight(this)-ll_title.getMeasuredHeight()*2;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//设置监听
		ib_back.setOnClickListener(this);
		ib_listen.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		//缓存
		searchHistory = CommonUtils.getStringData(this, "searchHistory", null);
		//将历史搜索记录存到集合容器中进行管理
		historyList = new ArrayList<String>();
		// The stored history is the list's toString without brackets, such as "b, a". Splitting on
		// commas leaves a leading space that trim removes, and a name that contains a comma comes
		// back as two entries. sHistorys is filled only here, so the recommend list keeps the
		// history read at startup while historyList changes.
		if(!TextUtils.isEmpty(searchHistory)){
			sHistorys = searchHistory.split(",");
			for (int i = 0; i < sHistorys.length; i++) {
				historyList.add(sHistorys[i].trim());//去除字符串的空格
			}
		}
		//热门推荐
		getHotMusic();
		// The adapter is attached only once the hot songs arrive, because its getCount reads
		// hotMusic.length() and hotMusic is null until then.
		adapter = new MyListViewAdapter();
		lv_recommend.setOnItemClickListener(this);
		// 设置EditText输入框的监听器
		actv_music_name.addTextChangedListener(this);
		
		//初始化ViewPager数据
		searchFragment = new ArrayList<Fragment>();
		// This order must match the casts in search(): index 0 is single songs, then singer,
		// album, music list and user.
		searchFragment.add(new SingleMusicFragment(height));
		searchFragment.add(new SingerFragment(height));
		searchFragment.add(new AlbumFragment(height));
		searchFragment.add(new MusicListFragment(height));
		searchFragment.add(new UserFragment(height));
		searchAdapter = new SearchAdapter(getSupportFragmentManager());
		vp_search.setAdapter(searchAdapter);
		mPageTabs.setViewPager(vp_search);
		mPageTabs.setOnPageChangeListener(new SearchOnPageChangeListener());
		//联想
		searchMusicAdapter = new SearchMusicAdapter();
		// The suggestion list starts hidden; searchMusic shows it when a response arrives while
		// show is set.
		lv_search.setVisibility(View.INVISIBLE);
		lv_search.setOnItemClickListener(new HintOnItemClickListener());
	}
	private class HintOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Row 0 echoes the typed text, so musicName keeps the trimmed text from onTextChanged;
			// row p uses jsonArray[p-1].
			if(position!=0){
				try {
					musicName = jsonArray.getJSONObject(position-1).getString("songname");
					actv_music_name.setText(musicName);
					actv_music_name.setSelection(musicName.length());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			lv_recommend.setVisibility(View.INVISIBLE);
			lv_search.setVisibility(View.INVISIBLE);
			rl_vp.setVisibility(View.VISIBLE);
			// Cleared after setText, whose onTextChanged set show back to true and started another
			// suggestion request, so that request's response is dropped in searchMusic's callback.
			show = false;
			cacheSearchHistory();
			search();
		}
		
	}
	/**
	 * 获取热门歌曲
	 */
	private void getHotMusic() {
		// utils is created lazily and shared with searchMusic, whichever runs first.
		if(utils==null){
			utils = new HttpUtils();
		}
		String hotUrl = "http://www.music-api.example/api/countHits?type=2";
		utils.send(HttpRequest.HttpMethod.GET, hotUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					hotMusic = new JSONArray(responseInfo.result);
					lv_recommend.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
					
			}

			// A failed request leaves the recommend list without an adapter, so it shows no rows.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	/**
	 * 热门歌曲及搜索历史适配器
	 *
	 */
	private class MyListViewAdapter extends BaseAdapter{
		/**
		 * With n history entries, row 0 is the history header, rows 1..n are the entries, row n+1
		 * is the hot header and the rest are hot songs. Without history, row 0 is the hot header.
		 * Type 0 marks headers and type 1 content rows.
		 */
		private final int TYPE_COUNT = 2;
		private final int FIRST_TYPE = 0;
		private final int OTHERS_TYPE = 1;
		@Override
		public int getCount() {
			// Example: n = 2 history entries and 3 hot songs give 2 + 3 + 2 = 7 rows; with no
			// history, 3 + 1 = 4.
			return sHistorys!=null&&sHistorys.length>0?sHistorys.length+hotMusic.length()+2:hotMusic.length()+1;
		}
		@Override
		public boolean isEnabled(int position) {
			boolean isable;
			if(sHistorys!=null&&sHistorys.length>0){
			
			// Header rows are disabled, so the ListView does not deliver their taps to
			// onItemClick.
			isable = (position==0||position==1+sHistorys.length)?false:true;
			}
			else{
				isable = position==0?false:true;
			}
			return isable;
		}
		@Override
		public int getViewTypeCount() {
			// Two view types let the ListView recycle headers and song rows separately, which the
			// tag casts in getView depend on.
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			int type=1;
			if(sHistorys!=null&&sHistorys.length>0){
				type = (position==0||position==1+sHistorys.length)?0:1;
			}
			else{
				type = position==0?0:1;
			}
			return type;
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
			TitleHolder titleHolder = null;
			ContentHolder contentHolder =null;
			// The type picks the layout to inflate or reuse; a recycled convertView comes back
			// with the same type, so its tag is the matching holder.
			int type = getItemViewType(position);
			switch (type) {
			case FIRST_TYPE:
				if(convertView==null){
					convertView = UIUtils.inflate(R.layout.search_history);
					titleHolder = new TitleHolder();
					titleHolder.tv_title = (TextView) convertView.findViewById(R.id.search_history);
					convertView.setTag(titleHolder);
				}
				else{
					titleHolder = (TitleHolder) convertView.getTag();
				}
				break;
			case OTHERS_TYPE:
				if(convertView==null){
					convertView = UIUtils.inflate(R.layout.main_search_pager_listview_item);
					contentHolder = new ContentHolder();
					contentHolder.tv_content = (TextView) convertView.findViewById(R.id.search_recommend_music);
					convertView.setTag(contentHolder);
				}
				else{
					contentHolder = (ContentHolder) convertView.getTag();
				}
				break;
			}
			switch (type) {
			case FIRST_TYPE:
				
				// The label checks historyList, not sHistorys. Row 0 gets the history label only
				// when historyList is non-empty; otherwise every header gets the hot label.
				if(historyList!=null&&historyList.size()>0){
					if(position==0){
					titleHolder.tv_title.setText("搜索历史");
				}
				else {
					titleHolder.tv_title.setText("热门搜索");
				}
				}
				else{
					titleHolder.tv_title.setText("热门搜索");
				}

				break;
	
			case OTHERS_TYPE:
				if(sHistorys!=null&&sHistorys.length>0){
					if(position<=sHistorys.length){
						contentHolder.tv_content.setText(sHistorys[position-1].trim());
					}
					else{
						try {
							// Example with n = 2: row 3 is the hot header, so row 4 maps to hot
							// index 4 - 2 - 2 = 0.
							contentHolder.tv_content.setText(hotMusic.getJSONObject(position-sHistorys.length-2).getString("songname"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				else {
					try {
						contentHolder.tv_content.setText(hotMusic.getJSONObject(position-1).getString("songname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			return convertView;
		}
		
	}
	static  class TitleHolder{
		TextView tv_title;
	}
	static  class ContentHolder{
		TextView tv_content;
	}
	/**
	 * 点击ListView跳转ViewPager事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(sHistorys!=null&&sHistorys.length>0){
			
			// Same row layout as MyListViewAdapter; the header rows 0 and n+1 are skipped by this
			// check.
			if(position!=0&&position!=sHistorys.length+1){
				if(position<=sHistorys.length){
					musicName = sHistorys[position-1];
				}
				else{
					try {
						musicName = hotMusic.getJSONObject(position-sHistorys.length-2).getString("songname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				musicName = musicName.trim();//去除搜索记录多余的空格
				actv_music_name.setText(musicName);
				actv_music_name.setSelection(musicName.length());
				// setText above fired onTextChanged, which set show again; show is cleared at the
				// end of this method, after the text is set.
				cacheSearchHistory();
				search();
			}
		}
		else{
			if(position!=0){
				try {
					musicName = hotMusic.getJSONObject(position-1).getString("songname");
					actv_music_name.setText(musicName);
					actv_music_name.setSelection(musicName.length());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cacheSearchHistory();
				search();
			}
		}
		// Runs for every tap, switching from the lists to the results pager.
		imm.hideSoftInputFromWindow(actv_music_name.getWindowToken(), 0);
		lv_recommend.setVisibility(View.INVISIBLE);
		lv_search.setVisibility(View.INVISIBLE);
		rl_vp.setVisibility(View.VISIBLE);
		show = false;
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_search_back://返回主界面
			finish();
			break;
		case R.id.ib_search_actv_content://音乐搜索
			musicName = actv_music_name.getText().toString().trim();
			// An empty or whitespace-only box only shows a prompt and starts no search.
			if(TextUtils.isEmpty(musicName)){
				Toast.makeText(this,"请输入歌曲名字", Toast.LENGTH_SHORT).show();
			}
			else{
				imm.hideSoftInputFromWindow(actv_music_name.getWindowToken(), 0);
				if(!CommonUtils.getNetIsAvailable(this)){
					Toast.makeText(this,"当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}
				else{
					// show guards the switch from the lists to the pager. These use GONE, while
					// the list-tap paths use INVISIBLE.
					if(show){
						lv_recommend.setVisibility(View.GONE);
						lv_search.setVisibility(View.GONE);
						rl_vp.setVisibility(View.VISIBLE);
						show = false;
					}
					// History is updated only after the network check passes.
					cacheSearchHistory();
					search();
				}
			}
			break;
		case R.id.ib_search_listen://播放音乐
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索请求联网事件
	 */
	public void search() {
		// Only the fragment on the visible tab is asked to load musicName; the others load when
		// their tab is selected. The list entry may have been replaced by instantiateItem with a
		// restored fragment.
		currentItem = vp_search.getCurrentItem();
		switch (currentItem) {
		case 0:
			((SingleMusicFragment)searchFragment.get(currentItem)).requestSingleData(musicName);
			break;
		case 1:
			((SingerFragment)searchFragment.get(currentItem)).requestSingerData(musicName);
			
			break;
		case 2:
			((AlbumFragment)searchFragment.get(currentItem)).requestAlbumData(musicName);
			break;
		case 3:
			((MusicListFragment)searchFragment.get(currentItem)).requestMusicListData(musicName);
			break;
		case 4:
			((UserFragment)searchFragment.get(currentItem)).requestUserData(musicName);
			break;
		}
	}

	/**
	 * 缓存搜索历史
	 */
	public void cacheSearchHistory() {
		// Keeps at most five names, newest first, with no duplicates. Example: [a, b, c, d, e]
		// plus f becomes [f, a, b, c, d]; searching c instead moves it to give [c, a, b, d, e].
		if(!historyList.contains(musicName)){
			if(historyList.size()==5){
				historyList.remove(4);
			}
			historyList.add(0, musicName);
		}
		else{
			historyList.remove(musicName);
			historyList.add(0, musicName);
		}
		// List.toString gives "[c, a, b]"; dropping the brackets stores "c, a, b", the form
		// initDate splits on commas.
		String searchHistory = historyList.toString();
		searchHistory = searchHistory.substring(1, searchHistory.length()-1);
		CommonUtils.cacheStringData(this, "searchHistory", searchHistory);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		musicName = s.toString().trim();
		// Typing again after a search brings the suggestions back (every search path sets show
		// to false after it has set the text).
		show = true;
		// change set to true makes the next suggestion response attach the adapter and show the
		// list, instead of only notifying the adapter.
		change = true;
		if(show){
			if(!TextUtils.isEmpty(musicName)){
				searchMusic(s.toString().trim());
			}
			else{
				lv_search.setVisibility(View.INVISIBLE);
				// Clearing jsonArray makes SearchMusicAdapter report zero rows.
				jsonArray = null;
			}
		}
	}
	/**
	 * 歌曲搜索联想请求
	 */
	private void searchMusic(String name) {
		if(utils==null){
			utils = new HttpUtils();
		}
		String keyword;
		try {
			// Java always supports UTF-8, so the raw-name fallback is not expected to run.
			keyword = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			keyword = name;
		}
		// The request asks for a page size of 10 suggestions for the encoded keyword.
		url = "http://www.music-api.example/api/search?keyword="+keyword+"&pagesize=10&type=1";
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Responses that arrive after a search has cleared show are dropped, so the
					// list stays hidden behind the pager.
					if(show){
						jsonArray = new JSONArray(responseInfo.result);
						if(change){
							lv_search.setVisibility(View.VISIBLE);
							lv_search.setAdapter(searchMusicAdapter);
							change = false;
						}
						else{
							searchMusicAdapter.notifyDataSetChanged();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Every failed suggestion request shows this toast, so several quick failing edits
				// show several toasts.
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}

		});

	}
	/**
	 * 歌曲搜索适配器
	 *
	 */
	public class SearchMusicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Zero rows while jsonArray is null, which happens before the first response and after
			// the box is emptied.
			return jsonArray!=null?jsonArray.length()+1:0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchHolder holder = null; 
			if(convertView==null){
				convertView = UIUtils.inflate(R.layout.main_search_pager_listview_item);
				// The white background is set only when a row is inflated; recycled rows keep it.
				convertView.setBackgroundColor(getResources().getColor(R.color.wite));
				holder = new SearchHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.search_recommend_music);
				convertView.setTag(holder);
			}
			else{
				holder = (SearchHolder) convertView.getTag();
			}
			if(jsonArray!=null){
				// Position 0 echoes the typed text, and position p shows jsonArray[p-1]. The row
				// count is jsonArray.length()+1.
				if(position==0){
					holder.tv.setText("搜索“"+musicName+"“");
					// Text colours are set on every bind because a recycled row can move between
					// the echo row and song rows.
					holder.tv.setTextColor(getResources().getColor(R.color.buttonselectcolor));
				}
				else{
					try {
						holder.tv.setText(jsonArray.getJSONObject(position-1).getString("songname"));
						holder.tv.setTextColor(getResources().getColor(R.color.mainfontcolor));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}
		
	}
	static class SearchHolder{
		TextView tv;
	}
	/**
	 * ViewPager适配器
	 *
	 */
	private class SearchAdapter extends FragmentPagerAdapter{
		/**
		 * Titles come from a string array indexed by page position, so the array needs at least as
		 * many entries as searchFragment has pages.
		 */
		private String[] mTabTitle = UIUtils.getStringArray(R.array.search_tab_names);
		public SearchAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return mTabTitle[position];
		}
		@Override
		public Fragment getItem(int position) {
			return searchFragment.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After the system recreates this screen, the pager shows the fragments it restored, not
			// the new ones from initDate, so search() must be given those.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			searchFragment.set(position, fragment);
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every page has moved, so a data-set change
			// rebuilds each page through instantiateItem.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return searchFragment.size();
		}
		
	}
	/**
	 * 设置主题皮肤
	 */
	private void setTitleSkin() {
		// The theme index is a stored int that defaults to 0 when none is saved; it picks the
		// asset folder SkinTheme/<index>/.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if(currentTheme==0){
			ll_title.setBackgroundDrawable( CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap( CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_listen.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}else{
			ll_title.setBackgroundDrawable( CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			// Every theme other than 0 uses title_menu.png for the back button; theme 0 uses
			// title_back_top.png.
			ib_back.setImageBitmap( CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_listen.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
		// The search box background and the search button image are set the same way for every
		// theme.
		actv_music_name.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_search_bg.png"));
		ib_search.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_search.png"));
	}
	
	/**
	 * 添加监听器
	 *
	 */
	private class SearchOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// The indicator forwards page changes here. search() then loads the current musicName
			// into the page now shown, so each tab queries again on every visit.
			vp_search.setCurrentItem(index);//点击TabIndicator切换ViewPager
			//切换ViewPager加载数据
			search();
		}
		
	}
}
