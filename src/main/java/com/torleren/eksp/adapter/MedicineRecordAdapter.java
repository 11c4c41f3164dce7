/*
 * Binds medication plan records to editable rows showing the creation time, medicine name, time,
 * dose with unit, and a delete action. Four click listeners are passed in at construction and
 * attached to the name, time, dose and delete areas. Each area's tag is set to the row position,
 * and the abstract listener classes read that tag back and hand it to onPositionClick. Time, dose
 * and unit show as empty when the record holds null, an empty string or the literal text "null".
 * Rows are reused through a ViewHolder kept in the row's tag.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

public class MedicineRecordAdapter extends BaseAdapter
{
    /**
     * Public and reassigned by every getView call, so it points at the row bound most recently.
     */
    public ViewHolder holder;
    LogUtil logger = LogUtil.getInstance();
    private List<MedicinesInfo_Entity> records;
    private Context context;
    private LayoutInflater inflater;
    private NameClickListener nameListener;
    private TimeClickListener timeListener;
    private DeleteClickListener deleteListener;
    private DoseClickListener doseListener;

    /**
     * Each listener is attached as given, so a null one leaves its area without a click handler.
     */
    public MedicineRecordAdapter(List<MedicinesInfo_Entity> records, Context context, NameClickListener nameListener,
            TimeClickListener timeListener, DeleteClickListener deleteListener, DoseClickListener doseLinstener)
    {
        this.records = records;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.nameListener = nameListener;
        this.timeListener = timeListener;
        this.deleteListener = deleteListener;
        this.doseListener = doseLinstener;
    }

    @Override
    public int getCount()
    {
        return records.size();
    }

    @Override
    public Object getItem(int position)
    {
        return records.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.eksp_medicationplan_list_item, null);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.textview_time);

            holder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.layout_medName);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_medName);

            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_medtime);
            holder.timeValueView = (TextView) convertView.findViewById(R.id.textview_medtime);

            holder.deleteView = (TextView) convertView.findViewById(R.id.textview_delete);

            holder.doseLayout = (RelativeLayout) convertView.findViewById(R.id.layout_meddu);
            holder.doseView = (TextView) convertView.findViewById(R.id.textview_meddu);

            // The row view's tag holds the holder, while the clickable sub-views get position tags
            // below, so the two uses never meet on one view.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.timeView.setText(records.get(position).getCreate_time());
        holder.nameView.setText(records.get(position).getEksp_name_zh());
        String timeValue = "";
        // Treats null, "" and the text "null" as no time, so "08:00" is shown as is and "null"
        // leaves the field blank.
        if (!(records.get(position).getEksp_time() == null || records.get(position).getEksp_time() == "" || records
            .get(position).getEksp_time() == "null" || "null".equals(records.get(position).getEksp_time())))
        {
            timeValue = "".equals(records.get(position).getEksp_time()) ? "" : records.get(position).getEksp_time();
        }
        holder.timeValueView.setText(timeValue);

        holder.nameLayout.setOnClickListener(nameListener);
        // The tag must be an Integer position, because the listener classes cast it back with
        // (Integer) v.getTag().
        holder.nameLayout.setTag(position);

        holder.timeLayout.setOnClickListener(timeListener);
        holder.timeLayout.setTag(position);

        holder.deleteView.setOnClickListener(deleteListener);
        holder.deleteView.setTag(position);

        String dose = "";
        // Any of null, "null" or "" gives an empty dose, so a record with dose "null" and unit
        // "mg" shows "mg / 次".
        if (!(records.get(position).getDose() == null || records.get(position).getDose() == "null" || "null"
            .equals(records.get(position).getDose()) || records.get(position).getDose() == "" || "".equals(records
            .get(position).getDose())))
        {
            dose = records.get(position).getDose();
        }

        String unit = "";
        // The unit is filtered the same way, so a blank unit leaves only the dose, as in "2 / 次".
        if (!(records.get(position).getUnit() == null || records.get(position).getUnit() == "null" || "null"
            .equals(records.get(position).getUnit()) || records.get(position).getUnit() == ""))
        {
            unit = "".equals(records.get(position).getUnit()) ? "" : records.get(position).getUnit();
        }
        // When both parts are blank the row reads " / 次".
        holder.doseView.setText(dose + unit + " / 次");
        holder.doseLayout.setOnClickListener(doseListener);
        holder.doseLayout.setTag(position);
        return convertView;
    }

    private class ViewHolder
    {
        private TextView timeView;

        private RelativeLayout nameLayout;
        private TextView nameView;

        private RelativeLayout timeLayout;
        private TextView timeValueView;

        private TextView deleteView;

        private RelativeLayout doseLayout;
        private TextView doseView;
    }

    /**
     * Subclasses implement onPositionClick; onClick unboxes the Integer tag set in getView, so
     * this listener only works on views tagged with a position.
     */
    public static abstract class NameClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onPositionClick((Integer) v.getTag(), v);
        }

        public abstract void onPositionClick(int position, View v);
    }

    /**
     * Attached to the time area of every row and given that row's position.
     */
    public static abstract class TimeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onPositionClick((Integer) v.getTag(), v);
        }

        public abstract void onPositionClick(int position, View v);
    }
    /**
     * Attached to the delete text of every row and given that row's position.
     */
    public static abstract class DeleteClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onPositionClick((Integer) v.getTag(), v);
        }

        public abstract void onPositionClick(int position, View v);
    }
    
    /**
     * Attached to the dose area of every row and given that row's position and the clicked view.
     */
    public static abstract class DoseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onPositionClick((Integer) v.getTag(), v);
        }

        public abstract void onPositionClick(int position, View v);
    }
}
