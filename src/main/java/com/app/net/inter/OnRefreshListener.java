package com.app.net.inter;

/**
 * 下拉刷新和加载更多回调
 * 
 */
public interface OnRefreshListener {
	// 执行下拉刷新
	public void OnPullDownRefresh();

	// 执行加载更多
	public void onLoadingMore();

}
