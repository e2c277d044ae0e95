/*
 * Shows a pull-to-refresh list of featured accounts, either celebrity users or celebrities
 * depending on the title passed in, and lets a logged-in user follow or unfollow each one.
 * onCreate builds the request URL from the title, login flag and stored user id, then
 * requestUerInfo fetches the list plus the ids the user already follows and rebuilds infos, which
 * StarUsersAdapter renders. Loading more does not append: it widens pagesize by 20 and fetches the
 * whole longer list again. Follow buttons call the follow endpoints and update both the row views
 * and the matching AddFocusInfo, so later rebinds show the new state.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.AddFocusInfo;
import com.app.net.bean.MessageInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注明星用户或明星名人
 */
public class AddFocusAppUsersUI extends Activity implements OnClickListener, OnItemClickListener, OnRefreshListener{
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;// 标题头
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;// 播放页面按钮
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;// 返回上一页
	@ViewInject(R.id.lv_focus_detail)
	PullToRefreshListView lv_star_users;// 关注明星名人列表
	@ViewInject(R.id.pb_user_loading)
	ProgressBar pb_loading;// 进入界面时的刷新条
	@ViewInject(R.id.tv_title)
	TextView tv_title;// 标题显示
	/**
	 * Created lazily by requestUerInfo and reused by the adapter's follow calls.
	 */
	private HttpUtils utils;
	/**
	 * Built once in initDate; onLoadingMore later rewrites only its pagesize parameter.
	 */
	private String url;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private StarUsersAdapter adapter;
	private String id;// 用户Id
	private String jumpSign;// 传递来的标题名称，用于显示页面
	/**
	 * Raw "list" array from the latest response; onItemClick reads user ids from it, not from
	 * infos.
	 */
	private JSONArray focusArray;
	private List<AddFocusInfo> infos;
	/**
	 * Ids the user already follows, taken from "isuserfloww"; used to mark each row "1" (followed)
	 * or "0".
	 */
	private List<String> followInfo;
	private boolean longinState;// 登录状态
	/**
	 * Both the page size sent to the server and the total rows requested, since each load-more
	 * re-fetches from the start: 20, then 40, 60 and so on.
	 */
	private int pagesize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_users);
		ViewUtils.inject(this);
		// The title text both sets the header and picks the list type in initDate.
		jumpSign = getIntent().getStringExtra("jumpContent");
		initImageLoader();
		id = CommonUtils.getUserStringData(this, "id", null);
		initDate();
	}

	/**
	 * 初始化图片加载
	 */
	private void initImageLoader() {
		// 图片加载
		loader = ImageLoader.getInstance();
		// Avatars are kept on disc only, drawn with rounded corners of radius 100 in full 32-bit
		// colour.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		longinState = CommonUtils.getUserBooleanData(this, "isLogin", false);// 登录状态
		
		// Only the exact title "明星用户" gives type=1; any other title gives type=2.
		if (jumpSign.equals("明星用户")) {
			tv_title.setText(jumpSign);
			// The user id is appended only when logged in, so the server can return that user's
			// follow list too.
			if (longinState == true) {
				url = "http://www.app-server.example/api/listCelebrity?type=1&pagesize="+pagesize+"&id="+id;// 明星用户接口
			} else {
				url = "http://www.app-server.example/api/listCelebrity?type=1&pagesize="+pagesize;// 明星用户接口
			}
		} else {
			if (longinState == true) {
				url = "http://www.app-server.example/api/listCelebrity?type=2&pagesize="+pagesize+"&id="+id;// 明星名人接口
			} else {
				url = "http://www.app-server.example/api/listCelebrity?type=2&pagesize="+pagesize;// 明星名人接口
			}
			tv_title.setText(jumpSign);
		}
		// The request is sent before the adapter below is created; the response handler later
		// reads adapter and attaches it.
		requestUerInfo();
		setTitleSkin();
		ib_back.setOnClickListener(this);
		// 设置可以加载数据
		lv_star_users.setEnableLoadingMore(true);
		lv_star_users.setOnRefreshListener(this);
		adapter = new StarUsersAdapter(this);// 关注列表Adapter
		lv_star_users.setOnItemClickListener(this);
	}

	/**
	 * 请求并设置正在刷新的用户信息
	 */
	private void requestUerInfo() {
		if (utils == null) {
			utils = new HttpUtils();
		}
		utils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			private JSONObject followObj;
			private JSONArray follow;
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					System.out.println("用户信息:" + responseInfo.result);
					JSONObject focusObj = new JSONObject(responseInfo.result);
					focusArray = focusObj.getJSONArray("list");
					// The server sends the string "false" when there are no follows, otherwise an
					// array of objects with follow_user_id, so it is checked as a string before
					// being read as an array.
					if (!"false".equals(focusObj.getString("isuserfloww"))) {
						follow = focusObj.getJSONArray("isuserfloww");// 获取用户已经关注的明星名人的id
					}
					
					if (follow != null) {
						followInfo = new ArrayList<String>();
						for (int i = 0; i < follow.length(); i++) {
							followInfo.add(follow.getJSONObject(i).getString("follow_user_id"));// 添加
						}
					}
					
					if (focusArray != null) {
						// A fresh list each time, because every response holds all rows from the
						// first one up to pagesize.
						infos = new ArrayList<AddFocusInfo>();
						for (int i = 0; i < focusArray.length(); i++) {
							followObj = focusArray.getJSONObject(i);
							if (followInfo != null) {
								if (followInfo.contains(followObj.getString("id"))) {// 这个id在已关注好友列表中
									infos.add(new AddFocusInfo(followObj
											.getString("id"), followObj
											.getString("isv"), followObj
											.getString("nickname"), followObj
											.getString("photo"), followObj
											.getString("tname"), "1"));
								} else {
									infos.add(new AddFocusInfo(followObj
											.getString("id"), followObj
											.getString("isv"), followObj
											.getString("nickname"), followObj
											.getString("photo"), followObj
											.getString("tname"), "0"));
								}
							} else {
								infos.add(new AddFocusInfo(followObj
										.getString("id"), followObj
										.getString("isv"), followObj
										.getString("nickname"), followObj
										.getString("photo"), followObj
										.getString("tname"), "0"));
							}
						}
						// The adapter is attached on the first response only; later responses just
						// notify it.
						if (lv_star_users.getAdapter() == null) {
							lv_star_users.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();// 保持滚动位置
						}
						pb_loading.setVisibility(View.GONE);
						// A short response means the server has nothing more: with pagesize 40 and
						// 35 rows returned, load-more is switched off.
						if (focusArray.length() < pagesize) {
							lv_star_users.setEnableLoadingMore(false);
						}
						
						// pagesize above 20 marks a load-more request, the only kind that left the
						// footer loading; the first load uses pb_loading instead.
						if (pagesize > 20) {
							lv_star_users.onRefreshFinish();// 加载完成
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed push up ends its loading and takes back its 20 rows.
				if (pagesize > 20) {
					pagesize -= 20;
					lv_star_users.onRefreshFinish();
				}
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 返回按钮
		finish();
	}

	/**
	 * 下拉刷新,不做处理
	 */
	@Override
	public void OnPullDownRefresh() {
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadingMore() {
		pagesize += 20;
		// Example: "type=1&pagesize=20&id=7" becomes "type=1&pagesize=40&id=7"; the other
		// parameters stay as built in initDate.
		url = url.replaceAll("pagesize=\\d+", "pagesize=" + pagesize);
		requestUerInfo();// 更新数据
	}

	/**
	 * lv_star_users的条目点击跳转到个人信息页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(AddFocusAppUsersUI.this, UserInfoUI.class);
		try {
			// Position is offset by one against focusArray, so row 1 opens the user at index 0.
			intent.putExtra("jumpContent",
					focusArray.getJSONObject(position - 1).getString("id")); // 跳转下一页,关注列表中的用户
																				// id
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转播放界面
	 * 
	 * @param v
	 */
	@OnClick(R.id.ib_play)
	public void play(View v) {
		Intent intent = new Intent(AddFocusAppUsersUI.this, PlayMusicLrcUI.class);
		startActivity(intent);
	}

	/**
	 * Renders infos through ViewHolder rows and sends the follow and unfollow requests for each
	 * row.
	 */
	private class StarUsersAdapter extends BaseAdapter {
		Context mContext;// 上下文
		/**
		 * Reassigned on every getView call; the click handlers do not use it and read infos at
		 * click time instead.
		 */
		private AddFocusInfo focusInfo;
		
		public StarUsersAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return infos != null ? infos.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vHolder;
			// New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {// 初始化视图
				convertView = UIUtils.inflate(R.layout.star_users_pager_listview_item);
				vHolder = new ViewHolder();// 创建ViewHolder对象
				
				vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_star_users_icon);// 明星名人的icon
				vHolder.iv_v = (ImageView) convertView.findViewById(R.id.iv_star_users_icon_v);// 认证图标
				vHolder.tv_name = (TextView) convertView.findViewById(R.id.iv_star_users_name);// 用户名称
				vHolder.ll_focus = (LinearLayout) convertView.findViewById(R.id.ll_star_users_focus);// 关注布局
				vHolder.iv_focus = (ImageView) convertView.findViewById(R.id.iv_star_users_focus);// 关注图标icon
				vHolder.tv_focus = (TextView) convertView.findViewById(R.id.tv_star_users_focus);// 关注显示
				convertView.setTag(vHolder);// 把Holder存起来
			} else {
				vHolder = (ViewHolder) convertView.getTag();// 拿出Holder内的元素
			}
			// 设置数据
			focusInfo = infos.get(position);
			loader.displayImage("http://www.app-server.example" + focusInfo.getPhoto(), vHolder.iv_icon, options);
			// 判断是否显示认证图标
			if ("0".equals(focusInfo.getIsv())) {
				vHolder.iv_v.setVisibility(View.INVISIBLE);
			} else {
				vHolder.iv_v.setVisibility(View.VISIBLE);
			}
			// 设置用户名显示
			vHolder.tv_name.setText(focusInfo.getNickname());
			// 判断是否用户已经被关注
			if ("0".equals(focusInfo.getFocus())) {
				vHolder.tv_focus.setText("关注");
				vHolder.iv_focus.setImageResource(R.drawable.app_user_add_focus);
			} else {
				vHolder.tv_focus.setText("已关注");
				vHolder.iv_focus.setImageResource(R.drawable.app_user_had_focus);
			}

			// The action depends on the row's focus flag at click time, so a follow made earlier
			// without a rebind is already reflected.
			vHolder.ll_focus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Users who are not logged in are sent to LoginUI and no request is made.
					if (longinState == false) {// 用户还未登录
						mContext.startActivity(new Intent(mContext, LoginUI.class));
					} else {
						if ("0".equals(infos.get(position).getFocus())) {// 增加关注
							restoreFollow(vHolder, position);
						} else {
							removeFocus(vHolder, position);// 取消关注
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * 先以status=1请求恢复关注,不成功时再增加关注
		 * @param vHolder
		 * @param position
		 */
		private void restoreFollow(final ViewHolder vHolder, final int position) {
			// First asks cancelFollow with status=1 to reinstate an earlier follow; any code other
			// than 1000 falls back to focus, which creates a new follow.
			if (utils == null) {
				utils = new HttpUtils();
			}
			final AddFocusInfo addFocus = infos.get(position);
			utils.send(HttpMethod.GET,"http://www.app-server.example/api/cancelFollow?id="+id+"&memberid="+addFocus.getId()+"&status=1", 
					new RequestCallBack<String>() {
				private MessageInfo msgInfo;
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						msgInfo = gson.fromJson(responseInfo.result, MessageInfo.class);
						// Code 1000 means success; the holder views and the AddFocusInfo are both
						// updated so the next rebind agrees.
						if (1000 == msgInfo.code) {
							vHolder.tv_focus.setText("已关注");
							vHolder.iv_focus.setImageResource(R.drawable.app_user_had_focus);
							addFocus.setFocus("1");
						} else {
							focus(vHolder,position);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
		}
		
		/**
		 * 增加关注
		 */
		private void focus(final ViewHolder vHolder,final int position) {
			if (utils == null) {
				utils = new HttpUtils();
			}
			final AddFocusInfo addFocus = infos.get(position);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			params.addBodyParameter("memberid", addFocus.getId());
			// The ids go in a POST body here, while the cancelFollow calls pass them in the query
			// string.
			utils.send(HttpMethod.POST, "http://www.app-server.example/api/addFollow", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Gson gson = new Gson();
					MessageInfo msgInfo = gson.fromJson(responseInfo.result, MessageInfo.class);
					if (1000 == msgInfo.code) {// 关注成功
						vHolder.tv_focus.setText("已关注");
						vHolder.iv_focus.setImageResource(R.drawable.app_user_had_focus);
						addFocus.setFocus("1");
					} else {
						Toast.makeText(getApplicationContext(), "关注失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "关注失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * 取消关注
		 * 
		 * @param vHolder
		 * @param position
		 */
		private void removeFocus(final ViewHolder vHolder, final int position) {
			// Uses its own HttpUtils rather than the shared utils field.
			HttpUtils utils = new HttpUtils();
			final AddFocusInfo addFocus = infos.get(position);
			utils.send(HttpMethod.GET,"http://www.app-server.example/api/cancelFollow?id="+id+"&memberid="+addFocus.getId()+"&status=0",
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Gson gson = new Gson();
					System.out.println("取消关注:"+"http://www.app-server.example/api/cancelFollow?id="+id+"&memberid="+addFocus.getId()+"&status=0");
					MessageInfo msgInfo = gson.fromJson(responseInfo.result,MessageInfo.class);
					if (msgInfo != null) {
						// Only code 1001 counts as failure here; any other code, including 1000,
						// is taken as unfollowed.
						if (1001 == msgInfo.code) {// 取消关注失败
							Toast.makeText(getApplicationContext(), "取消关注失败", Toast.LENGTH_SHORT).show();
						} else {// 取消成功
							vHolder.tv_focus.setText("关注");
							vHolder.iv_focus.setImageResource(R.drawable.app_user_add_focus);
							addFocus.setFocus("0");
						}
					} else {// 取消关注失败
						Toast.makeText(getApplicationContext(), "取消关注失败", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/**
	 * 用于优化listview的ViewHolder
	 */
	private class ViewHolder {
		ImageView iv_icon;// 明星名人的icon
		ImageView iv_v;// 认证图标
		TextView tv_name;// 用户名称
		LinearLayout ll_focus;// 关注布局
		ImageView iv_focus;// 关注图标icon
		TextView tv_focus;// 关注显示
	}
	
	/**
	 * 设置界面的皮肤
	 */
	private void setTitleSkin() {
		// Theme index is read from the "currentStytle" preference and defaults to 0; assets load
		// from "SkinTheme/<index>/".
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);// 获取主题皮肤
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(AddFocusAppUsersUI.this,"SkinTheme/" + currentTheme
							+ "/title_bg.png"));
			// Theme 0 shows title_back_top.png on the back button; other themes show
			// title_menu.png there, while the background and play images use the same names in
			// every theme.
			ib_back.setImageBitmap(CommonUtils.getBitmap(AddFocusAppUsersUI.this,"SkinTheme/" + currentTheme
								+ "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(AddFocusAppUsersUI.this, "SkinTheme/" + currentTheme
							+ "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(AddFocusAppUsersUI.this, "SkinTheme/" + currentTheme
							+ "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(AddFocusAppUsersUI.this,"SkinTheme/" + currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(AddFocusAppUsersUI.this, "SkinTheme/" + currentTheme+ "/title_play.png"));
		}
	}
}
