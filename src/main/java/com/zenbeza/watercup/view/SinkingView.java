/*
 * Draws a pale circle, then redraws the same circle in blue, clipped to the part below a line
 * whose height follows percent, so the water rises from the bottom. The percentage and the remind
 * text are drawn on top. The setters clamp or store the value and call postInvalidate, which also
 * works off the UI thread.
 */
package com.zenbeza.watercup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round glass whose water level shows the progress (0..1), with a remind text across it.
 */
public class SinkingView extends View {
	private float percent;
	private String remindText = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SinkingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPercent(float percent) {
		// Clamps to 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
		this.percent = Math.max(0, Math.min(1, percent));
		postInvalidate();
	}

	public float getPercent() {
		return percent;
	}

	public void setRemindText(String remindText) {
		this.remindText = remindText;
		postInvalidate();
	}

	public String getRemindText() {
		return remindText;
	}

	/**
	 * Nothing is invalidated here, so the old picture stays until something else triggers a
	 * redraw.
	 */
	public void clear() {
		percent = 0;
		remindText = "";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(200, 230, 250));
		canvas.drawCircle(cx, cy, radius, paint);
		canvas.save();
		// The clip top is the circle bottom minus the filled height. With radius 100 and cy 100,
		// percent 0 gives 200 (nothing filled), 0.25 gives 150 and 1 gives 0 (full circle).
		canvas.clipRect(0, cy + radius - 2 * radius * percent, getWidth(), getHeight());
		paint.setColor(Color.rgb(30, 140, 220));
		canvas.drawCircle(cx, cy, radius, paint);
		canvas.restore();
		paint.setColor(Color.BLACK);
		paint.setTextSize(radius / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText((int) (percent * 100) + "%", cx, cy + radius / 3, paint);
		float width = paint.measureText(remindText);
		// Shrinks the text so it spans at most 1.8 radii. With radius 100 the size starts at 25; a
		// width of 300 exceeds 180, so the size becomes 25 × 180 / 300 = 15.
		if (width > 1.8f * radius) {
			paint.setTextSize(radius / 4 * 1.8f * radius / width);
		}
		canvas.drawText(remindText, cx, cy, paint);
	}
}
