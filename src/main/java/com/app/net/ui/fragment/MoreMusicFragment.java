/*
 * The "more" tab: a user card, rows that open other screens, and unread private-letter counts.
 * When logged in, onCreateView requests the user record and the unread count. The record fills the
 * card through setUserInfo, which also keeps it for opening the edit-info screen. onClick opens
 * the rows that need no login straight away, sends logged-out users to LoginUI for the rest, and
 * checks the network first. changeSkin recolours the title and card for the saved theme.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.UserInfo;
import com.app.net.ui.ChangeUserPasswordUI;
import com.app.net.ui.ChangerUserInfoUI;
import com.app.net.ui.CooperateTeamUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.MessageUI;
import com.app.net.ui.MineTopicUI;
import com.app.net.ui.NewUserTutorialsUI;
import com.app.net.ui.SettingUI;
import com.app.net.ui.YongLeTeamUI;
import com.app.net.utils.CommonUtils;
import com.app.net.view.SkinableFragment;
import com.google.gson.Gson;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面第四个标签"更多"：用户卡片、消息(未读私信数)、我的话题、修改密码、设置、新手教程、团队介绍
 */
public class MoreMusicFragment extends SkinableFragment implements View.OnClickListener {

	/**
	 * Indexed by the saved theme number: theme 0 uses the first colour and theme 15 the last.
	 * changeSkin skips any index outside 0 to 15.
	 */
	private static final int[] THEME_COLORS = { R.color.main_theme_backgroud_color, R.color.main_theme_backgroud_color1,
			R.color.main_theme_backgroud_color2, R.color.main_theme_backgroud_color3, R.color.main_theme_backgroud_color4,
			R.color.main_theme_backgroud_color5, R.color.main_theme_backgroud_color6, R.color.main_theme_backgroud_color7,
			R.color.main_theme_backgroud_color8, R.color.main_theme_backgroud_color9, R.color.main_theme_backgroud_color10,
			R.color.main_theme_backgroud_color11, R.color.main_theme_backgroud_color12, R.color.main_theme_backgroud_color13,
			R.color.main_theme_backgroud_color14, R.color.main_theme_backgroud_color15 };

	// 主界面底部的未读私信标记
	private RelativeLayout rl_unreadLetter;
	/**
	 * Both host views come only from the two-argument constructor. With the empty constructor they
	 * stay null, and only the tab's own label is updated.
	 */
	private TextView tv_unreadLetter;

	@ViewInject(R.id.rl_more_title)
	private RelativeLayout rl_title;
	@ViewInject(R.id.rl_more_user)
	private RelativeLayout rl_user;
	@ViewInject(R.id.iv_more_user_icon)
	private ImageView iv_icon;
	@ViewInject(R.id.iv_more_user_icon_v)
	private ImageView iv_icon_v;
	@ViewInject(R.id.tv_more_user_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_more_user_intro)
	private TextView tv_intro;
	@ViewInject(R.id.tv_more_unread)
	private TextView tv_unread;

	/**
	 * The last user record received. It is null until a request succeeds or the host passes one
	 * in, and onClick will not open the edit screen while it is null.
	 */
	private UserInfo userInfo;
	/**
	 * Rebuilt on each view creation. It rounds the avatar with radius 100 and caches it on disk
	 * but not in memory.
	 */
	private DisplayImageOptions options;

	public MoreMusicFragment() {
	}

