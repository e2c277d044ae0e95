/*
 * Feeds a list widget with one row per user who praised or complained about a song list, showing
 * each user's nickname and avatar. Each row's child views are found once and cached in a holder
 * stored in the row's tag, so recycled rows skip the lookups. Avatars load asynchronously through
 * the shared image loader singleton, which must already be initialized; BaseApplication does this
 * in onCreate.
 */
package com.app.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.PraiseAndSpitslotInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 点赞和吐槽歌单的用户列表适配器
 */
public class MusicPraiseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's later changes show up after
	 * notifyDataSetChanged; a null list reports zero rows.
	 */
	private List<PraiseAndSpitslotInfo> list;
	private ImageLoader loader;

	public MusicPraiseAdapter(Context context, List<PraiseAndSpitslotInfo> list) {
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
		// The id is just the position, so ids are not stable when the list is reordered or
		// changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A null convertView means there is no row to recycle: inflate one and cache its two child
		// views in a holder. Otherwise reuse the holder from the tag, which avoids calling
		// findViewById on every bind.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.music_praise_listview_item, null);
			vHolder = new ViewHolder();
			vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_music_praise_user_icon);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_music_praise_user_name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// The photo field holds a server-relative path, so a fixed host prefix is put in front of
		// it before the loader fetches it into the reused ImageView.
		PraiseAndSpitslotInfo info = list.get(position);
		vHolder.tv_name.setText(info.getNickname());
		// 头像是服务器上的路径
		loader.displayImage("http://www.music-app.example" + info.getPhoto(), vHolder.iv_icon);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
}
