/*
 * Shows two tabs over one fragment container: songs already downloaded and songs still
 * downloading, both backed by the DownloadManager from DownloadService. The screen opens on the
 * downloaded tab. currentSelect records which tab is showing, so a tap on the active tab does
 * nothing. Switching tabs swaps the button backgrounds and text colours and replaces the container
 * with a new fragment.
 */
package com.app.net.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.fragment.MusicLoadedFragment;
import com.app.net.ui.fragment.MusicLoadingFragment;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 下载歌曲界面
 * 
 */
public class DownLoadMusicUI extends FragmentActivity implements
		View.OnClickListener {
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.bt_download_music_loading)
	Button bt_loading;
	@ViewInject(R.id.bt_download_music_downloaded)
	Button bt_downloaded;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	private DownloadManager downloadManager;
	/**
	 * 0 means the downloaded tab and 1 the downloading tab. A new fragment is created only when
	 * this value changes.
	 */
	private int currentSelect = 0; // 用于记录选中的界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_center_download_music_pager);
		// Must run before setTitleSkin and initDate, which use the injected views.
		ViewUtils.inject(this); // xutils注解开启
		tv_title.setText("缓存歌曲");
		setTitleSkin();
		initDate();
	}

	private void setTitleSkin() {
		// Same skin rule as the delete screen: SkinTheme/<index> assets, with the back-arrow image
		// only for theme 0.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		}

	}

	/**
	 * 事件初始化,及点击监听
	 */
	private void initDate() {
		// Fetched once here and passed to every fragment the tab switches create, so all of them
		// work on one manager.
		downloadManager = DownloadService
				.getDownloadManager(UIUtils.getContext());
		// The first fragment matches currentSelect's starting value of 0.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_download_music,
						new MusicLoadedFragment(downloadManager)).commit(); // 默认进入查看已经下载歌曲界面
		ib_back.setOnClickListener(this); // 监听注册
		ib_play.setOnClickListener(this);
		bt_downloaded.setOnClickListener(this);
		bt_loading.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back: // 返回按钮
			finish();
			break;
		case R.id.bt_download_music_downloaded: // 已经下载按钮
			// Acts only when the downloading tab is showing. The replace call drops that fragment.
			if (currentSelect != 0) {
				bt_downloaded
						.setBackgroundResource(R.drawable.loaded_music_select);
				bt_downloaded.setTextColor(getResources().getColor(R.color.white));
				bt_loading
						.setBackgroundResource(R.drawable.loading_music_unselect);
				bt_loading.setTextColor(getResources().getColor(
						R.color.lessimportantfontcolor));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_download_music,
								new MusicLoadedFragment(downloadManager))
						.commit(); // 显示已经下载
				currentSelect = 0;
			}
			break;
		case R.id.bt_download_music_loading: // 正在下载按钮
			// Acts only when the downloaded tab is showing. The downloading fragment also receives
			// this activity.
			if (currentSelect == 0) {
				bt_downloaded
						.setBackgroundResource(R.drawable.loaded_music_unselect);
				bt_downloaded.setTextColor(getResources().getColor(
						R.color.lessimportantfontcolor));
				bt_loading.setBackgroundResource(R.drawable.loading_music_select);
				bt_loading.setTextColor(getResources().getColor(R.color.white));
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fl_download_music,
								new MusicLoadingFragment(this, downloadManager))
						.commit();
				currentSelect = 1;
			}
			break;
		case R.id.ib_play:// 展示与播放按钮
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;
		}
	}

}
