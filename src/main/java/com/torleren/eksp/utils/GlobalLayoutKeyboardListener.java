/*
 * Infers soft-keyboard visibility from layout changes and tells registered listeners when it
 * appears or disappears. The constructor registers the object on the view tree, so each global
 * layout calls onGlobalLayout. That method compares the root height with the visible window frame
 * and flips keyboardVisible only on a change, calling notifyShown or notifyHidden.
 */
package com.torleren.eksp.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 键盘显示状态监听器（针对于没有直接的显示、隐藏的API，而是通过布局改变而监听到键盘显示状态的做法）
 * */
public class GlobalLayoutKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    // 监听的布局控件
    private final View rootView;
    // 保存的布局的监听器
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private int keyboardHeight;
    private boolean keyboardVisible;

    public GlobalLayoutKeyboardListener(View rootView, boolean visible) {
        this.rootView = rootView;
        // Passing true makes the first layout with no keyboard report onKeyboardHidden; the
        // default false expects it hidden.
        this.keyboardVisible = visible;
        // 注册全局布局监听
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public GlobalLayoutKeyboardListener(View rootView) {
        this(rootView, false);
    }

    // 当布局改变后的逻辑
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Example: root 1920 px tall and visible frame 1100 px give a diff of 820, which exceeds
        // 100, so shown fires with 820; a diff of exactly 100 changes nothing.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        if (!keyboardVisible && heightDiff > 100) {
            keyboardVisible = true;
            notifyShown(heightDiff);
        } else if (keyboardVisible && heightDiff < 100) {
            keyboardVisible = false;
            notifyHidden();
        }
    }

    /**
     * 监听器实现类添加进来
     */
    public void addListener(KeyboardListener keyboardListener){
        listeners.add(keyboardListener);
    }

    /**
     * 通知监听的逻辑
     */
    private void notifyShown(int height) {
        this.keyboardHeight = height;
        for (KeyboardListener listener : listeners) {
            // addListener accepts null entries, and they are skipped here.
            if (listener != null) {
                // 具体操作, 实现类去做
                listener.onKeyboardShown(height);
            }
        }
    }

    private void notifyHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    // 监听接口, 供外部模块使用
    public interface KeyboardListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }
}
