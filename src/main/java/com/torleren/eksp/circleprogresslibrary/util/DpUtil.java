/*
 * Forwards a dp-to-pixel conversion to DisplayUtil so that the progress view's code needs only
 * this helper.
 */
package com.torleren.eksp.circleprogresslibrary.util;

import android.content.Context;

import com.torleren.eksp.utils.DisplayUtil;

public class DpUtil
{
    /**
     * dp 转为像素
     */
    public static int dip2px(Context context, float dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
