/*
 * Lists medicines with a row number, a name and the state of their slot, and sends taps on a row's
 * button or slot label to one shared ItemClickListener. For each row, getView shows a choose
 * button when the medicine has no position. Otherwise it shows a slot label holding either the
 * position or, for -1, a not-placed text. Both clickable views carry the row position as their
 * tag, which ItemClickListener.onClick reads back before calling onItemClick.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

/**
 * 药品清单适配器
 *
 */
public class MedicinesAdapter extends BaseAdapter {

    private List<MedicinesInfo_Entity> medicines;
    private Context context;
    private LayoutInflater inflater;
    public ViewHolder holder = null;
    /**
     * One listener shared by every row's button and slot label; the adapter never calls it itself.
     */
    private ItemClickListener listener;
    private int selectedPosition = 0;
    LogUtil logger = LogUtil.getInstance();

    /**
    * 初始化内容适配器
    * @param medicines medicines为药品清单集合<br/>
    * @param context context为上下文<br/>
    * @param listener listener为子项点击监听器<br/>
    *
    */
    public MedicinesAdapter(List<MedicinesInfo_Entity> medicines, Context context, ItemClickListener listener) {
        this.medicines = medicines;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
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
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eksp_addbox_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.num = (TextView) convertView.findViewById(R.id.list_item_num);
            holder.button = (Button) convertView.findViewById(R.id.btn_choiceBox);
            holder.boxNum = (TextView) convertView.findViewById(R.id.text_boxNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row numbers are one-based, so position 0 shows 1.
        logger.log(position);
        // 序号
        holder.num.setText(position + 1 + "");
        // 药品名
        holder.text.setText(medicines.get(position).getEksp_name_zh());
        // 药仓编号
        if (medicines.get(position).getPosition() == null || medicines.get(position).getPosition() == "" || "".equals(medicines.get(position).getPosition())) {
            // A null or empty position means no slot has been chosen, so the choose button is
            // shown and the slot label hidden. Both visibilities are set in each branch because a
            // recycled row may arrive in the other state.
            holder.button.setVisibility(View.VISIBLE);
            holder.boxNum.setVisibility(View.GONE);
        } else {
            holder.button.setVisibility(View.GONE);
            holder.boxNum.setVisibility(View.VISIBLE);
            // A position of -1 marks a medicine kept out of the slots and shows 不放入药仓 at 14dip;
            // any other value is shown as the slot number at 25dip. The text size is set in both
            // branches so a recycled row does not keep the other size.
            if ("-1".equals(medicines.get(position).getPosition()) || "-1" == medicines.get(position).getPosition()) {
                holder.boxNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.boxNum.setText("不放入药仓");
            } else {
                holder.boxNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                holder.boxNum.setText(medicines.get(position).getPosition());
            }

        }

        // Tags are rewritten on every bind, so a recycled view reports its current position rather
        // than the one it was created for.
        holder.button.setOnClickListener(listener);
        holder.button.setTag(position);
        holder.boxNum.setOnClickListener(listener);
        holder.boxNum.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        private TextView text;
        private TextView num;
        private Button button;
        private TextView boxNum;
    }

    /**
     * 子项点击监听抽象类，使用时必须实现onItemClick
     */
    public static abstract class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer, as getView sets it; any other view given this listener
            // needs the same kind of tag, or the cast fails.
            int position = (int) v.getTag();
            onItemClick(position, v);
        }

        /**
         * Receives the row position together with the tapped view, which lets the implementer tell
         * the choose button apart from the slot label.
         */
        public abstract void onItemClick(int position, View v);
    }

}
