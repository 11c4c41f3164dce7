/*
 * Turns a list of discount entities into coupon rows, each showing the entity's id as text over a
 * background image loaded by xUtils. The constructor prepares one ImageOptions, with the launcher
 * icon as both the loading and the failure placeholder, and reuses it for every bind. getView
 * inflates a row only when no recycled view exists and caches the row's two children in a
 * ViewHolder tag.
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
 * 优惠券适配器
 *
 */
public class CouponAdapter extends BaseAdapter {

    /**
     * Kept by reference; getCount and getView read it directly on each call.
     */
    private List<Discount_Entity> coupons;
    private Context context;
    private LayoutInflater inflater;
    public ViewHolder holder = null;
    private ImageOptions imageOptions;

    public CouponAdapter(List<Discount_Entity> coupons, Context context) {
        this.coupons = coupons;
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
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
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
            convertView = inflater.inflate(R.layout.eksp_item_discount_cunpon, null);
            holder = new ViewHolder();
            holder.background = (ImageView) convertView.findViewById(R.id.discount_cunpon_bg);
            holder.text = (TextView) convertView.findViewById(R.id.tv_discount_cunpon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and image are both rebound on every call, so a recycled row shows only this
        // coupon's data, with the placeholder visible while the new URL loads.
        Discount_Entity coupon = coupons.get(position);
        // 优惠券id
        holder.text.setText(coupon.getId());
        // 背景图
        x.image().bind(holder.background, coupon.getHeadimg(), imageOptions);
        return convertView;
    }

    private class ViewHolder {
        private ImageView background;
        private TextView text;
    }
}
