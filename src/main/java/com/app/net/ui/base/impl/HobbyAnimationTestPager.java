/*
 * Runs a drag-and-drop question in which the user drags one of three images onto an answer area.
 * Touching an image hides it and puts a translucent copy, iv, into rl at the same spot.
 * ACTION_MOVE shifts that copy by the finger's movement, and ACTION_UP checks whether one of its
 * corners lies inside the answer area. On a hit, the real image is centred in the area and
 * rotated, its letter is recorded with HobbyTestUI, and the pager goes to page 1 when the rotation
 * ends. On a miss or cancel, the copy is removed and all three images can be touched again.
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

import com.app.net.R;
import com.app.net.ui.HobbyTestUI;
import com.app.net.ui.base.BasePager;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @description：兴趣测试--选择音乐类型界面
 */
public class HobbyAnimationTestPager extends BasePager implements View.OnTouchListener {

    @ViewInject(R.id.iv_hobby_test_0)
    ImageView iv_lanqiu;// 篮球
    @ViewInject(R.id.iv_hobby_test_1)
    ImageView iv_hulu;// 葫芦
    @ViewInject(R.id.iv_hobby_test_2)
    ImageView iv_yang;// 羊
    @ViewInject(R.id.iv_hobby_answer)
    ImageView iv_hobby_answer;// 答案区域
    @ViewInject(R.id.rl)
    RelativeLayout rl;

    private int status_bar_height;
    private int width;
    private int height;
    private WindowManager mWindowManager;
    private int startX;
    private int startY;
    private int answerLeft;
    private int answerTop;
    private int answerRight;
    private int answerBottom;
    /**
     * A -1 sentinel: the answer bounds are read on the first touch, by which time layout has given
     * the answer view its real position and size.
     */
    private int answerWidth = -1;
    private int answerHeight = -1;
    private int viewWidth;
    private int viewHeight;
    /**
     * Holds a copy of the touched image's drawing cache, so the ghost image keeps its picture
     * after the cache is destroyed.
     */
    private Bitmap mDragBitmap;

    private ImageView iv;
    /**
     * Letter of the image being dragged; it is saved as the test result only on a hit.
     */
    private String currentType;

    public HobbyAnimationTestPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = UIUtils.inflate(R.layout.hobby_test_select_music_type_pager);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initDate() {
        // 获取屏幕宽高
        width = ((HobbyTestUI) mContext).getWindowManager().getDefaultDisplay().getWidth();
        height = ((HobbyTestUI) mContext).getWindowManager().getDefaultDisplay().getHeight();

        status_bar_height = CommonUtils.getStatusBarHeight(mContext);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        setOnTouch();

    }

    private void setOnTouch() {
        iv_lanqiu.setOnTouchListener(this);
        iv_hulu.setOnTouchListener(this);
        iv_yang.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (answerWidth == -1 && answerHeight == -1) {

            answerLeft = iv_hobby_answer.getLeft(); // 获取答案的left
            answerTop = iv_hobby_answer.getTop(); // 获取答案的Top
            answerRight = iv_hobby_answer.getRight();// 获取答案的Right
            answerBottom = iv_hobby_answer.getBottom();// 获取答案的Bottom
            // 捕获答案的宽、高
            answerWidth = iv_hobby_answer.getWidth();
            answerHeight = iv_hobby_answer.getHeight();
        }

        // Detach all three targets, then reattach only the touched one. The rest of this drag then
        // goes to a single view. The others come back through setOnTouch only on a miss or a
        // cancel.
        iv_lanqiu.setOnTouchListener(null);
        iv_hulu.setOnTouchListener(null);
        iv_yang.setOnTouchListener(null);

        v.setOnTouchListener(this);

        // Image 0 maps to "A", image 1 to "B" and image 2 to "C"; any other view id is ignored.
        switch (v.getId()) {
        case R.id.iv_hobby_test_0:
            currentType = "A";
            moveView(iv_lanqiu, event);
            break;
        case R.id.iv_hobby_test_1:
            currentType = "B";
            moveView(iv_hulu, event);
            break;
        case R.id.iv_hobby_test_2:
            currentType = "C";
            moveView(iv_yang, event);
            break;
        default:
            break;
        }
        // Returning true consumes ACTION_DOWN, so this view goes on to receive the MOVE, UP and
        // CANCEL events of the gesture.
        return true;
    }

    int moveX;//移动到X
    int moveY;//移动到Y

