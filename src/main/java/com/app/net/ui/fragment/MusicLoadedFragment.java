/*
 * Shows the songs the DownloadManager reports as fully downloaded, as rows of song name and
 * singer, with an empty-state text when there are none. onCreateView builds the list and adapter,
 * registers a receiver for DownloadManager.ACTION_DATA_CHANGE and fills the list once. Every later
 * broadcast calls refresh, which refills the shared list field that the adapter reads from. The
 * receiver is removed in onDestroyView, so registration follows the view's lifetime rather than
 * the fragment's.
 */
package com.app.net.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.DownloadInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已经下载完成的歌曲
 */
public class MusicLoadedFragment extends Fragment {

	/**
	 * Null when the no-argument constructor was used, for example when the system recreates the
	 * fragment; refresh then shows only the empty text.
	 */
	private DownloadManager downloadManager;
	/**
	 * The adapter reads this one list object; refresh clears and refills it in place rather than
	 * replacing it, so the adapter keeps seeing current data.
	 */
	private List<DownloadInfo> list = new ArrayList<DownloadInfo>();
	private ListView lv_loaded;
	private TextView tv_empty;
	private LoadedAdapter adapter;

	// 下载完成后刷新列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered without a handler, so this runs on the main thread and
			// may touch the views directly.
			refresh();
		}
	};

	public MusicLoadedFragment() {
	}

	public MusicLoadedFragment(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = UIUtils.inflate(R.layout.fragment_music_loaded);
		lv_loaded = (ListView) view.findViewById(R.id.lv_music_loaded);
		tv_empty = (TextView) view.findViewById(R.id.tv_music_loaded_empty);
		adapter = new LoadedAdapter();
		lv_loaded.setAdapter(adapter);
		// Registered on the activity; onDestroyView must unregister on the same activity, so the
		// two calls stay paired.
		getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DATA_CHANGE));
		// Fills the list right away, because no broadcast arrives until the download data next
		// changes.
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void refresh() {
		list.clear();
		if (downloadManager != null) {
			list.addAll(downloadManager.getDownloadSuccess());
		}
		adapter.notifyDataSetChanged();
		// Zero rows, including the case where downloadManager is null, shows the empty text and
		// nothing else.
		tv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private class LoadedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DownloadInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a newly inflated row looks up its TextViews; a recycled row takes the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.music_loaded_item);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_loaded_name);
				holder.tv_singer = (TextView) convertView.findViewById(R.id.tv_loaded_singer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DownloadInfo info = getItem(position);
			holder.tv_name.setText(info.getSongname());
			holder.tv_singer.setText(info.getSingername());
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_singer;
	}
}
