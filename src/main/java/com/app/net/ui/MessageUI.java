/*
 * Hosts a two-page message screen: a ViewPager shows a private-letter fragment at page 0 and a
 * system-message fragment at page 1, with two tab buttons above it. onCreate inflates the layout,
 * injects the annotated views through xUtils, and then calls initView. initView sizes the pager,
 * skins the title bar and fills messagePagers, which the inner adapter reads. A button tap
 * restyles both buttons and moves the pager. A swipe reaches onPageSelected, which applies the
 * same styling, so the buttons follow the visible page either way.
 */
package com.app.net.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.base.impl.PrivateLetterPager;
import com.app.net.ui.base.impl.SystemMessagePager;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MessageUI extends FragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	@ViewInject(R.id.vp_message)
	ViewPager vp_message;
	@ViewInject(R.id.bt_message_private_letter)
	Button bt_letter;
	@ViewInject(R.id.bt_message_system_notify)
	Button bt_message;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.ll_message_private_letter)
	LinearLayout ll_button;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;

	private MessageAdapter adapter;
	private List<Fragment> messagePagers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ViewUtils.inject(this);
		tv_title.setText("消息中心");
		// Must run after ViewUtils.inject, because initView reads the injected fields and would
		// hit null views without it.
		initView();
	}

	private void initView() {

		// ViewPager高度 = 屏幕高度 - 状态栏 - 标题栏 - 按钮栏
		rl_title.measure(0, 0);
		ll_button.measure(0, 0);
		int statusBarHeight = CommonUtils.getStatusBarHeight(this);
		int displayHeight = CommonUtils.getScreen(this)[1];
		// For example, with a 1920 screen, a 75 status bar, a 144 title bar and a 120 button bar,
		// the pager height is 1920 - 75 - 144 - 120 = 1581.
		int vpHeight = displayHeight - statusBarHeight
				- rl_title.getMeasuredHeight() - ll_button.getMeasuredHeight();

		//给标题栏内容赋予皮肤
		setTitleSkin();
		messagePagers = new ArrayList<Fragment>();
		messagePagers.add(new PrivateLetterPager(vpHeight));
		messagePagers.add(new SystemMessagePager());
		// The adapter reads messagePagers on demand, so the list must be filled before setAdapter;
		// list indexes match the page numbers used in onClick and onPageSelected.
		adapter = new MessageAdapter(getSupportFragmentManager());

		vp_message.setAdapter(adapter);
		//设置监听器
		bt_letter.setOnClickListener(this);
		bt_message.setOnClickListener(this);
		vp_message.setOnPageChangeListener(this);
	}

	/**
	 * 按钮的单机事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_message_private_letter:

			bt_letter.setBackgroundResource(R.drawable.loaded_music_select);
			bt_letter.setTextColor(getResources().getColor(R.color.white));

			bt_message.setBackgroundResource(R.drawable.loading_music_unselect);
			bt_message.setTextColor(getResources().getColor(
					R.color.lessimportantfontcolor));
			// When the page changes, setCurrentItem also triggers onPageSelected, which reapplies
			// the same styles.
			vp_message.setCurrentItem(0);
			break;

		case R.id.bt_message_system_notify:

			bt_letter.setBackgroundResource(R.drawable.loaded_music_unselect);
			bt_letter.setTextColor(getResources().getColor(
					R.color.lessimportantfontcolor));

			bt_message.setBackgroundResource(R.drawable.loading_music_select);
			bt_message.setTextColor(getResources().getColor(R.color.white));
			vp_message.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	/*
	 * 标题栏返回按钮的单击项
	 */
	@OnClick(R.id.ib_back)
	public void backPreviousActivity(View v) {
		finish();
	}


	/**
	 *播放列表的点击事件
	 */
	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}


	/**
	 * 给标题栏内容赋予皮肤
	 */
	private void setTitleSkin() {

		// 得到所保存的小皮肤的Identity
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		// The theme id comes from saved int data and defaults to 0. Theme 0 uses title_back_top
		// for the back button, and any other id uses title_menu. For example, theme 2 loads
		// "SkinTheme/2/title_menu.png".
		switch (currentTheme) {
		case 0:
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
			break;

		default:

			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));

			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 页面切换时同步按钮状态
	 */
	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 exist because messagePagers holds two fragments, so the default
		// branch leaves the buttons unchanged.
		switch (position) {
		case 0:
			bt_letter.setBackgroundResource(R.drawable.loaded_music_select);
			bt_letter.setTextColor(getResources().getColor(R.color.white));

			bt_message.setBackgroundResource(R.drawable.loading_music_unselect);
			bt_message.setTextColor(getResources().getColor(
					R.color.lessimportantfontcolor));
			break;
		case 1:

			bt_letter.setBackgroundResource(R.drawable.loaded_music_unselect);
			bt_letter.setTextColor(getResources().getColor(
					R.color.lessimportantfontcolor));

			bt_message.setBackgroundResource(R.drawable.loading_music_select);
			bt_message.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * ViewPager的适配器
	 */
	private class MessageAdapter extends FragmentPagerAdapter {

		public MessageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the fragment instances that were built in initView instead of creating
			// new ones, so the position must be below the size of messagePagers.
			return messagePagers.get(position);
		}

		@Override
		public int getCount() {
			return messagePagers.size();
		}

	}
}
