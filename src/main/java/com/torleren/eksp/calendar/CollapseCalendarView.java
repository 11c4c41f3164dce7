/*
 * Shows a calendar that a CalendarManager drives. Every change goes through the manager first, and
 * then populate() rebuilds the title, the arrows and all day cells from the manager's state. The
 * arrows page by month or by week, and the title toggles between the two views only when
 * expandable is set. A day tap notifies the listener only after the manager accepts the date. init
 * must run before anything calls populate(), because until then the manager is null.
 */
package com.torleren.eksp.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * Calendar of the month kept by a CalendarManager: arrows page the months, a tap on a day selects
 * it and tells the listener. When expandable, a tap on the title collapses it to the week.
 * Each day's view is tagged with its date (yyyy-MM-dd).
 */
public class CollapseCalendarView extends LinearLayout {

    /**
     * Called after the selection has changed and the grid has been redrawn, with the date that was
     * tapped.
     */
    public interface OnDateSelectListener {
        void onDateSelected(LocalDate date);
    }

    /**
     * The labels run Monday to Sunday, which matches CalendarManager.getWeeks, where every row
     * starts on a Monday.
     */
    private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

    private final TextView titleView;
    private final TextView prevView;
    private final TextView nextView;
    private final LinearLayout weeksView;
    /**
     * This stays null until init runs; the click handlers check it so that taps before init do
     * nothing.
     */
    private CalendarManager manager;
    private OnDateSelectListener listener;
    /**
     * The default is false, so a tap on the title does nothing until setExpandable(true) is
     * called.
     */
    private boolean expandable;

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(context);
        prevView = cell(context, "<");
        titleView = cell(context, "");
        nextView = cell(context, ">");
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The weights 1:5:1 give the title five sevenths of the header width, with an arrow cell
        // on each side.
        header.addView(prevView, new LayoutParams(0, dp(40), 1));
        header.addView(titleView, new LayoutParams(0, dp(40), 5));
        header.addView(nextView, new LayoutParams(0, dp(40), 1));
        addView(header);
        LinearLayout weekDays = new LinearLayout(context);
        for (String day : WEEK_DAYS) {
            TextView dayView = cell(context, day);
            dayView.setTextColor(getResources().getColor(R.color.grey1));
            weekDays.addView(dayView, new LayoutParams(0, dp(30), 1));
        }
        addView(weekDays);
        weeksView = new LinearLayout(context);
        weeksView.setOrientation(VERTICAL);
        addView(weeksView);

        prevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasPrev is checked again here, even though the arrow is hidden at the edge, so
                // the manager never pages past minDate.
                if (manager != null && manager.hasPrev()) {
                    manager.prev();
                    populate();
                }
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null && manager.hasNext()) {
                    manager.next();
                    populate();
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleView switches between the month and week layouts, and populate then
                // rebuilds the grid for the new layout.
                if (manager != null && expandable) {
                    manager.toggleView();
                    populate();
                }
            }
        });
    }

    /**
     * The result is truncated to an int, so 40 dp at a density of 1.5 gives 60 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return view;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * This stores the manager and draws immediately; it has to come before any interaction, since
     * populate dereferences the manager.
     */
    public void init(CalendarManager manager) {
        this.manager = manager;
        populate();
    }

    /**
     * Each call discards every row and creates fresh cells and listeners, so the drawn state
     * always matches the manager.
     */
    private void populate() {
        LocalDate month = manager.getActiveMonth();
        titleView.setText(month.getYear() + "年" + month.getMonthOfYear() + "月");
        // INVISIBLE rather than GONE keeps each arrow's weighted space, so the title does not
        // shift when one arrow is hidden.
        prevView.setVisibility(manager.hasPrev() ? VISIBLE : INVISIBLE);
        nextView.setVisibility(manager.hasNext() ? VISIBLE : INVISIBLE);
        weeksView.removeAllViews();
        LocalDate today = LocalDate.now();
        for (List<LocalDate> week : manager.getWeeks()) {
            LinearLayout row = new LinearLayout(getContext());
            for (final LocalDate date : week) {
                TextView dayView = cell(getContext(), String.valueOf(date.getDayOfMonth()));
                // Joda's LocalDate.toString gives the ISO form, for example 2024-03-05, so a cell
                // can be found later by its date text.
                dayView.setTag(date.toString());
                // The selected colours are checked first, so a selected day keeps them even if it
                // falls outside the active month.
                boolean selected = date.equals(manager.getSelectedDay());
                if (selected) {
                    dayView.setBackgroundColor(getResources().getColor(R.color.headbg));
                    dayView.setTextColor(Color.WHITE);
                } else if (!manager.isInRange(date) || date.getMonthOfYear() != month.getMonthOfYear()) {
                    dayView.setTextColor(Color.LTGRAY);
                } else {
                    dayView.setTextColor(date.equals(today) ? getResources().getColor(R.color.red) : Color.DKGRAY);
                }
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectDay returns false for an out-of-range date, and then nothing is
                        // redrawn or reported; on success the manager also moves to the tapped
                        // date's month.
                        if (manager.selectDay(date)) {
                            // The grid is redrawn before the listener is called, so the listener
                            // already sees the new selection.
                            populate();
                            if (listener != null) {
                                listener.onDateSelected(date);
                            }
                        }
                    }
                });
                row.addView(dayView, new LayoutParams(0, dp(40), 1));
            }
            weeksView.addView(row);
        }
    }
}
