/*
 * Searches playlists by keyword and shows the results in a pull-to-refresh list. Loading more
 * repeats the same search with a bigger page size rather than fetching the next page.
 * requestMusicListData sends the request, and its callback stores the whole response array in
 * jsonArray, which both the adapter and item clicks read. An empty, unparsable or failed first
 * result shows a single "nothing found" row of the given height. onCreateView and
 * onActivityCreated must both have run before a search, since the callback uses the list and the
 * adapter.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.inter.OnRefreshListener;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicListFragment extends Fragment implements AdapterView.OnItemClickListener,OnRefreshListener{

	private String url;
	@ViewInject(R.id.lv_search_music_pager)
	PullToRefreshListView lv_musicList;
	@ViewInject(R.id.pb_search_music)
	ProgressBar pb_search;
	/**
	 * Number of results requested: 10 for a new keyword, plus 20 for each load-more, so 10, 30,
	 * 50.
	 */
	private int pagesize = 10;
	private MusicListAdapter listAdapter;
	/**
	 * True between onLoadingMore and its response; it decides whether the response updates the
	 * existing list or sets the adapter again.
	 */
	private boolean isLoadingMore = false;
	private JSONArray jsonArray;
	private HttpUtils utils;
	private int height;
	private ImageLoader loader;
	/**
	 * The keyword searched last; the next search compares with it to decide whether to reset
	 * pagesize.
	 */
	private String musicList;

	/**
	 * Sets no arguments, so onCreateView, which reads "height" from them, needs the int
	 * constructor to have been used.
	 */
	public MusicListFragment() {
		loader = ImageLoader.getInstance();
	}
	/**
	 * height sets the row height of the "no results" row, so that row fills the given space. It is
	 * kept in the arguments, so the fragment the system recreates has it too.
	 */
	public MusicListFragment(int height) {
		this();
		Bundle args = new Bundle();
		args.putInt("height", height);
		setArguments(args);
	}
	/**
	 * Sets the keyword without sending a request; if the next search uses the same text, pagesize
	 * is not reset.
	 */
	public void setMusicList(String musicList) {
		this.musicList = musicList;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		height = getArguments().getInt("height");
		View musicListView = inflater.inflate(R.layout.search_music_listview, null);
		ViewUtils.inject(this, musicListView);
		lv_musicList.setEnableLoadingMore(true);
		lv_musicList.setOnRefreshListener(this);
		return musicListView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listAdapter = new MusicListAdapter();//创建listview的适配器
		//是否允许加载更多
		lv_musicList.setEnableLoadingMore(true);
		//设置刷新监听事件
		lv_musicList.setOnRefreshListener(this);
		lv_musicList.setOnItemClickListener(this);
	}
	
	/**
	 * 请求数据
	 */
	public void requestMusicListData(String search) {
		// TextUtils.equals handles null. Searching "a" and then "b" resets pagesize to 10, while a
		// repeated "a", as load-more sends, keeps the larger size.
		if (!TextUtils.equals(search, musicList)) {
			pagesize = 10;
			lv_musicList.setEnableLoadingMore(true);
		}
		musicList = search;
		if(utils == null){
			utils = new HttpUtils();
		}
		url = "http://www.music-app.example/api/search?keyword=" + Uri.encode(search) + "&pagesize=" + pagesize + "&type=4";
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Replaces the whole array, because each response holds results from the first
					// up to pagesize.
					jsonArray = new JSONArray(responseInfo.result);
					if(isLoadingMore){
						// pagesize - 20 is the size of the previous page, so at 30 this selects
						// row 10, where the new rows begin.
						lv_musicList.setSelection((pagesize - 20));
						listAdapter.notifyDataSetChanged();
						lv_musicList.onRefreshFinish();
						isLoadingMore = false;
					}else{
						// For a first page, setting the adapter again rebuilds the list from the
						// new array.
						lv_musicList.setAdapter(listAdapter);
					}
					pb_search.setVisibility(View.INVISIBLE);
					// Fewer results than requested means there are no more; for example, 24
					// results at pagesize 30 turn off load-more.
					if(jsonArray.length() < pagesize){
						lv_musicList.setEnableLoadingMore(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// With jsonArray null, the adapter shows the no-results row and clicks are
					// ignored.
					jsonArray = null;
					lv_musicList.setAdapter(listAdapter);
					pb_search.setVisibility(View.INVISIBLE);
					lv_musicList.setEnableLoadingMore(false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(isLoadingMore){
					// A failed load-more keeps the rows already shown, and the next one asks for the
					// same rows again.
					isLoadingMore = false;
					// Undoes the +20 from onLoadingMore, for example taking 30 back to 10.
					pagesize -= 20;
					lv_musicList.onRefreshFinish();
					Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					return;
				}
				// A failed first page is shown the same way as an empty result.
				jsonArray = null;
				lv_musicList.setAdapter(listAdapter);
				pb_search.setVisibility(View.INVISIBLE);
				lv_musicList.setEnableLoadingMore(false);
			}
		});
	
	}
	
	@Override
	public void OnPullDownRefresh() {
		
	}

	@Override
	public void onLoadingMore() {
		// Set before the request so that the callback takes the load-more branch.
		isLoadingMore = true;
		pagesize += 20;
		requestMusicListData(musicList);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the no-results row does nothing.
		if (jsonArray == null) {
			return;
		}
		Intent intent;
		try {
			intent = new Intent(getActivity(),PlayMusicListUI.class);
			// The list counts one row before the results, so position 1 maps to jsonArray index 0.
			intent.putExtra("playid", jsonArray.getJSONObject(position - 1).getString("playlistid"));
			intent.putExtra("type", 3);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class MusicListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int length;
			// With no data, one placeholder row is counted, and the clear selector stops that row
			// showing a pressed highlight.
			if(jsonArray != null && jsonArray.length() != 0){
				length = jsonArray.length();
			}else{//没有数据时显示的内容
				lv_musicList.setSelector(new ColorDrawable(Color.TRANSPARENT));
				length = 1;
			}
			return length;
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
			if(jsonArray != null && jsonArray.length() != 0){
				ViewHolder vHolder ;
				if(convertView == null){
					convertView = UIUtils.inflate(R.layout.search_music_album_listview_item);
					vHolder = new ViewHolder();
					vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_search_album_icon);
					vHolder.tv_album = (TextView) convertView.findViewById(R.id.tv_search_album_name);
					vHolder.tv_singer = (TextView) convertView.findViewById(R.id.tv_search_album_singerName);
					convertView.setTag(vHolder);
				}else{
					vHolder = (ViewHolder) convertView.getTag();
				}
				try {
					// The photo path is appended to the site address, and browse_num is shown as
					// the play count.
					loader.displayImage("http://www.music-app.example"+jsonArray.getJSONObject(position).getString("photo"), vHolder.iv_icon);
					vHolder.tv_album.setText(jsonArray.getJSONObject(position).getString("playlist_name"));
					vHolder.tv_singer.setText("播放: "+jsonArray.getJSONObject(position).getString("browse_num")+"次");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// The placeholder row is inflated anew on every call instead of reusing
				// convertView.
				convertView = UIUtils.inflate(R.layout.only_testview);//填充布局
				TextView tv_content = (TextView) convertView.findViewById(R.id.tv_listview_no_data_content);
				// Makes the placeholder row exactly height pixels tall, for example 600, so its
				// message fills the space given to the fragment.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				tv_content.setText("未找到与”"+musicList+"“相关的内容");//设置显示内容
			}
			return convertView;
		}
	}

	private static class ViewHolder{
		ImageView iv_icon;
		TextView tv_album;
		TextView tv_singer;
	}
	
}
