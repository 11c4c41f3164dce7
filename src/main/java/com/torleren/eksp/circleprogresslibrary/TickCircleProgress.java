/*
 * Adds tick marks to the parent circular progress view: a thin arc on an inner circle plus evenly
 * spaced radial lines. readAttributes supplies colour, width and length, and onInitialize builds
 * the paint from them. updateGeometry derives two concentric circles and the endpoints of one
 * tick. onDraw repeats that one tick by rotating the canvas step by step along the swept angle.
 */
package com.torleren.eksp.circleprogresslibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torleren.eksp.R;
import com.torleren.eksp.circleprogresslibrary.util.GeometryUtils;

public class TickCircleProgress extends CircleProgress
{
    /**
     * 绘制刻度的Paint
     */
    protected Paint tickPaint;
    /**
     * 刻度颜色
     */
    private int tickColor;
    /**
     * 刻度线的外圆Rect
     */
    private RectF outerRect;
    /**
     * 刻度线的内圆Rect，用于绘制刻度圆弧
     */
    private RectF innerRect;
    /**
     * 刻度线在外圆上的端点坐标数组。
     */
    private PointF[] outerTickPoints;
    /**
     * 刻度线在内圆上的端点坐标数组。
     */
    private PointF[] innerTickPoints;
    /**
     * 刻度线宽度
     */
    private float tickWidth;
    /**
     * 刻度个数
     */
    protected int tickCount = 8;
    /**
     * 刻度线自身的长度，即刻度线外圆与内圆之间的间距。
     */
    protected float tickMarkHeight;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs   属性集，用于读取View的自定义属性
     */
    public TickCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public TickCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        initPaint();
    }

    /**
     * 初始化绘制相关的几何参数，几何参数有
     * 1. 刻度线的外圆Rect
     * 2. 刻度线的内圆Rect
     * 3. 刻度线的外圆端点坐标
     * 4. 刻度线的内圆端点坐标
     */
    @Override
    protected void updateGeometry() {
        super.updateGeometry();
        //考虑到正方形的Rect边界的中心点就是真实的Rect边界，所以实际绘制圆形的正方形的边长都变小了一份进度条的厚度。
        float v = barThickness * 0.5f;
        // Example: squareRect 0..200 with barThickness 20 gives outerRect 10..190, a radius of 90.
        outerRect = new RectF(squareRect.left + v, squareRect.top + v, squareRect.right - v, squareRect.bottom - v);
        // Ticks reach inward by tickMarkHeight; with 20 the inner square is 30..170, radius 70, so
        // each tick spans radii 90 to 70.
        innerRect = new RectF(outerRect.left + tickMarkHeight, outerRect.top + tickMarkHeight, outerRect.right - tickMarkHeight, outerRect.bottom - tickMarkHeight);
        // Angle 0.0 makes index 0 the top point of each circle, which onDraw turns to three o'clock
        // for the first tick.
        outerTickPoints = GeometryUtils.computeTickPoints(centerPoint, (outerRect.right - outerRect.left) / 2, 0.0);
        innerTickPoints = GeometryUtils.computeTickPoints(centerPoint, (innerRect.right - innerRect.left) / 2, 0.0);
    }

    /**
     * 读取XML属性的方法
     * @param context 上下文
     * @param attrs 属性集接口，用来读取自定义属性
     */
    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        super.readAttributes(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TickCircleProgress);
        tickColor = attributes.getColor(R.styleable.TickCircleProgress_tickColor, Color.BLACK);
        tickWidth = attributes.getDimension(R.styleable.TickCircleProgress_tickWidth, 2);
        // Defaults to barThickness, so super.readAttributes must run first to have set it;
        // getDimension returns pixels, and the defaults here are pixels too.
        tickMarkHeight = attributes.getDimension(R.styleable.TickCircleProgress_tickMarkHeight, barThickness * 1.0f);
        attributes.recycle();
        // Forced after the parent has read its attributes, so the inner arc is drawn as an open
        // curve rather than a wedge to the centre.
        useCenter = false;
    }

    /**
     * 初始化画笔方法
     */
    private void initPaint() {
        //绘制刻度线的画笔
        tickPaint = new Paint();
        tickPaint.setColor(tickColor);
        configPaint(tickPaint, useCenter, false);
        // Set after configPaint, so tickWidth is the width the paint keeps.
        tickPaint.setStrokeWidth(tickWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(innerRect, 0, sweepAngle, useCenter, tickPaint);
        // Angle between ticks, chosen so the first and last ticks fall on the ends of the arc: a
        // sweep of 280 with 8 ticks gives 40, placing ticks at 0, 40 ... 280. With a single tick
        // the step is never used.
        float v = sweepAngle / (tickCount - 1);
        // Positive degrees turn clockwise on the y-down canvas, moving the stored top endpoints to
        // three o'clock, where drawArc's angle 0 starts.
        canvas.rotate(90, centerPoint.x, centerPoint.y);
        for (int i = 0; i < tickCount; i++) {
            //第一次不进行旋转
            if (i != 0) {
                // Rotations add up, so tick i sits at i times the step.
                canvas.rotate(v, centerPoint.x, centerPoint.y);
            }
            // Only index 0 of each point array is drawn; the rotated canvas places the same
            // segment at every position.
            canvas.drawLine(outerTickPoints[0].x, outerTickPoints[0].y, innerTickPoints[0].x, innerTickPoints[0].y, tickPaint);
        }
    }
}
