/*
 * Keeps up to three child views, for the current adapter position and its neighbours, laid out
 * relative to the current page so that scroll 0 shows it. A drag scrolls at most one page width
 * either way. On release, fling speed or distance picks the target, snapToPage animates the
 * Scroller, and computeScroll calls setSelection when the animation ends, which refills the pages
 * and resets the scroll. An optional main-thread timer advances one page per time span and pauses
 * while touched. The indicator shows the position modulo sideBuffer.
 */
package com.torleren.eksp.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an adapter (the banner): one view a page, swiped or flipped on a timer,
 * with the page shown on a flow indicator. The side buffer is the count of real pages, which the
 * indicator uses with a looping adapter.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * In pixels per second, matching the velocity that the tracker computes with units of 1000 ms.
     */
    private static final int SNAP_VELOCITY = 1000;

    private final Scroller scroller;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<View> pages = new SparseArray<View>();
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    /**
     * Dot count and modulus for the indicator; with 3 real pages, adapter position 7 lights dot 1.
     */
    private int sideBuffer = 1;
    private long timeSpan = 3000;
    private boolean autoFlow;
    private int currentIndex;
    /**
     * -1 means no snap is pending; otherwise it is the page that computeScroll selects once the
     * scroller finishes.
     */
    private int snapTarget = -1;
    private boolean dragging;
    private float lastX;
    private VelocityTracker velocityTracker;

    /**
     * Advances only while a next page exists. At the last page it just reposts, so the timer keeps
     * ticking without wrapping. It runs until removed by a touch or by detaching.
     */
    private final Runnable flowRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && currentIndex + 1 < adapter.getCount()) {
                snapToPage(currentIndex + 1);
            }
            handler.postDelayed(this, timeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return pages.get(currentIndex);
    }

    /** Shows the page at this adapter position at once. */
    @Override
    public void setSelection(int position) {
        // Stopping the scroller and clearing snapTarget first keeps computeScroll from later
        // jumping to a stale target.
        scroller.forceFinished(true);
        snapTarget = -1;
        currentIndex = position;
        fillPages();
        // onLayout places the current page at x 0, so resetting the scroll shows it exactly. This
        // makes the swap seamless after a snap that ended at plus or minus one width.
        scrollTo(0, 0);
        if (indicator != null) {
            indicator.onSwitched(position % sideBuffer);
        }
    }

    public void setSideBuffer(int sideBuffer) {
        // Clamped to at least 1 so the modulo in setSelection and setFlowIndicator never divides
        // by zero.
        this.sideBuffer = Math.max(sideBuffer, 1);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        // The indicator takes the side buffer as it is now, so setSideBuffer must be called first.
        indicator.setCount(sideBuffer);
        indicator.onSwitched(currentIndex % sideBuffer);
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    /** Moves on one page every time span. */
    public void startAutoFlow() {
        autoFlow = true;
        // Removing first keeps a single pending callback however often this is called.
        handler.removeCallbacks(flowRunnable);
        handler.postDelayed(flowRunnable, timeSpan);
    }

    /** Keeps the views of the current page and its neighbours, reusing the others. */
    private void fillPages() {
        // Snapshot of the previous pages by position. Views still inside the new window are kept;
        // the others become convertView candidates.
        SparseArray<View> old = pages.clone();
        pages.clear();
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        // The window is current - 1 to current + 1, clipped to the adapter range; at position 0 of
        // 5 items only 0 and 1 are filled.
        for (int p = currentIndex - 1; p <= currentIndex + 1; p++) {
            if (p < 0 || p >= adapter.getCount()) {
                continue;
            }
            View view = old.get(p);
            if (view != null) {
                old.remove(p);
            } else {
                // Reuses at most one view whose position fell outside the window; unused leftovers
                // are dropped.
                View convert = null;
                for (int i = 0; i < old.size(); i++) {
                    int key = old.keyAt(i);
                    if (key < currentIndex - 1 || key > currentIndex + 1) {
                        convert = old.valueAt(i);
                        old.removeAt(i);
                        break;
                    }
                }
                view = adapter.getView(p, convert, this);
            }
            pages.put(p, view);
            LayoutParams lp = view.getLayoutParams();
            // Children are added without a layout request each time; the single requestLayout
            // below covers them all.
            addViewInLayout(view, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every page is measured at exactly the pager's own size.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < pages.size(); i++) {
            // Page p sits (p - currentIndex) widths from the origin, so the previous page is at
            // -width and the next at +width. Scrolling by one width reveals them.
            int x = (pages.keyAt(i) - currentIndex) * width;
            pages.valueAt(i).layout(x, 0, x + width, bottom - top);
        }
    }

    private void snapToPage(int page) {
        snapTarget = page;
        // Distance from the current scroll to the target page's offset. Example: width 400,
        // scrolled 250, target is the next page, so dx = 150.
        int dx = (page - currentIndex) * getWidth() - getScrollX();
        // Two ms per pixel, capped at 600, plus 1 so the duration is never 0; 150 px gives 301 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600) + 1);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (snapTarget >= 0) {
            setSelection(snapTarget);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                // A touch landing mid-animation is taken over at once. Otherwise the children get
                // it until a move exceeds the touch slop.
                dragging = !scroller.isFinished();
                handler.removeCallbacks(flowRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastX) > touchSlop) {
                    dragging = true;
                    // Resetting lastX where the slop is crossed keeps the first drag step from
                    // jumping by the slop distance.
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The timer resumes when a touch ends, even if the children consumed it.
                resumeAutoFlow();
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                snapTarget = -1;
                lastX = ev.getX();
                handler.removeCallbacks(flowRunnable);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = lastX - ev.getX();
                lastX = ev.getX();
                // The scroll stays within one page back or forward, and none beyond the first or
                // last page.
                int min = currentIndex > 0 ? -getWidth() : 0;
                int max = currentIndex + 1 < adapter.getCount() ? getWidth() : 0;
                scrollTo((int) Math.max(min, Math.min(max, getScrollX() + dx)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Recycled on every release so the next gesture starts with a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                int page = currentIndex;
                // Goes to the next page on a leftward fling faster than 1000 px/s or a drag past
                // half the width; width 400 with scroll 220 goes next. The previous page mirrors
                // this, and otherwise it snaps back.
                if ((velocity < -SNAP_VELOCITY || getScrollX() > getWidth() / 2) && currentIndex + 1 < adapter.getCount()) {
                    page = currentIndex + 1;
                } else if ((velocity > SNAP_VELOCITY || getScrollX() < -getWidth() / 2) && currentIndex > 0) {
                    page = currentIndex - 1;
                }
                snapToPage(page);
                resumeAutoFlow();
                return true;
        }
        return false;
    }

    private void resumeAutoFlow() {
        if (autoFlow) {
            startAutoFlow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeAutoFlow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer while detached; autoFlow stays set, so attaching again resumes it.
        handler.removeCallbacks(flowRunnable);
    }
}
