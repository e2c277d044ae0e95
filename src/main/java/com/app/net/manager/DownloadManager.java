/*
 * Runs song downloads one at a time on a single daemon worker thread and writes each to its target
 * file, resuming with an HTTP Range request when part of the file already exists. Completion,
 * progress broadcasts and callbacks are all posted to the main thread. The in-memory list and the
 * task and callback maps are unsynchronized and finish runs on the main thread, so the public
 * methods belong there too. Each state change saves the DownloadInfo again, and a data-change
 * broadcast tells the UI to refresh.
 */
package com.app.net.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.app.net.bean.DownloadInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载管理: 下载队列(一次下载一首), 文件写到目标路径, 回调在主线程。
 * 每次状态变化(加入/完成/失败/暂停/删除)在数据库"CHAO"的DownloadInfo表里追加一条记录,
 * 启动时每个文件取最后一条记录。状态和进度变化时发送广播"com.app.net.downDataChange"。
 */
public class DownloadManager {

	/** 下载数据变化的广播 */
	public static final String ACTION_DATA_CHANGE = "com.app.net.downDataChange";

	/**
	 * In milliseconds, so the copy loop sends at most about two progress broadcasts a second.
	 */
	private static final int PROGRESS_BROADCAST_INTERVAL = 500;

	private final Context context;
	private final DbUtils db;
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	/**
	 * Keyed by object identity, which matches DownloadInfo not overriding equals, so only the
	 * exact instance held in downloadInfoList finds its task.
	 */
	private final Map<DownloadInfo, DownloadTask> tasks = new IdentityHashMap<DownloadInfo, DownloadTask>();
	private final Map<DownloadInfo, RequestCallBack<File>> callbacks = new IdentityHashMap<DownloadInfo, RequestCallBack<File>>();
	/**
	 * Bound to the main looper, so every posted Runnable, including finish and the callbacks, runs
	 * on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread means one download at a time, with later tasks waiting in submission order.
	 * As a daemon thread it does not keep the JVM alive by itself.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "download");
			thread.setDaemon(true);
			return thread;
		}
	});

	public DownloadManager(Context context) {
		// Using the application context keeps this long-lived manager from holding on to an
		// Activity.
		this.context = context.getApplicationContext();
		db = DbUtils.create(this.context, "CHAO");
		// If loading fails, the error is only printed and the manager starts with an empty list.
		try {
			loadDownloadInfos();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取数据库里的下载记录, 上次未完成的下载变为暂停
	 */
	private void loadDownloadInfos() throws DbException {
		List<DownloadInfo> rows = db.findAll(Selector.from(DownloadInfo.class));
		// Sorting by id ascending means that when several rows share a path, the last put wins.
		// For example, ids 3 (loading) and 7 (success) for path A leave row 7.
		Collections.sort(rows, new Comparator<DownloadInfo>() {
			@Override
			public int compare(DownloadInfo lhs, DownloadInfo rhs) {
				// An explicit three-way comparison avoids casting a long difference to int, which
				// could overflow.
				return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
			}
		});
		// LinkedHashMap keeps the order in which each path first appeared, because putting an
		// existing key does not move it.
		Map<String, DownloadInfo> latest = new LinkedHashMap<String, DownloadInfo>();
		for (DownloadInfo row : rows) {
			latest.put(row.getFileSavePath(), row);
		}
		for (DownloadInfo info : latest.values()) {
			// A waiting or loading state at startup means the process ended mid-download. The
			// download becomes stopped, and its progress is reset to the bytes on disk, for
			// example 300000 if a 300000-byte partial file exists, or 0 if the file is gone.
			if (info.getState() == DownloadInfo.STATE_WAITING || info.getState() == DownloadInfo.STATE_LOADING) {
				info.setState(DownloadInfo.STATE_STOPPED);
				File file = new File(info.getFileSavePath());
				info.setProgress(file.exists() ? file.length() : 0);
			}
			downloadInfoList.add(info);
		}
	}

