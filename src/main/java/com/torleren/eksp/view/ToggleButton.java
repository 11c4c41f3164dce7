/*
 * A switch drawn as a rounded track with a white knob. A click flips the state, redraws and tells
 * the listener, while toggleOn(), toggleOff() and setOn() change the state without telling it.
 * Either of two listener interfaces can be registered; the second is wrapped into the first, so
 * setting one replaces the other. The default size is 50 by 30 dp.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关并通知监听；代码设置状态（setOn/toggleOn/toggleOff）不通知
 */
public class ToggleButton extends View {

	private static final int COLOR_ON = Color.parseColor("#4FE9DD");
	private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

	private boolean on = false;
	private OnToggleChanged toggleListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				on = !on;
				invalidate();
				if (toggleListener != null) {
					toggleListener.onToggle(on);
				}
			}
		});
	}

	public void setOn() {
		toggleOn();
	}

	public void toggleOn() {
		on = true;
		invalidate();
	}

	public void toggleOff() {
		on = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.toggleListener = listener;
	}

	/**
	 * Wrapping lets both interfaces share the single toggleListener field.
	 */
	public void setOnToggleChanged(final OnToggleChangedListener listener) {
		setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				listener.onToggleChanged(on);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// Half the height rounds the track ends into semicircles and sizes the knob.
		float radius = height / 2;
		// 底色
		paint.setColor(on ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块：开在右，关在左
		paint.setColor(Color.WHITE);
		// The knob centre sits one radius in from the right edge when on and from the left edge
		// when off; radius - 2 leaves a 2 px ring of track colour around it.
		float cx = on ? width - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	public interface OnToggleChangedListener {
		void onToggleChanged(boolean on);
	}
}
