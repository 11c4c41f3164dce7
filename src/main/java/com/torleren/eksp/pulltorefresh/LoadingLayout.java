/*
 * A centred column holding a state label and a last-updated line that stays hidden until it gets
 * text. The pull-to-refresh container sets its height and moves it between PULL, RELEASE and
 * REFRESHING. Each label setter reapplies the current state, so a changed label shows at once. The
 * start flag only picks the default pull and release texts.
 */
package com.torleren.eksp.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The label shown above (start) or below (end) the refreshable view while it is pulled or refreshing.
 */
public class LoadingLayout extends LinearLayout {

    /**
     * setState treats any value other than PULL or RELEASE as refreshing.
     */
    static final int PULL = 0;
    static final int RELEASE = 1;
    static final int REFRESHING = 2;

    private final TextView labelView;
    private final TextView updatedView;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel = "正在加载...";
    private int state = PULL;

    LoadingLayout(Context context, boolean start) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // start chooses the pull-down texts; otherwise the pull-up ones.
        pullLabel = start ? "下拉刷新..." : "上拉加载...";
        releaseLabel = start ? "松开刷新..." : "松开加载更多...";
        labelView = new TextView(context);
        updatedView = new TextView(context);
        updatedView.setVisibility(GONE);
        addView(labelView);
        addView(updatedView);
        setState(PULL);
    }

    void setHeight(int height) {
        // Needs layout params, so the layout must already be added to a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    void setState(int state) {
        this.state = state;
        labelView.setText(state == PULL ? pullLabel : state == RELEASE ? releaseLabel : refreshingLabel);
    }

    void reset() {
        // Height 0 collapses it out of sight.
        setHeight(0);
        setState(PULL);
    }

    void setPullLabel(CharSequence label) {
        pullLabel = label;
        setState(state);
    }

    void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
        setState(state);
    }

    void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
        setState(state);
    }

    void setLastUpdatedLabel(CharSequence label) {
        updatedView.setText(label);
        // A null or empty label hides the line.
        updatedView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }
}