	/**
	 * 添加下载。同一目标文件已在队列中时不重复添加: 已完成且文件存在则直接回调成功, 失败或暂停的则重新开始。
	 * 
	 * @param autoResume 目标文件已有一部分时从断点继续
	 * @param callback 完成或失败时在主线程回调, 可为null
	 */
	public void addNewDownload(String url, String songid, String songname, String singername, String albumname, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		// Duplicates are detected by exact string equality of the target path.
		DownloadInfo info = findByTarget(target);
		if (info != null) {
			int state = info.getState();
			// A successful download whose file has been deleted falls through and is restarted.
			if (state == DownloadInfo.STATE_SUCCESS && new File(info.getFileSavePath()).exists()) {
				if (callback != null) {
					postSuccess(callback, new File(info.getFileSavePath()));
				}
				return;
			}
			// An active download just takes the new callback; put replaces any earlier one, so
			// only the most recent caller is notified.
			if (state == DownloadInfo.STATE_WAITING || state == DownloadInfo.STATE_LOADING) {
				if (callback != null) {
					callbacks.put(info, callback);
				}
				return;
			}
			// Only the URL and the resume flag are refreshed on a reused record; the song metadata
			// keeps its old values.
			info.setDownloadUrl(url);
			info.setAutoResume(autoResume);
			resumeDownload(info, callback);
			return;
		}
		info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setSongid(songid);
		info.setSongname(songname);
		info.setSingername(singername);
		info.setAlbumname(albumname);
		info.setFileName(songname);
		info.setFileSavePath(target);
		info.setAutoResume(autoResume);
		info.setState(DownloadInfo.STATE_WAITING);
		// -1 means the length is unknown until the server responds.
		info.setFileLength(-1);
		// The record is saved before the task is queued, so it exists in the database even if the
		// worker never runs.
		db.save(info);
		downloadInfoList.add(info);
		start(info, callback);
	}

