/*
 * First step of password recovery. It repurposes the retrieve-password layout to ask for a phone
 * number and asks the server whether an account exists for it. If one does, it opens
 * ChangeUserPasswordUI with the number under "phoneNumber" and finishes, so back does not return
 * here. Otherwise it tells the user the number is not registered.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.UserInfo;
import com.app.net.utils.CommonUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 找回密码：输入注册的手机号，确认账号存在后进入修改密码界面设置新密码
 */
public class RetrievePasswordUI extends Activity {
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_retrieve_warn)
	TextView tv_warn;
	@ViewInject(R.id.et_retrieve_email)
	EditText et_mobile;
	@ViewInject(R.id.bt_retrieve_send)
	Button bt_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		ViewUtils.inject(this);
		tv_title.setText("找回密码");
		// The layout's hint, input type and button text are replaced in code so the field named
		// et_retrieve_email takes a phone number.
		tv_warn.setText("请输入注册时使用的手机号");
		et_mobile.setHint("请输入手机号");
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		bt_send.setText("下一步");
		setTitleSkin();
	}

	private void setTitleSkin() {
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
		if (currentTheme == 0) {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_back_top.png"));
		} else {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
		}
		ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
	}

	@OnClick(R.id.bt_retrieve_send)
	public void next(View v) {
		// Declared final because the anonymous callback passes it on to the next screen.
		final String mobile = et_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isPhoneNumber(mobile)) {
			Toast.makeText(this, "无效的手机号,请您重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		// The network is checked only after both format checks pass.
		if (!CommonUtils.getNetIsAvailable(this)) {
			Toast.makeText(this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 means the lookup never reuses a cached reply.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.app-server.example/api/getMemberInfo?mobile=" + mobile,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UserInfo userInfo = null;
						try {
							userInfo = new Gson().fromJson(responseInfo.result, UserInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// An account counts as existing only when the parsed user has a non-empty
						// id. A parse failure or an empty object lands in the not-registered
						// branch.
						if (userInfo != null && !TextUtils.isEmpty(userInfo.getId())) {
							Intent intent = new Intent(RetrievePasswordUI.this, ChangeUserPasswordUI.class);
							intent.putExtra("phoneNumber", mobile);
							startActivity(intent);
							// Finishing right after startActivity removes this step from the back
							// stack.
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "该手机号还没有注册", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@OnClick(R.id.ib_back)
	public void back(View v) {
		finish();
		overridePendingTransition(0, R.anim.pre_exit);
	}

	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
}
