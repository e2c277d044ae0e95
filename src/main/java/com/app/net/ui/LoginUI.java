/*
 * Drives the login screen: it validates a phone number and password, posts them with the device's
 * last known coordinates, and on a success code fetches the member's profile, caches it and opens
 * the main screen. WeChat and Weibo buttons take a second path: platform authorisation, then a
 * register post keyed by the platform user id, then the same profile fetch. Both paths meet in
 * requestUserMessage through the shared requestUserInfoUrl field, which must be set just before
 * that call. The location client runs from onCreate and fills x and y in the background, so
 * whichever request goes first may still send zeros.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.app.net.R;
import com.app.net.bean.UserInfo;
import com.app.net.manager.BaseApplication;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 登录Activity类
 */
public class LoginUI extends Activity implements View.OnClickListener{

	// 用户名
	@ViewInject(R.id.et_login_user_name)
	EditText et_user_name;
	/**
	 * Read from the input box only when the login button is pressed; the login body, the profile
	 * URL and the cached "username" use it, so on a third-party path it holds the last value
	 * typed, or null if the button was never pressed.
	 */
	private String userName;
	
	// 密码
	@ViewInject(R.id.et_login_user_psw)
	EditText et_user_psw;
	
	// 登录
	@ViewInject(R.id.bt_login)
	Button bt_login;
	
	// 忘记密码
	@ViewInject(R.id.tv_login_forget_pwd)
	TextView tv_login_forget_pwd;
	
	//标题布局
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;

	//我没有账号？
	@ViewInject(R.id.tv_login_not_register)
	TextView tv_login_not_register;
	
	//微信登录
	@ViewInject(R.id.iv_login_wechat)
	ImageView iv_login_wechat;
	
	//微博登录
	@ViewInject(R.id.iv_login_weibo)
	ImageView iv_login_weibo;

	//返回按钮
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	
	//播放按钮
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	
	//title(登录)
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	
	//xUtils数据网络请求对象
	private HttpUtils httpUtils;
	
	//界面跳转Intent
	private Intent intent;
	
	//登录返回的状态码
	private int code = -1;
	
	//请求用户信息的URL地址
	private String requestUserInfoUrl;
	
	//需要缓存的用户id
	private String id;
	//缓存的用户昵称
	private String nickName;
	//第三方平台的用户id
	private String uuid;
	// 地理位置信息
	private double x;
	/**
	 * Latitude, with x holding longitude; both stay 0.0 until the first fix arrives and are sent
	 * as text, e.g. "0.0".
	 */
	private double y;
	// 百度地图定位对象
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置当前布局 
		setContentView(R.layout.activity_login);
		//ViewUtils注解
		ViewUtils.inject(this);
		// Must be created before initView, because InitLocation configures and starts this client.
		mLocationClient = new LocationClient(UIUtils.getContext());

