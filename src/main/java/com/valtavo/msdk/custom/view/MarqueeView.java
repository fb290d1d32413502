/*
 * Shows text lines one at a time in a ViewFlipper, each line a single-line TextView that is cut
 * with an ellipsis at the end. Flipping starts when a second line is added. Both slide animations
 * move by the view's own height, so a new line rises from below while the old one leaves upward.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * 垂直滚动的公告栏：每条公告一行，按间隔自下而上轮播
 */
public class MarqueeView extends ViewFlipper {

    private int mAnimDuration = 500;
    private int mTextColor;

    public MarqueeView(Context context) {
        super(context);
        setAnimations();
    }

    public void setAnimDuration(int animDuration) {
        mAnimDuration = animDuration;
        setAnimations();
    }

    public void setInterval(int interval) {
        setFlipInterval(interval);
    }

    /**
     * @param colorRes 颜色资源id
     */
    public void setTextColor(int colorRes) {
        mTextColor = getResources().getColor(colorRes);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(mTextColor);
        }
    }

    public void startWithText(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        // Zero means no color was chosen, so the line keeps its default color; a color resource
        // that resolves to 0 is therefore never applied to new lines.
        if (mTextColor != 0) {
            textView.setTextColor(mTextColor);
        }
        addView(textView);
        if (getChildCount() > 1 && !isFlipping()) {
            startFlipping();
        }
    }

    /**
     * 点击该公告时回调；公告还没有时先加上
     */
    public void startWithTextListener(String text, View.OnClickListener listener) {
        // Searches from the newest line back, so when texts repeat the last added one gets the
        // listener; a match returns without adding a line.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            TextView textView = (TextView) getChildAt(i);
            if (text.equals(textView.getText().toString())) {
                textView.setOnClickListener(listener);
                return;
            }
        }
        startWithText(text);
        getChildAt(getChildCount() - 1).setOnClickListener(listener);
    }

    private void setAnimations() {
        // The entering line moves from 1 to 0 of the view's height, and the leaving one from 0 to
        // -1.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(mAnimDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(mAnimDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }
}
