/*
 * Draws a vertical ruler whose ticks scroll past a fixed red marker a sixth of the way down, and
 * turns drags and flings into an integer value in tick units; in half mode that value is stored
 * doubled, so one tick is 0.5. Touch moves and Scroller steps add pixels to mMove,
 * changeMoveAndValue converts them into whole ticks, and countMoveEnd snaps the leftover and
 * clamps it on release or fling end. Each change reaches the listener, and onDraw renders from
 * mValue and mMove.
 */
package com.zenbeza.watercup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

@SuppressLint({ "ClickableViewAccessibility", "Recycle" })
public class TuneVerticalWheel extends View {

	// <editor-fold defaultstate="collapsed" desc="属性">
	private static final int TEXT_SIZE = 18;// 文字大小
	private static final int ITEM_MIDDLE_HEIGHT = 40;// 正中间刻度的高度
	private static final int ITEM_ONE_DIVIDER = 10;// 一个刻度间的间隔
	private static final int ITEM_HALF_DIVIDER = 40;// 半个刻度间的间隔的正好占四个刻度
	// Spacing between adjacent ticks in dp; multiplied by density it gives the pixels that one
	// tick of movement is worth.
	private int mLineDivider = 10;// 刻度的像素点画

	// Used as the tick modulus: a major, labelled tick falls where the stored value is a multiple
	// of mModType, and a mid tick at multiples of half of it.
	public final static int MOD_TYPE_HALF = 2;// 到0.5刻度
	public final static int MOD_TYPE_ONE = 10;// 到1刻度
	private int mModType = MOD_TYPE_ONE;// 到1刻度

	// These and ITEM_MIDDLE_HEIGHT are the dp x-coordinates where major (50), mid (40) and minor
	// (30) tick lines end; every line starts at the left padding.
	private static final int ITEM_MAX_HEIGHT = 50;// 最大高度
	private static final int ITEM_MIN_HEIGHT = 30;// 其他高度

	private VelocityTracker mVelocityTracker;// 方向
	private Scroller mScroller;// 滚动
	private int mMinVelocity;

	private int mLastY;// 手指最后一次的位置点
	// Pixel offset not yet turned into whole ticks; a positive value shifts the ruler up and
	// brings higher values to the marker.
	private int mMove;// 滑动的坐标

	private float mDensity;

	private OnValueChangeListener mListener;

	private int mValue = 70;
	private int mMaxValue = 230;

	private int mWidth; // 控制器的宽
	private int mHeight; // 控制器的高

	public interface OnValueChangeListener {
		void onValueChange(float value);

	}

	public TuneVerticalWheel(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScroller = new Scroller(context);

		mDensity = getContext().getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();

		setBackgroundDrawable(createBackground());
	}

	// Sets the stored value directly, without doubling, so in half mode the caller passes twice
	// the shown number, e.g. 141 for 70.5.
	public void setValue(int newValue) {
		mValue = newValue;
		invalidate();
	}

