/*
 * The Application subclass: it sets up the image loader singleton once per process and keeps a
 * list of open activities. That list lets the app finish all of them at once or end the process.
 */
package com.app.net.manager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用的Application：初始化图片加载器，管理打开的Activity
 */
public class BaseApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static BaseApplication instance;

	/**
	 * Keeps strong references, so each activity stays in the list until removeActivity or finish
	 * takes it out.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must run before any adapter calls displayImage, because the loader singleton is only
		// usable after init.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void finish() {
		// The loop runs over a copy, so a removeActivity call made while looping cannot break the
		// iteration. Activities that are already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		finish();
		// The process is killed right after the finish requests are made, so lifecycle callbacks
		// that would run later may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
