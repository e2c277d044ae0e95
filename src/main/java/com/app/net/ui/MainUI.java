/*
 * Runs the app's main screen: a sliding left menu plus a bottom radio group that switches four tab
 * fragments inside one container. onCreate builds the menu and checks the network, then either
 * calls init (create the tabs, register the broadcast receiver, copy the app icon to external
 * storage) or shows the no-network panel and locks the menu swipe until checkNet succeeds. A tab
 * switch hides the current fragment and adds or shows the chosen one, refreshing counts or unread
 * messages on some tabs. Theme edits in shared preferences reach changeSkin through the registered
 * listener.
 */
package com.app.net.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.DownloadInfo;
import com.app.net.bean.UserInfo;
import com.app.net.db.RecentlyplayerListDao;
import com.app.net.manager.BaseApplication;
import com.app.net.ui.fragment.CircleOfFriendsFragment;
import com.app.net.ui.fragment.FindMusicFragment;
import com.app.net.ui.fragment.LeftMenuFragment;
import com.app.net.ui.fragment.MineCenterFragment;
import com.app.net.ui.fragment.MoreMusicFragment;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

/**
 * 主界面
 * 
 */
@SuppressLint("NewApi")
public class MainUI extends SlidingFragmentActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, RadioGroup.OnCheckedChangeListener {

	private SlidingMenu slidingMenu;
	/**
	 * Set when the user-icon broadcast arrives; onRestart consumes it once instead of refetching
	 * user data for tab 3.
	 */
	private boolean isChangeUserInfo = false;
	private DataChagneReceiver receiver;
	/**
	 * Created lazily on first need, in onCheckedChanged or onRestart, then reused.
	 */
	private RecentlyplayerListDao dao;

	/**
	 * Static reference to the live instance, assigned in onCreate so other code can reach this
	 * activity.
	 */
	public static MainUI mainUI;
	private boolean netIsAvailable;
	private ColorStateList cs;
	private Drawable drawable;

	@ViewInject(R.id.rb_home)
	RadioButton rb_home;
	@ViewInject(R.id.rb_myMusic)
	RadioButton rb_myMusic;
	@ViewInject(R.id.rb_search)
	RadioButton rb_search;
	@ViewInject(R.id.rb_more)
	RadioButton rb_more;
	@ViewInject(R.id.rg_main_home)
	private RadioGroup radioGroup;
	/**
	 * currentTabIndex is the tab now shown and index the tab last chosen; both start at 0, which
	 * matches the first fragment that init shows.
	 */
	private int currentTabIndex;
	private int index;
	
