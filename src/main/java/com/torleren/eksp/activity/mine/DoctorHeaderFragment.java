/*
 * An abstract fragment that lays a header over scrolling content and slides it as the content
 * scrolls. Subclasses supply the header, the content and an optional footer. A transparent Space
 * as tall as the header sits at the top of the content, so the first real content starts just
 * below the header. Scroll positions become an offset clamped to [-headerHeight, 0]. applyOffset
 * uses it to move the header, hold the title in place, shift the background by parallax mode,
 * resize the footer and report progress to the listener.
 */
package com.torleren.eksp.activity.mine;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Space;

public abstract class DoctorHeaderFragment extends Fragment {
    /**
     * Read from the header's layout params, so the header layout needs a concrete pixel height;
     * MATCH_PARENT or WRAP_CONTENT would give the negative constants -1 or -2.
     */
    private int headerHeight;
    /**
     * Last clamped offset: 0 when the header is fully shown, -headerHeight when it is fully
     * scrolled away.
     */
    private int currentOffset;

    /**
     * List scroll events are forwarded to this listener when it is non-null.
     */
    private AbsListView.OnScrollListener externalScrollListener;
    private boolean isListView; // 标记mainContent是否是listView
    private Space spacer; // 填补在 listHeader 下面, 作为透明占位符, 露出真正的headerView
    private FrameLayout container; // 本Fragment的根View
    private View headerView; // 真正的headerView
    private View titleView; // title的View
    private View backgroundView; // 背景View
    private View bottomView; // 位于header下方的View
    private OnHeaderScrollListener scrollListener;
    /**
     * 0 leaves the background moving with the header, 1 lets it lag, 2 cancels the header's
     * movement, and any other value leaves its translation untouched.
     */
    private int parallaxMode = 0;

    public void setScrollListener(OnHeaderScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setParallaxMode(int mode) {
        parallaxMode = mode;
    }

    public interface OnHeaderScrollListener {
        void onHeaderScrolled(float progress, int headerHeight, int scrollY);
    }

    public DoctorHeaderFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        assert context != null;

        this.container = new FrameLayout(context);

        // 创建 header
        headerView = createHeaderView(inflater, this.container);
        // Found by the platform ids inside the header; either may be absent, and translateView
        // skips null views.
        titleView = headerView.findViewById(android.R.id.title);
        backgroundView = headerView.findViewById(android.R.id.background);

        assert headerView.getLayoutParams() != null;
        headerHeight = headerView.getLayoutParams().height;

        // 创建 spacer
        spacer = new Space(context);
        // Width 0 and height headerHeight, so content begins exactly where the header ends.
        spacer.setLayoutParams(new AbsListView.LayoutParams(
                0,
                headerHeight));

        // 创建 listView, 并添加 spacer
        View mainContent;
        mainContent = createContentView(inflater, this.container);
        // For a ListView the spacer becomes a list header and scrolling is watched through the
        // list's scroll listener.
        if (mainContent instanceof ListView) {
            isListView = true;
            ((ListView) mainContent).addHeaderView(spacer);
            (((AbsListView) mainContent)).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    /*
                     * Redirect the event to the external listener, if any
                     */
                    if (externalScrollListener != null) {
                        externalScrollListener.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    /*
                     * Redirect the event to the external listener, if any
                     */
                    if (externalScrollListener != null) {
                        externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }

                    // For list content each scroll event passes an offset of 0, which keeps the
                    // header fully in place.
                    if (isListView) {
                        // 如果是listView， 所有效果放在header上
                        updateOffset(0);
                    } else {
                        View firstChild = view.getChildAt(0);
                        assert firstChild != null;
                        int offset = (firstChild == spacer) ? firstChild.getTop() : -headerHeight;
                        updateOffset(offset);
                    }
                }
            });
        } else {
            // Any other content is stacked under the spacer in a vertical LinearLayout and wrapped
            // in a NotifyingScrollView, whose scroll position drives the offset.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(spacer);
            linearLayout.addView(mainContent);

            NotifyingScrollView scrollView = new NotifyingScrollView(context);
            mainContent = scrollView;

            scrollView.addView(linearLayout);
            scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy) {
                    // Scroll y maps to a negative offset: y=50 moves the header up 50, and
                    // anything past headerHeight is clamped in applyOffset.
                    updateOffset(-y);
                }
            });
        }

        // 添加主体部分
        this.container.addView(mainContent);
        // 添加header
        this.container.addView(headerView);

        // 创建 footer
        if ((bottomView = createFooterView(inflater, this.container)) != null)
            this.container.addView(bottomView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        // 默认位置
        this.container.post(new Runnable() {
            // Posted so it runs after layout, when container.getHeight() is known for sizing the
            // footer; ignoreThreshold forces this first pass even though currentOffset already
            // equals 0.
            @Override
            public void run() {
                applyOffset(0, true);
            }
        });

        // Views were added as content, then header, then the optional footer, so each later one
        // draws above the earlier ones.
        return this.container;
    }

    private void updateOffset(int off) {
        applyOffset(off, false);
    }

    private void applyOffset(int off, boolean ignoreThreshold) {
        // With headerHeight 200, off -250 clamps to -200 and off 30 clamps to 0.
        int offset = Math.min(Math.max(off, -headerHeight), 0);

        int previousOffset = currentOffset;
        currentOffset = offset;

        // Work is skipped when the clamped offset has not changed, unless the caller forces it.
        if (ignoreThreshold || currentOffset != previousOffset) {

            translateView(headerView, offset);
            // The opposite translation cancels the header's move, so the title stays fixed on
            // screen.
            translateView(titleView, -offset);

            switch (parallaxMode) {
                case 0:
                    // 背景不随header移动
                    translateView(backgroundView, 0);
                    break;
                case 1:
                    // 以header偏移的1/1.6移动
                    translateView(backgroundView, -offset / 1.6f);
                    break;
                case 2:
                    // 抵消header的移动
                    translateView(backgroundView, -offset);
                    break;
                default:
                    break;
            }

            if (bottomView != null) {
                ViewGroup.LayoutParams params = bottomView.getLayoutParams();
                // With headerHeight 200 and offset -50, extra is 150, so the footer gets container
                // height minus 150 and is pushed down 150 to fill the space under the header.
                int extra = headerHeight + offset;     // header当前露出的高度, bottomView占据其下方的剩余部分
                params.height = container.getHeight() - extra;
                bottomView.setLayoutParams(params);
                bottomView.setTranslationY(extra);
            }

            // Progress runs from 0 to 1, so offset -50 with headerHeight 200 gives 0.25 and
            // scrollY 50; a headerHeight of 0 makes this float division yield NaN.
            dispatchScroll((float) -offset / (float) headerHeight, headerHeight, -offset);
        }
    }

    private void translateView(View view, float off) {
        if (view != null) {
            view.setTranslationY(off);
        }
    }

    private void dispatchScroll(float progress, int headerHeight, int scrollY) {
        if (scrollListener != null) {
            scrollListener.onHeaderScrolled(progress, headerHeight, scrollY);
        }
    }

    /**
     * The returned view needs layout params with a set height, and it may hold views with
     * android.R.id.title and android.R.id.background.
     */
    public abstract View createHeaderView(LayoutInflater inflater, ViewGroup container);

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Returning null leaves the fragment without a footer.
     */
    public abstract View createFooterView(LayoutInflater inflater, ViewGroup container);
}
