// Stand-in for the lrcview_master library: a small working replacement written from the app's calls.
// Shows the current lyric line highlighted with its neighbours; a vertical drag picks another line
// and, on release, hands that line's time to the OnSeekToListener.
package com.lg.lrcview_master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View {

	public interface OnSeekToListener {
		void onSeekTo(int progress);
	}

	private static final String EMPTY_TEXT = "暂无歌词";

	private List<LrcRow> rows = new ArrayList<LrcRow>();
	private int currentRow;
	private long currentTime;
	private OnSeekToListener onSeekToListener;

	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float lineHeight;
	private final int touchSlop;
	private float downY;
	private float dragOffset;
	private boolean dragging;

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		normalPaint.setTextSize(textSize);
		normalPaint.setColor(0xAAFFFFFF);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setColor(0xFF31C27C);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		lineHeight = textSize * 2;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLrcRows(List<LrcRow> lrcRows) {
		rows = lrcRows != null ? lrcRows : new ArrayList<LrcRow>();
		currentRow = rowAt(currentTime);
		invalidate();
	}

	public void reset() {
		rows = new ArrayList<LrcRow>();
		currentRow = 0;
		currentTime = 0;
		invalidate();
	}

	/**
	 * Moves the highlight to the line playing at the given time (ms). The switch is immediate;
	 * while the user drags the lyrics, the player's position does not move them.
	 */
	public void seekTo(int progress, boolean smooth, boolean fromUser) {
		currentTime = progress;
		if (dragging) {
			return;
		}
		int row = rowAt(progress);
		if (row != currentRow) {
			currentRow = row;
			invalidate();
		}
	}

	public void setOnSeekToListener(OnSeekToListener listener) {
		this.onSeekToListener = listener;
	}

	private int rowAt(long time) {
		int row = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getTime() <= time) {
				row = i;
			} else {
				break;
			}
		}
		return row;
	}

	private int draggedRow() {
		int row = currentRow + Math.round(dragOffset / lineHeight);
		return Math.max(0, Math.min(rows.size() - 1, row));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		float centerY = getHeight() / 2f - (normalPaint.descent() + normalPaint.ascent()) / 2;
		if (rows.isEmpty()) {
			canvas.drawText(EMPTY_TEXT, x, centerY, normalPaint);
			return;
		}
		int highlight = dragging ? draggedRow() : currentRow;
		for (int i = 0; i < rows.size(); i++) {
			float y = centerY + (i - currentRow) * lineHeight - dragOffset;
			if (y < -lineHeight || y > getHeight() + lineHeight) {
				continue;
			}
			canvas.drawText(rows.get(i).getContent(), x, y, i == highlight ? currentPaint : normalPaint);
		}
		if (dragging) {
			canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, normalPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (rows.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				dragOffset = downY - event.getY();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				currentRow = draggedRow();
				dragging = false;
				dragOffset = 0;
				invalidate();
				if (event.getActionMasked() == MotionEvent.ACTION_UP && onSeekToListener != null) {
					onSeekToListener.onSeekTo((int) rows.get(currentRow).getTime());
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}
}
