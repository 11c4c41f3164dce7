/*
 * A vertical picker built on a ScrollView whose one child is a column of fixed-height text rows,
 * padded with offset blank rows above and below so the first and last items can reach the middle
 * slot. The view is exactly 2 * offset + 1 rows tall, and the item in the middle slot is the
 * selected one. After a finger lifts, scrollCheck polls the scroll position every 50 ms until it
 * stops; snap() then scrolls to the nearest row, recolours and reports a new selection.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 滚轮选择器：上下滑动，停下后对齐到最近的一项并回调选中项
 */
public class WheelView extends ScrollView {

	private static final int COLOR_SELECTED = Color.parseColor("#0288CE");
	private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");

	private LinearLayout container;
	private List<String> items;
	/** 选中项上下各显示几项 */
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex = 0;
	private OnWheelViewListener wheelViewListener;
	private final Paint linePaint = new Paint();

	private final Runnable scrollCheck = new Runnable() {
		// -1 means no earlier reading, so the first check always posts another; it is reset after
		// snapping for the next lift.
		private int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			snap();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
		linePaint.setColor(COLOR_SELECTED);
		linePaint.setStrokeWidth(2);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> items) {
		this.items = items;
		container.removeAllViews();
		for (int i = 0; i < offset; i++) {
			container.addView(createItem(""));
		}
		for (String item : items) {
			container.addView(createItem(item));
		}
		for (int i = 0; i < offset; i++) {
			container.addView(createItem(""));
		}
		selectedIndex = 0;
		scrollTo(0, 0);
		refreshColors();
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.wheelViewListener = listener;
	}

	private TextView createItem(String text) {
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setText(text);
		return textView;
	}

	private void refreshColors() {
		// Child i holds item i - offset, so the selected item is child selectedIndex + offset.
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex + offset ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/** 对齐到最近的一项 */
	private void snap() {
		if (items == null || items.isEmpty()) {
			return;
		}
		// With 40 px rows, scroll 95 gives 2.375, rounded to row 2, and the scroll settles at 80;
		// the index is clamped to the items.
		int index = Math.round(getScrollY() / (float) itemHeight);
		index = Math.max(0, Math.min(items.size() - 1, index));
		smoothScrollTo(0, index * itemHeight);
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshColors();
			if (wheelViewListener != null) {
				wheelViewListener.onSelected(index, items.get(index));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the measured width but sets the height to the visible rows: offset 1 gives 3 rows.
		setMeasuredDimension(getMeasuredWidth(), itemHeight * (offset * 2 + 1));
	}

	@Override
	public void fling(int velocityY) {
		// A third of the velocity shortens flings so rows pass more slowly.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A pending check is dropped first so only one polling chain runs per lift.
			removeCallbacks(scrollCheck);
			postDelayed(scrollCheck, 50);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// 选中区域的上下两条线
		float top = getScrollY() + itemHeight * offset;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}
