/*
 * Lets the user move scenario entries between two grids: the list already shown and the list of
 * further scenarios, both read as parcelable lists from the launching Intent. Tapping an item in
 * either grid removes it from its list, appends it to the other list and refreshes both adapters.
 * The adapters read the lists directly on every call, so there are no copies to keep in step. When
 * the user leaves by the title back button or the hardware back key, both lists are returned with
 * result code 100 and the shown scenario names are cached as one comma-joined string.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.bean.FindMusicScenarioInfo;
import com.app.net.ui.fragment.FindMusicFragment;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.SodukuGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换情景分类
 */
public class ChangeScenarioUI extends Activity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.gv_had_add_scenario)   // 已经显示的情景
	SodukuGridView gv_had_add;

	@ViewInject(R.id.gv_wait_add_scenario)  // 没有显示的情景
	SodukuGridView gv_wait_add;
	
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	/**
	 * Neither adapter holds data of its own; each indexes straight into showScenarioInfo or
	 * moreScenarioInfo, so every change to those lists must be followed by notifyDataSetChanged on
	 * the matching adapter.
	 */
	private HadAddScenarioAdapter addAdapter;
	private WaitAddScenarioAdapter waitAdapter;
	private  List<FindMusicScenarioInfo> showScenarioInfo;
	private  List<FindMusicScenarioInfo> moreScenarioInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_scenario);
		// Injection must run after setContentView and before any annotated field is used,
		// otherwise tv_title and the title bar fields are still null.
		ViewUtils.inject(this);
		tv_title.setText("首页分类");
		setTitleSkin();
		// 获取已经显示的情景和其他更多的情景的集合
		showScenarioInfo = this.getIntent().getParcelableArrayListExtra("showScenarioInfo");
		
		// Either list is null if the caller did not put that extra; the adapters then report zero
		// items.
		moreScenarioInfo = this.getIntent().getParcelableArrayListExtra("moreScenarioInfo");
		// 设置已经显示的情景内容的adapter
		addAdapter = new HadAddScenarioAdapter();
		gv_had_add.setAdapter(addAdapter);
		gv_had_add.setOnItemClickListener(this);
		
		// 设置其他的情景内容的adapter
		waitAdapter = new WaitAddScenarioAdapter();
		gv_wait_add.setAdapter(waitAdapter);
		
		// The waiting grid gets its own anonymous listener while the shown grid uses the activity
		// itself, so each click path knows which list it moves from.
		gv_wait_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 把被点击的情景移动到showScenarioInfo中
				FindMusicScenarioInfo info = (FindMusicScenarioInfo) waitAdapter.getItem(position);
				// The object removed is the very instance taken from this list, so remove finds it
				// whether or not equals is overridden; it is then appended at the end of the shown
				// list.
				moreScenarioInfo.remove(info);
				showScenarioInfo.add(info);
				
				// Both grids refresh because both lists changed.
				addAdapter.notifyDataSetChanged();
				waitAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 已经显示的情景的adapter
	 */
	private class HadAddScenarioAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With the null check, a missing extra gives an empty grid instead of an exception.
			return showScenarioInfo != null ? showScenarioInfo.size():0;
		}

		@Override
		public Object getItem(int position) {
			return showScenarioInfo != null ? showScenarioInfo.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item view; convertView is not used.
			View view = UIUtils.inflate(R.layout.change_scenario_gridview_item);
			TextView tv = (TextView) view.findViewById(R.id.tv_change_scenario_item);
			tv.setText(showScenarioInfo.get(position).getScenarioname());
			return view;
		}
	}
	
	/**
	 * 其他情景的adapter
	 */
	private class WaitAddScenarioAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moreScenarioInfo != null ? moreScenarioInfo.size():0;
		}

		@Override
		public Object getItem(int position) {
			return moreScenarioInfo != null ? moreScenarioInfo.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = UIUtils.inflate(R.layout.change_scenario_gridview_item);
			TextView tv = (TextView) view.findViewById(R.id.tv_change_scenario_item);
			// Items in the waiting grid differ from those in the shown grid only by this text
			// color.
			tv.setTextColor(ChangeScenarioUI.this.getResources().getColor(R.color.washiestfontcolor));
			tv.setText(moreScenarioInfo.get(position).getScenarioname());
			return view;
		}
	}

	/**
	 * Handles taps on the shown grid, as registered in onCreate, and mirrors the waiting grid's
	 * listener by moving the tapped scenario to the end of moreScenarioInfo.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击移除调用的方法，已经显示的情景的点击移除
		FindMusicScenarioInfo info = (FindMusicScenarioInfo) addAdapter.getItem(position);
		// 在集合中移除该对象
		showScenarioInfo.remove(info);
		// 在另外一个集合中添加情景数据
		moreScenarioInfo.add(info);
		// 刷新两个集合的数据
		addAdapter.notifyDataSetChanged();
		waitAdapter.notifyDataSetChanged();
	}
	
	
	private void setTitleSkin() {
		// The theme index defaults to 0 when nothing is stored. Index 0 uses title_back_top.png
		// for the back button and any other index uses title_menu.png; the other images follow the
		// same folder pattern, e.g. theme 2 loads SkinTheme/2/title_bg.png.
		int currentTheme = CommonUtils.getIntData(ChangeScenarioUI.this, "currentStytle", 0);
		if(currentTheme == 0){
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(ChangeScenarioUI.this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(ChangeScenarioUI.this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(ChangeScenarioUI.this, "SkinTheme/"+currentTheme+"/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(ChangeScenarioUI.this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(ChangeScenarioUI.this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(ChangeScenarioUI.this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
	}
	
	/**
	 * Builds the same result as the back-key branch of onKeyDown; the Intent carries the two
	 * lists, and the caller receives them with result code 100.
	 */
	@OnClick(R.id.ib_back)
	public void back(View view) {
		Intent intent = new Intent(this, FindMusicFragment.class);
		// 返回数据
		intent.putParcelableArrayListExtra("showScenarioInfo", (ArrayList<? extends Parcelable>) showScenarioInfo);
		intent.putParcelableArrayListExtra("moreScenarioInfo", (ArrayList<? extends Parcelable>) moreScenarioInfo);
		// 点击返回键调用的方法
		setResult(100, intent);
		
		// Caching runs before finish, so the stored string reflects the final shown list.
		cacheScenarioNames();
		finish();
	}
	
	@OnClick(R.id.ib_play)
	public void play(View view){
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
	
	/**
	 * Joins the shown scenario names in order with commas and no trailing comma, e.g. names A, B
	 * and C become "A,B,C", and stores the result under the key "scenarioname".
	 */
	private void cacheScenarioNames() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < showScenarioInfo.size(); i++) {
			if (i < showScenarioInfo.size() - 1) {
				builder.append(showScenarioInfo.get(i).getScenarioname() + ",");
			} else {
				builder.append(showScenarioInfo.get(i).getScenarioname());
			}
		}
		CommonUtils.cacheStringData(ChangeScenarioUI.this, "scenarioname", builder.toString());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the result is set before super.onKeyDown, whose default handling then
		// finishes the activity; other keys go straight to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, FindMusicFragment.class);
			// 返回数据
			intent.putParcelableArrayListExtra("showScenarioInfo", (ArrayList<? extends Parcelable>) showScenarioInfo);
			intent.putParcelableArrayListExtra("moreScenarioInfo", (ArrayList<? extends Parcelable>) moreScenarioInfo);
			// 点击返回键调用的方法
			setResult(100, intent);
			
			cacheScenarioNames();
		}
		return super.onKeyDown(keyCode, event);
	}
}
