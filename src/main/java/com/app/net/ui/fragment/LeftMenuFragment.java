package com.app.net.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.UserInfo;
import com.app.net.manager.BaseApplication;
import com.app.net.ui.ActivityUI;
import com.app.net.ui.FriendTopicUI;
import com.app.net.ui.HobbyTestUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MainUI;
import com.app.net.ui.NowMusicUI;
import com.app.net.ui.PersonalizedRecommendationUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.SkinableFragment;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 滑动菜单的FRAGMENT
 */

public class LeftMenuFragment extends SkinableFragment implements AdapterView.OnItemClickListener {
	/**
	 * Parallel arrays read by the same position in the adapter: row titles from a string-array
	 * resource and six selector icons.
	 */
	private String[] lvItemNames;
	private int[] lvItemImages;
	private MyListViewAdapter adapter;
	/**
	 * Refreshed from CommonUtils just before each network-dependent action, so it only reflects
	 * the last check.
	 */
	private boolean netIsAvailable;//标识网络是否可用
	/**
	 * Reused by every navigation branch; it holds only the last Intent started.
	 */
	private Intent intent;
	private boolean isLogin;//标识用户是否登录
	@ViewInject(R.id.ll_left_menu)
	LinearLayout ll_left_menu;
	@ViewInject(R.id.lv_left_menu)
	private ListView lv_left_menu;

	//登录后相关的控件
	@ViewInject(R.id.ll_left_menu_login)
	private LinearLayout ll_left_menu_login;//登录后显示的布局
	@ViewInject(R.id.tv_left_menu_login)
	private TextView tv_left_menu_login;
	@ViewInject(R.id.iv_user_icon)
	private ImageView iv_user_icon;//用户头像
	@ViewInject(R.id.tv_mine_center_user_name)
	private TextView tv_user_name;//用户名
	@ViewInject(R.id.iv_user_icon_v)
	private ImageView iv_user_icon_v;
	//图片缓存类
	private ImageLoader loader;
	private DisplayImageOptions options;//缓存选项

	//用户相关信息
	private UserInfo userInfo;
	private String url;//用户信息URL

	private int currentTheme;//当前主题

	private ColorStateList cs;//文字颜色选择器
	 /**
	  * Index of the highlighted row; 0 highlights the first entry until another row is tapped.
	  */
	 private int currentPosition=0;
	 
	
	/**
	 * 获取用户头像控件
	 */
	public ImageView getIv_user_icon() {
		return iv_user_icon;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ViewUtils.inject fills the @ViewInject fields from this view, so no injected field may
		// be used before this call.
		View view = inflater.inflate(R.layout.main_left_menu, null);
		ViewUtils.inject(this, view);

		//判断用户是否登录
		isLogin = CommonUtils.getUserBooleanData(getActivity(), "isLogin", false);
		// INVISIBLE rather than GONE keeps the space of the hidden header, so the list does not
		// shift when the state differs.
		if (isLogin) {
			//显示登录后的视图
			ll_left_menu_login.setVisibility(View.VISIBLE);
			tv_left_menu_login.setVisibility(View.INVISIBLE);
		} else {
			//显示登录前的视图
			ll_left_menu_login.setVisibility(View.INVISIBLE);
			tv_left_menu_login.setVisibility(View.VISIBLE);
		}

		// Runs after injection, since initDate binds the adapter to lv_left_menu.
		initDate();
		return view;
	}

	/**
	 * 初始化数据
	 */

	private void initDate() {
		// The image options are built before the request is sent, so they already exist when the
		// asynchronous reply calls setUserInfo.
		if (isLogin) {
			//初始化图片缓存框架
			initImageLoader();
			//联网获取用户相关信息
			requestUserMessage();

		}

		//初始化ListView Item
		lvItemNames = UIUtils.getStringArray(R.array.left_menu_item_names);
		// The string array must have no more than six entries, in this order, because getView
		// indexes this array with the row position and getCount uses the name count.
		lvItemImages = new int[]{R.drawable.left_menu_find_menu_bg_selector, R.drawable.left_menu_channel_bg_selector, R.drawable.left_menu_today_recommend_bg_selector, R.drawable.left_menu_mine_center_bg_selector, R.drawable.left_menu_setting_bg_selector, R.drawable.left_menu_exitapp_bg_selector};


		adapter = new MyListViewAdapter();
		// A transparent selector leaves row highlighting entirely to getView's per-row background.
		lv_left_menu.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_left_menu.setAdapter(adapter);
		lv_left_menu.setOnItemClickListener(this);

	}

