/*
 * Lists a singer's albums from a JSON array and opens AlbumDetailUI for the tapped album. The
 * array is stored as a string in the fragment arguments by the three-argument constructor. It is
 * parsed in onActivityCreated, after onCreateView has injected the ListView, and both the adapter
 * and the click handler then read it through the albumList field. Because the list sits inside a
 * scroll view, its height is set to the total of its rows once the adapter is attached.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.AlbumDetailUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.BorderScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手专辑的Fragment, 点击进入专辑详情
 */
public class SingerAlbumFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreateView and null before that call.
	 */
	@ViewInject(R.id.lv_singer_detail_pager)
	ListView lv_album;
	/**
	 * Stays null if the stored string is not valid JSON; the adapter then reports zero rows.
	 */
	private JSONArray albumList;
	private ImageLoader loader;

	public SingerAlbumFragment() {
		// Both constructors run this, so loader is always set.
		loader = ImageLoader.getInstance();
	}

	/**
	 * The albums are kept in the arguments, so the fragment the system recreates has them too.
	 */
	public SingerAlbumFragment(BorderScrollView sc, String singerid, JSONArray albumlist) {
		this();
		Bundle args = new Bundle();
		// albumlist must not be null, since toString is called on it; a string is stored because a
		// Bundle can't hold a JSONArray directly.
		args.putString("albumlist", albumlist.toString());
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View albumView = inflater.inflate(R.layout.singer_detail_listview, null);
		ViewUtils.inject(this, albumView);
		lv_album.setOnItemClickListener(this);
		return albumView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Parsed before the adapter is set on the next line, so the adapter reads the filled
			// array. A JSONException leaves albumList null and the list empty.
			albumList = new JSONArray(getArguments().getString("albumlist"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lv_album.setAdapter(new SingerAlbumAdapter());
		// 列表在ScrollView中, 需要显示全部条目的高度
		CommonUtils.setListViewHeightBasedOnChildren(lv_album);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(getActivity(), AlbumDetailUI.class);
			// The position is the array index, since the list has no header rows. An album without
			// an albumid throws JSONException, which is printed, and no screen opens.
			intent.putExtra("albumid", albumList.getJSONObject(position).getString("albumid"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class SingerAlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows when parsing failed or never ran.
			return albumList != null ? albumList.length() : 0;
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
			AlbumHolder holder;
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.search_music_album_listview_item);
				holder = new AlbumHolder();
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_search_album_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_search_album_name);
				// tv_date reuses the singer-name view of the shared search item layout to show the
				// release time.
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_search_album_singerName);
				convertView.setTag(holder);
			} else {
				holder = (AlbumHolder) convertView.getTag();
			}
			try {
				JSONObject albumObj = albumList.getJSONObject(position);
				// album_pic is a path that is appended to a fixed host prefix before the image is
				// loaded into the row.
				loader.displayImage("http://www.musicapp.example" + albumObj.getString("album_pic"), holder.iv_icon);
				holder.tv_name.setText(albumObj.getString("albumname"));
				holder.tv_date.setText("发行时间: " + albumObj.getString("pub_time"));
			} catch (JSONException e) {
				// A missing key stops filling this row at that field; the fields set before the
				// error keep their new values.
				e.printStackTrace();
			}
			return convertView;
		}
	}

	private static class AlbumHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_date;
	}
}
