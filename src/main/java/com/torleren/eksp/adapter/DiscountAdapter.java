/*
 * Turns a list of discount entities into rows, each showing a title over a background image loaded
 * by xUtils. The constructor prepares one ImageOptions, with the launcher icon as both the loading
 * and the failure placeholder, and reuses it for every bind. getView inflates a row only when no
 * recycled view exists and caches the row's two children in a ViewHolder tag.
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
import com.torleren.eksp.entity.Discount_Entity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 用药优惠适配器
 *
 */
public class DiscountAdapter extends BaseAdapter {

    /**
     * Kept by reference; getCount and getView read it directly on each call.
     */
    private List<Discount_Entity> discounts;
    private Context context;
    private LayoutInflater inflater;
    public ViewHolder holder = null;
    private ImageOptions imageOptions;

    public DiscountAdapter(List<Discount_Entity> discounts, Context context) {
        this.discounts = discounts;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //设置图片样式
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.eksp_ic_launcher)
                .setFailureDrawableId(R.drawable.eksp_ic_launcher)
                .build();
    }

    @Override
    public int getCount() {
        return discounts.size();
    }

    @Override
    public Object getItem(int position) {
        return discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes either from a fresh inflate or from the recycled view's tag, and both
        // paths leave the same holder fields available.
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eksp_item_discount, null);
            holder = new ViewHolder();
            holder.background = (ImageView) convertView.findViewById(R.id.discount_bg);
            holder.title = (TextView) convertView.findViewById(R.id.tv_discount_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Title and image are both rebound on every call, so a recycled row shows only this
        // discount's data, with the placeholder visible while the new URL loads.
        Discount_Entity discount = discounts.get(position);
        // 标题
        holder.title.setText(discount.getTitle());
        // 背景图
        x.image().bind(holder.background, discount.getHeadimg(), imageOptions);
        return convertView;
    }

    private class ViewHolder {
        private ImageView background;
        private TextView title;
    }
}
