/*
 * Holds a start layout, the refreshable view and an end layout in a vertical column.
 * onInterceptTouchEvent takes over a gesture once the finger passes touch slop in an allowed
 * direction while the subclass says its view is at that edge. onTouchEvent then sizes the current
 * layout to half the drag. On lift, it either starts a refresh and calls the listener or collapses
 * the layout. While refreshing, touches pass straight through until onRefreshComplete resets both
 * layouts.
 */
package com.torleren.eksp.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a scrollable view T: pulling it down past its top (or up past its end) shows a loading
 * layout, and letting go past the refresh height starts a refresh and tells the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * BOTH allows both directions.
         */
        boolean allowsStart() {
            return this != PULL_FROM_END;
        }

        boolean allowsEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sets the labels of one or both loading layouts at once. */
    public static class LoadingLayoutProxy {
        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setPullLabel(label);
            }
        }

        public void setRefreshingLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setRefreshingLabel(label);
            }
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setReleaseLabel(label);
            }
        }

        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setLastUpdatedLabel(label);
            }
        }
    }

    /**
     * The layout grows by half the drag: 240px of finger travel gives 120px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout startLayout;
    private final LoadingLayout endLayout;
    /**
     * 60dp in px: 120px at density 2, so a 240px drag is needed.
     */
    private final int refreshHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * The edge of the current or last pull; it picks the layout and the listener method.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean dragging;
    /**
     * y at finger down; all drag distances are measured from it.
     */
    private float initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        startLayout = new LoadingLayout(context, true);
        endLayout = new LoadingLayout(context, false);
        // Runs inside this constructor, before any subclass fields are set, so an override must
        // not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The start layout is inserted at index 0, above the view added just before; the end
        // layout goes last.
        addStartLayout(startLayout);
        addView(endLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Puts the start loading layout above the refreshable view; a list takes it as its header. */
    protected void addStartLayout(LoadingLayout layout) {
        addView(layout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children given in a layout file go into the refreshable view.
        if (refreshableView instanceof ViewGroup && child != refreshableView
                && child != startLayout && child != endLayout) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // BOTH starts from the top, so setRefreshing before any pull shows the start layout.
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // A new proxy each call; its label changes apply to the layouts at once.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts.add(startLayout);
        }
        if (includeEnd) {
            proxy.layouts.add(endLayout);
        }
        return proxy;
    }

    /** Shows the refreshing state of the current mode and then tells the listener. */
    public void setRefreshing(boolean doScroll) {
        if (refreshing) {
            // A second call during a refresh does nothing.
            return;
        }
        startRefreshing();
        // Posted so the listener runs after the layout change; callRefreshListener rechecks
        // refreshing, so an onRefreshComplete in between skips the call.
        post(new Runnable() {
            @Override
            public void run() {
                callRefreshListener();
            }
        });
    }

    public void onRefreshComplete() {
        // Both layouts collapse, whichever one was used.
        refreshing = false;
        startLayout.reset();
        endLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            // Returning false leaves every touch to the children while refreshing.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY() - initialY);
                break;
        }
        // Returning true steals the gesture: the child gets a cancel and later events come to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                // A down event reaches here only when no child took it; returning true keeps the
                // moves coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Without a child target, intercept isn't called again, so the drag must start
                    // here too.
                    startDragIfPulled(ev.getY() - initialY);
                }
                if (dragging) {
                    pull(ev.getY() - initialY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        // Other actions, such as a second pointer, are not handled.
        return false;
    }

    private void startDragIfPulled(float dy) {
        // With a 16px slop, 20px down at the top starts a start pull; 20px up at the end starts an
        // end pull.
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            currentMode = Mode.PULL_FROM_START;
            dragging = true;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            currentMode = Mode.PULL_FROM_END;
            dragging = true;
        }
    }

    private LoadingLayout currentLayout() {
        return currentMode == Mode.PULL_FROM_START ? startLayout : endLayout;
    }

    private void pull(float dy) {
        boolean down = currentMode == Mode.PULL_FROM_START;
        // A drag back past the down point gives 0: in start mode dy 150 gives 75 and dy -30 gives
        // 0.
        int distance = (down == dy > 0) ? (int) (Math.abs(dy) / FRICTION) : 0;
        LoadingLayout layout = currentLayout();
        layout.setHeight(distance);
        layout.setState(distance >= refreshHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL);
    }

    private void release() {
        // Reads the height the last pull set.
        if (currentLayout().getLayoutParams().height >= refreshHeight) {
            startRefreshing();
            // Called directly here, unlike the posted call in setRefreshing.
            callRefreshListener();
        } else {
            currentLayout().reset();
        }
    }

    private void startRefreshing() {
        refreshing = true;
        LoadingLayout layout = currentLayout();
        // Holds the layout at exactly the refresh height while refreshing.
        layout.setHeight(refreshHeight);
        layout.setState(LoadingLayout.REFRESHING);
    }

    private void callRefreshListener() {
        // Also skips the call when the refresh already ended.
        if (listener == null || !refreshing) {
            return;
        }
        if (currentMode == Mode.PULL_FROM_START) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }
}