	//初始化ImagerLoader框架
	private void initImageLoader() {
		//初始化图片框架
		loader = ImageLoader.getInstance();
		//图片显示选项
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				//图片加载完毕后的显示方式,显示为圆角图片
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	/**
	 * Bound by ViewUtils to the login prompt; LoginUI opens only when the network check passes,
	 * otherwise a toast is shown.
	 */
	@OnClick(value = {R.id.tv_left_menu_login})
	public void login(View v) {
		//1,开启登录界面
		//开启登录界面前，先判断网络是否可用
		netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
		if (netIsAvailable) {
			intent = new Intent(getActivity(), LoginUI.class);
			startActivity(intent);//开启LoginActivity
			getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
		} else {
			//提示网络不可用
			Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Set before the switch, so the tapped row is highlighted even when its action is then
		// blocked by the login or network check.
		currentPosition=position;
		adapter.notifyDataSetChanged();
		switch (position) {
			case 0://发现曲库
				//关闭SlidingMenu
				((MainUI) getActivity()).getSlidingMenu().toggle();
				break;
			case 1://我的频道
				//判断用户是否登录
				boolean loginState = CommonUtils.getUserBooleanData(getActivity(), "isLogin", false);
				// Login is read again from preferences here, not from the isLogin field, so a
				// login made after the view was created is seen.
				if (!loginState) {
					intent = new Intent(getActivity(), LoginUI.class);
					startActivity(intent);//开启LoginActivity
					getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
				} else {
					//判断网络
					netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
					if(netIsAvailable){
						//开启朋友圈的界面
						intent = new Intent(getActivity(), FriendTopicUI.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
					}else {
						Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}}
				break;
			case 2://今日推荐

				//判断网络
				netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
				if(netIsAvailable){
					//开启热门活动界面
					intent = new Intent(getActivity(), ActivityUI.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
				}else {
					Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3://正在播放
				//判断网络
				netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
				if(netIsAvailable){
					//开启正在播放的界面
					intent = new Intent(getActivity(), NowMusicUI.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
				}else {
					Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4://兴趣测试
				//判断网络
				netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
				// For row 4 the network is checked first, then a stored flag chooses between the
				// hobby test and the personalised recommendations.
				if(netIsAvailable){
					//判断用户是否做过兴趣爱好测试
					boolean isDoHobbyTedt = CommonUtils.getBooleanData(getActivity(), "isDoHobbyTest", false);
					if (!isDoHobbyTedt) {
						//没有做过,开启兴趣测试的界面
						intent = new Intent(getActivity(), HobbyTestUI.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
					} else {
						//做过,开启个性化推荐界面
						intent = new Intent(getActivity(), PersonalizedRecommendationUI.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
					}
				}else {
					Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}

				break;
			case 5://退出应用
				exitApp();

				break;
		}
	}
	
	/**
	 * Resets the highlight to the first row and redraws the list.
	 */
	public void notifyListView(){
		currentPosition=0;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 自定义的退出APP的DIALOG
	 */
	private void exitApp() {

		// Reads the same theme preference as changeSkin into a local, e.g. theme 3 gives paths
		// such as SkinTheme/3/left_exit_app_bg.png.
		int currentTheme = CommonUtils.getIntData(getActivity(), "currentStytle", 0);
		//退出应用的自定义DIALOG
		View exitView = UIUtils.inflate(R.layout.left_menu_exit_app_dialog);

		TextView tv = (TextView) exitView.findViewById(R.id.tv_left_menu_exit_app);
		LinearLayout ll_exit = (LinearLayout) exitView.findViewById(R.id.ll_left_menu_exit_bg);
		ImageView iv_h = (ImageView) exitView.findViewById(R.id.iv_left_exit_app_h_line);
		ImageView iv_v = (ImageView) exitView.findViewById(R.id.iv_left_exit_app_v_line);
		TextView bt_ok = (TextView) exitView.findViewById(R.id.bt_exit_ok);
		TextView bt_cancel = (TextView) exitView.findViewById(R.id.bt_exit_cancel);

		//设置控件的背景图片
		tv.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), "SkinTheme/" + currentTheme + "/left_exit_app_title_bg.png"));
		ll_exit.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), "SkinTheme/" + currentTheme + "/left_exit_app_bg.png"));
		iv_h.setImageBitmap(CommonUtils.getBitmap(getActivity(), "SkinTheme/" + currentTheme + "/left_exit_app_h_line.png"));
		iv_v.setImageBitmap(CommonUtils.getBitmap(getActivity(), "SkinTheme/" + currentTheme + "/left_exit_app_v_line.png"));


		// Shown before the listeners are attached; the button views belong to exitView, so they
		// still receive the listeners.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(exitView);
		dialog.show();

		//按钮的事件监听
		//确定
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重置定时关闭的标识
				CommonUtils.cacheBooleanData(getActivity(), "isOpenTimingClose", false);

				//关闭下载的服务
				boolean serviceRunning = CommonUtils.isRunService("com.app.net.service.DownloadService");
				// Stops the download service by its action string only when a service with that
				// class name is running.
				if (serviceRunning) {
					//停止下载服务
					Intent intent = new Intent();
					intent.setAction("download.service.action");
					UIUtils.getContext().stopService(intent);
				}

				//判断当前MediaPlayerService服务是否启动
				boolean runService = CommonUtils.isRunService("com.app.net.service.MediaPlayerService");
				// Only when the player service is not running does this click call exit();
				// otherwise it closes the dialog and stops the player service.
				if (runService) {
					//关闭对话框
					dialog.dismiss();
					//结束正在播放的音乐
					Intent intent = new Intent();
					intent.setAction("com.net.music.service.meidaplayer");
					UIUtils.getContext().stopService(intent);
				} else {
					//关闭dialog
					dialog.dismiss();
					//没有启动
					//退出APP
					BaseApplication.getInstance().exit();

				}
			}
		});
		//取消
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling puts the highlight back on the first row, because onItemClick already
				// moved it to the exit row.
				dialog.dismiss();
				currentPosition=0;
				adapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * Builds each row from lvItemNames and lvItemImages, reusing recycled views through ViewHolder
	 * tags.
	 */
	private class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lvItemNames.length;
		}

		@Override
		public Object getItem(int position) {
			return lvItemNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder vHolder;
			// A new row is inflated and its three child views cached in a tag; a recycled row
			// takes them back from its tag.
			if (convertView == null) {
				view = UIUtils.inflate(R.layout.main_left_menu_listview_item);
				vHolder = new ViewHolder();
				vHolder.iv = (ImageView) view.findViewById(R.id.iv_menu_icon);
				vHolder.tv = (TextView) view.findViewById(R.id.tv_menu_name);
				vHolder.ll = (LinearLayout) view.findViewById(R.id.ll_listview_item);
				view.setTag(vHolder);
			} else {
				view = convertView;
				vHolder = (ViewHolder) view.getTag();

			}

			// The selected row enables its icon and title so their selectors and the colour list
			// cs show the enabled state, and gets the themed highlight image; every other row is
			// disabled on a transparent background.
			if (position==currentPosition){
				vHolder.iv.setEnabled(true);
				vHolder.tv.setEnabled(true);
				vHolder.ll.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), "SkinTheme/" + currentTheme + "/left_menu_listview_item_select_bg.png"));
			}else {
				vHolder.iv.setEnabled(false);
				vHolder.tv.setEnabled(false);
				vHolder.ll.setBackgroundColor(Color.TRANSPARENT);
			}

			//设置资源
			vHolder.iv.setImageResource(lvItemImages[position]);
			vHolder.tv.setText(lvItemNames[position]);
			vHolder.tv.setTextColor(cs);
			return view;
		}
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById.
	 */
	private static class ViewHolder {
		ImageView iv;
		TextView tv;
		LinearLayout ll;
	}

	/**
	 * 联网请求用户信息的方法
	 */
	public void requestUserMessage() {
		//联网获取用户相关信息
		HttpUtils httpUtils = new HttpUtils();
		// A stored non-empty uuid is used as the query key; otherwise the saved username,
		// defaulting to an empty string, is sent as the mobile parameter.
		String uuid = CommonUtils.getUserStringData(getActivity(), "uuid", null);
		if (!TextUtils.isEmpty(uuid)) {
			//获取服务器用户信息的URL
			url = "http://www.music-server.example/api/getMemberInfo?uuid=" + uuid;
		} else {
			String userName = CommonUtils.getUserStringData(getActivity(), "username", "");
			url = "http://www.music-server.example/api/getMemberInfo?mobile=" + userName;
		}

		// Sent asynchronously; the profile appears only when the reply arrives, and a failure only
		// prints a message, leaving the header unchanged.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				// The body is parsed as JSON into UserInfo and passed to setUserInfo, which
				// ignores a null result.
				userInfo = gson.fromJson(responseInfo.result, UserInfo.class);
				//设置数据
				setUserInfo(userInfo);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				System.out.println("访问失败");
			}
		});
	}

	/**
	 * 设置用户信息
	 */
	public void setUserInfo(UserInfo userInfo) {

		// A null profile changes nothing; otherwise it is stored and shown.
		if (userInfo != null) {
			this.userInfo = userInfo;
			String fileName = userInfo.getPhoto();
			if (fileName != null) {
				// The photo value is appended straight to the server host, so it must begin with a
				// slash.
				String uri = "http://www.music-server.example" + fileName;
				if (loader == null) {
					loader = ImageLoader.getInstance();
				}
				//显示图片
				loader.displayImage(uri, iv_user_icon, options);
			}

			//设置用户名
			tv_user_name.setText(userInfo.getNickname());

			// Only isv equal to 0 hides the verified badge; any other value leaves its visibility
			// as it was.
			if (userInfo.getIsv()==0){
				//设置认证图片不可用
				iv_user_icon_v.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 修改用户头像的方法
	 *
	 * @param path 服务器图片路径
	 */
	public void setUserIcon(String path) {

		// Builds the image address like setUserInfo and reuses the same loader and options fields.
		String uri = "http://www.music-server.example" + path;
		//显示图片
		loader.displayImage(uri, iv_user_icon, options);
	}

	/**
	 * 重写方法,根据皮肤信息,设置布局
	 */
	@Override
	protected void changeSkin() {
		//获取当前的颜色主题
		currentTheme = CommonUtils.getIntData(getActivity(), "currentStytle", 0);
		// Themes 0 to 15 each pick a matching colour list; any other index leaves cs as it was,
		// while the background below is still loaded for that index.
		switch (currentTheme) {
			case 0:

				//由xml写的选择器
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color);
				break;
			case 1:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color1);
				break;
			case 2:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color2);
				break;
			case 3:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color3);
				break;
			case 4:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color4);
				break;
			case 5:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color5);
				break;
			case 6:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color6);
				break;
			case 7:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color7);
				break;
			case 8:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color8);
				break;
			case 9:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color9);
				break;
			case 10:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color10);
				break;
			case 11:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color11);
				break;
			case 12:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color12);
				break;
			case 13:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color13);
				break;
			case 14:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color14);
				break;
			case 15:
				cs = this.getResources().getColorStateList(R.color.left_home_tab_text_color15);
				break;
		}

		// Loaded for every theme index from the skin folder of that index, e.g.
		// SkinTheme/0/left_menu_bg.png for theme 0.
		ll_left_menu.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), "SkinTheme/" + currentTheme + "/left_menu_bg.png"));
	}
}
