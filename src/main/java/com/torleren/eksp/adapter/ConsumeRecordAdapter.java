/*
 * Turns a list of consumption records into rows showing time, item name, a formatted count, a
 * formatted price and a coloured dot icon. A row is inflated only when no recycled view is passed
 * in, and its children are cached in a ViewHolder kept in the view's tag. Each bind then reads the
 * record at that position and refills every field.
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
import com.torleren.eksp.entity.ConsumeRecordEntity;

import java.util.List;

public class ConsumeRecordAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor and read live by getCount and getView.
     */
    private List<ConsumeRecordEntity> records = null;
    // 圆点图标列表
    private int[] icons = new int[] {R.drawable.eksp_userinfo_01, R.drawable.eksp_userinfo_02,
            R.drawable.eksp_userinfo_03, R.drawable.eksp_userinfo_04, R.drawable.eksp_userinfo_05, R.drawable.eksp_userinfo_06};
    private Context context;
    private LayoutInflater inflater;
    public ViewHolder holder = null;

    /**
     * 初始化消费记录适配器
     * @param records 消费记录内容集合
     */
    public ConsumeRecordAdapter(List<ConsumeRecordEntity> records, Context context) {
        this.records = records;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * Ids are just row positions, so the same id can refer to a different record after the list
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Count and price go through getString with a format argument, so the consumerecordcount and
     * consumerecordprice resource patterns decide the final wording.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Once the holder is resolved, the dot cycles through the six icons by position % 6;
        // position 7, for example, uses index 1. The icon is set on every bind, so a recycled row
        // always gets its own dot.
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eksp_mine_consumerecord_list_item, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.point = (ImageView) convertView.findViewById(R.id.iv_point);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 时间
        holder.time.setText(records.get(position).getTime());
        // 药名
        holder.name.setText(records.get(position).getName());
        // 数量
        holder.count.setText(context.getResources().getString(R.string.consumerecordcount, records.get(position).getCount()));
        // 价格
        holder.price.setText(context.getResources().getString(R.string.consumerecordprice, records.get(position).getPrice()));
        // 圆点图标加载
        holder.point.setImageResource(icons[position % 6]);
        return convertView;
    }

    private class ViewHolder {
        private TextView time;
        private ImageView point;
        private TextView name;
        private TextView count;
        private TextView price;
    }
}
