/*
 * Edits the daily list of HH:mm dose times for one medicine and returns the medicine to its
 * caller. onCreate splits the stored time string into timeList, which the TimeAdapter displays.
 * Rows can be deleted through the adapter's callback, and tapping a row opens an edit picker. The
 * add layout opens a picker for a new time. Both pickers format the chosen time, skip duplicates,
 * then call sortTimes, which calls refreshList. saveTimes joins the list with " / " and finishes
 * with RESULT_OK. The back button returns the entity without writing times.
 */
package com.torleren.eksp.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.TimeAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.TimePicker;
import com.torleren.eksp.view.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SetTimeActivity extends BaseActivity {

    private Context context;

    private ImageView leftButton;
    private TextView leftText;
    private TextView rightText;
    private TextView titleText;
    private ListView listView;
    private LinearLayout addTimeLayout;
    private TextView medNameText;
    LogUtil logger = LogUtil.getInstance();
    /**
     * The one list shared by the adapter, the delete callback, both pickers and saveTimes. The
     * adapter is built over this instance once, so it is changed in place and never reassigned.
     */
    List<String> timeList = new ArrayList<>();
    private MedicinesInfo_Entity medicinesInfo;
    private TimeAdapter adapter;
    /**
     * Called from an adapter row. It removes by position in the currently sorted list, then
     * refreshList makes the ListView show the shorter list.
     */
    private TimeAdapter.PositionClickListener itemDeleteListener = new TimeAdapter.PositionClickListener() {
        @Override
        public void onItemClick(int pos, View v) {
            logger.debug(pos + "zzzzzzzzzz");
            timeList.remove(pos);
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_settime);
        initViews();
        context = this;
        setupHeader();
        if (this.getIntent() == null) {finish();}
        medicinesInfo = (MedicinesInfo_Entity) this.getIntent().getSerializableExtra("medicinesInfo");
        String times = medicinesInfo.getEksp_time();
        // Stored times are joined with " / "
        if (times != null && times != "" && !"".equals(times) && times != "null" && !"null".equals(times)) {
            // The pattern matches space, slash, space, and trim strips any spaces left around an
            // entry. For example, "08:00 / 12:30" gives ["08:00", "12:30"]. An empty or literal
            // "null" value skips this block, leaving the list empty.
            String[] timeStrs = times.split(" \\/ ");
            for (int i=0; i<timeStrs.length; i++) {
                timeList.add(timeStrs[i].trim());
            }
        }
        medNameText.setText(medicinesInfo.getEksp_name_zh());
        // The first call creates the adapter. Later calls only notify it.
        refreshList();
    }

    private void initViews() {
        leftButton = (ImageView) this.findViewById(R.id.head_left_btn);
        leftText = (TextView) this.findViewById(R.id.head_left_text);
        rightText = (TextView) this.findViewById(R.id.head_right_text);
        titleText = (TextView) this.findViewById(R.id.head_text);
        listView = (ListView) this.findViewById(R.id.listview);
        addTimeLayout = (LinearLayout) this.findViewById(R.id.layout_addtime);
        medNameText = (TextView) this.findViewById(R.id.text_medname);
        leftButton.setOnClickListener(new TimeClickListener());
        addTimeLayout.setOnClickListener(new TimeClickListener());
        rightText.setOnClickListener(new TimeClickListener());
    }

    /**
     * Puts the separator between entries only, so the string splits back the same way in onCreate.
     * For example, ["08:00", "12:30"] becomes "08:00 / 12:30", and an empty list becomes "".
     */
    private void saveTimes() {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<timeList.size(); i++) {
            sb.append(timeList.get(i));
            if (i != timeList.size() - 1) {
                sb.append(" / ");
            }
        }
        medicinesInfo.setEksp_time(sb.toString());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicinesInfo", medicinesInfo);
        intent.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * The picker starts at the current time. The last argument asks for 24-hour mode. Seconds are
     * passed in but not used in the stored value.
     */
    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute, int second) {
                        // "%02d" zero-pads each part, so hour 8 and minute 5 become "08:05". The
                        // padded form is what the HH:mm parse in sortTimes expects.
                        String strHour = String.format("%02d", hour);
                        String strMinute = String.format("%02d", minute);
                        String time = strHour + ":" + strMinute;
                        // A time already in the list is not added twice, but the list is still
                        // sorted and refreshed.
                        if (!timeList.contains(time)) {
                            timeList.add(time);
                        }
                        sortTimes();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true);
        timePickerDialog.show();
    }

    /**
     * position is captured when the row is tapped and used once the user confirms.
     */
    private void showEditTimePicker(final int position) {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute, int second) {
                        String strHour = String.format("%02d", hour);
                        String strMinute = String.format("%02d", minute);
                        String time = strHour + ":" + strMinute;
                        // The old entry is removed before the duplicate check. If the new time
                        // already exists, the two merge. For example, in [08:00, 12:00], editing
                        // 12:00 to 08:00 leaves [08:00].
                        timeList.remove(position);
                        if (!timeList.contains(time)) {
                            timeList.add(time);
                        }
                        sortTimes();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true);
        timePickerDialog.show();
    }

    /**
     * Dispatches on view id for back, add time and confirm.
     */
    private class TimeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.head_left_btn) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("medicinesInfo", medicinesInfo);
                intent.putExtras(bundle);
                SetTimeActivity.this.setResult(Activity.RESULT_OK, intent);
                SetTimeActivity.this.finish();
            } else if (id == R.id.layout_addtime) {
                showTimePicker();
            } else if (id == R.id.head_right_text) {
                saveTimes();
            }
        }
    }

    private void setupHeader() {
        leftButton.setImageResource(R.drawable.eksp_go_back);
        titleText.setText("选择服药时间");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
    }

    /**
     * The row click listener is attached again on every call. Creating the adapter only on the
     * first call keeps one adapter bound to timeList.
     */
    private void refreshList() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showEditTimePicker(position);
            }
        });

        if (adapter == null) {
            adapter = new TimeAdapter(timeList, context, itemDeleteListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts timeList in place by parsing each entry as HH:mm. compareTimes returns 1 when the
     * first time is later and -1 otherwise. A parse failure is logged and also yields -1.
     */
    private void sortTimes() {
        Collections.sort(timeList, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object t1) {
                return compareTimes(o.toString(), t1.toString());
            }
            public int compareTimes(String s1, String s2){
                int number = -1;
                try{
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Date d1 = sdf.parse(s1.toString());
                    Date d2 = sdf.parse(s2.toString());
                    if(d1.getTime() > d2.getTime()){
                        number = 1;
                    }
                }catch(Exception e){
                    logger.error(e);
                }
                return number;
            }
        });

        // Sorting reorders the list without telling the adapter, so refreshList is what redraws
        // the rows.
        refreshList();
    }
}
