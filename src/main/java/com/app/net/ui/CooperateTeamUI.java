/*
 * Shows a fixed business-cooperation page: onCreate sets the layout, injects the annotated views,
 * sets the title, skins the title bar by the saved theme and fills in the logo, description, phone
 * and email. The back and play buttons are bound through xUtils @OnClick annotations, which
 * ViewUtils.inject wires up, so no listener is set by hand.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 商务合作
 */
public class CooperateTeamUI extends Activity{

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.iv_about_us_team_logo)
	ImageView iv_logo;
	@ViewInject(R.id.tv_about_us_team_des)
	TextView tv_des;
	@ViewInject(R.id.tv_about_us_team_tel)
	TextView tv_tel;
	@ViewInject(R.id.tv_about_us_team_email)
	TextView tv_email;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_team);
		// Must follow setContentView; it fills the @ViewInject fields and binds the @OnClick
		// methods below.
		ViewUtils.inject(this);
		tv_title.setText("商务合作");
		setTitleSkin();
		//设置内容
		iv_logo.setBackgroundResource(R.drawable.shangwu_hezou);
		
		// Fixes the description's height at two lines.
		tv_des.setLines(2);
		tv_des.setText(getResources().getString(R.string.tv_shangwu_team));
		tv_tel.setText("电话:400-555-0100");
		// Html.fromHtml turns the <u> tag into underline styling, so the address shows underlined.
		tv_email.setText(Html.fromHtml("<u>service@company.example</u>"));
	}
	/**
	 * 返回
	 * @param v
	 */
	@OnClick(value = R.id.ib_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
	
	/**
	 * Same theme rule as CollectMusicUI: theme 0 uses title_back_top.png for the back button, any
	 * other theme uses title_menu.png, all read from SkinTheme/<theme>/.
	 */
	private void setTitleSkin() {
		int currentTheme = CommonUtils.getIntData(CooperateTeamUI.this,
				"currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(
					CooperateTeamUI.this, "SkinTheme/" + currentTheme
							+ "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(CooperateTeamUI.this,
					"SkinTheme/" + currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(CooperateTeamUI.this,
					"SkinTheme/" + currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		}
	}
}
