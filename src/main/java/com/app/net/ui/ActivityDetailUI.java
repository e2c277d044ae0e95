/*
 * Shows one activity from the server's banner feed. onCreate reads the "activityid" extra, skins
 * the title bar from the saved theme, then fetches the banner JSON. The progress bar is hidden on
 * any response. The scroll view only appears once the returned "activity" object matches the
 * requested id. A mismatch, a missing id or an unparsable body is all reported to the user as the
 * activity having ended.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 活动详情：由横幅或热门活动进入，读取"activityid"，显示服务器横幅中该活动的图片和内容
 */
public class ActivityDetailUI extends Activity {
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.sv_activity_detail)
	ScrollView sv_detail;
	@ViewInject(R.id.iv_activity_detail_photo)
	ImageView iv_photo;
	@ViewInject(R.id.tv_activity_detail_title)
	TextView tv_name;
	@ViewInject(R.id.tv_activity_detail_content)
	TextView tv_content;
	@ViewInject(R.id.pb_activity_detail_loading)
	ProgressBar pb_loading;

	private String activityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		ViewUtils.inject(this);
		tv_title.setText("活动详情");
		setTitleSkin();
		// This is null when the extra is absent, and the success callback then treats it as no
		// match.
		activityid = getIntent().getStringExtra("activityid");
		getActivityDetail();
	}

	private void setTitleSkin() {
		// Theme 0 is the default, and the number picks the folder under SkinTheme for every title
		// image. For example, theme 3 reads "SkinTheme/3/title_bg.png".
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
		// Only the default theme shows the back-arrow image. Every other theme shows the menu
		// image on the same button.
		if (currentTheme == 0) {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_back_top.png"));
		} else {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
		}
		ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
	}

	private void getActivityDetail() {
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 means a cached reply is never reused, so each visit fetches the feed
		// again.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/findBanner", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pb_loading.setVisibility(View.GONE);
				// Stays null if the body is not valid JSON or has no "activity" object, and both
				// cases fall into the ended branch below.
				JSONObject activity = null;
				try {
					activity = new JSONObject(responseInfo.result).optJSONObject("activity");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The feed carries a single activity, so the detail shows only when its "id"
				// equals the requested one.
				if (activity == null || TextUtils.isEmpty(activityid) || !activityid.equals(activity.optString("id"))) {
					Toast.makeText(getApplicationContext(), "该活动已结束", Toast.LENGTH_SHORT).show();
					return;
				}
				tv_name.setText(activity.optString("title"));
				// Time and place lines are added only when present, each ending in a newline,
				// followed by the body text. trim drops the trailing newline when the body is
				// empty; for example, a time with no place and no content leaves just the time
				// line.
				StringBuilder content = new StringBuilder();
				if (!TextUtils.isEmpty(activity.optString("time"))) {
					content.append("时间:").append(activity.optString("time")).append("\n");
				}
				if (!TextUtils.isEmpty(activity.optString("place"))) {
					content.append("地点:").append(activity.optString("place")).append("\n");
				}
				content.append(activity.optString("content"));
				tv_content.setText(content.toString().trim());
				// "photo" is a server-relative path appended to the site root.
				ImageLoader.getInstance().displayImage("http://www.musicapp.example" + activity.optString("photo"), iv_photo);
				sv_detail.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pb_loading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnClick(R.id.ib_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
}
