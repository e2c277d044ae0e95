/*
 * Runs a drag-to-answer question about which singer one listens to when lonely, recording "A", "B"
 * or "C" by which of three pictures reaches the answer area. A touch down hides the picture and
 * puts a translucent snapshot copy in its place in rl; moves shift that copy within the screen
 * size; release decides by the copy's corners. On a hit the picture is centred in the answer area
 * and spun, the letter is passed to HobbyTestUI, and the pager turns to item 3 when the spin ends.
 * On a miss or cancel the copy is dropped and all pictures become draggable again.
 */
package com.app.net.ui.base.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.HobbyTestUI;
import com.app.net.ui.base.BasePager;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HobbyMusicTestPager extends BasePager implements View.OnTouchListener {

	/**
	 * Touched picture's size, saved on touch down for centring it after a hit.
	 */
	private int viewWidth;
	private int viewHeight;
	private Bitmap mDragBitmap;
	private WindowManager mWindowManager;
	/**
	 * Snapshot copy moved by the finger; rebuilt on every touch down, so move and up events act on
	 * the latest drag.
	 */
	private ImageView iv;
	/**
	 * Touch point of the last accepted move, relative to the touched picture.
	 */
	private int startX;
	private int startY;
	/**
	 * Screen size from initDate; the copy may not be moved past it.
	 */
	private int width;
	private int height;
	private int status_bar_height;// 状态栏高度
	/**
	 * Answer area bounds in rl, filled on the first touch while answerWidth and answerHeight are
	 * both still -1.
	 */
	private int answerLeft;
	private int answerTop;
	private int answerRight;
	private int answerBottom;
	private int answerWidth = -1;
	private int answerHeight = -1;
	@ViewInject(R.id.tv_hobby_title)
	TextView tv_type;
	@ViewInject(R.id.iv_hobby_test_0)
	ImageView iv_chen;
	@ViewInject(R.id.iv_hobby_test_1)
	ImageView iv_shenqu;
	@ViewInject(R.id.iv_hobby_test_2)
	ImageView iv_ader;
	@ViewInject(R.id.iv_hobby_answer)
	ImageView iv_hobby_answer;
	@ViewInject(R.id.rl)
	RelativeLayout rl;

	private String currentType;

	public HobbyMusicTestPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = UIUtils
				.inflate(R.layout.hobby_test_select_music_type_pager);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initDate() {
		tv_type.setText("当你寂寞的时候你会想听谁的歌");
		iv_chen.setImageResource(R.drawable.hobby_select_music_chen);
		iv_shenqu.setImageResource(R.drawable.hobby_select_music_shenqu);
		iv_ader.setImageResource(R.drawable.hobby_select_music_adaier);
		width = ((HobbyTestUI) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();// 屏幕宽度
		height = ((HobbyTestUI) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();// 屏幕高度
		status_bar_height = CommonUtils.getStatusBarHeight(mContext);
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		setOnTouch();
	}

	private void setOnTouch() {
		iv_chen.setOnTouchListener(this);
		iv_shenqu.setOnTouchListener(this);
		iv_ader.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Before layout these getters give 0, so the bounds are read on the first touch and then
		// kept.
		if (answerWidth == -1 && answerHeight == -1) {
			answerLeft = iv_hobby_answer.getLeft();
			answerTop = iv_hobby_answer.getTop();
			answerRight = iv_hobby_answer.getRight();
			answerBottom = iv_hobby_answer.getBottom();
			answerWidth = iv_hobby_answer.getWidth();
			answerHeight = iv_hobby_answer.getHeight();
		}
		iv_chen.setOnTouchListener(null);
		iv_shenqu.setOnTouchListener(null);
		iv_ader.setOnTouchListener(null);
		v.setOnTouchListener(this);
		// Picture iv_hobby_test_0 records "A", iv_hobby_test_1 "B" and iv_hobby_test_2 "C".
		switch (v.getId()) {
		case R.id.iv_hobby_test_0:
			currentType = "A";
			moveView(iv_chen, event);
			break;
		case R.id.iv_hobby_test_1:
			currentType = "B";
			moveView(iv_shenqu, event);
			break;
		case R.id.iv_hobby_test_2:
			currentType = "C";
			moveView(iv_ader, event);
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

	int moveX;
	int moveY;

	/**
	 * Only the down case reads v itself; move and up work on the copy in iv, and up also places v.
	 */
	private void moveView(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();// 获得起始X轴坐标
			startY = (int) event.getY();// 获得起始Y轴坐标
			viewWidth = v.getWidth();
			viewHeight = v.getHeight();
			v.setDrawingCacheEnabled(true);// 设置v的属性来获取view的快照Bitmap
			// A copy of the drawing cache, kept after the cache is destroyed below.
			mDragBitmap = Bitmap.createBitmap(v.getDrawingCache());// 创建bitmap
			v.destroyDrawingCache();// 回收快照占用的内存资源

			int viewX = v.getLeft();
			int viewY = v.getTop();
			createDragImage(mDragBitmap, viewX, viewY);
			// v stays in the layout while hidden, so the other pictures keep their places.
			v.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_MOVE:
			// These are relative to v, which does not move. With startY 300 and moveY 280, disY is
			// -20, and a copy with top 50 moves to top 30.
			moveX = (int) event.getX();
			moveY = (int) event.getY();
			int left = iv.getLeft();
			int top = iv.getTop();
			int right = iv.getRight();
			int bottom = iv.getBottom();
			int disX = moveX - startX;
			int disY = moveY - startY;
			int l = left + disX;
			int t = top + disY;
			int r = right + disX;
			int b = bottom + disY;
			// If the new bounds would leave 0 to width or 0 to height, the copy stays and startX
			// and startY are kept, so the skipped distance is added to the next step.
			if ((t >= 0) && (l >= 0) && ( r <= width) && (b <= height)) {
				iv.layout(l, t, r, b);
				startX = moveX;
				startY = moveY;
			}
			break;
		case MotionEvent.ACTION_UP:
			int ivLeft = iv.getLeft();
			int ivTop = iv.getTop();
			int ivRight = iv.getRight();
			int ivBotton = iv.getBottom();
			// This is a hit if any of the copy's four corners is strictly inside the answer area;
			// edges that touch exactly do not count.
			if ((ivBotton < answerBottom && ivBotton > answerTop
					&& ivRight < answerRight && ivRight > answerLeft)
					|| (ivBotton < answerBottom && ivBotton > answerTop
							&& ivLeft < answerRight && ivLeft > answerLeft)
					|| (ivTop < answerBottom && ivTop > answerTop
							&& ivRight < answerRight && ivRight > answerLeft)
					|| (ivTop < answerBottom && ivTop > answerTop
							&& ivLeft < answerRight && ivLeft > answerLeft)) {
				// Integer centring: answerHeight 150, viewHeight 100 and answerTop 500 give 25 +
				// 500 = 525.
				int viewLeft = ((answerWidth - viewWidth) / 2) + answerLeft;
				int viewTop = ((answerHeight - viewHeight) / 2) + answerTop;
				// Removing the copy in layout asks for no new layout pass, which would put v back
				// at its place in rl and undo the placement below.
				rl.removeViewInLayout(iv);
				v.layout(viewLeft, viewTop, viewLeft + viewWidth, viewTop + viewHeight);
				v.setVisibility(View.VISIBLE);
				Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.hobby_test_rotate_animation);
				v.startAnimation(rotateAnimation);
				rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
		
					@Override
					public void onAnimationEnd(Animation animation) {
						((HobbyTestUI)mContext).getVpHobbyTest().setCurrentItem(3);
					}
				});
				((HobbyTestUI)mContext).addTestResult(currentType);
			} else {
				// v was only hidden, never moved, so making it visible restores it in place.
				rl.removeView(iv);
				v.setVisibility(View.VISIBLE);
				setOnTouch();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag ends as a miss does.
			rl.removeView(iv);
			v.setVisibility(View.VISIBLE);
			setOnTouch();
			break;
		}
	}
	
	/**
	 * Puts the snapshot in rl at the given margins; WRAP_CONTENT makes it the size of the bitmap,
	 * which matches the picture.
	 */
	private void createDragImage(Bitmap bitmap, int left, int top) {
		iv = new ImageView(mContext);
		iv.setImageBitmap(bitmap);
		iv.setAlpha(0.55f);
		rl.addView(iv);
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		iv.setLayoutParams(layoutParams);
	}
}