	public CircleOfFriendsFragment circleOfFriendsFragment ;
	public FindMusicFragment findMusicFragment ;
	public MineCenterFragment mineCenterFragment ;
	public MoreMusicFragment moreMusicFragment ;
	@ViewInject(R.id.rl_mine_unReadLetter)
	public RelativeLayout rl_unreadLetter ;
	@ViewInject(R.id.ll_main_home_not_net)
	LinearLayout ll_notNet;
	@ViewInject(R.id.tv_mine_unReadLetter)
	public TextView tv_unreadLetter;
	//当前要显示的fragment
	private Fragment[] fragments;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_home);
		// Fills the @ViewInject fields and binds the @OnClick handlers, so it must run after
		// setContentView and before any of those views is used.
		ViewUtils.inject(this);
		
		mainUI = this;
		
		// 设置左侧滑动菜单
		setBehindContentView(R.layout.main_left);// 设置左菜单
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);// 设置左侧菜单
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置要使菜单滑动，触碰屏幕的范围
		int mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Keeps a third of the screen width of the main content visible while the menu is open; on
		// a 1080-pixel-wide screen the offset is 1080 * 1 / 3 = 360 pixels.
		slidingMenu.setBehindOffset(mScreenWidth * 1 / 3);

		// The left menu is attached whatever the network state, because getLeftMenuFragment and
		// checkNet look it up by its tag.
		initFragment();
		BaseApplication.getInstance().addActivity(this);
		netIsAvailable = CommonUtils.getNetIsAvailable(this);
		if(netIsAvailable){
			init();
		}else {
			ll_notNet.setVisibility(View.VISIBLE);
			// Without network the tabs are never created, so swipe-to-open stays disabled until
			// checkNet succeeds.
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		// Runs in both branches because it touches only the radio group and its buttons, never the
		// fragments.
		changeSkin();
		//注册观察preference文件并监听
		CommonUtils.getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * The array order fixes the index each radio button maps to in onCheckedChanged; only the
	 * first fragment is added here, the others on their first selection.
	 */
	private void init() {
		findMusicFragment = new FindMusicFragment();
		mineCenterFragment = new MineCenterFragment();
		circleOfFriendsFragment = new CircleOfFriendsFragment();
		// This fragment receives the unread-letter views from this layout so it can update them
		// itself.
		moreMusicFragment = new MoreMusicFragment(rl_unreadLetter,tv_unreadLetter);
		fragments = new Fragment[] { findMusicFragment, mineCenterFragment ,circleOfFriendsFragment , moreMusicFragment};
		getSupportFragmentManager().beginTransaction()
		.add(R.id.rl_fragment_container, findMusicFragment)
		.show(findMusicFragment).commit();
		// The button is checked before the listener is attached, so the initial selection does not
		// start a fragment transaction.
		radioGroup.check(R.id.rb_home);
		radioGroup.setOnCheckedChangeListener(this);		
		registerReceiver();
		try {
			//创建图标保存目录，并把应用图标拷贝到SD卡
			final File dir = new File(Environment.getExternalStorageDirectory()+"/Chao/icon");
			// mkdirs also creates missing parent folders; its result is not checked.
			if(!dir.exists()){
				dir.mkdirs();
			}
			// A copy failure only prints a stack trace and startup continues.
			CommonUtils.copyBigDataToSD(MainUI.this, "/sdcard/Chao/icon/app_icon");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Retry handler on the no-network panel: on success it hides the panel, restores the menu
	 * swipe, reloads the left menu's user data when logged in, and then runs init as onCreate
	 * would have.
	 */
	@OnClick(R.id.tv_retry)
	public void checkNet(View view){
		netIsAvailable = CommonUtils.getNetIsAvailable(this);
		if(netIsAvailable){
			ll_notNet.setVisibility(View.INVISIBLE);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			boolean loginState = CommonUtils.getUserBooleanData(MainUI.this, "isLogin", false);
			if(loginState){
				getLeftMenuFragment().requestUserMessage();
			}
			init();
		}else {
			Toast.makeText(this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	
		// An unknown id leaves index unchanged, so the comparison below is false and no switch
		// happens.
		switch (checkedId) {
		case R.id.rb_home:
			index = 0;
			break;
		case R.id.rb_myMusic:
			index = 1;
			break;
		case R.id.rb_search:
			index = 2;
			break;
		case R.id.rb_more:
			index = 3;
			break;

		default:
			break;
		}
		if(currentTabIndex != index){
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			// This listener is attached only in init, so fragments is populated whenever this
			// runs.
			trx.hide(fragments[currentTabIndex]);
			// The first visit to a tab only adds its fragment; later visits refresh tab 3 or tab 1
			// first. For example, the first tap on rb_more adds fragment 3 without a request, and
			// a later tap requests unread letters if the user is logged in and online.
			if(!fragments[index].isAdded()){
				trx.add(R.id.rl_fragment_container, fragments[index]);
			}else if(index == 3){
				//判断用户当前是否是登录状态,如果是登录状态，则去服务器端请求未读消息
				boolean loginState = CommonUtils.getUserBooleanData(MainUI.this, "isLogin", false);
				if(loginState){
					netIsAvailable = CommonUtils.getNetIsAvailable(this);
					if(netIsAvailable){
						moreMusicFragment.requestUnreadLetter();
					}
				}
			}else if(index == 1){
				if(dao == null) dao = new RecentlyplayerListDao(this);
				// Shows the recently played count and the number of downloads in STATE_SUCCESS as
				// text.
				mineCenterFragment.getRecentMusic().setText(dao.getCount()+"");
				int downloadInfoListCount = mineCenterFragment.getDownloadManager().getDownloadInfoListCount(DownloadInfo.STATE_SUCCESS);
				mineCenterFragment.getTv_download_music().setText(downloadInfoListCount+"");
			}
			trx.show(fragments[index]).commit();
		}
		// Assigned even when nothing switched, so the next switch hides the fragment that is
		// really shown.
		currentTabIndex = index;
	}

	@Override
	public void onResume() {
		super.onResume();
		//每次回到主页，刷新左侧菜单的列表
		getLeftMenuFragment().notifyListView();
	}

	/**
	 * Reads the theme number stored under "currentStytle" (0 when unset) and restyles the bottom
	 * bar: a background image from that theme's folder, plus an icon and text colour for each of
	 * the four buttons. Theme 0 uses bundled selector drawables; themes 1 to 15 take a colour list
	 * here and icons from image files below.
	 */
	protected void changeSkin() {
		tabIcons:
		{
			//当前的主题
			int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
			radioGroup.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/main_bottom_bg.png"));
			switch (currentTheme) {
			case 0:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color);
				
				drawable = UIUtils.getDrawable(R.drawable.find_music_selector);
				rb_home.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_home.setTextColor(cs);
				
				drawable = UIUtils.getDrawable(R.drawable.my_music_selector);
				rb_myMusic.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_myMusic.setTextColor(cs);
				
				drawable = UIUtils.getDrawable(R.drawable.search_music_selector);
				rb_search.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_search.setTextColor(cs);
				
				drawable = UIUtils.getDrawable(R.drawable.load_more_selector);
				rb_more.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_more.setTextColor(cs);
				// The labelled break leaves the whole block, so theme 0 skips the image-file icon
				// loading below.
				break tabIcons;
			case 1:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color1);
				break;
			case 2:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color2);
				break;
			case 3:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color3);
				break;			
			case 4:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color4);
				break;				
			case 5:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color5);
				break;				
			case 6:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color6);
				break;				
			case 7:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color7);
				break;				
			case 8:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color8);
				break;				
			case 9:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color9);
				break;				
			case 10:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color10);
				break;				
			case 11:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color11);
				break;				
			case 12:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color12);
				break;				
			case 13:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color13);
				break;	
			case 14:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color14);
				break;
			case 15:
				cs = getResources().getColorStateList(R.color.main_home_tab_text_color15);
				break;
			// A theme number above 15 leaves cs at its previous value, while icons still load from
			// that theme's folder.
			default:
				break;
			}
			// For theme 3, for example, icons come from "SkinTheme/3/find_music.png" and its
			// siblings, and the text uses main_home_tab_text_color3.
			if(currentTheme != 0){
				drawable = CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/find_music.png");
				rb_home.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_home.setTextColor(cs);
				
				drawable = CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/mine_music.png");
				rb_myMusic.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_myMusic.setTextColor(cs);
				
				drawable = CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/circle_friends.png");
				rb_search.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_search.setTextColor(cs);
				
				drawable = CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/more_music.png");
				rb_more.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				rb_more.setTextColor(cs);
			}
		}
	}

	/*
	 * 注册换头像的广播和下载数据变化的广播
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// onReceive acts only on the user-icon action; the download action reaches it and is not
		// handled.
		filter.addAction("com.app.net.changeUserIcon");
		filter.addAction("com.app.net.downDataChange");
		receiver = new DataChagneReceiver();
		// Registration happens only from init, so receiver stays null when the network check
		// fails, and onDestroy checks for that.
		registerReceiver(receiver, filter);
	}

	/**
	 * 初始化fragment
	 */
	public void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		// The tag lets getLeftMenuFragment find this fragment later; commit schedules the
		// transaction rather than running it at once.
		bt.replace(R.id.fl_left_menu, new LeftMenuFragment(), "left_menu");// 将一个fragment填充到指定的布局中
		bt.commit();
	}

	public LeftMenuFragment getLeftMenuFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// Returns null if no fragment carries the tag.
		LeftMenuFragment leftMenuFragment = (LeftMenuFragment) fm.findFragmentByTag("left_menu");
		return leftMenuFragment;
	}

	@Override
	protected void onRestart() {
		// Mirrors the tab-switch refresh on return to this activity: tab 1 re-reads its counts,
		// and tab 3 refetches unread letters and user data unless the icon broadcast already
		// delivered new user info, in which case the flag is cleared instead.
		if(index == 1){
			if(dao == null) dao = new RecentlyplayerListDao(this);
			mineCenterFragment.getRecentMusic().setText(dao.getCount()+"");
			int downloadInfoListCount = mineCenterFragment.getDownloadManager().getDownloadInfoListCount(DownloadInfo.STATE_SUCCESS);
			mineCenterFragment.getTv_download_music().setText(downloadInfoListCount+"");
		}else if(index == 3){
			if(isChangeUserInfo){
				isChangeUserInfo = false;
			}else{
				//判断用户当前是否是登录状态,如果是登录状态，则去服务器端请求最新的消息
				boolean loginState = CommonUtils.getUserBooleanData(MainUI.this, "isLogin", false);
				if(loginState){
					boolean netIsAvailable = CommonUtils.getNetIsAvailable(this);
					if(netIsAvailable){
						moreMusicFragment.requestUnreadLetter();
						moreMusicFragment.requestUserDate(true);
					}
				}
			}
		}
		super.onRestart();
	}
	
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back while the menu is closed goes to exit and is reported as not handled; other keys,
		// and Back while the menu is open, go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&&!slidingMenu.isMenuShowing()) {
			exit();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
	/**
	 * 双击退出程序
	 */
	public void exit() {
		// Two back presses within 2000 ms exit. Presses at 10000 and 11500 ms exit; presses at
		// 10000 and 12500 ms only show the toast again and restart the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Clears the stored timed-close flag before shutting down.
			CommonUtils.cacheBooleanData(MainUI.this, "isOpenTimingClose", false);
			//判断是否开了下载服务，如果有，则要在程序退出的时候停掉此服务
			boolean serviceRunning = CommonUtils.isRunService("com.app.net.service.DownloadService");
			if(serviceRunning){
				Intent intent = new Intent();  
				intent.setAction("download.service.action");
				// Services are stopped through an implicit action intent rather than by class.
				UIUtils.getContext().stopService(intent);  
			}
			//判断是否开启了音乐播放服务，如果开了，则停掉此服务，否则退出程序
			boolean runService = CommonUtils.isRunService("com.app.net.service.MediaPlayerService");
			if(runService){
				Intent intent = new Intent();  
				intent.setAction("com.net.music.service.meidaplayer");
				UIUtils.getContext().stopService(intent);  
			}else{
				// The application's exit runs only when the media player service is not running;
				// otherwise stopping that service is the last step taken.
				BaseApplication.getInstance().exit();
			}
		}
	}

	/**
	 * 当preference文件中的主题改变的时候，重新加载主题
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the theme key triggers a reskin; other preference edits are ignored.
		if(key.equals("currentStytle")){
			changeSkin();
		}
	}

	/**
	 * 广播接收者，用于用户信息改变后，对fragment的更新
	 * 
	 */
	private class DataChagneReceiver extends BroadcastReceiver {
		/**
		 * Marks the user info as changed, then pushes the parcelled user to the left menu and the
		 * tab-3 fragment; a missing extra leaves both untouched. The receiver exists only after
		 * init, so moreMusicFragment is set here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.app.net.changeUserIcon".equals(action)) {
				isChangeUserInfo = true;
				UserInfo userInfo = intent.getParcelableExtra("ChangeUserInfo");
				if(userInfo != null){
					getLeftMenuFragment().setUserInfo(userInfo);
					moreMusicFragment.setUserInfo(userInfo);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("有销毁吗");
		super.onDestroy();
		// receiver is null when init never ran, so there is nothing to unregister.
		if (receiver != null)
			unregisterReceiver(receiver);
	}
}
