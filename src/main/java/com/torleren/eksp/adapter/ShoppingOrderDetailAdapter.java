/*
 * Lists shopping-cart records with no controls, each row giving picture, product name, sale price
 * and quantity, in the same order-detail row layout as the order goods list. Views are cached in a
 * holder on recycled rows, and every field is rewritten on each getView call. Pictures are fetched
 * by the xUtils image loader.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Shopping_Cart_Entity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShoppingOrderDetailAdapter extends BaseAdapter{
    com.torleren.eksp.utils.LogUtil logger = com.torleren.eksp.utils.LogUtil.getInstance();

    private Context context;
    private List<Shopping_Cart_Entity> cartItems;
    private ImageOptions imageOptions;
    /**
     * Overwritten on each getView call; it refers to the last bound row only.
     */
    public OrderDetailHolder holder;

    public ShoppingOrderDetailAdapter(List<Shopping_Cart_Entity> cartItems, Context context){
        this.cartItems=cartItems;
        this.context=context;
        // One option set serves all rows: the launcher icon stands in while a picture loads and
        // when it fails.
        imageOptions=new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.eksp_ic_launcher)
                .setFailureDrawableId(R.drawable.eksp_ic_launcher)
                .build();
    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cartItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder=null;
        if(convertView==null){
            convertView= View.inflate(context, R.layout.eksp_item_order_detail,null);
            holder=new OrderDetailHolder();
            holder.imageView=(ImageView)convertView.findViewById(R.id.iv_order_detail);
            holder.nameText=(TextView)convertView.findViewById(R.id.tv_order_detail_name);
            holder.priceText=(TextView)convertView.findViewById(R.id.tv_order_detail_price);
            holder.numberText=(TextView)convertView.findViewById(R.id.tv_order_detail_number);
            convertView.setTag(holder);
        }else{
            holder= (OrderDetailHolder) convertView.getTag();
        }
        Shopping_Cart_Entity cartEntity=cartItems.get(position);
        x.image().bind(holder.imageView,cartEntity.getProductpic(),imageOptions);
        // Price and quantity are shown as raw values with fixed wording around them: sale price
        // 9.9 shows "￥9.9" and quantity 2 shows "共2件".
        holder.priceText.setText("￥"+cartEntity.getSaleprice());
        holder.numberText.setText("共"+cartEntity.getProductnum()+"件");
        holder.nameText.setText(cartEntity.getProductname());

        return convertView;
    }

    public static class OrderDetailHolder{
        private ImageView imageView;
        private TextView nameText;
        private TextView priceText;
        private TextView numberText;
    }
}
