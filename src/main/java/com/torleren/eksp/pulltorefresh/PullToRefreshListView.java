/*
 * Supplies a ListView, puts the start layout in it as a non-selectable header, and judges the
 * edges from child positions. The end layout stays a sibling below the list. The adapter, empty
 * view and click setters pass straight through to the list.
 */
package com.torleren.eksp.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The start loading layout is the list's first header, so item
 * positions given to the click listener run one ahead of the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are passed on, so list attributes from the layout apply to the inner list.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addStartLayout(LoadingLayout layout) {
        // A header lives inside the list, so it needs list layout params; height 0 hides it until
        // pulled, and setHeight later reuses these params.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header can't be clicked, but it still counts in getCount and
        // positions.
        getRefreshableView().addHeaderView(layout, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // No children counts as ready; otherwise the first item must be at the top and not
        // scrolled above the top padding.
        return first == null
                || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // Ready when the last item is on screen and its bottom is inside the bottom padding; no
        // children counts as ready.
        return last == null || (listView.getLastVisiblePosition() >= listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
