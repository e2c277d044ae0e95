/*
 * Settings screen that shows four on/off switches, the combined size of the app's cache and file
 * folders, and links to the theme, feedback and player screens. Switch states live in stored
 * boolean preferences read through CommonUtils. onCreate draws the switch images from those
 * values, and onClick flips the stored value and the image together. getSDCardSize and
 * getFolderSize sum folder sizes into the cacheSize field before it is formatted for the label,
 * and clearing deletes the folders and resets that label. On every start the title bar and switch
 * colors are painted from the stored theme number, and a preference listener repaints them when
 * that number changes.
 */
package com.app.net.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

/* 设置界面 */
public class SettingUI extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, android.view.View.OnClickListener{
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	private ImageButton ib_play;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.rl_setting_theme)
	RelativeLayout rl_setting_theme;
	@ViewInject(R.id.rl_setting_new_message_nofity)
	private RelativeLayout rl_setting_new_message_nofity;
	@ViewInject(R.id.rl_setting__listener_down)
	private RelativeLayout rl_setting_listener_down;
	@ViewInject(R.id.rl_setting_clear_cache)
	private RelativeLayout rl_setting_clear_cache;
	@ViewInject(R.id.rl_setting_conn_net_wifi)
	private RelativeLayout rl_net_wifi;
	@ViewInject(R.id.rl_setting_float_window)
	private RelativeLayout rl_float_window;
	@ViewInject(R.id.tv_setting_clear_cache)
	private TextView tv_setting_clear_cache;
	@ViewInject(R.id.rl_setting_suggestion_feedback)
	private RelativeLayout rl_setting_suggestion_feedback;
	@ViewInject(R.id.iv_setting_new_message_nofity)
	private ImageView iv_setting_new_message_nofity;
	@ViewInject(R.id.iv_setting__listener_down)
	private ImageView iv_setting__listener_down;
	@ViewInject(R.id.iv_setting_float_window)
	private ImageView iv_float_window;
	@ViewInject(R.id.iv_setting_conn_net_wifi)
	private ImageView iv_net_wifi;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	/**
	 * Reused for each screen launched from onClick.
	 */
	private Intent intent;
	/**
	 * Running byte total shared by getSDCardSize and getFolderSize; nothing here sets it back to
	 * zero, so each count adds to what earlier counts left.
	 */
	private long cacheSize;
	/**
	 * Last values read from storage for the four switches; onClick rereads storage before each
	 * toggle instead of relying on these.
	 */
	private boolean isOpenNewMessageNotify;
	private boolean isOpenListenDown;
	private boolean isOpenFloatWindow;
	private boolean isOpenOnlyWiFI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Injection must follow setContentView, because the annotated views are looked up in the
		// layout just set. It must also come before initView and initDate, which use those fields.
		ViewUtils.inject(this);
		initView();
		initDate();
	}
	/*
	 * 初始化相应状态
	 */
	private void initView() {
		// Each switch shows its state through the image's enabled flag, where enabled means on.
		// Every switch reads as on when nothing has been stored yet.
		isOpenNewMessageNotify = CommonUtils.getBooleanData(this, "isOpenNewMessageNotify", true);
		if (isOpenNewMessageNotify) {
			iv_setting_new_message_nofity.setEnabled(true);
		} else {
			iv_setting_new_message_nofity.setEnabled(false);
		}
		isOpenListenDown = CommonUtils.getBooleanData(this, "isOpenListenDown", true);
		if (isOpenListenDown) {
			iv_setting__listener_down.setEnabled(true);
		} else {
			iv_setting__listener_down.setEnabled(false);
		}
		isOpenOnlyWiFI = CommonUtils.getBooleanData(this, "isOpenOnlyWiFI", true);
		if (isOpenOnlyWiFI) {
			iv_net_wifi.setEnabled(true);
		} else {
			iv_net_wifi.setEnabled(false);
		}
		isOpenFloatWindow = CommonUtils.getBooleanData(this, "isOpenFloatWindow", true);
		if (isOpenFloatWindow) {
			iv_float_window.setEnabled(true);
		} else {
			iv_float_window.setEnabled(false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the theme is repainted each time the screen comes back to the
		// front, for example after returning from ThemeSkinUI.
		initSkin();
	}
	
	private void initSkin() {
		changeSkin();
		// From here on, onSharedPreferenceChanged repaints on theme changes while the screen stays
		// open; this registration is repeated on each start.
		CommonUtils.getSharedPreferences(this).
		registerOnSharedPreferenceChangeListener(this);
	}
	/*
	 * 初始化界面数据
	 */
	private void initDate() {
		tv_title.setText("设置");
		// The count must finish before the label is set, since the label formats whatever
		// cacheSize holds at that moment.
		getSDCardSize();
		tv_setting_clear_cache.setText(formateFileSize(cacheSize));
		setOnClick();
	}
	/*
	 * 设置点击事件
	 */
	public void setOnClick() {
	 rl_setting_theme.setOnClickListener(this);
	 rl_setting_new_message_nofity.setOnClickListener(this);
	 rl_setting_listener_down.setOnClickListener(this);
	 rl_setting_clear_cache.setOnClickListener(this);
	 rl_setting_suggestion_feedback.setOnClickListener(this);
	 rl_net_wifi.setOnClickListener(this);
	 rl_float_window.setOnClickListener(this);
	 ib_back.setOnClickListener(this);
	 ib_play.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
	    case R.id.rl_setting_theme:
	    	//主题皮肤
	    	intent = new Intent(SettingUI.this,ThemeSkinUI.class);
			startActivity(intent);
			break;
	    // Each toggle case reads the stored value again, defaulting to on as in initView, then
	    // writes its opposite and sets the image to match. For example, a stored true becomes
	    // false and the image is disabled.
	    case R.id.rl_setting_new_message_nofity:
	    	//新消息通知
	    	isOpenNewMessageNotify = CommonUtils.getBooleanData(SettingUI.this, "isOpenNewMessageNotify", true);
			if (isOpenNewMessageNotify) {
				iv_setting_new_message_nofity.setEnabled(false);
				// Storing false and pausing the push service together keep the stored switch and
				// the push state in step; the else branch resumes push when the switch is turned
				// back on.
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenNewMessageNotify", false);
				//jpush停止推送
				JPushInterface.stopPush(SettingUI.this);
			} else {
				iv_setting_new_message_nofity.setEnabled(true);
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenNewMessageNotify", true);
				JPushInterface.resumePush(SettingUI.this);
			}
			break;
	    case R.id.rl_setting_float_window:
	    	//悬浮窗
	    	isOpenFloatWindow = CommonUtils.getBooleanData(SettingUI.this, "isOpenFloatWindow", true);
			if (isOpenFloatWindow) {
				iv_float_window.setEnabled(false);
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenFloatWindow", false);
			} else {
				iv_float_window.setEnabled(true);
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenFloatWindow", true);
			}
			break;
	    case R.id.rl_setting__listener_down:
	    	isOpenListenDown = CommonUtils.getBooleanData(SettingUI.this, "isOpenListenDown", true);
			if (isOpenListenDown) {
				iv_setting__listener_down.setEnabled(false);
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenListenDown", false);
			} else {
				iv_setting__listener_down.setEnabled(true);
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenListenDown", true);
			}
			break;
	    // Nothing is deleted unless the confirm button is pressed; the cancel button has no
	    // listener and only closes the dialog.
	    case R.id.rl_setting_clear_cache:
	    	//清除缓存
	    	new AlertDialog.Builder(this)
			.setTitle("提醒")
			.setMessage("您确定要清除所有的缓存信息吗?")
			.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					   clearCacheData();
					   dialog.dismiss();
				  }
			}).setNegativeButton("取消", null).show();
			break;
	    case R.id.rl_setting_suggestion_feedback:
	    	//意见反馈
	    	intent = new Intent(SettingUI.this,SuggestionFeedbackUI.class);
			startActivity(intent);
	    	break;
	    case R.id.rl_setting_conn_net_wifi:
	    	//仅在Wi-Fi下获取数据
	    	isOpenOnlyWiFI = CommonUtils.getBooleanData(SettingUI.this, "isOpenOnlyWiFI", true);
			if (isOpenOnlyWiFI) {
				iv_net_wifi.setEnabled(false);
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenOnlyWiFI", false);
			} else {
				iv_net_wifi.setEnabled(true);
				CommonUtils.cacheBooleanData(SettingUI.this, "isOpenOnlyWiFI", true);
			}
			break;
	    case R.id.ib_back:
	      //返回
	      finish();
		  break;
	    case R.id.ib_play:
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;

	   default:
		break;
	 }
   }
	/*
	 * 清除所有的缓存信息
	 */
	public void clearCacheData() {
		//清除内部缓存
		CommonUtils.deleteFolderFile(getCacheDir().getAbsolutePath(), true);
		//清除相关文件
		CommonUtils.deleteFolderFile(getFilesDir().getAbsolutePath(), true);
		CommonUtils.deleteFolderFile(getFilesDir().getAbsolutePath(), true);
		//清除SDCard缓存 (the external folders are null while shared storage is unavailable)
		if (getExternalCacheDir() != null) {
			CommonUtils.deleteFolderFile(getExternalCacheDir().getAbsolutePath(), true);
		}
		//清除SDCard相关文件
		if (getExternalFilesDir(null) != null) {
			CommonUtils.deleteFolderFile(getExternalFilesDir(null).getAbsolutePath(), true);
		}
		// The recount adds onto the existing cacheSize total, while the label is set to a fixed
		// zero text rather than the recounted value.
		getSDCardSize();
		tv_setting_clear_cache.setText("0.00B");
	}
	/*
	 * 统计内部与外部缓存及文件的大小
	 */
	public void getSDCardSize() {
		// Sums four folders in order: internal cache, internal files, external cache, then
		// external files. A null external folder, which occurs when shared storage is missing,
		// fails inside getFolderSize and is caught there, so counting goes on with the next
		// folder.
		try {
			//内部缓存
			File cacheDir = getCacheDir();
			getFolderSize(cacheDir);
			//文件
			File filesDir = getFilesDir();
			getFolderSize(filesDir);
			//外部缓存
			File externalCacheDir = getExternalCacheDir();
			getFolderSize(externalCacheDir);
			//外部文件
			File externalFilesDir = getExternalFilesDir(null);
			getFolderSize(externalFilesDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 把文件夹大小累加到cacheSize
	 */
	private long getFolderSize(File file) throws Exception {
		// Walks the folder recursively, adding each plain file's length to cacheSize; subfolders
		// recurse and add into the same field. The returned value is that running total, not the
		// size of this folder alone. A null folder, or one whose listFiles gives null, throws
		// inside the try and is caught, leaving the total as it was. Example: a folder with a
		// 100-byte file, a 200-byte file and a subfolder holding a 50-byte file raises cacheSize
		// by 350.
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					getFolderSize(fileList[i]);
				} else {
					cacheSize += fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheSize;
	}
	/*
	 * 把文件的字节数格式化
	 */
	private String formateFileSize(long size) {
		// Turns a byte count into text with a unit, using the platform's file-size formatting with
		// this screen as the context.
		return Formatter.formatFileSize(SettingUI.this, size);
	}
	
	//主题皮肤改变的颜色
	private int cs;	
	/**
	 * 改变皮肤的时候标题栏和开关的背景
	 */
	protected void changeSkin() {
		// Theme number 0 is the default when none is stored. Every theme takes its title
		// background and play icon from an asset path built from the number, for example theme 3
		// gives SkinTheme/3/title_bg.png. Only the back icon differs by branch: title_back_top.png
		// for theme 0 and title_menu.png for the others.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "" + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "" + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "" + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "" + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "" + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "" + "/title_play.png"));
		}
		// Themes 0 to 15 each pick a color resource; any other number leaves cs holding the value
		// it already had, so the switch backgrounds keep that color.
		switch (currentTheme) {
		    case 0 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color);
			   break;
		    case 1 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color1);
			   break;
		   case 2 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color2);
			   break;
		   case 3 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color3);
			   break;
		   case 4 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color4);
			   break;
		   case 5 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color5);
			   break;
		   case 6 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color6);
			   break;
		   case 7 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color7);
			   break;
		   case 8 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color8);
			   break;
		   case 9 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color9);
			   break;
		   case 10 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color10);
			   break;
		   case 11 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color11);
			   break;
		   case 12 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color12);
			   break;
		   case 13 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color13);
			   break;
		   case 14 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color14);
			   break;
		   case 15 :
			   cs=getResources().getColor(R.color.main_theme_backgroud_color15);
			   break;
		   default:
			break;
		}
		iv_net_wifi.setBackgroundColor(cs);
		iv_setting__listener_down.setBackgroundColor(cs);
		iv_float_window.setBackgroundColor(cs);
		iv_setting_new_message_nofity.setBackgroundColor(cs);
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the theme number triggers a repaint; the switch keys written by onClick are ignored
		// here.
		if (key.equals("currentStytle")) {
			changeSkin();
		}
		
	}
	
	
	
}
