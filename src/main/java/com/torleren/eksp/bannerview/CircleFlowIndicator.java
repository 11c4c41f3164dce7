/*
 * Draws a centred row of dots, one per count set by ViewFlow, with the dot at the current index
 * white and the rest grey. setCount re-measures because the width depends on the count; onSwitched
 * only redraws.
 */
package com.torleren.eksp.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one a real page, the current page's dot filled white.
 */
public class CircleFlowIndicator extends View {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp. Each dot takes a 3-radius slot: 2 radii of circle plus 1 radius of
        // gap.
        radius = 4 * getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(0x88888888);
    }

    void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    void onSwitched(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 dots at density 2 give radius 8 and a width of 120 px plus padding.
        int width = (int) (count * radius * 3 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the block of slots and puts the first dot's centre half a slot (1.5 radii) in.
        // With a width of 200 and the numbers above, start is 40 + 12 = 52.
        float start = (getWidth() - count * radius * 3) / 2 + radius * 1.5f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * radius * 3, y, radius, i == current ? activePaint : inactivePaint);
        }
    }
}
