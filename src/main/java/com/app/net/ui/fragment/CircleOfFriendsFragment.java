/*
 * Hosts a two-page ViewPager with tabs, plus a title bar holding two buttons that open other
 * screens. Page swipes and tab clicks both keep currentType in step with the shown page.
 * setTextViewBg then styles the tabs: the selected tab gets the current theme color, the other
 * gets white text. changeSkin restyles the title bar and its icons from the theme index stored
 * under "currentStytle". The pages are built in onActivityCreated, so the pager needs the injected
 * views to exist first.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.AddFocusUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.base.BasePager;
import com.app.net.ui.base.impl.FriendFocusPager;
import com.app.net.ui.base.impl.FriendSidePager;
import com.app.net.utils.CommonUtils;
import com.app.net.view.FriendViewPager;
import com.app.net.view.SkinableFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CircleOfFriendsFragment extends SkinableFragment
implements ViewPager.OnPageChangeListener,View.OnClickListener{

	@ViewInject(R.id.rl_friend_title)
	RelativeLayout rl_title;//标题
    @ViewInject(R.id.ib_friend_add_focus)
    ImageButton ib_add_focus;//添加关注
    @ViewInject(R.id.ib_friend_listend_music)
    ImageButton ib_listen_music;
    @ViewInject(R.id.tv_friend_focus)
    TextView tv_focus;//好友圈
    @ViewInject(R.id.tv_friend_side)
    TextView tv_side;//街边
    @ViewInject(R.id.vp_friend)
    FriendViewPager vp_friend;//视图
    /**
     * The pager's pages, in order. Index 0 is FriendFocusPager and index 1 is FriendSidePager,
     * matching the currentType values 0 and 1.
     */
    List<BasePager> mViewPager = new ArrayList<BasePager>();
	/**
	 * The page index the tabs are styled for.
	 */
	private int currentType = 0;
	/**
	 * The theme color last chosen by setTextViewBg. A theme index outside 0 to 15 leaves it
	 * unchanged, and it starts at 0.
	 */
	private int cs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View friendView = inflater.inflate(R.layout.main_friend_pager, container, false);
        ViewUtils.inject(this, friendView);
        return friendView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDate();
    }

    private void initDate() {
    	mViewPager.clear(); // 视图重建时不重复加页
    	mViewPager.add(new FriendFocusPager(getActivity()));
    	mViewPager.add(new FriendSidePager(getActivity()));
    	// The adapter reads mViewPager directly, so both pages must be added before it is set.
    	vp_friend.setAdapter(new FriendAdapter());
    	setonclick();
	}
	private void setonclick() {
		ib_add_focus.setOnClickListener(this);
		ib_listen_music.setOnClickListener(this);
		tv_focus.setOnClickListener(this);
	    tv_side.setOnClickListener(this);
	    vp_friend.setOnPageChangeListener(this);
	}
	private class FriendAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mViewPager.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are identified by their root view, which is the object that instantiateItem
			// returns.
			return arg0==arg1;
		}
		 @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Only the view leaves the container. The BasePager stays in the list and is reused
	        // when the page comes back.
	        container.removeView(mViewPager.get(position).getRootView());
	    }
		 @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        BasePager pager = mViewPager.get(position);
	        container.addView(pager.getRootView());
	        // initDate runs each time a page is instantiated again, not just the first time.
	        pager.initDate();
	        return pager.getRootView();
	    }
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Swiping and tab clicks both lead here, so the tab styling follows the page actually
		// shown.
		currentType = arg0;
		setTextViewBg();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_friend_add_focus:
			getActivity().startActivity(new Intent(getActivity(), AddFocusUI.class));
			break;
		case R.id.tv_friend_focus:
			// Acts only when the other tab is current. currentType is updated after the pager is
			// moved.
			if (currentType != 0) {
				setTextViewBg();
				vp_friend.setCurrentItem(0);
                currentType = 0;
			}
			break;
		case R.id.tv_friend_side:
			if (currentType != 1) {
				setTextViewBg();
				vp_friend.setCurrentItem(1);
                currentType = 1;
			}
			break;
		case R.id.ib_friend_listend_music:
			getActivity().startActivity(new Intent(getActivity(), PlayMusicLrcUI.class));
			break;
		}
	}
	
	/**
	 * 设置tab被选中和未被选中的效果
	 */
	private void setTextViewBg() {
		// The index that "currentStytle" stores selects one of 16 theme colors, 0 to 15.
		int currentTheme = CommonUtils.getIntData(getActivity(), "currentStytle", 0);
		switch (currentTheme) {
		case 0:
			cs =getResources().getColor(R.color.main_theme_backgroud_color);
			break;
		case 1:
			cs = getResources().getColor(R.color.main_theme_backgroud_color1);
			break;
		case 2:
			cs = getResources().getColor(R.color.main_theme_backgroud_color2);
			break;
		case 3:
			cs = getResources().getColor(R.color.main_theme_backgroud_color3);
			break;
		case 4:
			cs = getResources().getColor(R.color.main_theme_backgroud_color4);
			break;
		case 5:
			cs = getResources().getColor(R.color.main_theme_backgroud_color5);
			break;
		case 6:
			cs = getResources().getColor(R.color.main_theme_backgroud_color6);
			break;
		case 7:
			cs = getResources().getColor(R.color.main_theme_backgroud_color7);
			break;
		case 8:
			cs = getResources().getColor(R.color.main_theme_backgroud_color8);
			break;
		case 9:
			cs = getResources().getColor(R.color.main_theme_backgroud_color9);
			break;
		case 10:
			cs = getResources().getColor(R.color.main_theme_backgroud_color10);
			break;
		case 11:
			cs = getResources().getColor(R.color.main_theme_backgroud_color11);
			break;
		case 12:
			cs = getResources().getColor(R.color.main_theme_backgroud_color12);
			break;
		case 13:
			cs = getResources().getColor(R.color.main_theme_backgroud_color13);
			break;
		case 14:
			cs = getResources().getColor(R.color.main_theme_backgroud_color14);
			break;
		case 15:
			cs = getResources().getColor(R.color.main_theme_backgroud_color15);
			break;
		}
		
		// Any value of currentType other than 0 or 1 leaves both tabs as they were.
		if (currentType == 0) {
			tv_focus.setBackgroundResource(R.drawable.friends_select);
			tv_focus.setTextColor(cs);
			tv_side.setBackgroundResource(R.drawable.friends_unselect);
			tv_side.setTextColor(getActivity().getResources().getColor(R.color.white));
		} else if (currentType == 1) {
			tv_focus.setBackgroundResource(R.drawable.friends_unselect);
			tv_side.setBackgroundResource(R.drawable.friends_select);
			tv_focus.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_side.setTextColor(cs);
		}
	}
	
	
	@Override
	protected void changeSkin() {
		// The tab colors are recomputed first, so they match the new theme before the title bar
		// changes.
		setTextViewBg();
		int currentTheme = CommonUtils.getIntData(getActivity(), "currentStytle", 0);
		/**
		 * 0：默认风格。除它其他都是换肤
		 */
		if (currentTheme == 0) {
			// Theme 0 takes its title background from the same asset path,
			// "SkinTheme/0/title_bg.png", but takes its icons from app resources.
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), 
	    	    		"SkinTheme/" + currentTheme + "/title_bg.png"));//设置样式
			ib_add_focus.setImageResource(R.drawable.friend_title_left_icon);
			ib_listen_music.setImageResource(R.drawable.title_play);
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(getActivity(), 
	    	    		"SkinTheme/" + currentTheme + "/title_bg.png"));//设置样式
			// Other themes load their icons from that theme's asset folder. For example, theme 3
			// reads "SkinTheme/3/title_menu.png" and "SkinTheme/3/title_play.png".
			ib_add_focus.setImageBitmap(CommonUtils.getBitmap(getActivity(), "SkinTheme/" + currentTheme + "/title_menu.png"));
	        ib_listen_music.setImageBitmap(CommonUtils.getBitmap(getActivity(), "SkinTheme/" + currentTheme + "/title_play.png"));
		}
	}
}
