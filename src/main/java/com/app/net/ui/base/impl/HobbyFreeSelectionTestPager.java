/*
 * Lets the user drag one of three pictures onto an answer area, and records the choice as "A", "B"
 * or "C". On touch down, a translucent bitmap copy of the picture is placed over it in rl and the
 * picture is hidden. Move events then slide the copy. On release, a hit centres the picture in the
 * answer area, spins it, stores the letter in HobbyTestUI and turns the pager to item 2 when the
 * spin ends; a miss or cancel removes the copy and shows the picture again. The answer bounds, the
 * copy and the last touch point are fields shared across events, and the down event must come
 * first because it creates the copy the later events move.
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

public class HobbyFreeSelectionTestPager extends BasePager implements
		View.OnTouchListener {

	/**
	 * Size of the touched picture, taken on touch down and used on a hit to centre it in the
	 * answer area.
	 */
	private int viewWidth;
	private int viewHeight;
	private Bitmap mDragBitmap;
	private WindowManager mWindowManager;
	/**
	 * Translucent copy of the touched picture that follows the finger; a new one is made on each
	 * touch down.
	 */
	private ImageView iv;
	/**
	 * Last touch point that moved the copy, in the touched picture's own coordinates; each
	 * accepted move replaces it.
	 */
	private int startX;
	private int startY;
	/**
	 * Screen width and height, read in initDate, used as the bounds a moved copy must stay within.
	 */
	private int width;
	private int height;
	private int status_bar_height;// 状态栏高度
	/**
	 * Answer area bounds inside rl; -1 in both answerWidth and answerHeight marks them as not read
	 * yet.
	 */
	private int answerLeft;
	private int answerTop;
	private int answerRight;
	private int answerBottom;
	private int answerWidth = -1;
	private int answerHeight = -1;
	private String currentType;// 当前拖动的view的类型

	@ViewInject(R.id.tv_hobby_title)
	TextView tv_type;
	@ViewInject(R.id.iv_hobby_test_0)
	ImageView iv_man;
	@ViewInject(R.id.iv_hobby_test_1)
	ImageView iv_woman;
	@ViewInject(R.id.iv_hobby_test_2)
	ImageView iv_alien;
	@ViewInject(R.id.iv_hobby_answer)
	ImageView iv_hobby_answer;
	@ViewInject(R.id.rl)
	RelativeLayout rl;

	public HobbyFreeSelectionTestPager(Context context) {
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
		tv_type.setText("请自行对号入座");
		iv_man.setImageResource(R.drawable.hobby_free_selection_man);
		iv_woman.setImageResource(R.drawable.hobby_free_selection_woman);
		iv_alien.setImageResource(R.drawable.hobby_free_selection_alien);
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
		iv_man.setOnTouchListener(this);
		iv_woman.setOnTouchListener(this);
		iv_alien.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Read on the first touch, when the layout is done; before layout these getters return 0.
		// Once read, the bounds are kept for every later drag.
		if (answerWidth == -1 && answerHeight == -1) {
			answerLeft = iv_hobby_answer.getLeft();
			answerTop = iv_hobby_answer.getTop();
			answerRight = iv_hobby_answer.getRight();
			answerBottom = iv_hobby_answer.getBottom();
			answerWidth = iv_hobby_answer.getWidth();
			answerHeight = iv_hobby_answer.getHeight();
		}
		// Only the touched image keeps its listener, so another image cannot start a drag while
		// this one runs. All three listeners are restored only on a miss or a cancel.
		iv_man.setOnTouchListener(null);
		iv_woman.setOnTouchListener(null);
		iv_alien.setOnTouchListener(null);
		v.setOnTouchListener(this);
		// The letter stored on a hit depends on which image was touched: iv_hobby_test_0 gives
		// "A", iv_hobby_test_1 "B", iv_hobby_test_2 "C".
		switch (v.getId()) {
		case R.id.iv_hobby_test_0:
			currentType = "A";
			moveView(iv_man, event);
			break;
		case R.id.iv_hobby_test_1:
			currentType = "B";
			moveView(iv_woman, event);
			break;
		case R.id.iv_hobby_test_2:
			currentType = "C";
			moveView(iv_alien, event);
			break;
		}
		// Returning true claims the down event, so the move, up and cancel events of the same
		// gesture also arrive here.
		return true;
	}

	int moveX;
	int moveY;

	private void moveView(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();// 获得起始X轴坐标
			startY = (int) event.getY();// 获得起始Y轴坐标
			viewWidth = v.getWidth();
			viewHeight = v.getHeight();
			v.setDrawingCacheEnabled(true);// 设置v的属性来获取view的快照Bitmap
			// The cached snapshot is copied so that it outlives destroyDrawingCache on the next
			// line.
			mDragBitmap = Bitmap.createBitmap(v.getDrawingCache());// 创建bitmap
			v.destroyDrawingCache();// 回收快照占用的内存资源

			// The copy gets v's own top-left corner in rl, so at first it covers v exactly.
			int viewX = v.getLeft();
			int viewY = v.getTop();
			createDragImage(mDragBitmap, viewX, viewY);
			// INVISIBLE keeps v's room in the layout, so the other pictures do not shift during
			// the drag.
			v.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_MOVE:
			// Coordinates are relative to v, which stays put, so the change since the last
			// accepted point is the finger's travel: startX 40 and moveX 55 give disX 15, moving a
			// copy that spans 100 to 200 so it spans 115 to 215.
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
			// A step that would push an edge below 0 or past the screen size is dropped, and
			// startX and startY stay, so the next event measures from the last accepted point.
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
			// It counts as a hit when any corner of the copy lies strictly inside the answer area.
			// With the area at 100, 400, 300, 600, a copy at 250, 550, 350, 650 hits through its
			// top-left corner. A copy exactly covering the area does not hit, since every test is
			// strict.
			if ((ivBotton < answerBottom && ivBotton > answerTop
					&& ivRight < answerRight && ivRight > answerLeft)
					|| (ivBotton < answerBottom && ivBotton > answerTop
							&& ivLeft < answerRight && ivLeft > answerLeft)
					|| (ivTop < answerBottom && ivTop > answerTop
							&& ivRight < answerRight && ivRight > answerLeft)
					|| (ivTop < answerBottom && ivTop > answerTop
							&& ivLeft < answerRight && ivLeft > answerLeft)) {
				// Centres v in the answer area: answerWidth 200, viewWidth 120 and answerLeft 100
				// give 40 + 100 = 140; odd differences round down.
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
						((HobbyTestUI)mContext).getVpHobbyTest().setCurrentItem(2);
					}
				});
				((HobbyTestUI)mContext).addTestResult(currentType);
			} else {
				// On a miss, v was never moved, so showing it again puts it back where it started.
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

	private void createDragImage(Bitmap bitmap, int left, int top) {
		iv = new ImageView(mContext);
		iv.setImageBitmap(bitmap);
		// Partly transparent, so whatever lies under the copy shows through while dragging.
		iv.setAlpha(0.55f);
		rl.addView(iv);
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		iv.setLayoutParams(layoutParams);
	}

}
