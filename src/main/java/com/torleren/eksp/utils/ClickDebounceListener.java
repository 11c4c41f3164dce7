/*
 * Forwards a click to onSingleClick only if minIntervalMs has passed since the last accepted
 * click.
 */
package com.torleren.eksp.utils;

import android.view.View;

/**
 * 按钮快速点击监听
 */
public abstract class ClickDebounceListener implements View.OnClickListener {
    /**
     * Static, so all instances share one timestamp: a click on one button blocks clicks on another
     * for the interval.
     */
    private static long lastClickTime;
    // 两次点击按钮之间的点击间隔不能少于1000毫秒
    private long minIntervalMs = 1000;

    private boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastClickTime;
        if (0 < diff && diff < minIntervalMs) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        if (!isFastClick()) {
            onSingleClick(v);
        }
    }
}
