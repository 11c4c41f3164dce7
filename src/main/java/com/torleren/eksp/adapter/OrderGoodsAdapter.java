/*
 * Lists the goods of one order, each row with a product picture, title, paid price and quantity.
 * getView inflates the order-detail row layout only when no recycled row is given and keeps its
 * views in a holder tagged on the row. It then rebinds all four fields for the current item,
 * loading the picture through the xUtils image loader.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Order_Info_Entity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderGoodsAdapter extends BaseAdapter{
    com.torleren.eksp.utils.LogUtil logger = com.torleren.eksp.utils.LogUtil.getInstance();

    private Context context;
    private List<Order_Info_Entity.OrderGoodsBean> goods;
    private ImageOptions imageOptions;
    public OrderGoodsHolder holder;

    public OrderGoodsAdapter(List<Order_Info_Entity.OrderGoodsBean> goods, Context context){
        this.goods=goods;
        this.context=context;
        // Built once per adapter and reused for every row: the launcher icon is shown while a
        // picture loads and again if loading fails.
        imageOptions=new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.eksp_ic_launcher)
                .setFailureDrawableId(R.drawable.eksp_ic_launcher)
                .build();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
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
            holder=new OrderGoodsHolder();
            holder.imageView=(ImageView)convertView.findViewById(R.id.iv_order_detail);
            holder.nameText=(TextView)convertView.findViewById(R.id.tv_order_detail_name);
            holder.priceText=(TextView)convertView.findViewById(R.id.tv_order_detail_price);
            holder.numberText=(TextView)convertView.findViewById(R.id.tv_order_detail_number);
            convertView.setTag(holder);
        }else{
            holder= (OrderGoodsHolder) convertView.getTag();
        }
        Order_Info_Entity.OrderGoodsBean orderGoods=goods.get(position);
        // Loading runs in the background; the image view shows the placeholder until the picture
        // arrives.
        x.image().bind(holder.imageView,orderGoods.getProductpic(),imageOptions);
        // Price is shown as the yuan sign followed by the raw value, and quantity inside a count
        // phrase, so quantity 3 gives "共3件".
        holder.priceText.setText("￥"+orderGoods.getReal_price());
        holder.numberText.setText("共"+orderGoods.getQuantity()+"件");
        holder.nameText.setText(orderGoods.getGoods_title());

        return convertView;
    }

    public static class OrderGoodsHolder{
        private ImageView imageView;
        private TextView nameText;
        private TextView priceText;
        private TextView numberText;
    }
}
