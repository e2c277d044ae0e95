/*
 * Lets a user set a new password for the phone number passed in the "phoneNumber" extra, reusing
 * the retrieve-password layout by relabeling its email field and button and hiding its warning
 * text. Tapping the button trims the input and rejects it if it is empty or fails
 * CommonUtils.isPsw. Otherwise the mobile number and password are posted to the server through a
 * lazily created HttpUtils. The code field of the JSON reply decides what follows: "1000" opens
 * LoginUI and closes this screen, while any other code, or a network failure, shows a toast.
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
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;

/**
 * 修改密码的Activity
 * 
 * @file ChangeUserPasswordUI.java
 */
public class ChangeUserPasswordUI extends Activity {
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
	EditText et_retrieve_email;
	@ViewInject(R.id.bt_retrieve_send)
	Button bt_send;

	private HttpUtils httpUtils;

	/**
	 * Set once from the Intent in onCreate and sent unchanged as the mobile parameter; null if the
	 * caller omitted the extra.
	 */
	private String phoneNumber;
	/**
	 * Holds the last validated input; send reads this field instead of taking a parameter, so it
	 * must be assigned before send is called.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		ViewUtils.inject(this);
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		setTitleSkin();
		tv_title.setText("修改密码");
		et_retrieve_email.setHint("请输入新的密码");
		// Combining the text class with the password variation makes the field mask its input.
		et_retrieve_email.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		bt_send.setText("修改");
		tv_warn.setVisibility(View.GONE);
	}

	private void setTitleSkin() {
		// Same rule as in ChangeScenarioUI: theme 0 uses title_back_top.png for the back button,
		// and any other index uses title_menu.png.
		int currentTheme = CommonUtils.getIntData(ChangeUserPasswordUI.this,
				"currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(
					ChangeUserPasswordUI.this, "SkinTheme/" + currentTheme
							+ "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(
					ChangeUserPasswordUI.this, "SkinTheme/" + currentTheme
							+ "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(
					ChangeUserPasswordUI.this, "SkinTheme/" + currentTheme
							+ "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(
					ChangeUserPasswordUI.this, "SkinTheme/" + currentTheme
							+ "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(
					ChangeUserPasswordUI.this, "SkinTheme/" + currentTheme
							+ "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(
					ChangeUserPasswordUI.this, "SkinTheme/" + currentTheme
							+ "/title_play.png"));
		}
	}

	@OnClick(R.id.bt_retrieve_send)
	public void sendEmail(View view) { // 修改密码的按钮
		// Because of the trim, input made only of spaces counts as empty and is rejected.
		password = et_retrieve_email.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(ChangeUserPasswordUI.this, "密码", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (!CommonUtils.isPsw(password)) {
			Toast.makeText(ChangeUserPasswordUI.this, "请您输入正确的密码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		send();
	}

	private void send() { // 发送到我们的服务器上
		// One HttpUtils is created on the first send and reused for later taps.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phoneNumber);
		params.addBodyParameter("password", password);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app.example/api/updatePwd", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The response body is parsed once per field. A non-JSON body or a
							// missing field throws JSONException, which is only printed, so in
							// that case the user sees no toast.
							String code = JsonUtils.getInstance()
									.JSON(responseInfo.result).getString("code");
							String message = JsonUtils.getInstance()
									.JSON(responseInfo.result)
									.getString("message");
							// Only the exact code string "1000" leads to the login screen; any
							// other code shows the failure toast and leaves this screen open.
							if(code.equals("1000")){
								startActivity(new Intent(ChangeUserPasswordUI.this, LoginUI.class));
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@OnClick(R.id.ib_back)
	public void back(View view) {
		// Closes without setting any result for the caller.
		finish();
	}

	@OnClick(R.id.ib_play)
	public void play(View view) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
}
