/*
 * Binds a list of medicine records to list rows showing each record's creation time, name,
 * schedule time and dose per intake. getView inflates a row only when no recycled row is offered
 * and keeps its child views in a holder stored as the row's tag. On reuse it reads that holder
 * back, so each call ends by rewriting every shown text for the current position.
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

import java.util.List;

public class AllMedicineAdapter extends BaseAdapter{
    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so items added or removed there show up
     * once the list view is told the data changed.
     */
    private List<MedicinesInfo_Entity> medicines;
    private LayoutInflater inflater;
    /**
     * Reset to null and reassigned on every getView call, so it only refers to the holder of the
     * row bound last.
     */
    public AllMedicineHolder holder;


    public AllMedicineAdapter(List<MedicinesInfo_Entity> medicines, Context context){

        this.medicines=medicines;
        this.context=context;
        this.inflater=LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return medicines.size();
    }

    @Override
    public Object getItem(int i) {
        return medicines.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions rather than records when the
        // list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        holder=null;
        if(view==null){
            view=inflater.inflate(R.layout.eksp_mine_allmed_list_item,null);
            holder=new AllMedicineHolder();
            holder.timeText=(TextView)view.findViewById(R.id.textview_time);
            holder.medNameLayout=(RelativeLayout)view.findViewById(R.id.layout_medName);
            holder.medNameText=(TextView)view.findViewById(R.id.textview_medName);
            holder.medTimeLayout=(RelativeLayout)view.findViewById(R.id.layout_medtime);
            holder.medTimeText=(TextView)view.findViewById(R.id.textview_medtime);
            holder.deleteText=(TextView)view.findViewById(R.id.textview_delete);
            holder.medDoseLayout=(RelativeLayout)view.findViewById(R.id.layout_meddu);
            holder.medDoseText=(TextView)view.findViewById(R.id.textview_meddu);
            view.setTag(holder);
        }else{
            holder = (AllMedicineHolder)view.getTag();
        }

        holder.timeText.setText(medicines.get(i).getCreate_time());
        holder.medNameText.setText(medicines.get(i).getEksp_name_zh());
        holder.medTimeText.setText(medicines.get(i).getEksp_time());
        // A null dose or unit becomes an empty string before joining: dose "2" with unit "mg"
        // gives "2mg / 次", and a null dose with unit "mg" gives "mg / 次".
        String dose=medicines.get(i).getDose()==null?"":medicines.get(i).getDose();
        String unit=medicines.get(i).getUnit()==null?"":medicines.get(i).getUnit();
        holder.medDoseText.setText(dose+unit+" / 次");
        return view;
    }

    private class AllMedicineHolder{
        private TextView timeText;
        private RelativeLayout medNameLayout;
        private TextView medNameText;
        private RelativeLayout medTimeLayout;
        private TextView medTimeText;
        private TextView deleteText;
        private RelativeLayout medDoseLayout;
        private TextView medDoseText;
    }
}
