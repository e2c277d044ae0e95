/*
 * Hosts a two-page pager under a themed title bar: page 0 is built by NowMusicMusicpager and page
 * 1 by NowMusicSelectPager, both sharing the pager view. onCreate binds views before skinning the
 * title and building the pages, because both steps use the injected fields. The on-screen back
 * button moves from page 1 to page 0 or closes the screen, while the hardware back key always
 * closes it. When the screen is destroyed, the cached week and time values are reset to -1.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.base.BasePager;
import com.app.net.ui.base.impl.NowMusicMusicpager;
import com.app.net.ui.base.impl.NowMusicSelectPager;
import com.app.net.utils.CommonUtils;
import com.app.net.view.NowMusicViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class NowMusicUI extends Activity {
	@ViewInject(R.id.vp_now_music)
	NowMusicViewPager vp_now_music;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	private NowMusicAdapter adapter;
	/**
	 * Holds the pages in pager order; the adapter indexes into it by position.
	 */
	private List<BasePager> nowMusicPagers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_music);
		ViewUtils.inject(this);
		setTitleSkin();
		initDate();
	}

	/**
	 * 显示数据
	 */
	private void initDate() {
		tv_title.setText("Now音乐");
		nowMusicPagers = new ArrayList<BasePager>();
		nowMusicPagers.add(new NowMusicMusicpager(this, vp_now_music));
		nowMusicPagers.add(new NowMusicSelectPager(this, vp_now_music));
		adapter = new NowMusicAdapter();
		vp_now_music.setAdapter(adapter);
	}

	/**
	 * 设置标题皮肤
	 */
	private void setTitleSkin() {
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
		}
	}

	@OnClick(R.id.ib_back)
	public void back(View v) {
		// On page 1 the title back button returns to page 0 instead of closing; on page 0 it
		// finishes with the exit animation.
		if (vp_now_music.getCurrentItem() == 1) {
			vp_now_music.setCurrentItem(0);
		} else {
			finish();
			overridePendingTransition(0, R.anim.pre_exit);
		}
	}

	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}

	/**
	 * 拦截返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen from either page, unlike the title back button,
		// and returns true so the default handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.pre_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置适配器
	 */
	private class NowMusicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at 2 to match the two pages added in initDate; adding a page means changing
			// both.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager = nowMusicPagers.get(position);
			container.addView(pager.getRootView());
			// The page's initDate runs each time the pager instantiates it, so a page that was
			// destroyed and rebuilt loads its data again.
			pager.initDate();
			// The root view is returned as the key, so isViewFromObject can compare the view with
			// the object directly.
			return pager.getRootView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(nowMusicPagers.get(position).getRootView());
		}
	}

	/**
	 * 当界面销毁时,重置缓存的week和time
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both values are set to -1 when the screen is destroyed, so the next visit does not start
		// from the cached ones.
		CommonUtils.cacheIntData(this, "week", -1);
		CommonUtils.cacheIntData(this, "time", -1);
	}
}
