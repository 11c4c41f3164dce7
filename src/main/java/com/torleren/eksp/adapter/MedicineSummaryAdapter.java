/*
 * Shows medication records read-only, reusing the row layout of the editable plan list. Each bind
 * hides the delete action and the three edit icons, then fills in the creation time, name, time
 * and dose with unit. A null dose or unit becomes empty text before the two are joined with " /
 * 次". Rows are reused through a ViewHolder held in the view's tag.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

public class MedicineSummaryAdapter extends BaseAdapter
{
    /**
     * Public and overwritten on each getView call, so it refers to the row bound last.
     */
    public ViewHolder holder;
    LogUtil logger = LogUtil.getInstance();
    private List<MedicinesInfo_Entity> records;
    private Context context;
    private LayoutInflater inflater;

    public MedicineSummaryAdapter(List<MedicinesInfo_Entity> records, Context context)
    {
        this.records = records;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
            // The layout is shared with the editable plan list, which is why the delete text and
            // edit icons have to be hidden.
            convertView = inflater.inflate(R.layout.eksp_medicationplan_list_item, null);
            holder = new ViewHolder();
            holder.createTimeView = (TextView) convertView.findViewById(R.id.textview_time);
            holder.deleteView = (TextView) convertView.findViewById(R.id.textview_delete);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_medName);
            holder.nameIcon = (ImageView) convertView.findViewById(R.id.iv_medName);
            holder.timeView = (TextView) convertView.findViewById(R.id.textview_medtime);
            holder.timeIcon = (ImageView) convertView.findViewById(R.id.iv_medtime);
            holder.doseView = (TextView) convertView.findViewById(R.id.textview_meddu);
            holder.doseIcon = (ImageView) convertView.findViewById(R.id.iv_meddu);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind, not only after inflation, so recycled rows stay read-only as well.
        holder.deleteView.setVisibility(View.GONE);
        holder.doseIcon.setVisibility(View.GONE);
        holder.nameIcon.setVisibility(View.GONE);
        holder.timeIcon.setVisibility(View.GONE);
        holder.createTimeView.setText(records.get(position).getCreate_time());
        holder.nameView.setText(records.get(position).getEksp_name_zh());
        // Unlike dose and unit, the time is passed to setText without filtering.
        holder.timeView.setText(records.get(position).getEksp_time());
       
        // Only null is replaced here, and the text "null" passes through; dose "2" with a null
        // unit shows "2 / 次".
        String dose = records.get(position).getDose() == null ? "" : records.get(position).getDose();
        String unit = records.get(position).getUnit() == null ? "" : records.get(position).getUnit();
      
        holder.doseView.setText(dose + unit + " / 次");

        return convertView;
    }

    private class ViewHolder
    {
        private TextView createTimeView;
        private TextView deleteView;
        private TextView nameView;
        private ImageView nameIcon;
        private TextView timeView;
        private ImageView timeIcon;
        private TextView doseView;
        private ImageView doseIcon;
    }
}
