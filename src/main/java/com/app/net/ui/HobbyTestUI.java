/*
 * Runs a four-page taste test inside a swipeable pager. The pages are an animation test, a
 * free-selection test, a music test and a result page, all built once in onCreate and kept in one
 * list. The adapter attaches a page's root view when the pager asks for it and calls that page's
 * initDate each time it is attached. addTestResult appends a code to a shared builder and re-runs
 * setup on the result page. The title bar is skinned from a stored theme number, and both the back
 * key and the back button close with the same exit animation.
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
import com.app.net.ui.base.impl.HobbyAnimationTestPager;
import com.app.net.ui.base.impl.HobbyFreeSelectionTestPager;
import com.app.net.ui.base.impl.HobbyMusicTestPager;
import com.app.net.ui.base.impl.HobbyTestTestResultPager;
import com.app.net.utils.CommonUtils;
import com.app.net.view.NowMusicViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 	口味测试主界面
 *
 */
public class HobbyTestUI extends Activity {
    @ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.nsvp_hobby_test)
	private NowMusicViewPager vpHobbyTest;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	
	/**
	 * Returns the injected pager, which is null until ViewUtils.inject runs in onCreate.
	 */
	public NowMusicViewPager getVpHobbyTest() {
		return vpHobbyTest;
	}

	private List<BasePager> mViewPagers;
	/**
	 * Codes pile up in call order with no separator and are never cleared, so appending "A" and
	 * then "B" leaves "AB" for the life of the activity.
	 */
	public  StringBuilder builder = new StringBuilder();
	/**
	 * This needs initDate to have filled mViewPagers first; index 3 is the
	 * HobbyTestTestResultPager, the fourth page added.
	 */
	public void addTestResult(String specialCode){
		builder.append(specialCode);
		// The pager builds the result page before the last answer, so it is worked out again here.
		mViewPagers.get(3).initDate();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_speech_recognition);
		// Injection has to come after setContentView and before initDate, because initDate and
		// setTitleSkin use the injected views.
		ViewUtils.inject(this);
		initDate();
	}
	
	private void initDate() {
		tv_title.setText("口味测试");
		setTitleSkin();
		// The list is filled before setAdapter, so getCount already reports 4 when the pager first
		// lays out.
		mViewPagers = new ArrayList<BasePager>();
		mViewPagers.add(new HobbyAnimationTestPager(this));
		mViewPagers.add(new HobbyFreeSelectionTestPager(this));
		mViewPagers.add(new HobbyMusicTestPager(this));
		mViewPagers.add(new HobbyTestTestResultPager(this));
		vpHobbyTest.setAdapter(new HobbyTestAdapter());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		// The back key finishes with the same exit animation as the back button and consumes the
		// event; every other key gets default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 finish();   
		     overridePendingTransition(0, R.anim.pre_exit);
			return true;
		}else{
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	
	@OnClick(R.id.ib_back)
	public void back(View v){
		finish();
        overridePendingTransition(0,R.anim.pre_exit);
	}
	
	@OnClick(R.id.ib_play)
	public void play(View v){
		startActivity(new Intent(this,PlayMusicLrcUI.class));
	}
	
	private void setTitleSkin(){
		// The theme number is read under "currentStytle" and defaults to 0. It picks the folder
		// SkinTheme/<n>/, so theme 2 loads SkinTheme/2/title_bg.png. Theme 0 puts the back-arrow
		// image on the back button, and any other theme puts title_menu.png there.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		 if(currentTheme == 0){
			 rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,"SkinTheme/"+currentTheme+"/title_bg.png"));
			 ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			 ib_play.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_play.png"));
		 }else{
			 rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,"SkinTheme/"+currentTheme+"/title_bg.png"));
			 ib_back.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_menu.png"));
			 ib_play.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"+currentTheme+"/title_play.png"));
		 }
	}

	private class HobbyTestAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// A null or empty list gives the pager 0 pages.
			return mViewPagers != null && mViewPagers.size() != 0 ? mViewPagers.size() : 0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			// instantiateItem returns the root view itself as the page key, so a plain identity
			// comparison is enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the pager object stays in the list so it can be attached
			// again later.
			container.removeView(mViewPagers.get(position).getRootView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager basePager = mViewPagers.get(position);
			container.addView(basePager.getRootView());
			// initDate runs on every attach, not only the first one, so a page that scrolls back
			// into range is set up again.
			basePager.initDate();
			return basePager.getRootView();
		}
		
	}

}
