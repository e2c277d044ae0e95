/*
 * Entry screen for adding follows, routing every click through one onClick that switches on the
 * view id. The search button starts AddFocusSearchUserUI with the typed text. The two category
 * rows start AddFocusAppUsersUI with a label that tells it which group to show. The play button
 * opens the player screen.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AddFocusUI extends Activity implements View.OnClickListener{
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.et_add_focus_search)
	EditText et_search_content;
	@ViewInject(R.id.ll_add_focus_star_users)
	LinearLayout ll_star_users;
	@ViewInject(R.id.ll_add_focus_common_users)
	LinearLayout ll_common_users;
	@ViewInject(R.id.ib_add_focus_search)
	ImageButton ib_search;
	/**
	 * Reused by every branch of onClick; each branch builds a new Intent before starting it.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_focus);
		ViewUtils.inject(this);
		tv_title.setText("添加关注");
		setTitleSkin();
		initDate();
	}
	private void initDate() {
		ll_star_users.setOnClickListener(this);
		ll_common_users.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		ib_search.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_add_focus_search:
			String et_content = et_search_content.getText().toString();
			// With empty text the tap does nothing, so the search screen is never started without
			// a keyword.
			if(!TextUtils.isEmpty(et_content)){
				intent = new Intent(this, AddFocusSearchUserUI.class);
				// The extra key must match the name AddFocusSearchUserUI reads with
				// getStringExtra, or that screen gets null.
				intent.putExtra("AddFocusSearchUserUI", et_content);
				startActivity(intent);
			}
			break;
		case R.id.ll_add_focus_star_users:
			intent = new Intent(this, AddFocusAppUsersUI.class);
			// The two category rows start the same screen and differ only in this "jumpContent"
			// label.
			intent.putExtra("jumpContent", "明星用户");
			startActivity(intent);
			break;
		case R.id.ll_add_focus_common_users:
			intent = new Intent(this, AddFocusAppUsersUI.class);
			intent.putExtra("jumpContent", "普通用户");
			startActivity(intent);
			break;
		case R.id.ib_back:
			// Back just finishes here, with no custom exit animation.
			finish();
			break;
		case R.id.ib_play:
			intent = new Intent(this,PlayMusicLrcUI.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void setTitleSkin(){
		// Same skin rule as the search screen: theme 0 puts title_back_top on the back button, and
		// any other theme puts title_menu there.
		int currentTheme = CommonUtils.getIntData(this,"currentStytle",0);
		if(currentTheme==0){
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}else{
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
	}

}
