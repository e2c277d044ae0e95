/*
 * Hands out one process-wide DownloadManager and makes sure this service has been asked to start
 * so downloads have a running service behind them. getDownloadManager builds the manager lazily
 * and sends a start request at most once per service life. onDestroy clears that flag and pauses
 * every download.
 */
package com.app.net.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.app.net.manager.DownloadManager;
import com.lidroid.xutils.exception.DbException;

/**
 * 下载服务, 提供下载管理器。服务停止时暂停所有下载。
 */
public class DownloadService extends Service {

	public static final String ACTION = "download.service.action";

	private static DownloadManager DOWNLOAD_MANAGER;
	private static Context managerContext;
	private static boolean startRequested;

	/**
	 * 获取下载管理器, 需要时启动下载服务
	 */
	public static DownloadManager getDownloadManager(Context appContext) {
		Context app = appContext.getApplicationContext();
		// A new manager is built when none exists or the application context differs. The start
		// flag is reset so the new manager also gets a start request.
		if (DOWNLOAD_MANAGER == null || managerContext != app) {
			DOWNLOAD_MANAGER = new DownloadManager(app);
			managerContext = app;
			startRequested = false;
		}
		if (!startRequested) {
			startRequested = true;
			Intent intent = new Intent(app, DownloadService.class);
			intent.setAction(ACTION);
			app.startService(intent);
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Cleared first so the next getDownloadManager call starts the service again.
		startRequested = false;
		if (DOWNLOAD_MANAGER != null) {
			try {
				DOWNLOAD_MANAGER.stopAllDownload();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
