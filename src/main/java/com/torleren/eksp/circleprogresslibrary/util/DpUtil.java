package com.torleren.eksp.circleprogresslibrary.util;

import android.content.Context;

public class DpUtil
{
    /**
     * dp 转为像素
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
