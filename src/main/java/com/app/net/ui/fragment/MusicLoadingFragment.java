/*
 * Shows every download that has not finished, each with a progress bar and a state text, and lets
 * a tap pause or resume it. onCreateView registers for DownloadManager.ACTION_DATA_CHANGE and
 * fills the list once. refresh rebuilds the list field the adapter reads, keeping only entries
 * whose state is not success. A tap calls stopDownload or resumeDownload on the manager and then
 * refreshes at once, without waiting for the broadcast; onDestroyView unregisters the receiver.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.DownloadInfo;
import com.app.net.manager.DownloadManager;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载的歌曲：进度，点击暂停或继续
 */
public class MusicLoadingFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * A context passed to the constructor is used as given; otherwise onCreateView falls back to
	 * the activity. Registering and unregistering both go through this same field.
	 */
	private Context context;
	private DownloadManager downloadManager;
	private List<DownloadInfo> list = new ArrayList<DownloadInfo>();
	private ListView lv_loading;
	private TextView tv_empty;
	private LoadingAdapter adapter;

	// 下载状态或进度变化时刷新列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public MusicLoadingFragment() {
	}

	/**
	 * Keeps the caller's context for receiver registration instead of the activity.
	 */
	public MusicLoadingFragment(Context context, DownloadManager downloadManager) {
		this.context = context;
		this.downloadManager = downloadManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		View view = UIUtils.inflate(R.layout.fragment_music_loading);
		lv_loading = (ListView) view.findViewById(R.id.lv_music_loading);
		tv_empty = (TextView) view.findViewById(R.id.tv_music_loading_empty);
		adapter = new LoadingAdapter();
		lv_loading.setAdapter(adapter);
		lv_loading.setOnItemClickListener(this);
		// Paired with the unregisterReceiver call in onDestroyView on the same context.
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DATA_CHANGE));
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		context.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void refresh() {
		list.clear();
		if (downloadManager != null) {
			// Waiting, loading, failed and paused entries all stay in the list; an entry drops out
			// once its state becomes STATE_SUCCESS.
			for (DownloadInfo info : downloadManager.getDownloadInfoList()) {
				if (info.getState() != DownloadInfo.STATE_SUCCESS) {
					list.add(info);
				}
			}
		}
		adapter.notifyDataSetChanged();
		tv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the list directly, because this ListView has no header rows.
		DownloadInfo info = list.get(position);
		try {
			// One tap toggles: a waiting or loading entry is stopped, and any other state, such as
			// failed or paused, is resumed.
			if (info.getState() == DownloadInfo.STATE_WAITING || info.getState() == DownloadInfo.STATE_LOADING) {
				downloadManager.stopDownload(info);
			} else {
				downloadManager.resumeDownload(info, null);
			}
		} catch (DbException e) {
			// A database error is only printed; refresh still runs below, so the row shows
			// whatever state the manager now holds.
			e.printStackTrace();
		}
		refresh();
	}

	private class LoadingAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.music_loading_item);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_loading_name);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_loading_state);
				holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_loading_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DownloadInfo info = getItem(position);
			holder.tv_name.setText(info.getSongname() + " - " + info.getSingername());
			// The percent is 0 while the file length is 0 or less, which also keeps the division
			// from running on zero. Multiplying before dividing keeps integer precision: progress
			// 1,500,000 of length 3,000,000 gives 150,000,000 / 3,000,000 = 50.
			int percent = info.getFileLength() > 0 ? (int) (info.getProgress() * 100 / info.getFileLength()) : 0;
			holder.pb_progress.setProgress(percent);
			switch (info.getState()) {
			case DownloadInfo.STATE_WAITING:
				holder.tv_state.setText("等待下载");
				break;
			case DownloadInfo.STATE_LOADING:
				holder.tv_state.setText("正在下载 " + percent + "%");
				break;
			case DownloadInfo.STATE_FAILURE:
				holder.tv_state.setText("下载失败,点击重试");
				break;
			// Every other state reads as paused; STATE_SUCCESS does not reach this switch, because
			// refresh filters it out.
			default:
				holder.tv_state.setText("已暂停,点击继续");
				break;
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_state;
		ProgressBar pb_progress;
	}
}
