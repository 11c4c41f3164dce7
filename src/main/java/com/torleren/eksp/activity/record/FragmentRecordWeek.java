/*
 * Shows medicine records for one day of the current week, chosen by tapping one of seven day
 * labels. onCreateView binds the labels and the list, collects the labels into dayLabels from m1
 * to m7, and calls showToday. showToday highlights today's label, caches the week's dates and
 * loads today's records. A tap goes through DayClickListener to selectDay, which highlights that
 * label and loads the matching entry of weekDates, so showToday must fill weekDates before any
 * tap. onResume calls showToday again, which returns the selection to today.
 */
package com.torleren.eksp.activity.record;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.RecordAdapter;
import com.torleren.eksp.constant.Constants;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 显示一周的record
 *
 */
public class FragmentRecordWeek extends Fragment {

    LogUtil logger = LogUtil.getInstance();

    private Context context;
    private List<Medicine_Record_Entity> records = new ArrayList<Medicine_Record_Entity>();
    private RecordAdapter adapter;
    private EkspDao recordDao;
    private ListView listView;
    private TextView emptyView;
    private int selectedDay; // 今天是星期几 (1-7)
    private List<TextView> dayLabels = new ArrayList<TextView>();
    /**
     * CommonUtil.getWeekDates fills this list in showToday. selectDay indexes it with the same 0
     * to 6 position used for dayLabels, so it needs at least seven entries.
     */
    private List<String> weekDates = new ArrayList<String>();
    private TextView day1Label;
    private TextView day2Label;
    private TextView day3Label;
    private TextView day4Label;
    private TextView day5Label;
    private TextView day6Label;
    private TextView day7Label;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eksp_fragment_record_week,
                container, false);
        bindViews(view);
        context = this.getActivity();
        // The list is cleared first because the field outlives the view. If the view is created
        // again, the old labels would otherwise stay ahead of the new ones, and the indices would
        // point at stale views.
        dayLabels.clear();
        dayLabels.add(day1Label);
        dayLabels.add(day2Label);
        dayLabels.add(day3Label);
        dayLabels.add(day4Label);
        dayLabels.add(day5Label);
        dayLabels.add(day6Label);
        dayLabels.add(day7Label);

        recordDao = new EkspDao(context);
        // With the empty view set, the list shows it whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        showToday();
        return view;
    }

    private void bindViews(View view) {
        day1Label = (TextView) view.findViewById(R.id.m1);
        day2Label = (TextView) view.findViewById(R.id.m2);
        day3Label = (TextView) view.findViewById(R.id.m3);
        day4Label = (TextView) view.findViewById(R.id.m4);
        day5Label = (TextView) view.findViewById(R.id.m5);
        day6Label = (TextView) view.findViewById(R.id.m6);
        day7Label = (TextView) view.findViewById(R.id.m7);
        listView = (ListView) view.findViewById(R.id.lv_week);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        day1Label.setOnClickListener(new DayClickListener());
        day2Label.setOnClickListener(new DayClickListener());
        day3Label.setOnClickListener(new DayClickListener());
        day4Label.setOnClickListener(new DayClickListener());
        day5Label.setOnClickListener(new DayClickListener());
        day6Label.setOnClickListener(new DayClickListener());
        day7Label.setOnClickListener(new DayClickListener());

    }

    /**
     * 默认显示当天
     */
    private void showToday() {
        resetDayLabels();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives Monday 1
        // through Saturday 6, and Sunday is set to 7. For example, Wednesday is 4, becomes 3, and
        // highlights dayLabels index 2.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // 转换为星期一是1...星期六是6,星期天是7
        if (weekday == Calendar.SUNDAY) {
            selectedDay = 7;
        } else {
            selectedDay = weekday - 1;
        }
        logger.debug("今天星期" + selectedDay);

        // selectedDay runs from 1 to 7, so subtracting 1 gives the 0-based label position.
        TextView tv_selectedWeekDay = dayLabels.get(selectedDay - 1);
        tv_selectedWeekDay.setTextColor(context.getResources()
                .getColorStateList(R.color.white));
        tv_selectedWeekDay
                .setBackgroundResource(R.drawable.eksp_design_blue_point_small);
        // Month and day are not zero-padded here, so a single-digit month or day appears as one
        // digit. This string goes straight to loadRecords for today's rows.
        String today = calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE);
        logger.debug("今天日期" + today);
        weekDates = CommonUtil.getWeekDates();
        loadRecords(today);
    }

    private void selectDay(int day) {
        // Every label is reset first, so only the tapped label ends up highlighted.
        resetDayLabels();
        logger.debug(weekDates.get(day));
        TextView tv_selectedWeekDay = dayLabels.get(day);
        tv_selectedWeekDay.setTextColor(context.getResources()
                .getColorStateList(R.color.white));
        tv_selectedWeekDay
                .setBackgroundResource(R.drawable.eksp_design_blue_point_small);
        loadRecords(weekDates.get(day));
    }

    private class DayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Ids m1 to m7 map to positions 0 to 6 in both dayLabels and weekDates. Any other id
            // is ignored.
            int id = arg0.getId();
            if (id == R.id.m1) {
                selectDay(0);
            } else if (id == R.id.m2) {
                selectDay(1);
            } else if (id == R.id.m3) {
                selectDay(2);
            } else if (id == R.id.m4) {
                selectDay(3);
            } else if (id == R.id.m5) {
                selectDay(4);
            } else if (id == R.id.m6) {
                selectDay(5);
            } else if (id == R.id.m7) {
                selectDay(6);
            }

        }

    }

    private void resetDayLabels() {
        // Each label goes back to the header colour and the empty-point background that a
        // highlight replaces.
        for (int i = 0; i < dayLabels.size(); i++) {
            TextView tv_weekDay = dayLabels.get(i);
            tv_weekDay.setTextColor(context.getResources().getColorStateList(
                    R.color.headbg));
            tv_weekDay
                    .setBackgroundResource(R.drawable.eksp_design_null_point_small);
        }
    }

    private void loadRecords(String date) {
        UserInfo user = (UserInfo) Share.getObject(Constants.USER_INFO_KEY);
        // Without a stored user, records are read for user id "0".
        String userId = "0";
        if (user != null) {
            userId = user.getId();
        }
        List<Medicine_Record_Entity> events = recordDao.getRecordsByDate(date,
                userId);
        // A null result keeps the previous day's rows instead of clearing them.
        if (events != null) {
            records.clear();
            records.addAll(events);
        }

        // The adapter is built once around records. Later loads refill that same list in place and
        // only notify the adapter.
        if (adapter == null) {
            adapter = new RecordAdapter(records, context);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        showToday();
    }
}
