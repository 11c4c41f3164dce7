/*
 * Lays out a tab row, a thin underline and a container holding the content, a grey mask and the
 * menu panels, stacked in that order from bottom to top. Tapping a tab closes any open menu and,
 * unless it was the same tab, marks that tab and shows its panel together with the mask.
 * currentTab holds the tab's child index, and half of it is the panel's index. setDropDownMenu
 * must be called before any tab can open a menu.
 */
package com.torleren.eksp.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;

import java.util.List;

/**
 * A row of tabs over a content view; a tap on a tab drops its menu view down over the content,
 * a second tap or a tap on the shade closes it. Tabs sit at child indexes 0, 2, 4... of the tab
 * row, with dividers between.
 */
public class DropDownMenu extends LinearLayout {

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private final FrameLayout popupMenuViews;
    private final View maskView;
    private View contentView;
    /**
     * This is a child index in the tab row, not a tab number; -1 means no menu is open.
     */
    private int currentTab = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        tabMenuView = new LinearLayout(context);
        tabMenuView.setBackgroundColor(Color.WHITE);
        // The tab row is 44 dp high, scaled by the screen density.
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density)));
        View underline = new View(context);
        underline.setBackgroundColor(getResources().getColor(R.color.graph_separate));
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        containerView = new FrameLayout(context);
        // A height of 0 with weight 1 lets the container fill whatever height is left below the
        // tabs.
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        maskView = new View(context);
        // The mask is a translucent grey that covers the content while a menu is open; tapping it
        // closes the menu.
        maskView.setBackgroundColor(0x88888888);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The mask is added before the menu panels, so the panels are drawn on top of it.
        containerView.addView(maskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popupMenuViews = new FrameLayout(context);
        popupMenuViews.setVisibility(GONE);
        // WRAP_CONTENT lets each menu panel drop only as far as its own height, and the mask shows
        // below it.
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Sets up the tabs, one menu view per tab, and the content under them. */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        for (int i = 0; i < tabTexts.size(); i++) {
            // The dividers sit between the tabs, so tab i is child i*2: the third tab (i = 2) is
            // child 4, and its panel is 4 / 2 = 2.
            final int tab = i * 2;
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(getResources().getColor(R.color.graph_separate));
                LayoutParams lp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
                lp.topMargin = lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
                tabMenuView.addView(divider, lp);
            }
            TextView tabView = new TextView(getContext());
            tabView.setText(tabTexts.get(i));
            tabView.setGravity(Gravity.CENTER);
            tabView.setSingleLine();
            tabView.setEllipsize(TextUtils.TruncateAt.END);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabView.setTextColor(Color.DKGRAY);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(tab);
                }
            });
            tabMenuView.addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Panels are matched to tabs by order, so popupViews needs one view for each tab text, in
        // the same order.
        for (View popup : popupViews) {
            popup.setVisibility(GONE);
            popupMenuViews.addView(popup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The content is added at index 0 of the container, which puts it beneath the mask and the
        // panels.
        setContentView(contentView);
    }

    /** Shows another view under the tabs in place of the content. */
    public void setContentView(View view) {
        // Passing the current view again does nothing, which avoids removing it and adding it
        // back.
        if (view == contentView) {
            return;
        }
        if (contentView != null) {
            containerView.removeView(contentView);
        }
        contentView = view;
        // Index 0 keeps the new content at the bottom of the stack, under the mask and the menu
        // panels.
        containerView.addView(view, 0);
    }

    /** Sets the text of the tab at this child index (0, 2, 4...). */
    public void setTabText(String text, int index) {
        ((TextView) tabMenuView.getChildAt(index)).setText(text);
    }

    /** Lays out again a menu view whose items changed. */
    public void updateMenuView(View menuView) {
        // Both the panel and its container are asked to lay out again, so a menu whose height
        // changed is measured anew.
        menuView.requestLayout();
        popupMenuViews.requestLayout();
    }

    public void closeMenu() {
        // Only the open tab's colour and panel need resetting; with -1 the visibility changes
        // below still hide everything.
        if (currentTab >= 0) {
            ((TextView) tabMenuView.getChildAt(currentTab)).setTextColor(Color.DKGRAY);
            popupMenuViews.getChildAt(currentTab / 2).setVisibility(GONE);
        }
        currentTab = -1;
        popupMenuViews.setVisibility(GONE);
        maskView.setVisibility(GONE);
    }

    private void switchMenu(int tab) {
        // This must be read before closeMenu, which resets currentTab to -1.
        boolean wasOpen = tab == currentTab;
        closeMenu();
        // A second tap on the open tab only closes its menu.
        if (wasOpen) {
            return;
        }
        currentTab = tab;
        ((TextView) tabMenuView.getChildAt(tab)).setTextColor(getResources().getColor(R.color.headbg));
        // Dividing the child index by 2 gives the panel index, for example child 2 shows panel 1.
        popupMenuViews.getChildAt(tab / 2).setVisibility(VISIBLE);
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
    }
}
