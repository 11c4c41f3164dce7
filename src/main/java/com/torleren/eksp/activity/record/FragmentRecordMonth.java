/*
 * Shows a month calendar, a per-day intake graph for the current month, and the records of a
 * tapped day. refreshCalendar runs on creation and again on every resume. It rebuilds the calendar
 * manager, computes one score per day of this month from the DAO, hands the scores to the graph
 * view, then registers the date listener and initialises the calendar. A date tap calls
 * loadRecords, which refills the shared records list and refreshes the list view.
 */
package com.torleren.eksp.activity.record;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.RecordAdapter;
import com.torleren.eksp.constant.Constants;
import com.torleren.eksp.calendar.CollapseCalendarView;
import com.torleren.eksp.calendar.manager.CalendarManager;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.entity.NamedCount;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.ListViewForScrollView;
import com.torleren.eksp.view.MyHorizontalScrollView;
import com.torleren.eksp.view.StudyGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;

public class FragmentRecordMonth extends Fragment {

    LogUtil logger = LogUtil.getInstance();

    private Context context;
    private SimpleDateFormat dateFormat;
    private List<Medicine_Record_Entity> records = new ArrayList<Medicine_Record_Entity>();
    private RecordAdapter adapter;
    private EkspDao recordDao;
    private View rootView;
    private ListViewForScrollView listView;
    private TextView emptyView;
    private CollapseCalendarView calendar;
    private MyHorizontalScrollView scrollView;
    private StudyGraphView graphView;
    private ArrayList<NamedCount> dayStats;
    private ArrayList<PointF> graphPoints;
    private CalendarManager calendarManager;
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eksp_fragment_record_month,
                container, false);
        bindViews(rootView);
        context = this.getActivity();
        recordDao = new EkspDao(context);
        refreshCalendar();
        return rootView;
    }

    private void bindViews(View view) {
        calendar = (CollapseCalendarView) view.findViewById(R.id.calendar);
        listView = (ListViewForScrollView) view.findViewById(R.id.lv_month);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        scrollView = (MyHorizontalScrollView) view.findViewById(R.id.study_graph_layout);
        graphView = (StudyGraphView) view.findViewById(R.id.study_graph);
    }

    /**
     * 刷新日历
     */
    private void refreshCalendar() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The calendar starts on today in month mode. Its range runs from today's month and day in
        // year 100 to a hundred years ahead. Expansion is turned off below, so the calendar stays
        // in month view.
        calendarManager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
        calendar.setExpandable(false);

        // 口服率
        dayStats = new ArrayList<NamedCount>();
        Calendar cal = Calendar.getInstance();// 获取当前日期
        // getActualMaximum gives the real length of the current month, for example 28 or 29 for
        // February, so the loop produces exactly one point per day.
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);//本月一共有多少天
        UserInfo user = (UserInfo) Share.getObject(Constants.USER_INFO_KEY);
        // Without a stored user, records are counted for user id "0".
        String userId = "0";
        if (user != null) {
            userId = user.getId();
        }
        for (int i = 0; i < daysInMonth; i++) {
            // cal keeps the current year and month, so only the day changes. Formatting then
            // yields a zero-padded yyyy-MM-dd key for the DAO queries.
            cal.set(Calendar.DAY_OF_MONTH, i + 1);
            String date = dateFormat.format(cal.getTime());
            Integer dosed = recordDao.countDosedRecords(date, userId);
            Integer undosed = recordDao.countUndosedRecords(date, userId);
            // The score counts taken records in quarters, using integer division. For example, 3
            // dosed and 1 undosed give 12 / 4 = 3, and 1 dosed and 2 undosed give 4 / 3 = 1. All
            // taken gives 4. A day with no records gets -1 instead of a division by zero.
            Integer ratio = (dosed == 0 && undosed == 0) ? -1 : dosed * 4 / (dosed + undosed);
            // Dropping the first five characters of yyyy-MM-dd removes the year and its dash,
            // leaving an MM-dd label for the graph axis.
            dayStats.add(new NamedCount(date.substring(5, date.length()), ratio));
        }
        graphView.setData(dayStats);
        graphPoints = graphView.getPoints();
        // 日历点击事件
        calendar.setDateSelectListener(new CollapseCalendarView.OnDateSelectListener() {

            @Override
            public void onDateSelected(LocalDate date) {
                // Joda's LocalDate.toString is ISO yyyy-MM-dd, the same form the graph queries use
                // for record dates.
                loadRecords(date.toString());
            }

        });
        calendar.init(calendarManager);
    }

    private void loadRecords(String date) {
        UserInfo user = (UserInfo) Share.getObject(Constants.USER_INFO_KEY);
        String userId = "0";
        if (user != null) {
            userId = user.getId();
        }
        List<Medicine_Record_Entity> events = recordDao.getRecordsByDate(date, userId);
        // records is cleared and refilled in place rather than replaced, so the list given to the
        // adapter on the first load stays the one it holds. The adapter is set on the list view
        // again before each notify.
        records.clear();
        records.addAll(events);
        if (adapter == null) {
            adapter = new RecordAdapter(records, context);
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Resuming rebuilds the calendar and the graph from today's date and the current records.
        refreshCalendar();
    }

}
