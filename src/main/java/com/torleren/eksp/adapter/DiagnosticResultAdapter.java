/*
 * Shows diagnostic results stored as string arrays, with index 0 holding the time and index 1 the
 * result text. Each row sits on a rounded background coloured by its position. getView inflates a
 * row only when no recycled view exists and caches the row's children in a ViewHolder tag. It then
 * fills both texts and builds a new background drawable on every bind.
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
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

/**
 * 诊断结果适配器
 */
public class DiagnosticResultAdapter extends BaseAdapter {

    /**
     * Each array needs at least two elements; a null element is shown as an empty string.
     */
    private List<String[]> results = null;
    private Context context;
    private LayoutInflater inflater;
    public ViewHolder holder = null;
    /**
     * Five row colours used in turn by position % 5; position 6, for example, takes #10BAD8.
     */
    private String[] colors = new String[]{"#1299FF", "#10BAD8", "#D163D9", "#3FBE4B", "#FD8A2D"};
    LogUtil logger = LogUtil.getInstance();

    /**
     * 初始化诊断结果适配器
     * @param results 诊断结果内容集合
     */
    public DiagnosticResultAdapter(List<String[]> results, Context context) {
        this.results = results;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eksp_mine_diagnosticresults_list_item, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.result = (TextView) convertView.findViewById(R.id.tv_result);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null entries become empty text, so a recycled row never keeps its old text through a
        // null value.
        String time = results.get(position)[0] == null ? "" : results.get(position)[0];
        String result = results.get(position)[1] == null ? "" : results.get(position)[1];
        // 时间
        holder.time.setText(time);
        // 诊断结果
        holder.result.setText(result);
        // 背景色
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A new drawable is built on every bind, with a 23 pixel corner radius, so no two rows
        // share one mutable background.
        gradientDrawable.setCornerRadius(23);
        gradientDrawable.setColor(Color.parseColor(colors[position % 5]));
        holder.container.setBackground(gradientDrawable);
        return convertView;
    }

    private class ViewHolder {
        private TextView time;
        private TextView result;
        private LinearLayout container;
    }
}
