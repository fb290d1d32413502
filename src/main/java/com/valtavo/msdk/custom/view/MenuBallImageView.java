/*
 * A draggable floating ball placed inside a RelativeLayout and positioned only through its left,
 * top and right margins. A touch-down records the raw finger point and the current margins, each
 * move shifts the margins by the finger's offset and clamps them to the root container, and
 * dragging the finger into a central box hides the parent container once. A touch-up that moved
 * under 8 px on both axes opens the popup menu; otherwise the ball snaps to the nearer side. A
 * handler message queued 5 seconds after creation, after a drag or after the menu closes tucks
 * half the ball past its side edge, and every touch-down cancels it. Taps do nothing until
 * setMenuLayout supplies the menu, and a positive badge count draws a red dot.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.util.ParamUtil;

/**
 * 悬浮小球(点击弹出菜单，拖动后自动贴边)
 */
public class MenuBallImageView extends ImageView {
    private final static String TAG = MenuBallImageView.class.getName();
    /**
     * Start positions accepted by the constructor; any other value makes initCoordinate throw a
     * RuntimeException.
     */
    public final static int LEFT_TOP = 100;
    public final static int LEFT_CENTER = 101;
    public final static int LEFT_BOTTOM = 102;
    public final static int RIGHT_TOP = 103;
    public final static int RIGHT_CENTER = 104;
    public final static int RIGHT_BOTTOM = 105;

    /**
     * Each move adds the finger offset to mLastMarginLeft/Top, the margins saved at touch-down,
     * rather than to the current margins, so the ball follows the finger without drift across many
     * move events.
     */
    private int /* 屏幕宽度、高度、小球大小、相较于父容器边界的left、top、right值 */
            mScreenWidth, mScreenHeight,
            mBallsize = 0, mMarginLeft = 0, mMarginTop = 0, mMarginRight = 0,
            mFirstX, mFirstY, mLastX, mLastY, mLastMarginLeft = 0,mLastMarginTop = 0;
    private int mVirtualBarHeigh;
    private LinearLayout mMenuLayout; // 上下文菜单布局
    protected int mMenuLayoutWidth; // 菜单布局的宽度
    public PopupWindow popupWindow = null; // 弹出菜单
    private Paint mPaint;
    private Context mContext;
    private MenuBallImageView mMenuBallImageView;
    private DisplayMetrics metrics;
    private boolean mIsScreenLandscape; // 是否横屏
    private OnBallMoveListener mOnballMoveListener;
    /**
     * Badge radius in pixels; pointY starts equal to it, so the dot's center sits one radius plus
     * 5 px below the view's top.
     */
    private float mRadius = 12, pointX = mRadius, pointY = pointX;
    private int mBadgeCount = 0;
    /**
     * Cleared after the first drop into the center, so the hide-and-vibrate action runs at most
     * once per instance.
     */
    private boolean isSay = true;


    public MenuBallImageView(Context context, int position, OnBallMoveListener onballMoveListener) {
        super(context);
        initView(context, position);
        this.mMenuBallImageView = this;
        this.mOnballMoveListener = onballMoveListener;
    }

