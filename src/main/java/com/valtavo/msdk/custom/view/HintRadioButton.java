/*
 * A RadioButton that can paint a red dot badge near its top-right corner. isShowBadge sets a flag,
 * and each onDraw picks red or transparent paint from that flag before drawing the circle.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HintRadioButton extends RadioButton {

	private Paint mPaint;
	private float mRadius = 12;
	private float pointX = mRadius;
	/**
	 * pointY places the circle's centre one radius plus 5 pixels below the top.
	 */
	private float pointY = mRadius;

	private boolean mIsShowBadge = false;

	public HintRadioButton(Context context) {
		super(context);
		init();
	}

	public HintRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HintRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIsShowBadge) {
			mPaint.setColor(Color.RED);
		} else {
			// A hidden badge is still drawn, only with transparent paint, so nothing shows.
			mPaint.setColor(Color.TRANSPARENT);
		}
		mPaint.setAntiAlias(true);
		// Centre x is the width minus the radius minus 5. A 100-pixel-wide button gets its dot at
		// (83, 17), leaving a 5-pixel margin to the right and top.
		canvas.drawCircle(getWidth() - mRadius - 5, pointY + 5, mRadius, mPaint);
		invalidate();
	}

	/**
	 * Only stores the flag; the dot changes the next time the view draws.
	 */
	public void isShowBadge(boolean showBadge) {
		mIsShowBadge = showBadge;
	}

}
