/*
 * Feeds a grid with one cell per song list, showing its name and cover picture. Cells are inflated
 * once and reused through a holder kept in the view's tag. Cover images load asynchronously
 * through the shared image loader singleton, which BaseApplication initializes at startup.
 */
package com.app.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.SongListInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 歌单列表(GridView)的适配器，直接使用调用者的集合
 */
public class MyMusicListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's collection is used directly, so edits to it appear after notifyDataSetChanged;
	 * null counts as empty.
	 */
	private List<SongListInfo> list;
	private ImageLoader loader;

	public MyMusicListAdapter(Context context, List<SongListInfo> list) {
		this.mContext = context;
		this.list = list;
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Inflate and cache the child views only when there is no recycled cell; a recycled cell
		// carries its holder in the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.mymusic_list_grid_item, null);
			vHolder = new ViewHolder();
			vHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_mymusic_list_photo);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_mymusic_list_name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// playphoto is a path on the server, so a fixed host prefix is joined to it to form the
		// address the loader downloads from.
		SongListInfo info = list.get(position);
		vHolder.tv_name.setText(info.getPlayname());
		// 歌单图片是服务器上的路径
		loader.displayImage("http://www.songlist.example" + info.getPlayphoto(), vHolder.iv_photo);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_photo;
		TextView tv_name;
	}
}
