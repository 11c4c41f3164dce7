/*
 * Computes the two ends of a diameter through a given centre, used as tick endpoints.
 */
package com.torleren.eksp.circleprogresslibrary.util;

import android.graphics.PointF;

public class GeometryUtils
{
    /**
     * 计算关于圆心对称的两个点的坐标。angle为null时两点分别位于圆心左右两侧的水平方向上，
     * 否则先取Math.atan(angle)得到角度，再由圆心坐标加上offsetX、offsetY偏移得到坐标。
     * @param center 圆心坐标
     * @param radius 外圆或内圆半径
     * @param angle 传给Math.atan的值，可为null
     * @return 返回坐标数组
     */
    public static PointF[] computeTickPoints(PointF center, float radius, Double angle) {
        PointF[] points = new PointF[2];
        float offsetX = radius;
        float offsetY = 0;
        if (angle != null) {
            // atan maps any value into -90..90 degrees, measured clockwise from straight up in
            // y-down coordinates; 1.0 gives 45 degrees, so each offset is about 0.707 times the
            // radius.
            float v = (float) Math.atan(angle);
            offsetX = (float) (Math.sin(v) * radius);
            offsetY = (float) (Math.cos(v) * radius);
        }
        points[0] = new PointF(center.x + offsetX, center.y - offsetY);
        points[1] = new PointF(center.x - offsetX, center.y + offsetY);
        return points;
    }
}