		//初始化View操作
		initView();
	}

	/**
	 * 初始化View操作
	 */
	private void initView() {

		tv_title.setText("登录");
		//设置布局样式
		tv_login_forget_pwd.setText(Html.fromHtml("<u>忘记密码</u>"));
		tv_login_not_register.setText(Html.fromHtml("<u>我没有账号？</u>"));
		
		//设置控件资源文件夹
		setTitleSkin();
		//设置控件监听事件
		setOnClickListener();
		// 初始化定位
		InitLocation();
	}
	
	/**
	 * 开启定位
	 */
	private void InitLocation() {
		// With a scan span of 1000 ms the client keeps asking once a second until the listener
		// gets a non-null result and stops it.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型为gcj02
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(locationListener); // 注册监听函数
		mLocationClient.start();
	}
	
	private BDLocationListener locationListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null result is ignored, so polling goes on and the coordinates keep their previous
			// values.
			if (bdLocation != null) {
				x = bdLocation.getLongitude();
				y = bdLocation.getLatitude();
				// 停止定位服务
				mLocationClient.stop();
			}
		}
	};
	
	/**
	 * 设置界面控件样式
	 */
	private void setTitleSkin() {
		// Theme index 0 is the default when nothing is stored; the index also names the asset
		// folder, e.g. theme 2 loads "SkinTheme/2/title_bg.png".
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if(currentTheme == 0){
			bt_login.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/login_button_bg.png"));
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}else{
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			bt_login.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/login_button_bg.png"));
			// Non-default themes show a menu icon on the back button instead of the back arrow;
			// the other three images come from the same file names in both branches.
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
		
	}

	/**
	 * 设置控件监听事件
	 */
	private void setOnClickListener() {
		//返回
		ib_back.setOnClickListener(this);
		//播放音乐
		ib_play.setOnClickListener(this);
		//登录
		bt_login.setOnClickListener(this);
		//忘记密码
		tv_login_forget_pwd.setOnClickListener(this);
		//我没有账号？
		tv_login_not_register.setOnClickListener(this);
		//微信登录
		iv_login_wechat.setOnClickListener(this);
		//微博登录
		iv_login_weibo.setOnClickListener(this);
	}

	/**
	 * 监听点击事件，获取登录信息
	 */
	@Override
	public void onClick(View v) {
		//登录密码
		String userPsw;
		
		switch (v.getId()) {
		//登录
		case R.id.bt_login:
			//用户名
			userName = et_user_name.getText().toString().trim();
			//用户密码
            userPsw = et_user_psw.getText().toString().trim();
            
            //判断用户名用户密码是否为空
            if(TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPsw)){
            	Toast.makeText(LoginUI.this, "用户名或密码不能为空",Toast.LENGTH_SHORT).show();
            	return;
            }else if(TextUtils.isEmpty(userName)){
            	Toast.makeText(LoginUI.this, "请输入用户名",Toast.LENGTH_SHORT).show();
            	return;
            }else if(TextUtils.isEmpty(userPsw)){
            	Toast.makeText(LoginUI.this, "请输入密码",Toast.LENGTH_SHORT).show();
            	return;
            }
            //判断网络是否连接
            if(CommonUtils.hasNetWorkInfo(LoginUI.this) == 0){
            	Toast.makeText(LoginUI.this, "网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
            	return;
            }

			//判断电话号码是否为合法字符
			if(!CommonUtils.isPhoneNumber(userName)){
				Toast.makeText(LoginUI.this, "无效的账号,请您重新输入",Toast.LENGTH_SHORT).show();
				return;
			}
			//判断密码是否为合法字符
			if(!CommonUtils.isPsw(userPsw)){
				Toast.makeText(LoginUI.this, "请您输入正确的密码格式",Toast.LENGTH_SHORT).show();
				return;
			}
			
			//经过筛选之后，将获取到的名称和密码传递给服务器，若返回的状态码不是成功，则提示；否则请求并缓存用户信息
			login(userPsw);
			
			break;
		//忘记密码
		case R.id.tv_login_forget_pwd:
			intent  = new Intent(LoginUI.this, RetrievePasswordUI.class);
			startActivity(intent);
			break;
		//我没有账号？
		case R.id.tv_login_not_register:
			intent = new Intent(LoginUI.this, RegisterUI.class);
			startActivity(intent);
			break;
		//微信登录
		case R.id.iv_login_wechat:
			LogUtils.i("使用微信授权登录");
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
	        authorize(wechat);
			break;
		//微博登录
		case R.id.iv_login_weibo:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
	        authorize(sina);
			break;
		//返回按钮，关闭当前页面
		case R.id.ib_back:
			finish();
			overridePendingTransition(0, R.anim.pre_exit);
			break;
		//播放，跳转页面
		case R.id.ib_play:
			Intent intent = new Intent(LoginUI.this, PlayMusicLrcUI.class);
			startActivity(intent);
		}

	}
	
	/**
	 * 登录方法
	 */
	private void login(String userPsw){
		// The client is created on the first login and reused, but requestUserMessage replaces it
		// with a fresh one.
		if(httpUtils == null){
			httpUtils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", userName);
		params.addBodyParameter("password", userPsw);
		params.addBodyParameter("x", x + "");
		params.addBodyParameter("y", y +"");
		// The callback sets the shared code field and, only for code 1000, points
		// requestUserInfoUrl at a lookup by the mobile number before starting the profile request.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app-server.example/api/login", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> resultData) {
				
				String result = resultData.result;

    			try {
    				//获取返回的状态码和提示信息
    				code = JsonUtils.getInstance().JSON(result).getInt("code");
    				String message = JsonUtils.getInstance().JSON(result).getString("message");
    				if(code == 1000){
    					requestUserInfoUrl = "http://www.app-server.example/api/getMemberInfo?mobile="+userName;
    					
    					//请求用户信息
    					requestUserMessage();
    					
    				}else{
    					System.out.println("message:"+message);
    					// Any code other than 1000 shows the server's own message text.
    					Toast.makeText(LoginUI.this.getApplicationContext(), message,Toast.LENGTH_SHORT).show();
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginUI.this.getApplicationContext(), "当前网络不可用,请检查你的网络设置",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 请求用户信息
	 */
	private void requestUserMessage(){
		// Reads requestUserInfoUrl as set by the caller, either a lookup by mobile number after
		// password login or by uuid after platform registration.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUserInfoUrl ,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> resultData) {
						Gson gson =new Gson();
						UserInfo userInfo = null;
						try {
							// If the body is not valid JSON, userInfo stays null, id and nickName
							// become null, and the check below falls through to the failure toast.
							userInfo = gson.fromJson(resultData.result, UserInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						//把userInfo类中的id和昵称保存起来
						id = userInfo != null ? userInfo.getId() : null;
						nickName = userInfo != null ? userInfo.getNickname() : null;
						// Both an id and a nickname are required; a profile missing either one
						// counts as a failed login and nothing is cached.
						if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(nickName)){
							//缓存用户信息
							CommonUtils.cacheUserStringData(LoginUI.this, "username", userName);
							CommonUtils.cacheUserStringData(LoginUI.this, "id", id);
							CommonUtils.cacheUserStringData(LoginUI.this, "nickname", nickName);
							// uuid is only set by a completed platform authorisation, so after a
							// password login it is usually empty and no "uuid" entry is written.
							if(!TextUtils.isEmpty(uuid)){
								CommonUtils.cacheUserStringData(LoginUI.this, "uuid", uuid);
							}
							// The user fields are cached before the login flag is set, and the
							// flag is set before MainUI starts, so the next screen finds the data
							// in place.
							BaseApplication.getInstance().finish();//关闭activity
							//将登录信息的状态改变
							CommonUtils.cacheUserbooleanData(LoginUI.this, "isLogin", true);
							Intent intent = new Intent(LoginUI.this, MainUI.class);
		    				startActivity(intent);
		    				finish();
						}else{
							Toast.makeText(LoginUI.this.getApplicationContext(), "登录失败",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A failed profile request only prints to the console; no toast is shown.
						System.out.println("访问失败");
					}
		    });
	}
	
	/**
	 * 第三方平台授权登录
	 * @param plat
	 */
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// Every authorisation error, from either platform, posts message 0, whose handler
				// shows the "WeChat not installed" toast.
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				LogUtils.i("用户id:"+platform.getDb().getUserId() +"用户名:"+platform.getDb().getUserName());
				// The platform user id is kept in the field so that requestUserMessage can cache
				// it after the profile fetch succeeds.
				uuid = platform.getDb().getUserId();
				// This local name shadows the nickName field; it is only passed on to the register
				// request.
				String nickName = platform.getDb().getUserName();
				// register is called directly from this callback; its request is asynchronous.
				register(nickName,uuid);
			}
			
			// A cancelled authorisation does nothing and leaves the screen as it was.
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	
	/**
	 * 授权成功后，就直接进行网络请求
	 * @param nickName
	 * @param uuid
	 */
	private void register(String nickName, String uuid) {
		// A local client is used here, separate from the httpUtils field that the password path
		// uses.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("nickname", nickName);
		params.addBodyParameter("uuid", uuid);
		params.addBodyParameter("x", x + "");
		params.addBodyParameter("y", y +"");
		// The same coordinate fields as the password login are sent, so they may still be 0.0 if
		// no fix has arrived.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app-server.example/api/register", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> resultData) {
    			// The response body is not checked; any HTTP success moves straight on to the
    			// profile lookup by uuid.
    			requestUserInfoUrl = "http://www.app-server.example/api/getMemberInfo?uuid=" +uuid;
    			//请求用户信息
				requestUserMessage();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginUI.this.getApplicationContext(), "授权失败",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//Handler消息更新UI
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message 0 is handled; any other what value is ignored.
			case 0:
				Toast.makeText(getApplicationContext(), "您还没有安装微信", Toast.LENGTH_SHORT).show();
				break;
				
			}
		}
	};

}
