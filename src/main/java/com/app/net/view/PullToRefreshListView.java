/*
 * A ListView that tracks the pull gesture in onTouchEvent through four states (done, pull,
 * release, refreshing) and shows the refresh header by changing its negative top padding. Its own
 * scroll listener triggers load-more when scrolling stops with the footer row visible. Both paths
 * call the OnRefreshListener, and both rely on the caller calling onRefreshFinish to get back to
 * the done state. While a refresh runs, load-more is refused, and a second load-more is refused
 * while one is running.
 */
package com.app.net.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.net.inter.OnRefreshListener;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表固定有一个头部行(位置0)：下拉刷新的头部，加上addCustomHeaderView加入的视图；
 * 底部有一个加载更多的footer。数据加载完后调用onRefreshFinish()收起头部和footer。
 * 下拉刷新默认关闭，用setEnablePullDownRefresh(true)打开；加载更多用setEnableLoadingMore打开。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private LinearLayout headerView;// 头部行：下拉刷新头部+自定义头部
	private LinearLayout refreshHeader;
	private TextView tv_header_state;
	private ProgressBar pb_header;
	/**
	 * Height in px, used both as the hidden offset and as the pull distance needed to reach the
	 * release state.
	 */
	private int refreshHeaderHeight;

	private LinearLayout footerView;
	private LinearLayout footerContent;

	private OnRefreshListener listener;
	private boolean enablePullDownRefresh = false;
	private boolean enableLoadingMore = false;
	private boolean isLoadingMore = false;
	/**
	 * Moves from done to pull and release during a drag, to refreshing on lift, and back to done
	 * through hideHeader.
	 */
	private int state = STATE_DONE;
	/**
	 * -1 means no start point is recorded; a MOVE without a DOWN takes its own y as the start.
	 */
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 50dp in px: a density of 2.0 gives 100, so the progress bars are 50px and the text
		// padding is 20px.
		int height = (int) (50 * context.getResources().getDisplayMetrics().density);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		refreshHeader = new LinearLayout(context);
		refreshHeader.setGravity(Gravity.CENTER);
		pb_header = new ProgressBar(context);
		pb_header.setLayoutParams(new LinearLayout.LayoutParams(height / 2, height / 2));
		pb_header.setVisibility(View.GONE);
		tv_header_state = new TextView(context);
		tv_header_state.setHeight(height);
		tv_header_state.setGravity(Gravity.CENTER_VERTICAL);
		tv_header_state.setPadding(height / 5, 0, 0, 0);
		tv_header_state.setText("下拉刷新");
		refreshHeader.addView(pb_header);
		refreshHeader.addView(tv_header_state);
		headerView.addView(refreshHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		refreshHeaderHeight = height;
		// A negative top padding equal to the header's height keeps the header in the list but out
		// of sight.
		refreshHeader.setPadding(0, -refreshHeaderHeight, 0, 0);
		// Added in the constructor as a non-selectable row, so it exists before any adapter is set
		// and always sits at position 0.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		ProgressBar pb_footer = new ProgressBar(context);
		pb_footer.setLayoutParams(new LinearLayout.LayoutParams(height / 2, height / 2));
		TextView tv_footer = new TextView(context);
		tv_footer.setPadding(height / 5, 0, 0, 0);
		tv_footer.setText("正在加载...");
		footerContent.addView(pb_footer);
		footerContent.addView(tv_footer);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		// The footer row is always present and only its content is hidden, so showing it for
		// load-more does not change the row count.
		footerContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);

		// Installs this class's own scroll listener; a later setOnScrollListener call would
		// replace it and load-more would stop firing.
		super.setOnScrollListener(this);
	}

	/**
	 * 在头部行里加入自定义的视图(在下拉刷新头部的下面)
	 */
	public void addCustomHeaderView(View view) {
		// Added after refreshHeader in the vertical layout, so custom views sit below the pull
		// header.
		headerView.addView(view);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setEnablePullDownRefresh(boolean enable) {
		enablePullDownRefresh = enable;
		// A refresh in progress stays visible; onRefreshFinish hides it later.
		if (!enable && state != STATE_REFRESHING) {
			hideHeader();
		}
	}

	public void setEnableLoadingMore(boolean enable) {
		enableLoadingMore = enable;
		if (!enable) {
			isLoadingMore = false;
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新或加载更多结束，收起头部和footer
	 */
	public void onRefreshFinish() {
		// Resets the header from any state other than done, including a pull that is still in
		// progress.
		if (state != STATE_DONE) {
			hideHeader();
		}
		if (isLoadingMore) {
			isLoadingMore = false;
			footerContent.setVisibility(View.GONE);
		}
	}

	private void hideHeader() {
		state = STATE_DONE;
		refreshHeader.setPadding(0, -refreshHeaderHeight, 0, 0);
		pb_header.setVisibility(View.GONE);
		tv_header_state.setText("下拉刷新");
	}

	private void loadMore() {
		// Refused when disabled, already loading, refreshing, or when no adapter is set.
		if (!enableLoadingMore || isLoadingMore || state == STATE_REFRESHING || getAdapter() == null) {
			return;
		}
		isLoadingMore = true;
		footerContent.setVisibility(View.VISIBLE);
		// Scrolls to the last row, which is the footer, so the loading text is visible.
		setSelection(getCount() - 1);
		if (listener != null) {
			listener.onLoadingMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY == -1) {
				downY = ev.getY();
			}
			// Halving adds resistance, so the finger must travel twice the header height. With a
			// 100px header, a 150px drag gives dy 75, padding -25 and the pull state; a 200px drag
			// gives dy 100 and the release state.
			float dy = (ev.getY() - downY) / 2;
			// Pulling applies only when the first row's top is not above the list's top padding,
			// so a partly scrolled list scrolls normally.
			if (enablePullDownRefresh && state != STATE_REFRESHING && dy > 0 && getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop())) {
				refreshHeader.setPadding(0, (int) (dy - refreshHeaderHeight), 0, 0);
				if (dy >= refreshHeaderHeight) {
					state = STATE_RELEASE;
					tv_header_state.setText("松开刷新");
				} else {
					state = STATE_PULL;
					tv_header_state.setText("下拉刷新");
				}
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			// Dragging back to or above the start point during a pull resets the header; a refresh
			// in progress is left alone.
			if (dy <= 0 && (state == STATE_PULL || state == STATE_RELEASE)) {
				// 拉回去了
				hideHeader();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A lift past the threshold starts the refresh, and padding 0 shows the whole header.
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				refreshHeader.setPadding(0, 0, 0, 0);
				pb_header.setVisibility(View.VISIBLE);
				tv_header_state.setText("正在刷新...");
				downY = -1;
				if (listener != null) {
					listener.OnPullDownRefresh();
				}
				// Consuming the up keeps the list from handling the end of the gesture.
				return true;
			} else if (state == STATE_PULL) {
				hideHeader();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling stops; getCount includes the header and footer, so the last
		// position is the footer row.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
