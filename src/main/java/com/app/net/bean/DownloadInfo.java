/*
 * Mutable record of one download, shared between DownloadManager's main-thread bookkeeping and its
 * worker thread. The worker writes state, progress and file length while the UI reads them, which
 * is why those three fields are volatile. The state codes are the int constants below.
 */
package com.app.net.bean;

/**
 * 下载任务信息, 由DownloadManager保存在数据库中
 */
public class DownloadInfo {

	/** 等待下载 */
	public static final int STATE_WAITING = 0;
	/** 正在下载 */
	public static final int STATE_LOADING = 1;
	/** 下载完成 */
	public static final int STATE_SUCCESS = 2;
	/** 下载失败 */
	public static final int STATE_FAILURE = 3;
	/** 已暂停 */
	public static final int STATE_STOPPED = 4;

	/**
	 * There is no setter; DownloadManager sorts loaded rows by this value so that the newest
	 * record for each file wins.
	 */
	long id;
	String downloadUrl;
	String songid;
	String songname;
	String singername;
	String albumname;
	String fileName;
	String fileSavePath;
	boolean autoResume;
	/**
	 * Holds one of the STATE_ constants; nothing here checks the range.
	 */
	volatile int state;
	/**
	 * volatile makes each 64-bit read and write atomic and visible across threads, but progress
	 * and fileLength may still be read at slightly different moments.
	 */
	volatile long progress;
	volatile long fileLength;

	public DownloadInfo() {
		super();
	}

	public long getId() {
		return id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSongid() {
		return songid;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getSingername() {
		return singername;
	}

	public void setSingername(String singername) {
		this.singername = singername;
	}

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	/** 显示的名称(歌曲名) */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	/** 0 等待, 1 下载中, 2 完成, 3 失败, 4 暂停 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** 已下载的字节数 */
	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	/** 文件总字节数, 未知时为-1 */
	public long getFileLength() {
		// Check for -1 before computing a percentage. With progress 300000 and length 1200000 the
		// ratio is 25%, but dividing by -1 gives a negative value.
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}
