/*
 * Shows a fixed "no system messages" placeholder in a list whose refresh and load-more are both
 * switched off. onCreateView hides the progress bar and sets up the list, then onActivityCreated
 * attaches an adapter that always has exactly one row.
 */
package com.app.net.ui.base.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.inter.OnRefreshListener;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;

public class SystemMessagePager extends Fragment implements OnRefreshListener {
	
	
	private String id;
	
	/**
	 * Always reports one row and inflates a new placeholder view for it, so convertView is never
	 * reused.
	 */
	private class MessageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 1;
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
			
			View view = UIUtils.inflate(R.layout.only_testview);
			((TextView)view.findViewById(R.id.tv_listview_no_data_content)).setText("没有系统消息");
			// A match-parent height lets the placeholder fill the list.
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
		
	}

	PullToRefreshListView lv_message;
	ProgressBar pb_loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View letterView = inflater.inflate(R.layout.message_listview, null);
		lv_message = (PullToRefreshListView) letterView
				.findViewById(R.id.lv_message);
		pb_loading = (ProgressBar) letterView
				.findViewById(R.id.pb_mine_message_loading);
		pb_loading.setVisibility(View.GONE);
		id = CommonUtils.getUserStringData(getActivity(), "id", "");
		// Both gestures are switched off, and the listener registered next has empty callbacks.
		lv_message.setEnableLoadingMore(false);
		lv_message.setEnablePullDownRefresh(false);
		lv_message.setOnRefreshListener(this);
		return letterView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MessageAdapter adapter = new MessageAdapter();
		lv_message.setAdapter(adapter);
	}

	@Override
	public void OnPullDownRefresh() {
	}

	@Override
	public void onLoadingMore() {
	}
}
