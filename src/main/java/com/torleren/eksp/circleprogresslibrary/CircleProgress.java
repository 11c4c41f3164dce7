/*
 * Draws an arc-shaped progress bar. readAttributes sets the bar thickness, onInitialize builds a
 * grey base paint and a coloured progress paint, and onSizeChanged fits a square into the padded
 * view. onDraw rotates the canvas so that angle 0 is the arc's start, then draws the full base arc
 * and, over it, the part given by progress. Subclasses can change useCenter or sweepAngle and keep
 * drawing in the rotated coordinates.
 */
package com.torleren.eksp.circleprogresslibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torleren.eksp.R;
import com.torleren.eksp.circleprogresslibrary.util.DpUtil;

/**
 * 圆弧进度条：在底弧上画出 progress / 100 的进度弧。圆弧共 sweepAngle 度，缺口朝下，
 * 从左下起顺时针。
 */
public class CircleProgress extends View
{
    /**
     * 进度条的厚度
     */
    protected float barThickness;
    /**
     * 圆弧所在的正方形（View 中居中）
     */
    protected RectF squareRect;
    /**
     * 圆心
     */
    protected PointF centerPoint;
    /**
     * 画弧时是否连到圆心
     */
    protected boolean useCenter;
    /**
     * 圆弧的总角度
     */
    protected float sweepAngle = 270;
    /**
     * A percentage, where 100 fills the whole sweepAngle.
     */
    private int progress;
    private Paint barPaint;
    private Paint progressPaint;

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before onInitialize because the paints take their stroke width from
        // barThickness.
        readAttributes(context, attrs);
        onInitialize();
    }

    /**
     * 读取XML属性：barThickness，默认 10dp
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        // When the XML attribute is missing, the fallback is 10 dp converted to pixels.
        barThickness = attributes.getDimension(R.styleable.CircleProgress_barThickness, DpUtil.dip2px(context, 10));
        attributes.recycle();
    }

    /**
     * 在读取属性之后建立画笔
     */
    protected void onInitialize() {
        barPaint = new Paint();
        barPaint.setColor(getResources().getColor(R.color.graph_separate));
        // useCenter is read at this point, so a subclass has to set it in readAttributes, which
        // runs earlier; while it stays false, both paints draw strokes.
        configPaint(barPaint, useCenter, true);
        barPaint.setStrokeWidth(barThickness);
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.headbg));
        configPaint(progressPaint, useCenter, true);
        progressPaint.setStrokeWidth(barThickness);
    }

    /**
     * useCenter 时填充，否则描边；roundCap 时线端为圆头
     */
    protected void configPaint(Paint paint, boolean useCenter, boolean roundCap) {
        paint.setAntiAlias(true);
        paint.setStyle(useCenter ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // squareRect and centerPoint only exist after this first runs, and onDraw relies on them.
        updateGeometry();
    }

    /**
     * 由 View 的大小算出正方形和圆心
     */
    protected void updateGeometry() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The square takes the smaller side: with a padded width of 300 and height of 200, size is
        // 200 and left moves right by 50.
        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        squareRect = new RectF(left, top, left + size, top + size);
        centerPoint = new PointF(squareRect.centerX(), squareRect.centerY());
    }

    /**
     * 把画布转到圆弧的起点（不还原，子类在同一坐标下画刻度），再画底弧和进度弧。
     * 描边以线中心为准，所以圆弧画在内缩半个厚度的正方形上。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the thickness is taken off each side so that the outer edge of the stroke touches
        // the square.
        float v = barThickness * 0.5f;
        RectF barRect = new RectF(squareRect.left + v, squareRect.top + v, squareRect.right - v, squareRect.bottom - v);
        // With sweepAngle 270 the rotation is 90 + 45 = 135 degrees, so the arc starts at the
        // lower left and runs clockwise, leaving a 90-degree gap at the bottom.
        canvas.rotate(90 + (360 - sweepAngle) / 2, centerPoint.x, centerPoint.y);
        canvas.drawArc(barRect, 0, sweepAngle, useCenter, barPaint);
        // The progress arc is drawn after the base arc so it lies on top; at progress 50 with a
        // 270 sweep it covers 135 degrees.
        canvas.drawArc(barRect, 0, sweepAngle * progress / 100, useCenter, progressPaint);
    }

    /**
     * 设置进度（0-100）并重画
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate only schedules a redraw, so several calls in a row lead to a single onDraw.
        invalidate();
    }
}