    /**
     * @description ：移动View
     * @param v
     *            要移动的view
     * @param event
     *            事件
     */
    private void moveView(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            // 获取相对View的坐标，即以此View左上角为原点
            startX = (int) event.getX();
            startY = (int) event.getY();

            // 捕获拖动View的宽、高
            viewWidth = v.getWidth();
            viewHeight = v.getHeight();

            // The bitmap is copied from the drawing cache before the cache is destroyed, so
            // mDragBitmap stays valid afterwards.
            v.setDrawingCacheEnabled(true);

            mDragBitmap = Bitmap.createBitmap(v.getDrawingCache());

            v.destroyDrawingCache();

            int viewX = v.getLeft();
            int viewY = v.getTop();

            // The ghost starts at v's left and top, so it covers the original exactly.
            createDragImage(mDragBitmap, viewX, viewY);

            // INVISIBLE rather than GONE keeps v's space, so rl's layout does not shift during the
            // drag.
            v.setVisibility(View.INVISIBLE);

            break;
        case MotionEvent.ACTION_UP:

            int ivLeft = iv.getLeft(); // 获取View的left
            int ivTop = iv.getTop(); // 获取View的Top
            int ivRight = iv.getRight();// 获取View的Right
            int ivBotton = iv.getBottom();// 获取View的Bottom

            // A hit needs at least one ghost corner strictly inside the answer bounds: with the
            // area spanning 100 to 300 on both axes, a bottom-right corner at (150,150) hits. A
            // corner exactly on an edge does not count, and neither does a ghost that overhangs
            // the area on every side.
            if (ivBotton < answerBottom && ivBotton > answerTop && ivRight < answerRight && ivRight > answerLeft
                    || ivBotton < answerBottom && ivBotton > answerTop && ivLeft < answerRight && ivLeft > answerLeft
                    || ivTop < answerBottom && ivTop > answerTop && ivRight < answerRight && ivRight > answerLeft
                    || ivTop < answerBottom && ivTop > answerTop && ivLeft < answerRight && ivLeft > answerLeft) {

                // Centres v in the answer area: answerWidth 200, viewWidth 100 and answerLeft 50
                // give viewLeft 50 + 50 = 100.
                int viewLeft = ((answerWidth - viewWidth) / 2) + answerLeft;
                int viewTop = ((answerHeight - viewHeight) / 2) + answerTop;

                // Removing the ghost in layout asks for no new layout pass, which would put v back
                // at its place in rl and undo the placement below.
                rl.removeViewInLayout(iv);

                v.layout(viewLeft, viewTop, viewLeft + viewWidth, viewTop + viewHeight);
                v.setVisibility(View.VISIBLE);

                // 设置旋转动画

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
                        // 跳转到ViewPager下一个页面
                        ((HobbyTestUI) mContext).getVpHobbyTest().setCurrentItem(1);
                    }
                });

                ((HobbyTestUI) mContext).addTestResult(currentType);// 保存当前拖动类型

            } else {
                rl.removeView(iv);
                v.setVisibility(View.VISIBLE);
                setOnTouch();// 重新获取OnTouch
            }

            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag ends as a miss does.
            rl.removeView(iv);
            v.setVisibility(View.VISIBLE);
            setOnTouch();
            break;
        case MotionEvent.ACTION_MOVE:

            // 当前触摸位置
             moveX = (int) event.getX();
             moveY = (int) event.getY();

            /** 
             * ivleft       iv左边x坐标
             * ivTop        iv顶边左上角y坐标
             * ivRight      iv顶边右上角x坐标
             * ivBotton     iv底边左下角Y坐标
             */
            int ivleft = iv.getLeft();
            int ivtop = iv.getTop();
            int ivright = iv.getRight();
            int ivbottom = iv.getBottom();

            // For example, startX 20 and moveX 35 give dis_x 15, so all four ghost edges shift
            // right by 15.
            int dis_x = moveX - startX;// 移动的距离
            int dis_y = moveY - startY;

            ivleft +=  dis_x;//X坐标加上移动距离
            ivtop  += dis_y;//Y坐标加上移动距离
            ivright += dis_x;
            ivbottom += dis_y;

            // 限制在屏幕范围内
            if (ivtop >= 0 && ivleft >= 0 && ivright <= width && ivbottom <= height) {
                iv.layout(ivleft, ivtop, ivright, ivbottom);
                startX = moveX;
                startY = moveY;
            }

            break;
        }
    }

    /**
     * @description ：创建兴趣动画View
     * @param bitmap
     *            View的bitmap
     * @param left
     *            创建位置x
     * @param top
     *            创建位置y
     */
    private void createDragImage(Bitmap bitmap, int left, int top) {

        iv = new ImageView(mContext);
        iv.setImageBitmap(bitmap);
        // The 0.55 alpha lets the answer area show through the ghost while it is being dragged.
        iv.setAlpha(0.55f);
        rl.addView(iv);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins place the ghost in rl at the given position; because it is added last, it draws
        // above the other children.
        params.leftMargin = left;
        params.topMargin = top;
        iv.setLayoutParams(params);
    }
}
