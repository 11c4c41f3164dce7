/*
 * A horizontal ruler that picks a number by dragging the ticks under a fixed red centre line.
 * initValue() sets the value and its range. Touch moves accumulate into an unrounded position
 * clamped to the range, and value is that position rounded to one decimal. Only a change of the
 * rounded value redraws and notifies the listener. onDraw() draws the whole-unit ticks that fit on
 * either side of the centre, longer every 5 and 10 units, with labels every 10.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刻度尺选择器：左右拖动刻度，中间红线处为当前值（精确到 0.1）
 */
public class ScaleRulerView extends View {

	private float value;
	/** 拖动中未取整的位置 */
	private float position;
	private float maxValue;
	private float minValue;
	/** 每一个单位刻度的像素宽度 */
	private float unitWidth;
	private float lastX;
	private ValueChangeListener valueChangeListener;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScaleRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		unitWidth = 10 * density;
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(density);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		indicatorPaint.setColor(Color.RED);
		indicatorPaint.setStrokeWidth(2 * density);
	}

	/** 当前值、最大值、最小值 */
	public void initValue(float value, float maxValue, float minValue) {
		this.value = value;
		this.position = value;
		this.maxValue = maxValue;
		this.minValue = minValue;
		invalidate();
	}

	public void setValueChangeListener(ValueChangeListener listener) {
		this.valueChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to six unit widths when the layout leaves it open.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (6 * unitWidth), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			position = value;
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging right moves the ruler right, which lowers the value: a 20 px move with 10
			// px units subtracts 2.
			position -= (event.getX() - lastX) / unitWidth;
			position = Math.max(minValue, Math.min(maxValue, position));
			lastX = event.getX();
			// Rounds to one decimal: position 3.46 gives 34.6, rounded to 35, so value 3.5.
			float newValue = Math.round(position * 10) / 10f;
			if (newValue != value) {
				value = newValue;
				invalidate();
				if (valueChangeListener != null) {
					valueChangeListener.onValueChange(value);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float height = getHeight();
		// Ticks sit on whole units, so the visible span is rounded inward and clipped to the
		// range: value 50.3 with 8 units per half width draws units 43 to 58.
		int first = (int) Math.max(minValue, Math.ceil(value - centerX / unitWidth));
		int last = (int) Math.min(maxValue, Math.floor(value + centerX / unitWidth));
		for (int unit = first; unit <= last; unit++) {
			float x = centerX + (unit - value) * unitWidth;
			float lineHeight = unit % 10 == 0 ? height / 2 : (unit % 5 == 0 ? height / 3 : height / 5);
			canvas.drawLine(x, 0, x, lineHeight, linePaint);
			if (unit % 10 == 0) {
				canvas.drawText(String.valueOf(unit), x, height - textPaint.descent(), textPaint);
			}
		}
		canvas.drawLine(centerX, 0, centerX, height * 2 / 3, indicatorPaint);
	}

	public interface ValueChangeListener {
		void onValueChange(float value);
	}
}
