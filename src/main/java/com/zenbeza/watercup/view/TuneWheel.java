/*
 * Implements a horizontal ruler. onDraw draws one tick per integer value around mValue, shifted by
 * mMove, which holds drag pixels not yet turned into whole steps. onTouchEvent adds up drag
 * distance, converts each full tick width into one value step through setValue, and tells the
 * listener when the clamped value changes. On release the leftover distance is rounded and then
 * cleared, so the ruler snaps onto a value.
 */
package com.zenbeza.watercup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal weight ruler from 20 to 200 kg: dragging left raises the value by one a tick, a red
 * line marks the current value in the middle.
 */
public class TuneWheel extends View {
	public static final int MIN_VALUE = 20;
	public static final int MAX_VALUE = 200;
	/**
	 * The tick spacing in dp; it is multiplied by screen density to get pixels.
	 */
	private static final int TICK_DP = 10;

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	private int mValue = 60;
	/**
	 * A positive value means the finger has moved left by that many pixels since the last whole
	 * step.
	 */
	private float mMove;
	private float mLastX;
	private final float mDensity;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnValueChangeListener mListener;

	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public void setValue(int value) {
		mValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
		invalidate();
	}

	public float getValue() {
		return mValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float tick = TICK_DP * mDensity;
		float middle = getWidth() / 2f;
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		paint.setTextSize(14 * mDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		// The number of ticks from the middle to one edge, plus one so partly visible edge ticks
		// are drawn. For width 360 px at density 2, the tick is 20 px, middle is 180 and half is
		// 10, so values mValue−10 to mValue+10 are drawn.
		int half = (int) (middle / tick) + 1;
		for (int v = mValue - half; v <= mValue + half; v++) {
			if (v < MIN_VALUE || v > MAX_VALUE) {
				continue;
			}
			float x = middle + (v - mValue) * tick - mMove;
			// Multiples of 10 get half the height, other multiples of 5 a third, and the rest a
			// fifth.
			float length = v % 10 == 0 ? getHeight() / 2f : v % 5 == 0 ? getHeight() / 3f : getHeight() / 5f;
			canvas.drawLine(x, 0, x, length, paint);
			if (v % 10 == 0) {
				canvas.drawText(String.valueOf(v), x, getHeight() - 4 * mDensity, paint);
			}
		}
		paint.setColor(Color.RED);
		paint.setStrokeWidth(6);
		canvas.drawLine(middle, 0, middle, getHeight() / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mMove = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Moving the finger left makes this difference positive, which raises the value.
			mMove += mLastX - event.getX();
			mLastX = event.getX();
			float tick = TICK_DP * mDensity;
			// While moving, only whole ticks count, but on release the remainder is rounded. With
			// a 20 px tick and mMove 12, a move gives 0 steps and a release gives 1.
			int steps = event.getAction() == MotionEvent.ACTION_UP ? Math.round(mMove / tick) : (int) (mMove / tick);
			if (steps != 0) {
				// Keeping the remainder lets the ruler stay offset by the partial drag until the
				// next whole tick.
				mMove -= steps * tick;
				int old = mValue;
				setValue(mValue + steps);
				// At 20 or 200 the clamp leaves mValue unchanged, so the listener is not called
				// even though the drag is used up.
				if (old != mValue && mListener != null) {
					mListener.onValueChange(mValue);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mMove = 0;
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
