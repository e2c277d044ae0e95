/*
 * Shows the signed-in user's private-letter conversations in a pull-to-refresh list, fetched from
 * the server as JSON. onCreateView wires the list and reads the user id and placeholder height,
 * and onActivityCreated creates the adapter and makes the first getData call. Each later
 * pull-down, load-more or return from a conversation calls getData again. Every request asks for
 * the first pagesize conversations and replaces letterInfos wholesale, then merges unread counts,
 * sorts newest first and updates the list. The flags isFrist, isLoadingMore and isPullRefresh
 * carry state from a trigger to the response that clears it.
 */
package com.app.net.ui.base.impl;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MessagePrivateLetterInfo;
import com.app.net.bean.PrivateLetterInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.ui.PrivateLetterUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrivateLetterPager extends Fragment implements
		AdapterView.OnItemClickListener, OnRefreshListener {

	private String id;
	PullToRefreshListView lv_letter;
	/**
	 * Number of conversations requested; it starts at 10 and grows by 10 on each load-more, so one
	 * request always covers every page shown so far.
	 */
	private int pagesize = 10;
	/**
	 * Replaced by each successful response; the adapter and onItemClick read it directly.
	 */
	private List<MessagePrivateLetterInfo> letterInfos;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private PrivateLetterAdapter letterAdapter;
	/**
	 * Set by onLoadingMore and cleared by the response, so the success path knows to restore the
	 * scroll position.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set by a pull-down refresh and cleared by the response; while it is true, item clicks are
	 * ignored.
	 */
	private boolean isPullRefresh = false;
	/**
	 * True until the first successful response, which attaches the adapter; later responses only
	 * notify it.
	 */
	private boolean isFrist = true;
	private ProgressBar pb_loading;
	/**
	 * ViewPager的高度
	 */
	private int vpHeight;

	public PrivateLetterPager() {
		initImageLoader();
		letterInfos = new ArrayList<MessagePrivateLetterInfo>();
	}

	/**
	 * Stores the height in the arguments bundle, which onCreateView reads back as vpHeight for the
	 * empty-state row.
	 */
	public PrivateLetterPager(int height) {
		this();
		Bundle args = new Bundle();
		args.putInt("vpHeight", height);
		setArguments(args);
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		// Avatars show the same head icon while loading, for an empty URL and on failure, and are
		// drawn rounded.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon)
				.showImageOnFail(R.drawable.user_head_icon)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View letterView = inflater.inflate(R.layout.message_listview, null);
		lv_letter = (PullToRefreshListView) letterView
				.findViewById(R.id.lv_message);
		pb_loading = (ProgressBar) letterView
				.findViewById(R.id.pb_mine_message_loading);
		// User id for the request query; it defaults to an empty string when nothing is stored.
		id = CommonUtils.getUserStringData(getActivity(), "id", "");
		vpHeight = getArguments().getInt("vpHeight");
		lv_letter.setEnableLoadingMore(true);
		lv_letter.setEnablePullDownRefresh(true);
		lv_letter.setOnRefreshListener(this);
		return letterView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here but is only attached to the list by the first successful
		// response.
		letterAdapter = new PrivateLetterAdapter();
		lv_letter.setOnItemClickListener(this);
		getData();
	}

	/**
	 * 获取服务器的数据
	 */
	private void getData() {
		HttpUtils utils = new HttpUtils();
		// A cache expiry of zero makes every call reach the server, so a refresh sees new letters.
		utils.configCurrentHttpCacheExpiry(0L);
		utils.send(HttpRequest.HttpMethod.GET,
				"http://www.app.example/api/listMessage?id=" + id
				+ "&pagesize=" + pagesize, new RequestCallBack<String>() {
			// 未阅读的消息
			private List<PrivateLetterInfo.UnReadLetterInfo> unReadInfo;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				PrivateLetterInfo letterInfo = gson.fromJson(
						responseInfo.result, PrivateLetterInfo.class);
				// The whole list is replaced rather than appended, since the request always covers
				// every loaded page.
				letterInfos = letterInfo.getList();
				unReadInfo = letterInfo.getCount();
				if (unReadInfo != null && unReadInfo.size() > 0) {
					// 设置未阅读的消息数量
					mainfor: for (int i = 0; i < letterInfos.size(); i++) {
						MessagePrivateLetterInfo mpInfo = letterInfos.get(i);
						for (int j = 0; j < unReadInfo.size(); j++) {
							PrivateLetterInfo.UnReadLetterInfo unInfo = unReadInfo
									.get(j);
							if (unInfo.getReceiverid().equals(
									mpInfo.getReceiverid())) {
								mpInfo.setUnRead(unInfo.getCount());
								unReadInfo.remove(unInfo);
								if (unReadInfo.size() == 0) {
									break mainfor;
								}
								break;
							}
						}
					}
				}
				if (letterInfos.size() > 1) {
					// 按照时间先后进行排序
					Collections.sort(letterInfos,
							new Comparator<MessagePrivateLetterInfo>() {

								@Override
								public int compare(
										MessagePrivateLetterInfo lhs,
										MessagePrivateLetterInfo rhs) {
									// Send times are parsed as numbers and compared in reverse, so
									// send times 200 and 100 sort with 200 first.
									long date0 = Long.parseLong(lhs
											.getSendtime());
									long date1 = Long.parseLong(rhs
											.getSendtime());
									// 降序
									return date1 > date0 ? 1 : (date1 == date0 ? 0
											: -1);
								}
							});
				}
				// 获取到服务器的消息条数
				int count = letterInfos.size();

				if (isFrist) {
					lv_letter.setAdapter(letterAdapter);
					isFrist = false;
				} else {
					letterAdapter.notifyDataSetChanged();
					lv_letter.onRefreshFinish();
					if (isLoadingMore) {
						// 设置上一次Item的位置
						lv_letter.setSelection(letterInfos.size()
								- (pagesize - 10));
						isLoadingMore = false;
					}
				}
				// Fewer items than requested means the server has no more, for example 14 back for
				// a pagesize of 20, so load-more is switched off.
				if (count < pagesize) {
					lv_letter.setEnableLoadingMore(false);
				}
				if (isPullRefresh) {
					isPullRefresh = false;
				}
				pb_loading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Clears any pull-down or load-more in progress so the list can be triggered
				// again.
				lv_letter.onRefreshFinish();
				isLoadingMore = false;
				isPullRefresh = false;
				pb_loading.setVisibility(View.GONE);
				// 提示用户当前没有网络
				Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	private static class LetterHolder {
		ImageView iv_icon;
		ImageView iv_v;
		TextView tv_nickName;
		TextView tv_date;
		TextView tv_content;
		TextView tv_unread;
		RelativeLayout rl_unread;
	}

	private class PrivateLetterAdapter extends BaseAdapter {

		private MessagePrivateLetterInfo letterInfo;

		@Override
		public int getCount() {
			// An empty or missing list still reports one row, which getView fills with the
			// no-letters placeholder.
			return letterInfos == null || letterInfos.size() == 0 ? 1
					: letterInfos.size();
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
			if (letterInfos == null || letterInfos.size() == 0) {
				// The placeholder is inflated fresh each time and given the stored vpHeight so it
				// fills the pager area.
				convertView = UIUtils.inflate(R.layout.only_testview);
				((TextView) convertView
						.findViewById(R.id.tv_listview_no_data_content))
						.setText("暂时还没有收到私信");
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, vpHeight));
				return convertView;
			}
			LetterHolder holder = null;
			if (convertView == null) {
				holder = new LetterHolder();
				convertView = UIUtils
						.inflate(R.layout.message_private_letter_listview_item);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_message_private_letter_icon);
				holder.iv_v = (ImageView) convertView
						.findViewById(R.id.iv_message_private_letter_receiver_icon_v);
				holder.tv_nickName = (TextView) convertView
						.findViewById(R.id.tv_message_private_letter_nickname);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_message_private_letter_date);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_message_private_letter_content);
				holder.tv_unread = (TextView) convertView
						.findViewById(R.id.tv_private_letter_unread);
				holder.rl_unread = (RelativeLayout) convertView
						.findViewById(R.id.rl_private_letter_unread);
				convertView.setTag(holder);
			} else {
				holder = (LetterHolder) convertView.getTag();
			}
			letterInfo = letterInfos.get(position);

			// An Isv of "0" hides the badge; any other value shows it.
			if (letterInfo.getIsv().equals("0")) {
				holder.iv_v.setVisibility(View.INVISIBLE);
			} else {
				holder.iv_v.setVisibility(View.VISIBLE);
			}
			// An empty unread value, such as one onItemClick has cleared, hides the counter.
			if (TextUtils.isEmpty(letterInfo.getUnRead())) {
				holder.rl_unread.setVisibility(View.INVISIBLE);
			} else {
				holder.rl_unread.setVisibility(View.VISIBLE);
				holder.tv_unread.setText(letterInfo.getUnRead());
			}
			// The photo value is a path appended to the server host.
			loader.displayImage("http://www.app.example" + letterInfo.getPhoto(),
					holder.iv_icon, options);
			holder.tv_nickName.setText(letterInfo.getNickname());
			holder.tv_date.setText(getDate(letterInfo.getSendtime()));
			holder.tv_content.setText(letterInfo.getContent());
			return convertView;
		}
	}

	/**
	 * 获取发送消息的时间
	 */
	private String getDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		// The send time is taken as seconds and scaled to milliseconds, for example 60 becomes
		// 60000 before formatting.
		return format.format(Long.parseLong(date) * 1000);
	}

	@Override
	public void OnPullDownRefresh() {
		isPullRefresh = true;
		getData();
	}

	@Override
	public void onLoadingMore() {
		isLoadingMore = true;
		// 每次加载更多时多请求一页
		pagesize += 10;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored on the placeholder row and while a pull-down refresh is running.
		if (letterInfos == null || letterInfos.size() == 0 || isPullRefresh) {
			return;
		}
		// Click positions are offset by one, so position 1 opens the first conversation.
		MessagePrivateLetterInfo mplInfo = letterInfos.get(position - 1);
		String receiverid = mplInfo.getReceiverid();
		String nickname = mplInfo.getNickname();
		Intent intent = new Intent(getActivity(), PrivateLetterUI.class);

		if (!TextUtils.isEmpty(mplInfo.getUnRead())) {
			// Tells the conversation screen that this conversation had unread letters.
			intent.putExtra("read", true);
		}
		intent.putExtra("id", receiverid);
		intent.putExtra("nickname", nickname);
		startActivityForResult(intent, 200);
		if (!TextUtils.isEmpty(mplInfo.getUnRead())) {
			// 清除该消息的未读状态
			LetterHolder holder = (LetterHolder) view.getTag();
			holder.rl_unread.setVisibility(View.INVISIBLE);

			// Nulling the count keeps the badge hidden if this row is bound again before the
			// reload.
			mplInfo.setUnRead(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			// Request code 200 comes from onItemClick; reloading picks up changes made in the
			// conversation.
			getData();
		}
	}
}
