/*
 * Turns doctor entities into rows showing name, title, hospital and department on a background
 * colour chosen by position. getView inflates a row only when no recycled view exists and caches
 * the row's children in a ViewHolder tag. It then fills the four text fields and sets a fresh
 * GradientDrawable as the row background every time.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.DoctorInfo_Entity;
import com.torleren.eksp.view.CircularImage;

import java.util.List;

/**
 * 医生列表适配器
 *
 */
public class DoctorAdapter extends BaseAdapter {

    private List<DoctorInfo_Entity> doctors;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so between calls it holds the holder of the row bound
     * last.
     */
    private ViewHolder holder;
    /**
     * Five row colours used in turn by position % 5, so position 5 repeats position 0's #1299FF.
     */
    private String[] colors = new String[]{"#1299FF", "#10BAD8", "#D163D9", "#3FBE4B", "#FD8A2D"};

    public DoctorAdapter(List<DoctorInfo_Entity> doctors, Context context) {
        this.doctors = doctors;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eksp_doctor_info_item, null);
            holder = new ViewHolder();
            holder.headImage = (CircularImage) convertView.findViewById(R.id.doc_item_headimg);
            holder.name = (TextView) convertView.findViewById(R.id.doc_item_name);
            holder.position = (TextView) convertView.findViewById(R.id.doc_item_position);
            holder.hospital = (TextView) convertView.findViewById(R.id.doc_item_hospital);
            holder.office = (TextView) convertView.findViewById(R.id.doc_item_office);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four text fields are rewritten on every bind, so a recycled row keeps none of the
        // previous doctor's values.
        DoctorInfo_Entity doctor = doctors.get(position);
        // 姓名
        holder.name.setText(doctor.getTrueName());
        // 职称
        holder.position.setText(doctor.getDoctorTitle());
        // 医院
        holder.hospital.setText(doctor.getHospitalName());
        // 科室
        holder.office.setText(doctor.getDeptName());
        // 背景色
        GradientDrawable gradientDrawable = new GradientDrawable();
        // No corner radius is set here, unlike the diagnostic rows, so the background is a plain
        // rectangle in the chosen colour.
        gradientDrawable.setColor(Color.parseColor(colors[position % 5]));
        holder.container.setBackground(gradientDrawable);
        return convertView;
    }

    private class ViewHolder {
        private CircularImage headImage;
        private TextView name;
        private TextView position;
        private TextView hospital;
        private TextView office;
        private LinearLayout container;
    }

}
