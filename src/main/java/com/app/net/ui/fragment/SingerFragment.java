/*
 * Runs a paged singer search and lists the results, or one row reporting none. requestSingerData
 * builds a GET query from the keyword and pagesize, and its callback puts the parsed JSONArray in
 * singerArray, which SingerAdapter reads. A pull to load more raises pagesize and asks again for
 * the same keyword. Tapping a row opens SingerDetailUI with that singer's id and name. The view
 * must be created, and onActivityCreated must have made the adapter, before a response arrives.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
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
import com.app.net.ui.SingerDetailUI;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SingerFragment extends Fragment implements AdapterView.OnItemClickListener, OnRefreshListener {

	@ViewInject(R.id.lv_search_music_pager)
	PullToRefreshListView lv_singer;
	@ViewInject(R.id.pb_search_music)
	ProgressBar pb_search;
	private SingerAdapter singerAdapter;
	private HttpUtils utils;
	/**
	 * Number of results asked for in one request: it starts at 10 and grows by 20 per load-more,
	 * so each request fetches the whole list again, e.g. 10, then 30, then 50.
	 */
	private int pagesize = 10;
	/**
	 * Latest parsed response, or null after a parse failure, which makes the adapter show the
	 * no-results row.
	 */
	private JSONArray singerArray;
	/**
	 * True only between onLoadingMore and its response, so the callbacks can tell a load-more from
	 * a fresh search.
	 */
	private boolean isLoadingMore = false;
	private int height;
	private String singer;
	private String url;
	private ImageLoader loader;
	
	/**
	 * Takes the shared ImageLoader instance that the adapter uses to fill row icons.
	 */
	public SingerFragment() {
		loader = ImageLoader.getInstance();
	}
	
	/**
	 * The height sets the height of the single "no results" row. It is kept in the arguments, so the
	 * fragment the system recreates has it too.
	 */
	public SingerFragment(int height) {
		this();
		Bundle args = new Bundle();
		args.putInt("height", height);
		setArguments(args);
	}
	
	public void setSinger(String singer) {
		this.singer = singer;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs the arguments set by the height constructor, because the no-argument constructor
		// sets none.
		height = getArguments().getInt("height");
		View singerView = inflater.inflate(R.layout.search_music_listview, null);
		ViewUtils.inject(this, singerView);
		lv_singer.setEnableLoadingMore(true);
		lv_singer.setOnRefreshListener(this);
		return singerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is made here, so no search may answer before this runs, because both
		// callbacks use singerAdapter.
		singerAdapter = new SingerAdapter();
		lv_singer.setOnItemClickListener(this);
	}
	
	public void requestSingerData(String search) {
		// A new keyword starts again at 10 results and turns load-more back on, while the same
		// keyword, as sent by onLoadingMore, keeps the larger pagesize.
		if (!TextUtils.equals(search, singer)) {
			pagesize = 10;
			lv_singer.setEnableLoadingMore(true);
		}
		singer = search;
		if (utils == null) {
			utils = new HttpUtils();
		}
		// encode the keyword so characters like '&' or '#' cannot alter the query
		String keyword = search;
		if (search != null) {
			try {
				keyword = URLEncoder.encode(search, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		url = "http://www.musicsite.example/api/search?keyword="+ keyword +"&pagesize="+ pagesize +"&type=2";
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Replaces the whole array, since each response already holds every row up to
					// pagesize.
					singerArray = new JSONArray(responseInfo.result);
					if (isLoadingMore) {
						singerAdapter.notifyDataSetChanged();
						// Scrolls to where the new batch begins: when pagesize goes from 10 to 30,
						// the selection is 30 - 20 = 10.
						lv_singer.setSelection(pagesize - 20);
						isLoadingMore = false;
						lv_singer.onRefreshFinish();
					}else {
						lv_singer.setAdapter(singerAdapter);
						pb_search.setVisibility(View.INVISIBLE);
					}
					// A short answer means the server has no more rows: 24 returned for a pagesize
					// of 30 turns load-more off.
					if (singerArray.length() < pagesize) {
						lv_singer.setEnableLoadingMore(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					//如果没有取出数据
					singerArray = null;
					// With singerArray null the adapter reports a single row, the no-results
					// message.
					lv_singer.setAdapter(singerAdapter);
					pb_search.setVisibility(View.INVISIBLE);
					lv_singer.setEnableLoadingMore(false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (isLoadingMore) {
					// The rows already shown stay, and the next load-more asks for the same rows again.
					isLoadingMore = false;
					pagesize -= 20;
					lv_singer.onRefreshFinish();
				}
				pb_search.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void OnPullDownRefresh() {
		
	}
	
	@Override
	public void onLoadingMore() {
		// Set before the request so that onSuccess refreshes the adapter already attached instead
		// of attaching it again.
		isLoadingMore = true;
		pagesize += 20;
		requestSingerData(singer);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the "no data" row has nothing to open
		if (singerArray == null) {
			return;
		}
		Intent singerIntent = new Intent(getActivity(), SingerDetailUI.class);
		try {
			// The list position is one ahead of the array index, so position 1 opens the first
			// singer in singerArray.
			singerIntent.putExtra("singerid", singerArray.getJSONObject(position - 1).getString("singerid"));
			singerIntent.putExtra("singername", singerArray.getJSONObject(position - 1).getString("singername"));
			startActivity(singerIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class SingerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports one row when there is no data, so the list still shows the no-results
			// message.
			return singerArray != null && singerArray.length() > 0 ? singerArray.length() : 1;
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
			if (singerArray != null && singerArray.length() != 0) {
				SingerHolder singerHolder;
				if (convertView == null) {
					convertView = UIUtils.inflate(R.layout.search_music_singer_listview_item);
					singerHolder = new SingerHolder();
					singerHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_search_singer_icon);
					singerHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_search_singer_name);
					convertView.setTag(singerHolder);
				}else {
					singerHolder = (SingerHolder) convertView.getTag();
				}
				try {
					// Image paths in the response are relative and are joined onto the site's host
					// before loading.
					loader.displayImage("http://www.musicsite.example" + singerArray.getJSONObject(position).getString("singer_pic"), singerHolder.iv_icon);
					singerHolder.tv_name.setText(singerArray.getJSONObject(position).getString("singername"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				// The no-results row is inflated anew on each call, takes the stored height and
				// shows the searched keyword.
				convertView = UIUtils.inflate(R.layout.only_testview);
				TextView tv_content = (TextView) convertView.findViewById(R.id.tv_listview_no_data_content);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				tv_content.setText("未找到与”" + singer + "“相关的内容");
			}
			return convertView;
		}
		
	}
	
	/**
	 * Kept in a row's tag so a recycled row can skip findViewById.
	 */
	private static class SingerHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
	
}
