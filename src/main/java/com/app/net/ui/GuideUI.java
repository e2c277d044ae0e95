/*
 * Runs on app start. A user who has already left the guide is forwarded to MainUI at once.
 * Otherwise it pages through three full-screen guide images, fades in a jump button on the last
 * page, and on tap saves theme 0 and the seen flag, then opens MainUI.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideUI extends Activity implements OnPageChangeListener, OnClickListener {

	@ViewInject(R.id.vp_guide)
	ViewPager vp_guide;
	@ViewInject(R.id.bt_guide_jump)
	Button bt_jump;

	private List<ImageView> imageViewList;
	private int status_bar_height;
	private int[] guidePagers;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A returning user (the jump button stored isFirstOpenApp=false) goes straight to MainUI.
		if (!CommonUtils.getBooleanData(this, "isFirstOpenApp", true)) {
			startActivity(new Intent(this, MainUI.class));
			finish();
			return;
		}
		// 启动到引导界面的时候 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this);
		initView();

	}

	


	private void initView() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		status_bar_height = CommonUtils.getStatusBarHeight(this);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Measuring with unspecified specs gives the button's natural width before layout.
		bt_jump.measure(0, 0);
		int btWidth = bt_jump.getMeasuredWidth();
		bt_jump.getMeasuredHeight();
		// Centres the button horizontally; for example, a width of 720 and a button of 200 give a
		// margin of 260.
		int startMargin = (width-btWidth)/2;
		// Puts the button 80% down the area below the status bar; for example, (1280 − 50) × 0.8
		// gives 984.
		int topMargin = (int) ((height-status_bar_height)*0.8);
		layoutParams.setMargins(startMargin, topMargin, 0, 0);
		
		bt_jump.setLayoutParams(layoutParams);
		imageViewList = new ArrayList<ImageView>();
		guidePagers = new int[]{
				R.drawable.guide_1,
				R.drawable.guide_2,
				R.drawable.guide_3
		};
		for (int i = 0; i < guidePagers.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(guidePagers[i]);
			imageViewList.add(iv);
		}

		GuideViewPagerAdapter adapter = new GuideViewPagerAdapter();
		vp_guide.setAdapter(adapter);
		vp_guide.setOnPageChangeListener(this);
		bt_jump.setOnClickListener(this);

	}	





	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int currentItem) {
		if (currentItem == imageViewList.size() - 1) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(1000);
			// Keeps the button at full opacity after the fade ends.
			alphaAnimation.setFillAfter(true);
			bt_jump.startAnimation(alphaAnimation);
			bt_jump.setVisibility(View.VISIBLE);
		} else {
			// Clearing the animation and hiding the button means swiping back from the last page
			// removes it.
			bt_jump.clearAnimation();
			bt_jump.setVisibility(View.GONE);
		}
	}



	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	@Override
	public void onClick(View v) {
		// Resets the skin index to 0, which FriendTopicUI reads in setTitleSkin.
		CommonUtils.cacheIntData(this, "currentStytle", 0);
		CommonUtils.cacheBooleanData(this, "isFirstOpenApp",false);
		Intent intent=new Intent(this,MainUI.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reuses the same three ImageViews. destroyItem detaches each one so instantiateItem can add
	 * it again, since a view may have only one parent.
	 */
	private class GuideViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return imageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViewList.get(position));
		}		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = imageViewList.get(position);
			container.addView(iv);
			return iv;
		}
	}
}
