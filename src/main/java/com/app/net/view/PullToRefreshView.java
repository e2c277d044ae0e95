/*
 * Wraps the first AdapterView child, puts a footer TextView below it, and turns a drag past the
 * end of the list into a load-more request. Touches go to the list until onInterceptTouchEvent
 * sees an upward drag longer than the touch slop while the list cannot scroll further. After that,
 * onTouchEvent moves mState through pull and release according to the drag distance, and lifting
 * the finger in the release state calls footerRefreshing. The scroll listener also calls
 * footerRefreshing when the list stops at its end. Both paths share mState, and the REFRESHING
 * state blocks new requests until the caller calls onFooterRefreshComplete.
 */
package com.app.net.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上拉加载更多的容器：包着一个GridView(或ListView)，在底部加一个footer。
 * 列表到底后继续上拉并松开，或滑动到底部停下时，回调OnFooterRefreshListener；
 * 调用者加载完数据后调用onFooterRefreshComplete()收起footer。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private AdapterView<?> mAdapterView;
	private TextView mFooterView;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	/**
	 * Only footerRefreshing sets REFRESHING and only onFooterRefreshComplete clears it, so each
	 * load produces exactly one listener callback.
	 */
	private int mState = STATE_NORMAL;
	private int mFooterHeight;
	private int mTouchSlop;
	/**
	 * Y of the last ACTION_DOWN, written by both onInterceptTouchEvent and onTouchEvent; the drag
	 * distance is measured from it and is positive for an upward pull.
	 */
	private float mDownY;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// 48dp in pixels, e.g. density 2.0 gives 96 px. It is both the footer's height and the
		// pull distance that switches to the release state.
		mFooterHeight = (int) (48 * getResources().getDisplayMetrics().density);
		mFooterView = new TextView(getContext());
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setText("上拉加载更多");
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first AdapterView among the inflated children is used. Without one, isAtBottom
		// always returns false, so the scroll and intercept paths never fire.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
		// Added after the children are scanned, so the footer is the last child and sits below the
		// list.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		// Only an AbsListView reports scroll state; any other AdapterView is served by the drag
		// path alone.
		if (mAdapterView instanceof AbsListView) {
			((AbsListView) mAdapterView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 滑动到底部停下时自动加载更多
					if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0 && isAtBottom()) {
						footerRefreshing();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * 加载完成，收起footer
	 */
	public void onFooterRefreshComplete() {
		mState = STATE_NORMAL;
		mFooterView.setText("上拉加载更多");
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * canScrollVertically(1) is false once the list cannot scroll its content any further up, i.e.
	 * its last row is fully shown.
	 */
	private boolean isAtBottom() {
		if (mAdapterView == null) {
			return false;
		}
		return !mAdapterView.canScrollVertically(1);
	}

	private void footerRefreshing() {
		// Stops a second request while one is loading, e.g. when the scroll listener and a release
		// both fire for the same load.
		if (mState == STATE_REFRESHING) {
			return;
		}
		mState = STATE_REFRESHING;
		mFooterView.setText("正在加载...");
		mFooterView.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true on a MOVE takes the rest of the gesture from the list; later events
		// arrive at onTouchEvent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表已经到底，手指继续向上拉时由本控件处理
			if (mState != STATE_REFRESHING && mDownY - ev.getY() > mTouchSlop && isAtBottom()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claiming DOWN keeps the gesture here when no child has taken it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				return true;
			}
			// Example at density 2 (footer 96 px): down at y=500 and a move to y=400 gives 100 ≥
			// 96, so RELEASE; a move to y=450 gives 50, so PULL.
			float pulled = mDownY - ev.getY();
			if (pulled > 0) {
				mFooterView.setVisibility(View.VISIBLE);
				if (pulled >= mFooterHeight) {
					mState = STATE_RELEASE;
					mFooterView.setText("松开加载更多");
				} else {
					mState = STATE_PULL;
					mFooterView.setText("上拉加载更多");
				}
			} else if (mState != STATE_NORMAL) {
				onFooterRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting past the footer height starts a load, and lifting short of it hides the
			// footer; CANCEL is handled the same way as UP.
			if (mState == STATE_RELEASE) {
				footerRefreshing();
			} else if (mState == STATE_PULL) {
				onFooterRefreshComplete();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