	/**
	 * 圆角矩形背景
	 * 
	 * @return
	 */
	private GradientDrawable createBackground() {
		float stroke = 4 * mDensity;
		float radius = 6 * mDensity;
		int colorStroke = Color.parseColor("#FAFAFA");

		// Raw pixels, not dp; drawScaleLine uses these paddings as the tick start x and as the
		// bounds for drawing ticks.
		setPadding(30, 30, 30, 30);// 边界扩张
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { -1, -1,
						-1, });
		gd.setCornerRadius(radius);
		gd.setStroke((int) stroke, colorStroke);
		return gd;
	}

	/**
	 * 初始化界面数据和最大值
	 * 
	 * @param value
	 *            当前值
	 * @param maxValue
	 *            最大值
	 * @param modType
	 *            刻度模式
	 */
	public void initViewParam(int value, int maxValue, int modType) {

		switch (modType) {
		case MOD_TYPE_HALF:
			// half
			mModType = MOD_TYPE_HALF;
			mLineDivider = ITEM_HALF_DIVIDER;
			mValue = value * 2;
			mMaxValue = maxValue * 2;

			break;
		case MOD_TYPE_ONE:
			// one
			mModType = MOD_TYPE_ONE;
			mLineDivider = ITEM_ONE_DIVIDER;
			mValue = value;
			mMaxValue = maxValue;
			break;
		default:
			break;
		}

		invalidate();

		// 初始步数
		mLastY = 0;
		mMove = 0;
		notifyValueChange();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 获取当中的数值
	 * 
	 * @return
	 */
	public float getValue() {
		return mValue;
	}

	// </editor-fold>

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		mWidth = getWidth();
		mHeight = getHeight();

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawScaleLine(canvas);

		drawMiddleLine(canvas);
	}

	/**
	 * 画边界
	 * 
	 * @param canvas
	 */
	private void drawWheel(Canvas canvas) {
	}

	/**
	 * 画刻度线
	 * 
	 * @param canvas
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();
		// getPaddingLeft draw the scale line
		Paint scaleLinePaint = new Paint();
		scaleLinePaint.setStrokeWidth(2);
		scaleLinePaint.setColor(Color.BLACK);

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE * mDensity);
		String maxNumStr = "0";
		int height = mHeight;
		float textW = Layout.getDesiredWidth(maxNumStr, textPaint) * 4;
		// 刻度画幅
		int maxRange = 4 * height;
		int drawRang = 0;

		float startLineY;// y坐标
		// Pass i draws value+i i spacings below the marker and value-i the same distance above,
		// both shifted by mMove, until drawRang passes four view heights. E.g. one mode, density
		// 2, value 70: 70 is a labelled major tick on the marker, 75 a mid tick 100 px below it.
		for (int i = 0; drawRang <= maxRange; i++) {
			int maxNumLength = String.valueOf(mValue + i).length();// 最大值的位数
			// ----------------------上方刻度----------------------//
			startLineY = height / 6 - mMove + mLineDivider * i * mDensity;
			if (getPaddingTop() + startLineY < mHeight) {
				if (((mValue + i) % mModType) == 0) {// 整数刻度

					canvas.drawLine(getPaddingLeft(), startLineY,
							ITEM_MAX_HEIGHT * mDensity, startLineY,
							scaleLinePaint);
					// Labels only values up to the maximum; tick lines beyond it are still drawn.
					if (mValue + i <= mMaxValue) {

						// ------------------画字体-----------------//
						switch (mModType) {
						case MOD_TYPE_HALF:
							canvas.drawText(String.valueOf((mValue + i) / 2),
									getWidth() - textW,
									countLeftStart(mValue + i, startLineY,
											textW), textPaint);
							break;
						case MOD_TYPE_ONE:
							canvas.drawText(String.valueOf(mValue + i),
									getWidth() - textW, startLineY, textPaint);
							break;
						default:
							break;
						}

					}
				} else if ((mValue + i) % (mModType / 2) == 0) {// 半整数刻度
					canvas.drawLine(getPaddingLeft(), startLineY,
							ITEM_MIDDLE_HEIGHT * mDensity, startLineY,
							scaleLinePaint);
				} else {
					canvas.drawLine(getPaddingLeft(), startLineY,
							ITEM_MIN_HEIGHT * mDensity, startLineY,
							scaleLinePaint);
				}
			}

			// ---------------------下方刻度-------------------//
			startLineY = height / 6 - mMove - mLineDivider * i * mDensity;
			// Ticks in this direction are drawn only where y exceeds the bottom padding, and
			// labelled only for values not below 0.
			if (startLineY > getPaddingBottom()) {
				if (((mValue - i) % mModType) == 0) {// 整数刻度

					canvas.drawLine(getPaddingLeft(), startLineY,
							ITEM_MAX_HEIGHT * mDensity, startLineY,
							scaleLinePaint);
					if (mValue - i >= 0) {

						// ------------------画字体-----------------//
						switch (mModType) {
						case MOD_TYPE_HALF:
							canvas.drawText(String.valueOf((mValue - i) / 2),
									getWidth() - textW,
									countLeftStart(mValue - i, startLineY,
											textW), textPaint);
							break;
						case MOD_TYPE_ONE:
							canvas.drawText(String.valueOf(mValue - i),
									getWidth() - textW, startLineY, textPaint);
							break;
						default:
							break;
						}
					}
				} else if ((mValue - i) % (mModType / 2) == 0) {// 半整数刻度
					canvas.drawLine(getPaddingLeft(), startLineY,
							ITEM_MIDDLE_HEIGHT * mDensity, startLineY,
							scaleLinePaint);
				} else {
					canvas.drawLine(getPaddingLeft(), startLineY,
							ITEM_MIN_HEIGHT * mDensity, startLineY,
							scaleLinePaint);
				}
			}

			drawRang += mLineDivider * 2 * mDensity;

		}
		canvas.restore();
	}

	// Returns the label baseline: half a text width below the tick for stored values under 20, a
	// full width otherwise; textW is four times the width of "0".
	private float countLeftStart(int showValue, float startLineY, float textW) {
		float countSize = showValue < 20 ? 1 : 2;
		return startLineY + countSize * textW / 2;
	}

	/**
	 * 中间线
	 */
	private void drawMiddleLine(Canvas canvas) {
		int indexWidth = 8;
		canvas.save();

		Paint middlePaint = new Paint();
		middlePaint.setStrokeWidth(indexWidth);
		middlePaint.setColor(Color.RED);
		// Red 8 px marker at mHeight/6, where drawScaleLine puts the current value, running from
		// the left padding to 60% of the width, e.g. x 300 for a 500 px view.
		canvas.drawLine(getPaddingLeft(), mHeight / 6, mWidth / 2 + mWidth
				/ 10, mHeight / 6, middlePaint);

		canvas.restore();
	}

	// ------------------------------ 移动逻辑 -----------------------------------//
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getY();

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = y;
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mMove += (mLastY - y);
			changeMoveAndValue();
			break;
		// 抬起
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps and clamps before the fling starts; countMoveEnd also resets mLastY to 0, the
			// y the fling starts from, so computeScroll's deltas line up.
			countMoveEnd();

			/********** 计算速度 *********/
			countVelocityTracker(ev);
			return false;
		}
		mLastY = y;
		return true;
	}

	private void countVelocityTracker(MotionEvent ev) {
		mVelocityTracker.computeCurrentVelocity(1000);// 每秒速度
		float yVelocity = mVelocityTracker.getYVelocity();// 竖直移动速度像素/秒

		// 如果大于最小速度就开始滑动
		if (Math.abs(yVelocity) > mMinVelocity) {
			// An upward drag gives negative velocity, so the fling's y falls and mMove grows,
			// continuing the drag's direction.
			mScroller.fling(0, 0, 0, (int) yVelocity, 0, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE);
		}
	}

	/**
	 * 改變值與移動距離
	 */
	private void changeMoveAndValue() {
		int minValue = 70;
		// Truncates toward zero, so only whole ticks move and the remainder stays in mMove; e.g.
		// 20 px per tick and mMove 45 gives 2 ticks and leaves 5.
		int tValue = (int) (mMove / (mLineDivider * mDensity));
		if (Math.abs(tValue) > 0) {
			mValue += tValue;
			mMove -= tValue * mLineDivider * mDensity;

			// The floor is 70 in stored units (35 shown in half mode); reaching either bound drops
			// the leftover offset and stops any fling.
			if (mValue <= minValue || mValue > mMaxValue) {

				mValue = mValue > minValue ? mMaxValue : minValue;

				mMove = 0;
				mScroller.forceFinished(true);
			}
			notifyValueChange();
		}
		postInvalidate();
	}

	/**
	 * 手指抬起时停留的变化
	 */
	private void countMoveEnd() {
		// Rounds the leftover offset to the nearest tick, e.g. 12 of 20 px adds one, then clamps
		// to 70 through mMaxValue.
		int roundMove = Math.round(mMove / (mLineDivider * mDensity));
		mValue += roundMove;
		mValue = mValue > 70 ? mValue : 70;

		mValue = mValue > mMaxValue ? mMaxValue : mValue;

		mLastY = 0;
		mMove = 0;
		notifyValueChange();
		postInvalidate();
	}

	/**
	 * UI界面的数值改变，让外界知道
	 */
	private void notifyValueChange() {
		if (mListener != null) {
			if (mModType == MOD_TYPE_ONE) {
				mListener.onValueChange(mValue);
			}
			if (mModType == MOD_TYPE_HALF) {
				mListener.onValueChange(((float) mValue / 2));
			}
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Runs each frame while a fling is active: at the final y it snaps like a release,
		// otherwise it feeds the step in like a drag.
		if (mScroller.computeScrollOffset()) {
			if (mScroller.getCurrY() == mScroller.getFinalY()) {
				countMoveEnd();
			} else {
				int newY = mScroller.getCurrY();
				mMove += (mLastY - newY);
				changeMoveAndValue();
				mLastY = newY;
			}
		}
	}
}