    private void initView(Context context, int position) {
        this.mContext = context;
        mPaint = new Paint();
        // 42 dp converted to pixels, e.g. 126 px at density 3.
        mBallsize = SODensityUtil.dip2px(mContext, 42);
        // Must run before initCoordinate, since the start margins are derived from the screen
        // size.
        obtainScreenValue();
        initCoordinate(position);
        setLocation();
        setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_normal"));// 设置小球的自定义背景
        // First tuck timer; ACTION_DOWN removes it so the ball is not tucked while being touched.
        ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * 布局侧边方位
     */
    private void setLocation() {
        RelativeLayout.LayoutParams params;
        // Always anchored at the parent's top-left, so position is entirely the margins, which the
        // drag, snap and tuck code all rewrite; the bottom margin stays 0.
        params = new RelativeLayout.LayoutParams(mBallsize, mBallsize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        this.setLayoutParams(params);
    }

    /**
     * 初始化屏幕宽度、高度、虚拟基的高度、是否横屏
     */
    private void obtainScreenValue() {
        mIsScreenLandscape = SODensityUtil.isScreenLandscape(mContext);
        mVirtualBarHeigh = SODensityUtil.getVirtualBarHeigh(mContext);
        // Display metrics are read only while a size is unset; touch-downs and snapping later
        // overwrite the size with the root container's size.
        if (mScreenHeight == 0 || mScreenWidth == 0) {
            // 获取屏幕宽度、高度
            metrics = mContext.getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
        }
    }

    /**
     * 根据初始方位计算小球的边距
     * @param position
     */
    private void initCoordinate(int position) {
        switch (position) {
            case LEFT_CENTER:
                mMarginLeft = 0;
                // Example: height 1920 and ball 126 give a top margin of 960 - 63 = 897.
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;
                break;
            case LEFT_TOP:
                mMarginTop = 0;
                mMarginLeft = 0;
                break;
            case LEFT_BOTTOM:
                mMarginLeft = 0;
                mMarginTop = mScreenHeight - mBallsize;
                break;
            case RIGHT_CENTER:
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;
                // Right-side positions are expressed as a left margin of width minus ball size,
                // not through a right-alignment rule.
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            case RIGHT_TOP:
                mMarginTop = 0;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            case RIGHT_BOTTOM:
                mMarginTop = mScreenHeight - mBallsize;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            default:
                throw new RuntimeException("Params Error in position");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ghostViewHandler.removeMessages(0);
                // Bounds come from the parent's parent, so clamping and snapping use the
                // container's real size rather than the display metrics.
                RelativeLayout pView = (RelativeLayout) this.getParent();
                if (pView != null) {
                    ViewGroup root = (ViewGroup) pView.getParent();
                    mScreenWidth = root.getWidth();
                    mScreenHeight = root.getHeight();
                }
                setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));
                mFirstX = (int) event.getRawX();
                mFirstY = (int) event.getRawY();
                mLastMarginLeft = mMarginLeft;
                mLastMarginTop = mMarginTop;
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算与之前位置的偏移量
                int dx = (int) event.getRawX() - mFirstX;
                int dy = (int) event.getRawY() - mFirstY;
                mMarginLeft = mLastMarginLeft + dx;
                mMarginTop = mLastMarginTop + dy;
                // 判断浮动在父容器的边界
                if (mMarginLeft <= 0) {
                    mMarginLeft = 0;
                } else if (mMarginLeft + mBallsize >= mScreenWidth) {
                    mMarginLeft = mScreenWidth - mBallsize;
                }
                if (mMarginTop <= 0) {
                    mMarginTop = 0;
                } else if (mMarginTop + mBallsize >= mScreenHeight) {
                    mMarginTop = mScreenHeight - mBallsize;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
                        .getLayoutParams();
                params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                this.setLayoutParams(params);

                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                //当小球移动到中间
                int size = SODensityUtil.dip2px(mContext,40);
                int cenMinX = mScreenWidth/2-size;
                int cenMaxX = mScreenWidth/2+size;
                int cenMinY = mScreenHeight/2-size;
                int cenMaxY = mScreenHeight/2+size;
                if(mLastX>cenMinX&&mLastX<cenMaxX){
                    if(mLastY>cenMinY&&mLastY<cenMaxY){
                        sayGoodbye();
                    }
                }

                // Tips need more than 8 px of travel on both axes, so a purely horizontal drag
                // never shows them; showTips fires on every qualifying move event.
                if(Math.abs(mFirstX - mLastX) > 8
                        && Math.abs(mFirstY - mLastY) > 8){
                    if(mOnballMoveListener != null){
                        mOnballMoveListener.showTips();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                // A tap means under 8 px on both axes: a travel of 5 and 3 opens the menu, while
                // 10 and 2 counts as a drag and snaps.
                if (Math.abs(mFirstX - mLastX) < 8
                        && Math.abs(mFirstY - mLastY) < 8) {
                    // 单机悬浮小球
                    showBallMenu();
                } else {
                    ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
                    antoEdge();
                }
                // hideTips runs on every touch-up, whether or not showTips was called.
                if(mOnballMoveListener != null){
                    mOnballMoveListener.hideTips();
                }
                break;
            default:
                break;
        }//switch
        return true;// 不分发该事件
    }

    /**
     * 小球移到屏幕中央时隐藏悬浮窗
     */
    private void sayGoodbye() {
        // Hides the whole parent container, not just the ball, vibrates for one second, then
        // latches isSay so later drags through the center do nothing.
        if (isSay) {
            Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
            RelativeLayout pView = (RelativeLayout) this.getParent();
            pView.setVisibility(View.GONE);
            pView.clearFocus();
            pView.setFocusable(false);
            isSay = false;
        }
    }


    /**
     * 自动向两边移动
     */
    public void antoEdge() {
        // Snaps using the ball's left margin, not its center: with width 1080, a margin of 540
        // goes to 0 and 541 goes to 954; the top margin is kept.
        RelativeLayout pView = (RelativeLayout) this.getParent();
        ViewGroup root = (ViewGroup) pView.getParent();
        // Without a root there is no size to snap against, so the margins are left as they are.
        if(root == null){
            return;
        }
        mScreenWidth = root.getWidth();
        mScreenHeight = root.getHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (mMarginLeft <= (mScreenWidth / 2)) {
            mMarginLeft = 0;
        }else{
            mMarginLeft = mScreenWidth-mBallsize;
        }
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        this.setLayoutParams(params);
    }

    /**
     * 上下文菜单
     */
    @SuppressLint("NewApi")
    private void showBallMenu() {
        // Ignored until setMenuLayout runs, and ignored while a popup exists, because only the
        // dismiss listener clears popupWindow.
        if(mMenuLayout==null){
            return;
        }
        if(popupWindow != null){
            return;
        }
        // The ball is hidden while the menu shows; the dismiss listener makes it visible again.
        mMenuBallImageView.setVisibility(View.GONE);
        // 移动小球到父容器的边界
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (mMarginLeft <= (mScreenWidth / 2)) {
            mMarginLeft = 0;
        } else {
            mMarginLeft = mScreenWidth - mBallsize;
            mMarginRight = 0;
        }
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        this.setLayoutParams(params);
        popupWindow = new PopupWindow(mMenuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int[] location = new int[2];
        this.getLocationOnScreen(location);

        SOLogUtil.e(TAG, location[0] + "," + location[1], ParamUtil.isDebug);

        SOLogUtil.e(TAG, mMenuLayoutWidth + "," + this.getWidth(), ParamUtil.isDebug);

        // Before the menu has been laid out its measured width is 0, so the width passed to
        // setMenuLayout is used; afterwards the measured width wins.
        int menuViewWidth = mMenuLayoutWidth;
        if (mMenuLayout.getWidth() != 0) {
            menuViewWidth = mMenuLayout.getWidth();
        }
        SOLogUtil.e(TAG, menuViewWidth + "," + this.getWidth(), ParamUtil.isDebug);

        int apiVersion = Build.VERSION.SDK_INT;
        // mutate() gives this drawable its own state, so changes to it do not reach other
        // drawables loaded from the same resource.
        Drawable drawableLeft = this.getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left")).mutate();
        Drawable drawableRight = this.getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right")).mutate();
        if (mMarginLeft <= (mScreenWidth / 2)) {// 小球在左侧时
            // 显示
            if(apiVersion < Build.VERSION_CODES.JELLY_BEAN) {
                mMenuLayout.setBackgroundDrawable(drawableLeft);
            }else{
                mMenuLayout.setBackground(drawableLeft);
            }
            popupWindow.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            // Left side: the popup's top-left corner is placed at the ball's on-screen position.
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, location[0], location[1]);
        } else {// 小球在右侧
            if(apiVersion < Build.VERSION_CODES.JELLY_BEAN) {
                mMenuLayout.setBackgroundDrawable(drawableRight);
            }else{
                mMenuLayout.setBackground(drawableRight);
            }
            popupWindow.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            // Right side: the popup is right-aligned to the container width using menuViewWidth,
            // so a wrong width given to setMenuLayout misplaces the first menu.
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, mScreenWidth - menuViewWidth,
                    location[1]);
        }
        setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_press"));
        // 菜单弹窗消失时，重置背景色，并将其置空
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_normal"));
                popupWindow = null;
                ghostViewHandler.sendEmptyMessageDelayed(0, 5000);
                mMenuBallImageView.setVisibility(View.VISIBLE);
            }
        });

    }//showBallMenu

    /**
     * Must be called before the first tap; any click on the menu layout's own area dismisses the
     * popup.
     */
    public void setMenuLayout(LinearLayout menuLayout, int width) {
        this.mMenuLayout = menuLayout;
        this.mMenuLayoutWidth = width;
        mMenuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 小球灰化处理
     */
    @SuppressLint("HandlerLeak")
    private Handler ghostViewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Tucks the ball so half of it sits past the nearer side: with ball 126 a left ball
            // gets margin -63, and a right ball with width 1080 gets 1017 plus a right margin of
            // -63; the next drag's clamp pulls it back inside.
            if(msg.what == 0){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MenuBallImageView.this.getLayoutParams();
                if (mMarginLeft <= (mScreenWidth / 2)) {
                    mMarginLeft = 0-mBallsize/2;
                }else{
                    mMarginLeft = mScreenWidth-mBallsize/2;
                    mMarginRight = 0-mBallsize/2;
                }
                params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                MenuBallImageView.this.setLayoutParams(params);
                setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_normal"));//设置背景
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot is always drawn, in red when the count is positive and transparent otherwise,
        // centered at width - radius - 5 horizontally.
        if (mBadgeCount > 0) {
            mPaint.setColor(Color.RED);// 红色背景
        } else {
            mPaint.setColor(Color.TRANSPARENT);// 无角标时透明
        }

        // 角标位置
        mPaint.setAntiAlias(true);// 消除锯齿
        canvas.drawCircle(this.getWidth() - mRadius - 5, pointY + 5, mRadius, mPaint);
        // Requests another draw immediately, so a new badge count shows without isShowBadge
        // invalidating the view itself.
        invalidate();
    }

    /**
     * 是否显示角标的逻辑
     * @param badgeCount
     */
    public void isShowBadge(int badgeCount) {
        // Only stores the count; the repaint comes from onDraw's own invalidate call.
        this.mBadgeCount = badgeCount;
    }


    /**
     * 小球移动监听
     */
    public interface OnBallMoveListener{

        /**
         * Called from ACTION_MOVE, possibly many times per drag; hideTips is called once on each
         * touch-up.
         */
        public void showTips();

        public void hideTips();
    }
}
