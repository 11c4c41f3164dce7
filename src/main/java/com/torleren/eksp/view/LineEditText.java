/*
 * EditText with a transparent background and a 2-pixel gray line drawn along its bottom edge after
 * the text.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 只有下划线的输入框
 */
public class LineEditText extends EditText {

	private final Paint linePaint = new Paint();

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The scroll offsets are added because the canvas is translated by them; this keeps the
		// line at the visible bottom while the text scrolls.
		float y = getHeight() - 1 + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
	}
}