	public MoreMusicFragment(RelativeLayout rl_unreadLetter, TextView tv_unreadLetter) {
		this.rl_unreadLetter = rl_unreadLetter;
		this.tv_unreadLetter = tv_unreadLetter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_more_music, container, false);
		ViewUtils.inject(this, view);
		// Every row, including the user card, routes to onClick, which switches on the view id.
		int[] rows = { R.id.rl_more_user, R.id.rl_more_edit_info, R.id.rl_more_message, R.id.rl_more_topic,
				R.id.rl_more_change_pwd, R.id.rl_more_setting, R.id.rl_more_tutorial, R.id.rl_more_cooperate,
				R.id.rl_more_team };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// Logged-out users see the layout defaults, and no requests are sent.
		if (isLogin()) {
			requestUserDate(false);
			requestUnreadLetter();
		}
		return view;
	}

	private boolean isLogin() {
		return CommonUtils.getUserBooleanData(getActivity(), "isLogin", false);
	}

	/**
	 * 请求未读的私信数量，显示在底部标签和消息一栏上
	 */
	public void requestUnreadLetter() {
		// Falls back to an empty string when no id is stored, and that value is still sent.
		String id = CommonUtils.getUserStringData(getActivity(), "id", "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.app.example/api/listMessage?id=" + id + "&pagesize=10",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int unread = 0;
						try {
							// "count" is an array of objects whose own "count" is a numeric
							// string, and these are summed; for example, "3" and "5" give 8. A
							// non-numeric value throws, and the sum reached so far is what gets
							// shown.
							JSONArray count = new JSONObject(responseInfo.result).optJSONArray("count");
							for (int i = 0; count != null && i < count.length(); i++) {
								unread += Integer.parseInt(count.getJSONObject(i).getString("count"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						showUnreadLetter(unread);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	private void showUnreadLetter(int unread) {
		if (rl_unreadLetter != null) {
			// INVISIBLE rather than GONE keeps the badge's space in the bottom bar.
			rl_unreadLetter.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
			// Caps the badge text: 150 shows "99+", and 7 shows "7".
			tv_unreadLetter.setText(unread > 99 ? "99+" : unread + "");
		}
		// tv_unread is null until injection, so a count that arrives earlier only updates the host
		// badge.
		if (tv_unread != null) {
			tv_unread.setText(unread > 0 ? unread + "条未读" : "");
		}
	}

	/**
	 * 请求用户信息
	 * 
	 * @param isRefresh
	 *            true 为回到界面时的刷新(不显示加载提示)
	 */
	public void requestUserDate(boolean isRefresh) {
		String url;
		// The stored uuid is preferred. Without one, the lookup uses the stored username as the
		// mobile number.
		String uuid = CommonUtils.getUserStringData(getActivity(), "uuid", null);
		if (!TextUtils.isEmpty(uuid)) {
			url = "http://www.music-server.example/api/getMemberInfo?uuid=" + uuid;
		} else {
			url = "http://www.music-server.example/api/getMemberInfo?mobile="
					+ CommonUtils.getUserStringData(getActivity(), "username", "");
		}
		// Only a first, non-refresh load with no record yet shows the stored nickname, or a
		// loading text if there is none, and blanks the intro. Refreshes keep the current card.
		if (!isRefresh && userInfo == null) {
			tv_name.setText(CommonUtils.getUserStringData(getActivity(), "nickname", "正在加载..."));
			tv_intro.setText("");
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UserInfo info = null;
				try {
					info = new Gson().fromJson(responseInfo.result, UserInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only a record with a non-empty id replaces the card. Failures and empty replies
				// leave it as it was.
				if (info != null && !TextUtils.isEmpty(info.getId())) {
					setUserInfo(info);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 显示用户信息(修改资料后由主界面传入)
	 */
	public void setUserInfo(UserInfo userInfo) {
		// A null record leaves both the kept record and the card unchanged.
		if (userInfo == null) {
			return;
		}
		this.userInfo = userInfo;
		// The record is stored before this check, so one passed in before onCreateView still
		// serves onClick even though nothing can be drawn yet.
		if (tv_name == null) {
			return;
		}
		if (!TextUtils.isEmpty(userInfo.getPhoto())) {
			ImageLoader.getInstance().displayImage("http://www.music-server.example" + userInfo.getPhoto(), iv_icon, options);
		} else {
			iv_icon.setImageResource(R.drawable.user_head_icon);
		}
		// Any nonzero isv shows iv_icon_v, and 0 hides it while keeping its space.
		iv_icon_v.setVisibility(userInfo.getIsv() == 0 ? View.INVISIBLE : View.VISIBLE);
		tv_name.setText(userInfo.getNickname());
		if (!TextUtils.isEmpty(userInfo.getIntro())) {
			tv_intro.setText(userInfo.getIntro());
		} else {
			tv_intro.setText("这个人很懒，什么都没留下");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_more_setting:
			intent = new Intent(getActivity(), SettingUI.class);
			break;
		case R.id.rl_more_tutorial:
			intent = new Intent(getActivity(), NewUserTutorialsUI.class);
			break;
		case R.id.rl_more_cooperate:
			intent = new Intent(getActivity(), CooperateTeamUI.class);
			break;
		case R.id.rl_more_team:
			intent = new Intent(getActivity(), YongLeTeamUI.class);
			break;
		// The remaining rows need a login, and while logged out every one of them opens LoginUI
		// instead.
		default:
			// 以下需要登录
			if (!isLogin()) {
				intent = new Intent(getActivity(), LoginUI.class);
				break;
			}
			// A login-only tap while offline stops here with a toast and opens nothing.
			if (!CommonUtils.getNetIsAvailable(getActivity())) {
				Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId()) {
			case R.id.rl_more_user:
			case R.id.rl_more_edit_info:
				// Without a record, the tap starts a refresh and asks the user to wait instead of
				// opening the edit screen.
				if (userInfo == null) {
					Toast.makeText(getActivity(), "正在获取用户信息,请稍后", Toast.LENGTH_SHORT).show();
					requestUserDate(true);
					return;
				}
				intent = new Intent(getActivity(), ChangerUserInfoUI.class);
				// The whole UserInfo goes in as an extra, which putExtra accepts only for
				// Serializable or Parcelable types.
				intent.putExtra("changeUserInfo", userInfo);
				break;
			case R.id.rl_more_message:
				intent = new Intent(getActivity(), MessageUI.class);
				break;
			case R.id.rl_more_topic:
				intent = new Intent(getActivity(), MineTopicUI.class);
				break;
			case R.id.rl_more_change_pwd:
				// An empty stored username is treated as a third-party login with no password to
				// change.
				String phoneNumber = CommonUtils.getUserStringData(getActivity(), "username", null);
				if (TextUtils.isEmpty(phoneNumber)) {
					Toast.makeText(getActivity(), "第三方账号登录,没有可修改的密码", Toast.LENGTH_SHORT).show();
					return;
				}
				intent = new Intent(getActivity(), ChangeUserPasswordUI.class);
				intent.putExtra("phoneNumber", phoneNumber);
				break;
			}
			break;
		}
		// Branches that return early skip this, so only an opened screen gets the next_enter and
		// next_exit transition.
		if (intent != null) {
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
		}
	}

	@Override
	protected void changeSkin() {
		int currentTheme = CommonUtils.getIntData(getActivity(), "currentStytle", 0);
		rl_title.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), "SkinTheme/" + currentTheme + "/title_bg.png"));
		// An out-of-range theme only skips the card colour; the title image above is still set.
		if (currentTheme >= 0 && currentTheme < THEME_COLORS.length) {
			rl_user.setBackgroundColor(getResources().getColor(THEME_COLORS[currentTheme]));
		}
	}
}
