/*
 * Shows shopping-cart items as rows with a selection check box, picture, name, unit price,
 * quantity, row total and add, reduce and delete controls. The adapter only displays and forwards.
 * Four abstract listener classes, passed in by the caller, get the row position from the tag of
 * the touched view, and any change to the items is left to them. Because rows are recycled,
 * getView rebinds every field on each call and re-attaches the listeners with fresh position tags.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Shopping_Cart_Entity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShoppingCartAdapter extends BaseAdapter{
    private Context context;
    /**
     * Kept by reference, so listeners that change this list work on the same items the adapter
     * draws.
     */
    private List<Shopping_Cart_Entity> cartItems;
    private LayoutInflater inflater;
    public ShoppingCartHolder holder;
    private ImageOptions imageOptions;

    private CheckChangeListener checkListener;
    private AddClickListener addListener;
    private ReduceClickListener reduceListener;
    private DeleteClickListener deleteListener;



    public ShoppingCartAdapter(List<Shopping_Cart_Entity> cartItems, Context context,CheckChangeListener checkListener,AddClickListener addListener,ReduceClickListener reduceListener,DeleteClickListener deleteListener){
        this.cartItems=cartItems;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.checkListener=checkListener;
        this.addListener=addListener;
        this.reduceListener=reduceListener;
        this.deleteListener=deleteListener;
        imageOptions=new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.eksp_ic_launcher)
                .setFailureDrawableId(R.drawable.eksp_ic_launcher)
                .build();
    }


    /**
     * Unwraps the check box's Integer position tag and passes it on with the new state; getView
     * sets that tag before attaching this listener.
     */
    public abstract static class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onItemChecked((Integer) buttonView.getTag(), buttonView,isChecked);
        }

        public abstract void onItemChecked(int position, View view,Boolean isChecked);
    }

    /**
     * Like the reduce and delete listeners, it reads the Integer position from the clicked view's
     * tag, which getView sets on every bind.
     */
    public abstract static class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onItemClick((Integer) view.getTag(), view);
        }

        public abstract void onItemClick(int position, View view);
    }
    public abstract static class ReduceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onItemClick((Integer) view.getTag(), view);
        }

        public abstract void onItemClick(int position, View view);
    }
    public abstract static class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onItemClick((Integer) view.getTag(), view);
        }

        public abstract void onItemClick(int position, View view);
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
         convertView=   inflater.inflate(R.layout.eksp_item_my_order,null);
            holder=new ShoppingCartHolder();
            holder.checkBox=(CheckBox)convertView.findViewById(R.id.cbChecked);
            holder.image=(ImageView)convertView.findViewById(R.id.iv_order);
            holder.nameText=(TextView)convertView.findViewById(R.id.order_goods_name);
            holder.priceText=(TextView)convertView.findViewById(R.id.order_price);
            holder.reduceText=(TextView)convertView.findViewById(R.id.tv_reduce);
            holder.numText=(TextView)convertView.findViewById(R.id.tv_num);
            holder.addText=(TextView)convertView.findViewById(R.id.tv_add);
            holder.totalText=(TextView)convertView.findViewById(R.id.tv_total_price);

            holder.deleteText=(TextView)convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        }else{
            holder= (ShoppingCartHolder) convertView.getTag();
        }
        Shopping_Cart_Entity shoppingCartEntity=cartItems.get(position);
        // The listener comes off first: a recycled row would report this change at its old position.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(shoppingCartEntity.getIsCheck());
        x.image().bind(holder.image, shoppingCartEntity.getProductpic(), imageOptions);
        holder.nameText.setText(shoppingCartEntity.getProductname());
        // The unit price goes through a string resource with one format argument; the row total
        // below uses a second resource.
        holder.priceText.setText(context.getResources().getString(R.string.rmb2,shoppingCartEntity.getSaleprice()));
        holder.numText.setText(shoppingCartEntity.getProductnum());

        Double saleprice = Double.valueOf(shoppingCartEntity.getSaleprice());
        Double productNum = Double.valueOf(shoppingCartEntity.getProductnum());
        // The row total is unit price times quantity as doubles, so 20 × 3 gives 60.0.
        Double total = saleprice*productNum;
        // "0.0#" keeps one or two decimals and rounds half-even, so 19.99 × 3 = 59.97 stays
        // "59.97" and 12.5 × 3 gives "37.5". The US symbols write "." as the decimal mark in any
        // locale, so the round trip holds.
        DecimalFormat decimalFormat=new DecimalFormat("0.0#", new DecimalFormatSymbols(Locale.US));
        total=Double.valueOf(decimalFormat.format(total));

        // total+"" uses Double's own text form, so a whole total such as 60 appears as "60.0", not
        // "60" or "60.00".
        holder.totalText.setText(context.getResources().getString(R.string.rmb3,total+""));
        // The tag goes on before the listener, so any later callback reads this row's current
        // position.
        holder.checkBox.setTag(position);
        // Attached only after the stored state is set, so only user toggles reach checkListener.
        holder.checkBox.setOnCheckedChangeListener(checkListener);
        holder.reduceText.setOnClickListener(reduceListener);
        holder.reduceText.setTag(position);
        holder.addText.setOnClickListener(addListener);
        holder.addText.setTag(position);
        holder.deleteText.setTag(position);
        holder.deleteText.setOnClickListener(deleteListener);
        return convertView;
    }

    private class ShoppingCartHolder{
        private CheckBox checkBox;
        private ImageView image;
        private TextView nameText;
        private TextView priceText;
        private TextView reduceText;
        private TextView numText;
        private TextView addText;
        private TextView totalText;
        private TextView deleteText;
    }
}
