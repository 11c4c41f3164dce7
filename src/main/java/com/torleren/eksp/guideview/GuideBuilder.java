package com.torleren.eksp.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a GuideView shows: the target to highlight, the shade, and the items beside it.
 */
public class GuideBuilder {

    public interface OnVisibilityChangeListener {
        void onShown();

        void onDismissed();
    }

    View targetView;
    int alpha = 150;
    int highTargetPadding;
    int radius;
    boolean autoDismiss = true;
    boolean showArrow = true;
    OnVisibilityChangeListener listener;
    final List<GuideItem> components = new ArrayList<GuideItem>();

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Alpha of the shade, 0-255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Space (dp) left around the target in the hole. */
    public GuideBuilder setHighTargetPadding(int padding) {
        highTargetPadding = padding;
        return this;
    }

    /** Corner radius (dp) of the hole. */
    public GuideBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Whether a tap outside the target closes the guide. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** Whether a small arrow points from the items to the target. */
    public GuideBuilder setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(GuideItem item) {
        components.add(item);
        return this;
    }

    public GuideView build() {
        return new GuideView(targetView.getContext(), this);
    }
}
