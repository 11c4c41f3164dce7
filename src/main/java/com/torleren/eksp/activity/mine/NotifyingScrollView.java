/*
 * Extends ScrollView so that each change of scroll position is reported to one optional listener,
 * together with the view itself and the new and old offsets. It also turns off the top and bottom
 * edge fades on platform versions before Honeycomb. The listener lives in a single field that the
 * setter replaces. The fade rule depends on legacyFadingEdge, which starts true and is not changed
 * anywhere in the class.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        public void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener listener;
    private boolean legacyFadingEdge=true;
    
    public NotifyingScrollView(Context context) {
        super(context);
    }


    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so its own scroll handling is finished before the listener
        // sees the new x and y.
        super.onScrollChanged(x, y, oldx, oldy);

        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications, because onScrollChanged
     * checks for null before calling it.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Below HONEYCOMB (SDK level 11), returning 0 stops the edge fade from being drawn; from
        // HONEYCOMB on, the default strength is used.
        return legacyFadingEdge && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB 
                ? 0 
                : super.getTopFadingEdgeStrength();
    }
    

    @Override
    protected float getBottomFadingEdgeStrength() {
        return legacyFadingEdge && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB 
               ? 0 
               : super.getBottomFadingEdgeStrength();
    }
    
}