	/**
	 * 重新开始一个失败, 暂停或文件已被删除的下载
	 */
	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// Does nothing if this instance already has a task or is not an object held in
		// downloadInfoList, since contains compares by identity here.
		if (tasks.containsKey(info) || !downloadInfoList.contains(info)) {
			return;
		}
		info.setState(DownloadInfo.STATE_WAITING);
		db.save(info);
		start(info, callback);
	}

	/**
	 * 暂停下载, 已下载的部分保留
	 */
	public void stopDownload(DownloadInfo info) throws DbException {
		// Removing the task first makes finish ignore any result it posts later; the cancelled
		// flag stops the worker at its next read, or before it starts if it is still queued.
		DownloadTask task = tasks.remove(info);
		if (task == null) {
			return;
		}
		task.cancelled = true;
		// The callback is dropped, so a paused download never gets onSuccess or onFailure.
		callbacks.remove(info);
		info.setState(DownloadInfo.STATE_STOPPED);
		db.save(info);
		notifyDataChange();
	}

	/**
	 * 暂停所有下载(下载服务停止时)
	 */
	public void stopAllDownload() throws DbException {
		// A copy of the keys is needed because stopDownload removes entries from tasks while the
		// loop runs.
		for (DownloadInfo info : new ArrayList<DownloadInfo>(tasks.keySet())) {
			stopDownload(info);
		}
	}

	/**
	 * 所有下载, 按加入的顺序
	 */
	public List<DownloadInfo> getDownloadInfoList() {
		// Returns a new list, so callers cannot change the manager's order, but the elements are
		// the live objects the worker updates.
		return new ArrayList<DownloadInfo>(downloadInfoList);
	}

	/**
	 * 某个状态的下载数, 如2为下载完成
	 */
	public int getDownloadInfoListCount(int state) {
		// For example, passing DownloadInfo.STATE_FAILURE counts failed downloads; an unknown code
		// returns 0.
		int count = 0;
		for (DownloadInfo info : downloadInfoList) {
			if (info.getState() == state) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 下载完成的歌曲
	 */
	public List<DownloadInfo> getDownloadSuccess() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : downloadInfoList) {
			if (info.getState() == DownloadInfo.STATE_SUCCESS) {
				list.add(info);
			}
		}
		return list;
	}

	private DownloadInfo findByTarget(String target) {
		for (DownloadInfo info : downloadInfoList) {
			// Records with a null path never match.
			if (info.getFileSavePath() != null && info.getFileSavePath().equals(target)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The task goes into tasks before it is executed, so the identity check in finish can find it.
	 */
	private void start(DownloadInfo info, RequestCallBack<File> callback) {
		if (callback != null) {
			callbacks.put(info, callback);
		}
		DownloadTask task = new DownloadTask(info);
		tasks.put(info, task);
		executor.execute(task);
		// This broadcast announces the new waiting state before any bytes arrive.
		notifyDataChange();
	}

	private void notifyDataChange() {
		context.sendBroadcast(new Intent(ACTION_DATA_CHANGE));
	}

	/**
	 * Posting keeps the callback on the main thread and makes sure it never runs inside the
	 * addNewDownload call.
	 */
	private void postSuccess(final RequestCallBack<File> callback, final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new ResponseInfo<File>(file));
			}
		});
	}

	/**
	 * 下载结束(主线程): 记录状态并回调
	 */
	private void finish(DownloadTask task, File file, HttpException error) {
		DownloadInfo info = task.info;
		// Results from cancelled tasks, or from a task that a later start replaced for the same
		// info, are dropped here.
		if (task.cancelled || tasks.get(info) != task) {
			return;
		}
		tasks.remove(info);
		RequestCallBack<File> callback = callbacks.remove(info);
		if (error == null) {
			info.setState(DownloadInfo.STATE_SUCCESS);
		} else {
			info.setState(DownloadInfo.STATE_FAILURE);
		}
		try {
			// A save failure is only logged; the in-memory state and the broadcast still go ahead.
			db.save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
		notifyDataChange();
		if (callback != null) {
			if (error == null) {
				callback.onSuccess(new ResponseInfo<File>(file));
			} else {
				callback.onFailure(error, error.getMessage());
			}
		}
	}

	private class DownloadTask implements Runnable {
		final DownloadInfo info;
		/**
		 * Written by the main thread in stopDownload and read by the worker, so it must be
		 * volatile for the stop to be seen.
		 */
		volatile boolean cancelled;
		/**
		 * Touched only by the worker thread. It starts at 0 and uptimeMillis is far past 500 after
		 * boot, so the first chunk always broadcasts.
		 */
		private long lastBroadcast;

		DownloadTask(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			// The download was stopped while it was still waiting in the executor queue.
			if (cancelled) {
				return;
			}
			info.setState(DownloadInfo.STATE_LOADING);
			File file = null;
			HttpException error = null;
			try {
				file = download();
			} catch (HttpException e) {
				error = e;
			} catch (IOException e) {
				// IO and runtime errors are wrapped, so finish always receives a single
				// HttpException type and any failure ends as STATE_FAILURE.
				error = new HttpException(e);
			} catch (RuntimeException e) {
				error = new HttpException(e);
			}
			final File result = file;
			final HttpException failure = error;
			// The result crosses to the main thread, where finish updates the maps and callbacks.
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish(DownloadTask.this, result, failure);
				}
			});
		}

		private File download() throws IOException, HttpException {
			File file = new File(info.getFileSavePath());
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// Only with autoResume do existing bytes count. A 300000-byte partial file sends the
			// header Range: bytes=300000-; otherwise the download starts from 0.
			long existing = info.isAutoResume() && file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			try {
				int code = conn.getResponseCode();
				// 416 means the requested range starts at or past the end, so the file on disk is
				// taken as complete.
				if (code == 416 && existing > 0) {
					// 文件已经下载完整
					info.setProgress(existing);
					info.setFileLength(existing);
					return file;
				}
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new HttpException(code + " " + conn.getResponseMessage());
				}
				// A 200 reply to a Range request means the server ignored the range, so the file
				// is overwritten from the start; only 206 appends.
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				long length = conn.getContentLengthLong();
				info.setProgress(append ? existing : 0);
				// Example: 300000 bytes already present, a 206 reply and a Content-Length of
				// 700000 give a total of 1000000. A 200 reply uses Content-Length as it is, and a
				// missing length gives -1.
				info.setFileLength(length < 0 ? -1 : (append ? existing + length : length));
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						// Checked after the read and before the write, so the chunk just read is
						// discarded. The null return reaches finish, which ignores cancelled
						// tasks.
						if (cancelled) {
							return null;
						}
						out.write(buffer, 0, n);
						info.setProgress(info.getProgress() + n);
						long now = SystemClock.uptimeMillis();
						if (now - lastBroadcast >= PROGRESS_BROADCAST_INTERVAL) {
							lastBroadcast = now;
							// The broadcast is posted because notifyDataChange sends it from the
							// main thread like every other broadcast here.
							handler.post(new Runnable() {
								@Override
								public void run() {
									notifyDataChange();
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
				return file;
			} finally {
				// The connection is disconnected on every path: the 416 return, an error status,
				// cancellation and normal completion.
				conn.disconnect();
			}
		}
	}
}
