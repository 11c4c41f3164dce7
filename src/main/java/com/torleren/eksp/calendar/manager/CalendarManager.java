package com.torleren.eksp.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a CollapseCalendarView: the selected day, the month (or week) shown, and the range
 * of days that may be selected or paged to.
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private final LocalDate minDate;
    private final LocalDate maxDate;
    private LocalDate selected;
    private State state;
    private LocalDate activeMonth;
    private LocalDate activeWeek;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.state = state;
        show(selected);
        this.selected = selected;
    }

    private static LocalDate weekStart(LocalDate date) {
        return date.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    private void show(LocalDate date) {
        activeMonth = date.withDayOfMonth(1);
        activeWeek = weekStart(date);
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    /** The first day of the month shown. */
    public LocalDate getActiveMonth() {
        return activeMonth;
    }

    public boolean isInRange(LocalDate date) {
        return !date.isBefore(minDate) && !date.isAfter(maxDate);
    }

    /** Selects the day if it is in range, and shows its month (or week). */
    public boolean selectDay(LocalDate date) {
        if (!isInRange(date)) {
            return false;
        }
        selected = date;
        show(date);
        return true;
    }

    /** Switches between the month and the week of the selected day (or of the month shown). */
    public void toggleView() {
        if (state == State.MONTH) {
            state = State.WEEK;
            boolean selectedShown = selected.withDayOfMonth(1).equals(activeMonth);
            activeWeek = weekStart(selectedShown ? selected : activeMonth);
        } else {
            state = State.MONTH;
            activeMonth = activeWeek.withDayOfMonth(1);
        }
    }

    public boolean hasNext() {
        LocalDate next = state == State.MONTH ? activeMonth.plusMonths(1) : activeWeek.plusWeeks(1);
        return !next.isAfter(maxDate);
    }

    public boolean hasPrev() {
        LocalDate last = state == State.MONTH ? activeMonth.minusDays(1) : activeWeek.minusDays(1);
        return !last.isBefore(minDate);
    }

    public void next() {
        if (state == State.MONTH) {
            show(activeMonth.plusMonths(1));
        } else {
            show(activeWeek.plusWeeks(1));
        }
    }

    public void prev() {
        if (state == State.MONTH) {
            show(activeMonth.minusMonths(1));
        } else {
            show(activeWeek.minusWeeks(1));
        }
    }

    /** The weeks shown, Monday first: every week that touches the month, or the one week. */
    public List<List<LocalDate>> getWeeks() {
        List<List<LocalDate>> weeks = new ArrayList<List<LocalDate>>();
        LocalDate start = state == State.MONTH ? weekStart(activeMonth) : activeWeek;
        LocalDate end = state == State.MONTH ? activeMonth.plusMonths(1) : activeWeek.plusWeeks(1);
        while (start.isBefore(end)) {
            List<LocalDate> week = new ArrayList<LocalDate>();
            for (int i = 0; i < 7; i++) {
                week.add(start.plusDays(i));
            }
            weeks.add(week);
            start = start.plusWeeks(1);
        }
        return weeks;
    }
}
