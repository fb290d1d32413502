/*
 * Watches layout passes on the given content view and compares the window's visible height with
 * the root view's height to tell whether the soft keyboard is up. Nothing is watched until init is
 * called, and each call to init registers another listener.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出、收起监听：可见区域高度变小超过四分之一屏即视为键盘弹出
 */
public class KeyBoardListener {

    private Activity mActivity;
    private View mContent;
    private OnChangeHeightListener mListener;
    private int mUsableHeightPrevious;

    private KeyBoardListener(Activity activity, View content, OnChangeHeightListener listener) {
        mActivity = activity;
        mContent = content;
        mListener = listener;
    }

    public static KeyBoardListener getInstance(Activity activity, View content, OnChangeHeightListener listener) {
        return new KeyBoardListener(activity, content, listener);
    }

    public void init() {
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int usableHeightNow = r.bottom - r.top;
                // Layouts with an unchanged height are ignored, so onShow or onHidden fires only
                // on a change; the first layout fires unless the visible height is 0, since the
                // previous height starts at 0.
                if (usableHeightNow == mUsableHeightPrevious) {
                    return;
                }
                int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();
                // Example: with a 2000 px root, a visible height of 1200 hides 800 px, which is
                // more than 500, so onShow(1200) runs; a height of 1900 hides only 100, so
                // onHidden runs.
                if (screenHeight - usableHeightNow > screenHeight / 4) {
                    mListener.onShow(usableHeightNow);
                } else {
                    mListener.onHidden();
                }
                mUsableHeightPrevious = usableHeightNow;
            }
        });
    }

    public interface OnChangeHeightListener {
        public void onShow(int usableHeightNow);

        public void onHidden();
    }
}
