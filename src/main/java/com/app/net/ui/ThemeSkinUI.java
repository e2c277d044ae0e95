/*
 * Lets the user pick a skin theme from a grid in which each cell shows a preview picture and a
 * name, and a tick marks the current choice. The index stored under "currentStytle" chooses the
 * skin for this screen's title bar and also marks the ticked cell, because a cell's position is
 * its theme index. Tapping a different cell stores that position, reskins the title bar and
 * refreshes the grid so the tick moves.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ThemeSkinUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private String[] skinThemeNames;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.gv_theme_skin)
	GridView gv_theme;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	private SkinThemeAdapter adapter;
	/**
	 * In-memory copy of the stored theme index, compared with grid positions to place the tick.
	 */
	private int currentTheme;
	/**
	 * Indexed by the same position as skinThemeNames; the adapter's count comes from the names
	 * array, so this array of 16 entries must have at least as many entries as there are names.
	 */
	private int[] skinPictures;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_skin);
		ViewUtils.inject(this);
		tv_title.setText("主题");
		initDate();
	}

	private void initDate() {
		currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		setCurrentStyle(currentTheme);
		skinThemeNames = UIUtils.getStringArray(R.array.skin_theme_name);
		skinPictures = new int[]{R.drawable.skin_xingkong,R.drawable.skin_haiyang,R.drawable.skin_shuimohua,R.drawable.skin_liayi,
				R.drawable.skin_chaxiang,R.drawable.skin_dongri,R.drawable.skin_qingrenji,R.drawable.skin_xinchun,R.drawable.skin_shuicaihua,
				R.drawable.skin_qiuye,R.drawable.skin_chengbao,R.drawable.skin_pugongying,R.drawable.skin_yuye,R.drawable.skin_meigui,
				R.drawable.skin_lichun,R.drawable.skin_chihuo};
		adapter = new SkinThemeAdapter();
		// A transparent selector hides the default press highlight, so the tick is the only
		// selection mark.
		gv_theme.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_theme.setAdapter(adapter);
		gv_theme.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
	}

	private void setCurrentStyle(int theme) {
		// Reads the stored index rather than the parameter, so onItemClick must cache the new
		// value before calling this.
		int currentStyle = CommonUtils.getIntData(this, "currentStytle",0);
		if(currentStyle==0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_play.png"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the current theme does nothing; e.g. with 2 stored, tapping position 5 stores 5,
		// loads the title images from SkinTheme/5/, and redraws the cells so the tick moves from 2
		// to 5.
		if(position != currentTheme) {
			CommonUtils.cacheIntData(this, "currentStytle", position);
			currentTheme = position;
			setCurrentStyle(position);
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Builds each cell purely from its position; getItem and getItemId return fixed values that
	 * nothing here reads.
	 */
	private class SkinThemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return skinThemeNames == null ? 0 : skinThemeNames.length;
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
			SkinThemeHolder holder;
			// Child views are looked up once per inflated cell and recovered from the tag when a
			// cell is recycled.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.theme_skin_gridview_item);
				holder = new SkinThemeHolder();
				holder.iv_skin = (ImageView) convertView.findViewById(R.id.iv_theme_skin);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_theme_skin_select);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_theme_skin);
				convertView.setTag(holder);
			} else {
				holder = (SkinThemeHolder) convertView.getTag();
			}
			// Visibility is set in both branches because a recycled cell keeps the tick state of
			// the position it last showed.
			if (position != currentTheme) {
				holder.iv_select.setVisibility(View.INVISIBLE);
			} else {
				holder.iv_select.setVisibility(View.VISIBLE);
			}
			holder.tv.setText(skinThemeNames[position]);
			holder.iv_skin.setImageResource(skinPictures[position]);
			return convertView;
		}
	}
	private class SkinThemeHolder {
		ImageView iv_skin, iv_select;
		TextView tv;
	}

	@Override
	public void onClick(View v) {
		// Only the back and play buttons register this listener; any other id falls through the
		// switch untouched.
		switch(v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_play:
			startActivity(new Intent(ThemeSkinUI.this, PlayMusicLrcUI.class));
			break;
		}
		
	}
	
}
