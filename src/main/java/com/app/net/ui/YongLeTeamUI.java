/*
 * Fills a static about-the-team screen: a logo, a three-line description from string resources, a
 * phone line and an underlined email address, then skins the title bar from the stored theme. Back
 * and play buttons are bound through @OnClick annotations, which ViewUtils.inject registers in
 * onCreate.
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

public class YongLeTeamUI extends Activity {
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.ib_back)
    ImageButton ib_back;
    @ViewInject(R.id.ib_play)
    ImageButton ib_play;
    @ViewInject(R.id.rl_content_title)
    RelativeLayout rl_title;
    @ViewInject(R.id.iv_about_us_team_logo)
    ImageView iv_logo;
    @ViewInject(R.id.tv_about_us_team_des)
    TextView tv_des;
    @ViewInject(R.id.tv_about_us_team_tel)
    TextView tv_tel;
    @ViewInject(R.id.tv_about_us_team_email)
    TextView tv_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_team);
        // Must run before any field is used; it also registers the @OnClick handlers.
        ViewUtils.inject(this);
        tv_title.setText("星辰团队");
        setTitleSkin();
        iv_logo.setBackgroundResource(R.drawable.yongle_team);
        // Fixes the description at three lines whatever the text length.
        tv_des.setLines(3);
        tv_des.setText(getResources().getString(R.string.tv_yongle_team));
        tv_tel.setText("电话:400-000-0000");
        // The <u> tag only underlines the address; no link or click handler is attached.
        tv_email.setText(Html.fromHtml("<u>" + "service@team.example" + "</u>"));

    }

    @OnClick(R.id.ib_back)
    public void back(View v) {
        finish();
    }

    /**
     * Opens the player screen on top of this one.
     */
    @OnClick(R.id.ib_play)
    public void play(View v) {
        startActivity(new Intent(this, PlayMusicLrcUI.class));
    }

    /**
     * Theme index from stored "currentStytle", default 0; theme 0 uses title_back_top for the back
     * button and other themes title_menu, while background and play images follow the same
     * SkinTheme/<index>/ path in both cases.
     */
    private void setTitleSkin() {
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
}
