/*
 * Registers an account with a phone number, nickname and password. register checks the fields
 * locally in a fixed order and stops at the first failure with a toast: none empty, phone format,
 * password format, then network. It then posts the fields as a form. A parsed result with code
 * 1000 closes the screen; anything else shows the server message, or a generic failure when
 * nothing parsed.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.RegisterResultInfo;
import com.app.net.utils.CommonUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 手机号注册界面(从登录界面的"我没有账号？"进入)，注册成功后回到登录界面
 */
public class RegisterUI extends Activity {
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.et_register_mobile)
	EditText et_mobile;
	@ViewInject(R.id.et_register_nickname)
	EditText et_nickname;
	@ViewInject(R.id.et_register_psw)
	EditText et_psw;
	@ViewInject(R.id.bt_register)
	Button bt_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		tv_title.setText("注册");
		setTitleSkin();
	}

	private void setTitleSkin() {
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
		// Besides the title bar, the register button is also skinned from the theme folder.
		bt_register.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/login_button_bg.png"));
		// Theme 0 shows the back arrow, and any other theme shows the menu image.
		if (currentTheme == 0) {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_back_top.png"));
		} else {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
		}
		ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
	}

	@OnClick(R.id.bt_register)
	public void register(View v) {
		String mobile = et_mobile.getText().toString().trim();
		String nickname = et_nickname.getText().toString().trim();
		String password = et_psw.getText().toString().trim();
		// Values are trimmed first, so input of only spaces counts as empty.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "手机号、昵称和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isPhoneNumber(mobile)) {
			Toast.makeText(this, "无效的手机号,请您重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isPsw(password)) {
			Toast.makeText(this, "请您输入正确的密码格式", Toast.LENGTH_SHORT).show();
			return;
		}
		// The network is checked last, so format mistakes are reported even while offline.
		if (!CommonUtils.getNetIsAvailable(this)) {
			Toast.makeText(this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("password", password);
		// The three values travel as POST body parameters, not in the URL.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.app-server.example/api/register", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Stays null when the body cannot be parsed into RegisterResultInfo, which
						// leads to the generic failure toast.
						RegisterResultInfo result = null;
						try {
							result = new Gson().fromJson(responseInfo.result, RegisterResultInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 1000 is the success code here; the comment API in CommentOnFragment
						// checks the same value.
						if (result != null && result.code == 1000) {
							Toast.makeText(getApplicationContext(), "注册成功,请登录", Toast.LENGTH_SHORT).show();
							// finish returns to whichever screen opened this one.
							finish();
						} else {
							Toast.makeText(getApplicationContext(), result == null ? "注册失败" : result.message,
									Toast.LENGTH_SHORT).show();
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
