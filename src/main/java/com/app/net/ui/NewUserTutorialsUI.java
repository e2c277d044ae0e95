/*
 * Shows a new-user tutorial screen: a list of eight tutorial images topped by a header holding
 * eight underlined titles, each of which scrolls the list to its matching image. onCreate binds
 * the views, adds the header, fills the titles, fills the image array and only then attaches the
 * adapter, because the adapter's count and views read that array. The title bar takes its images
 * from a stored theme index in setTitleSkin. The back and play buttons are bound by annotation,
 * while the title clicks go through onClick.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NewUserTutorialsUI extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_tutorial1)
	TextView tv_tutorial1;
	@ViewInject(R.id.tv_tutorial2)
	TextView tv_tutorial2;
	@ViewInject(R.id.tv_tutorial3)
	TextView tv_tutorial3;
	@ViewInject(R.id.tv_tutorial4)
	TextView tv_tutorial4;
	@ViewInject(R.id.tv_tutorial5)
	TextView tv_tutorial5;
	@ViewInject(R.id.tv_tutorial6)
	TextView tv_tutorial6;
	@ViewInject(R.id.tv_tutorial7)
	TextView tv_tutorial7;
	@ViewInject(R.id.tv_tutorial8)
	TextView tv_tutorial8;

	@ViewInject(R.id.lv_new_user_tutorial)
	ListView lv_tutorial;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;

	/**
	 * Drawable ids of the tutorial images in display order; the adapter reads it, so it must be
	 * set before setAdapter runs.
	 */
	private int[] userTutorials;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_tutorial);
		ViewUtils.inject(this);
		tv_title.setText("新手教程");
		View headView = UIUtils.inflate(R.layout.new_user_tutorial_listview_header);
		// The second inject binds fields against the inflated header rather than the activity
		// layout, so it must run before the tutorial titles are given text or listeners.
		ViewUtils.inject(this, headView);
		// The header takes list position 0, which shifts tutorial image k to position k; onClick
		// relies on this offset.
		lv_tutorial.addHeaderView(headView);
		setTitleSkin();

		// Each title is HTML, so it renders underlined, bold and dark grey; the same string
		// variable is reused for all eight titles.
		String textTutorial = "<u><font color='#333333'><b>1.如何使用更多播放器</b></font></u>";
		tv_tutorial1.setText(Html.fromHtml(textTutorial));
		textTutorial = "<u><font color='#333333'><b>2.如何添加音乐分类</b></font></u>";
		tv_tutorial2.setText(Html.fromHtml(textTutorial));
		textTutorial = "<u><font color='#333333'><b>3.如何把歌曲分享给朋友</b></font></u>";
		tv_tutorial3.setText(Html.fromHtml(textTutorial));
		textTutorial = "<u><font color='#333333'><b>4.如何使用定时关闭</b></font></u>";
		tv_tutorial4.setText(Html.fromHtml(textTutorial));
		textTutorial = "<u><font color='#333333'><b>5.如何删除上传的歌单</b></font></u>";
		tv_tutorial5.setText(Html.fromHtml(textTutorial));
		textTutorial = "<u><font color='#333333'><b>6.如何修改昵称﹑简介</b></font></u>";
		tv_tutorial6.setText(Html.fromHtml(textTutorial));
		textTutorial = "<u><font color='#333333'><b>7.如何清除缓存</b></font></u>";
		tv_tutorial7.setText(Html.fromHtml(textTutorial));
		textTutorial = "<u><font color='#333333'><b>8.如何对歌曲点赞吐槽</b></font></u>";
		tv_tutorial8.setText(Html.fromHtml(textTutorial));

		userTutorials = new int[] { R.drawable.new_user_tutorials_1, R.drawable.new_user_tutorials_2,
				R.drawable.new_user_tutorials_3, R.drawable.new_user_tutorials_4, R.drawable.new_user_tutorials_5,
				R.drawable.new_user_tutorials_6, R.drawable.new_user_tutorials_7, R.drawable.new_user_tutorials_8, };
		tv_tutorial1.setOnClickListener(this);
		tv_tutorial2.setOnClickListener(this);
		tv_tutorial3.setOnClickListener(this);
		tv_tutorial4.setOnClickListener(this);
		tv_tutorial5.setOnClickListener(this);
		tv_tutorial6.setOnClickListener(this);
		tv_tutorial7.setOnClickListener(this);
		tv_tutorial8.setOnClickListener(this);
		// The adapter is attached last, after userTutorials exists, since getCount and getView
		// read it.
		lv_tutorial.setAdapter(new UserTutorialsAdapter(this));
	}

	@OnClick(R.id.ib_back)
	public void backPreviousActivity(View v) {
		finish();
		// Passing 0 as the enter animation leaves the incoming screen unanimated while this one
		// plays the exit animation.
		overridePendingTransition(0, R.anim.pre_exit);
	}

	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}

	/**
	 * 设置标题皮肤
	 */
	private void setTitleSkin() {
		// Reads the stored theme index, with 0 as the default; only the back button image differs
		// by branch, title_back_top for theme 0 and title_menu otherwise.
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

	/**
	 * Serves one full-width image per entry of userTutorials; items carry no data or ids, so
	 * getItem gives null and getItemId gives 0.
	 */
	private class UserTutorialsAdapter extends BaseAdapter {

		private Context mContext;

		public UserTutorialsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return userTutorials.length;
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
			// A new ImageView is built on every call and convertView is ignored, so nothing is
			// recycled when rows scroll.
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(userTutorials[position]);
			return iv;
		}

	}

	@Override
	public void onClick(View v) {
		// Title n selects list position n rather than n - 1 because the header sits at position 0;
		// for example tutorial 3 selects position 3, the third image.
		switch (v.getId()) {
		case R.id.tv_tutorial1:
			lv_tutorial.setSelection(1);
			break;
		case R.id.tv_tutorial2:
			lv_tutorial.setSelection(2);
			break;
		case R.id.tv_tutorial3:
			lv_tutorial.setSelection(3);
			break;
		case R.id.tv_tutorial4:
			lv_tutorial.setSelection(4);
			break;
		case R.id.tv_tutorial5:
			lv_tutorial.setSelection(5);
			break;
		case R.id.tv_tutorial6:
			lv_tutorial.setSelection(6);
			break;
		case R.id.tv_tutorial7:
			lv_tutorial.setSelection(7);
			break;
		case R.id.tv_tutorial8:
			lv_tutorial.setSelection(8);
			break;
		default:
			break;
		}

	}

}
