/*
 * Searches users by keyword over HTTP and shows them in a pull-to-refresh list whose rows open a
 * user detail screen. onCreateView injects the list and progress bar and onActivityCreated
 * attaches MyAdapter; requestUserData touches both, so it must run after these two steps. Each
 * reply is parsed with Gson into membersList, which replaces the previous list; MyAdapter and
 * onItemClick both read that field. Loading more does not append: it asks again from the start
 * with a page size ten larger.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.UserInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.ui.UserInfoUI;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements AdapterView.OnItemClickListener, OnRefreshListener {

	/**
	 * Both views are filled in by ViewUtils.inject in onCreateView and stay null until then.
	 */
	@ViewInject(R.id.lv_search_music_pager)
	PullToRefreshListView lv_user;
	@ViewInject(R.id.pb_search_music)
	ProgressBar pb_search;

	private HttpUtils utils;
	private String url;
	/**
	 * Current results, replaced as a whole by each successful reply and indexed by both the
	 * adapter and the click handler.
	 */
	private List<UserInfo> membersList;
	/**
	 * Total number of members asked for, not a page index: it starts at 10 and grows by 10 on each
	 * load-more.
	 */
	private int pagesize = 10;
	private MyAdapter adapter;
	private int height;
	private ImageLoader loader;
	private DisplayImageOptions options;

	/**
	 * The height is kept in the arguments, so the fragment the system recreates has it too.
	 */
	public UserFragment(int height) {
		// Delegates to the no-argument constructor so the image loader and display options are set
		// up on both paths.
		this();
		Bundle args = new Bundle();
		args.putInt("height", height);
		setArguments(args);
	}

	public UserFragment() {
		loader = ImageLoader.getInstance();
		// Shared by every avatar row; the RoundedBitmapDisplayer radius of 100 rounds the
		// downloaded photo's corners.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher) // 设置用户加载图片task(这里是图片未下载完成的时候显示的图片)
				.showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片解码类型
				.build();
	}

	/**
	 * Last keyword searched; null until the first search, which keeps the visibility hook from
	 * sending a request.
	 */
	private String user;

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Every time this page becomes visible, the search runs again with the keyword last set (none
	 * before the first search, which SearchMusicUI starts itself).
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && user != null) {
			requestUserData(user);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root size attributes are not applied against
		// the pager.
		View userView = inflater.inflate(R.layout.search_music_listview, null);
		ViewUtils.inject(this, userView);
		// 设置可加载下一页
		lv_user.setEnableLoadingMore(true);
		// 设置下拉刷新监听
		lv_user.setOnRefreshListener(this);
		// 设置item点击监听
		lv_user.setOnItemClickListener(this);
		return userView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MyAdapter();
		lv_user.setAdapter(adapter);
	}

	public void requestUserData(String user) {
		// A new keyword restarts from 10 results and turns load-more back on, because the previous
		// search may have turned it off when it reached its end.
		if (!TextUtils.equals(user, this.user)) {
			pagesize = 10;
			lv_user.setEnableLoadingMore(true);
		}
		this.user = user;
		if (utils == null) {
			utils = new HttpUtils();
		}
		// Uri.encode escapes the keyword for the query string; after two load-mores pagesize is
		// 30, so the reply holds up to 30 members.
		url = "http://www.music-app.example/api/search?keyword=" + Uri.encode(user)
				+ "&pagesize=" + pagesize + "&type=5";
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("返回的用户信息=" + responseInfo.result);
				try {
					JSONObject jsonObj = JsonUtils.getInstance().JSON(
							responseInfo.result);
					String membersListJson = jsonObj.getString("membersList");

					Gson gson = new Gson();
					Type listType = new TypeToken<List<UserInfo>>() {
					}.getType();
					// Assigning the field is what the adapter sees; notifyDataSetChanged below
					// makes the list read the new size and rows.
					membersList = gson.fromJson(membersListJson, listType);

					// A null list leaves the rows and the refresh state as they were, but the
					// progress bar is still hidden.
					if (membersList != null) {
						// A reply with fewer members than asked for is the end of the results, so
						// loading more is turned off.
						if (membersList.size() < pagesize) {
							// For example, asking for 20 and getting 17 ends paging for this
							// keyword until a different keyword is searched.
							lv_user.setEnableLoadingMore(false);
						}
						adapter.notifyDataSetChanged();
						// 刷新完成之后回调此方法，用于恢复状态
						lv_user.onRefreshFinish();
					}
					pb_search.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The list's refresh state is reset here too, so a failed load-more does not leave
				// the footer stuck loading.
				pb_search.setVisibility(View.GONE);
				lv_user.onRefreshFinish();
				Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Listview下拉刷新回调
	 */
	@Override
	public void OnPullDownRefresh() {

	}

	/**
	 * Listview加载更多回调
	 */
	@Override
	public void onLoadingMore() {
		// Repeats the search for the same keyword, so the list goes from 10 to 20 members.
		pagesize += 10;
		requestUserData(user);
	}

	/**
	 * Listview点击回调
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), UserInfoUI.class);
		// The list position is one higher than the index in membersList, so the row at position 1
		// opens member 0.
		intent.putExtra("jumpContent", membersList.get(position - 1).getId());
		startActivity(intent);
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list shows no rows.
			if (membersList != null && membersList.size() != 0) {
				return membersList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the member; membersList is used directly
			// wherever a member is needed.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is none to reuse; its looked-up views are kept
			// in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = UIUtils.inflate(R.layout.search_user_info);
				holder.iv_search_user_icon = (ImageView) convertView
						.findViewById(R.id.iv_search_user_icon);
				holder.iv_search_user_icon_v = (ImageView) convertView
						.findViewById(R.id.iv_search_user_icon_v);
				holder.tv_search_user_name = (TextView) convertView
						.findViewById(R.id.tv_search_user_name);
				holder.iv_search_user_sex = (ImageView) convertView
						.findViewById(R.id.iv_search_user_sex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_search_user_name.setText(membersList.get(position)
					.getNickname());

			// The member's photo path is appended to the server address, and the image loads with
			// the rounded, disk-cached options.
			loader.displayImage("http://www.music-app.example"
					+ membersList.get(position).getPhoto(),
					holder.iv_search_user_icon, options);

			// Sex 0 shows the woman icon and 1 the man icon; any other value sets nothing, so the
			// view keeps whatever image it already had.
			if (membersList.get(position).getSex() == 0) {
				holder.iv_search_user_sex.setImageResource(R.drawable.woman);
			} else if (membersList.get(position).getSex() == 1) {
				holder.iv_search_user_sex.setImageResource(R.drawable.man);
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's looked-up child views so getView can skip findViewById when a row is reused.
	 */
	class ViewHolder {
		ImageView iv_search_user_icon;
		ImageView iv_search_user_icon_v;
		TextView tv_search_user_name;
		ImageView iv_search_user_sex;
	}
}
