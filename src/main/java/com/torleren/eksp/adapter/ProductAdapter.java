/*
 * Binds products to rows that show an image, a name and a price line. The inflater is created
 * lazily from the first parent's context, so the adapter takes no constructor arguments. Rows are
 * reused through a ViewHolder stored as the row's tag. The image is bound through xUtils with the
 * imageOptions field.
 */
package com.torleren.eksp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Shop_home_top_product;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.image.ImageOptions;

public class ProductAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCount returns 0 until the list has entries.
     */
    private List<Shop_home_top_product> products = new ArrayList<Shop_home_top_product>();
    public ViewHolder holder;

    @Override
    public int getCount()
    {
        return products.size();
    }

    @Override
    public Object getItem(int position)
    {
        return products.get(position);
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
        // Created on the first getView call from the parent's context and kept for later rows.
        if (inflater == null)
        {
            inflater = LayoutInflater.from(parent.getContext());
        }
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.eksp_item_medicine, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.drawee_view_1);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_title_1);
            holder.priceView = (TextView) convertView.findViewById(R.id.text_price_1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Shop_home_top_product entity = products.get(position);
        holder.titleView.setText(entity.getProductname());
        // A sale price of 25.5 reads "价格：25.5元".
        holder.priceView.setText("价格：" + entity.getSaleprice() + "元");

        // Binding this product's picture replaces whatever image a recycled row showed before.
        x.image().bind(holder.imageView, entity.getProductpic(), imageOptions);
        return convertView;
    }

    private class ViewHolder
    {
        private ImageView imageView;
        private TextView titleView;
        private TextView priceView;
    }

    private ImageOptions imageOptions;
}
