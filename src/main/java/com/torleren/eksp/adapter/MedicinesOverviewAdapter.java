/*
 * Lists the slots of a medicine box with their number, drug name, intake time and dose per intake.
 * A record with a non-null Chinese name is drawn as a filled slot on one number background. A
 * record without one is drawn as an empty slot with a fixed title, blank details and a different
 * background. Rows are recycled through a holder stored in the row's tag.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.MedicinesInfo_Entity;

import java.util.List;

public class MedicinesOverviewAdapter extends BaseAdapter{
    private Context context;
    private List<MedicinesInfo_Entity> medicines;
    private LayoutInflater inflater;
    public OverviewHolder holder;


    /**
     * The list is kept by reference, so changes the caller makes to it appear once the view is
     * told the data changed.
     */
    public MedicinesOverviewAdapter(List<MedicinesInfo_Entity> medicines,Context context){

        this.medicines=medicines;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return medicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.eksp_medicineslistoverview_list_item,null);
            holder = new OverviewHolder();
            holder.numText = (TextView) convertView.findViewById(R.id.list_item_num);
            holder.titleText = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.contentText = (TextView) convertView.findViewById(R.id.list_item_content);
            holder.unitText = (TextView) convertView.findViewById(R.id.list_item_unit);
            convertView.setTag(holder);
        }else{
            holder = (OverviewHolder)convertView.getTag();
        }
        MedicinesInfo_Entity info = medicines.get(position);
        // The Chinese name alone decides whether the slot is drawn as filled.
        if(info.getEksp_name_zh()!=null){
            holder.numText.setText(info.getPosition());
            holder.titleText.setText(info.getEksp_name_zh());
            holder.contentText.setText(info.getEksp_time());
            holder.unitText.setText(info.getDose()+info.getUnit()+" / 次");
            holder.numText.setBackground(context.getResources().getDrawable(R.drawable.eksp_main_list_item_num_orange));
        }else{
            holder.numText.setText(info.getPosition());
            // The detail texts are cleared and the background replaced, since a recycled row would
            // otherwise still show the previous slot's medicine and colour.
            holder.titleText.setText("空药仓");
            holder.contentText.setText("");
            holder.unitText.setText("");
            holder.numText.setBackground(context.getResources().getDrawable(R.drawable.eksp_main_list_item_num_gray));
        }

        return convertView;
    }

    private class OverviewHolder{
        private TextView numText;
        private TextView titleText;
        private TextView contentText;
        private TextView unitText;
    }
}
