/*
 * Collects user feedback: three radio buttons pick a reason, two text fields give the content and
 * a contact, and the send button checks them and then posts them. onCheckedChanged records each
 * button's checked flag and sets type to 1, 2 or 3 for the button that reported the change.
 * sendSuggestion needs at least one flag set and both trimmed fields non-empty before calling
 * submit. submit posts the fields as form parameters, adding the stored user id when one exists,
 * and closes the screen when the reply's code is "1000".
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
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

public class SuggestionFeedbackUI extends Activity implements CompoundButton.OnCheckedChangeListener{
    @ViewInject(R.id.cb_app_sug) RadioButton cb_app_sug;
	@ViewInject(R.id.cb_app_bug) RadioButton cb_app_bug;
	@ViewInject(R.id.cb_music_imperfect) RadioButton cb_music_imperfect;
	@ViewInject(R.id.ib_back) ImageButton ib_back;
	@ViewInject(R.id.ib_play) ImageButton ib_play;
	@ViewInject(R.id.tv_title) private TextView tv_title;
	@ViewInject(R.id.rl_content_title) RelativeLayout rl_title;
	@ViewInject(R.id.et_suggestion_feedback_content) private TextView et_suggestion_feedback_content;
	@ViewInject(R.id.bt_send_suggestion) Button bt_send_suggestion;
	@ViewInject(R.id.et_contact) EditText et_contact;
	/**
	 * Sent to the server as the feedback category; stays 0 until a radio button reports a change.
	 */
	private int type;
	/**
	 * These three flags mirror the check state of their buttons and gate sending in
	 * sendSuggestion.
	 */
	private boolean appSug = false;
	private boolean appBug = false;
	private boolean musicImperfect = false;
	private HttpUtils httpUtils;
	private String fb_content;
	private String contact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_feedback);
		// Must run after setContentView and before initView, which uses the injected views.
		ViewUtils.inject(this);
		initView();		
		
	}
	private void initView() {
		tv_title.setText("意见反馈");
	    setTitleSkin();
	    cb_app_bug.setOnCheckedChangeListener(this);
	    cb_app_sug.setOnCheckedChangeListener(this);
	    cb_music_imperfect.setOnCheckedChangeListener(this);
	}	
    private void setTitleSkin() {
		// Same stored key and default as the other screens; theme 0 gets the back-arrow image and
		// any other index gets the menu image, and the send button is skinned in both branches.
		int currentStyle = CommonUtils.getIntData(this, "currentStytle",0);
		if (currentStyle == 0) {
			bt_send_suggestion.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/login_button_bg.png"));
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_play.png"));
		} else {
			bt_send_suggestion.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/login_button_bg.png"));
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_play.png"));
		}
	}
	
	@OnClick({R.id.bt_send_suggestion})
	public void sendSuggestion(View v){
		// With no reason checked, only a toast is shown and nothing is read or sent.
		if(!appSug&&!appBug&&!musicImperfect){
			Toast.makeText(this, "请选择反馈原因", Toast.LENGTH_SHORT).show();
		}else{
			// Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and fails
			// the check below.
			fb_content = et_suggestion_feedback_content.getText().toString().trim();
			contact = et_contact.getText().toString().trim();
			if (TextUtils.isEmpty(fb_content) || TextUtils.isEmpty(contact)) {
				Toast.makeText(this, "请您输入反馈建议及联系方式", Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
		}
	}
	private void submit() {
		// Default null means no stored id; the id parameter is then left out and the rest is still
		// posted.
		String id = CommonUtils.getUserStringData(this, "id", null);
		RequestParams params = new RequestParams();
		if(id!=null){
			params.addBodyParameter("id", id);
		}
		params.addBodyParameter("content", fb_content);
		// Concatenation turns the int into form text, e.g. 2 becomes "2".
		params.addBodyParameter("type", ""+type);
		params.addBodyParameter("contact", contact);
		// Created on the first submit and reused for repeated sends.
		if(httpUtils==null){
			httpUtils = new HttpUtils();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.musicapp.example/api//addFeedback", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// Only a code string equal to "1000" closes the screen; any other code leaves
					// the form open for another try.
					String code = (String) JsonUtils.getInstance().JSON(result).get("code");
					String message = (String) JsonUtils.getInstance().JSON(result).get("message");
					if(code.equals("1000")){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		
	}
	@OnClick({R.id.ib_back})
	public void backPreviousActivity(View v) {
		finish();
	}
	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: checking cb_app_bug sets appBug to true and type to 2; the else branch is
		// reached only by cb_music_imperfect, since just these three buttons register this
		// listener.
		if(buttonView==cb_app_sug){
			appSug = isChecked;
			type = 1;
		}else if(buttonView==cb_app_bug){
			appBug = isChecked;
			type = 2;
		}else{
			musicImperfect = isChecked;
			type = 3;
		}
		
	}
}
