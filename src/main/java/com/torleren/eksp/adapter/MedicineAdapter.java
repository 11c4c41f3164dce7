/*
 * Lays out products two to a row, as a left half and a right half, and opens a detail screen when
 * either half is tapped. getCount halves the list size, rounding up. getView maps row p to product
 * indexes 2p and 2p+1. Each half's layout carries its product as a tag, which onClick reads back.
 * Images load through xUtils with one set of placeholder options built in the constructor, and
 * currentHolder holds the holder of the row bound last.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.discount.MedicineInfoActivity;
import com.torleren.eksp.entity.Shop_home_top_product;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MedicineAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Shop_home_top_product> products = new ArrayList<>();
	private LayoutInflater inflater;
	public ProductHolder currentHolder;
	private ImageOptions imageOptions;
	
	public MedicineAdapter(List<Shop_home_top_product> products, Context context) {
		super();
		this.context = context;
		this.products = products;
		inflater = LayoutInflater.from(context);
		// The same drawable is shown while an image loads and when it fails to load.
		imageOptions = new ImageOptions.Builder()
		.setLoadingDrawableId(R.drawable.eksp_nogoods)
				.setFailureDrawableId(R.drawable.eksp_nogoods).build();
	}
	
	LogUtil logger = LogUtil.getDefault();
	
	@Override
	public int getCount() {
		// The count rounds up. Five products give 5/2 + 1 = 3 rows, and the last row has only a
		// left product. Four products give 2 rows.
		return products.size() % 2 == 0 ? (products.size()/2) : ((products.size()/2) + 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row because each row spans two products. The product for a tap is
		// taken from the clicked view's tag in onClick instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.eksp_item_medicine, null);
			currentHolder = new ProductHolder();
			currentHolder.leftImage = (ImageView) convertView.findViewById(R.id.drawee_view_1);
			currentHolder.leftTitle = (TextView) convertView.findViewById(R.id.text_title_1);
			currentHolder.leftPrice = (TextView) convertView.findViewById(R.id.text_price_1);
			currentHolder.leftMarketPrice = (TextView) convertView.findViewById(R.id.text_price_1_1);
			currentHolder.rightImage = (ImageView) convertView.findViewById(R.id.drawee_view_2);
			currentHolder.rightTitle = (TextView) convertView.findViewById(R.id.text_title_2);
			currentHolder.rightPrice = (TextView) convertView.findViewById(R.id.text_price_2);
			currentHolder.rightMarketPrice = (TextView) convertView.findViewById(R.id.text_price_2_1);
			currentHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_1);
			currentHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_2);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (ProductHolder) convertView.getTag();
		}
		// Only rightProduct gets an initial value here; every branch below assigns leftProduct.
		Shop_home_top_product leftProduct,rightProduct = null;
		// Row p covers indexes 2p and 2p+1. With 5 products, row 1 sees 3 < 5 and gets products 2
		// and 3, while row 2 sees 5 == 5 and gets only product 4.
		if((position*2+1)<products.size()){
			leftProduct = products.get(position*2);
			rightProduct = products.get(position*2+1);
		}
		else if((position*2+1)==products.size()){
			leftProduct =  products.get(position*2);
		}
		else{
			leftProduct =  null;
		}
		if (leftProduct != null) {
			currentHolder.leftTitle.setText(leftProduct.getProductname());
			currentHolder.leftPrice.setText("现价："+leftProduct.getSaleprice()+"元");
			x.image().bind(currentHolder.leftImage, leftProduct.getProductpic(),imageOptions);
			// The listener is this adapter. The tag set next is what lets onClick know which
			// product the tapped half shows.
			currentHolder.leftLayout.setOnClickListener(this);
			currentHolder.leftLayout.setTag(leftProduct);
			// The market price is formatted through the marketprice string resource and struck
			// through. setFlags replaces every paint flag, including anti-aliasing, so the next
			// line turns anti-aliasing back on.
			currentHolder.leftMarketPrice.setText(context.getResources().getString(R.string.marketprice, leftProduct.getMarketprice()));
			currentHolder.leftMarketPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			currentHolder.leftMarketPrice.getPaint().setAntiAlias(true);
		}
		logger.log(rightProduct);
		// Rows are recycled, so the right half must be made VISIBLE again whenever it has a
		// product. When it has none it is set INVISIBLE rather than GONE, so it keeps its space in
		// the row.
		if (rightProduct != null) {
			currentHolder.rightLayout.setVisibility(View.VISIBLE);
			currentHolder.rightTitle.setText(rightProduct.getProductname());
			currentHolder.rightPrice.setText("现价："+rightProduct.getSaleprice()+"元");
			x.image().bind(currentHolder.rightImage, rightProduct.getProductpic(),imageOptions);
			currentHolder.rightLayout.setOnClickListener(this);
			currentHolder.rightLayout.setTag(rightProduct);
			currentHolder.rightMarketPrice.setText(context.getResources().getString(R.string.marketprice, rightProduct.getMarketprice()));
			currentHolder.rightMarketPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			currentHolder.rightMarketPrice.getPaint().setAntiAlias(true);
		}
		else {
			currentHolder.rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the product set in getView. It travels as a Serializable extra under the key
		// "info", and MedicineInfoActivity is started from the adapter's context.
		Shop_home_top_product item = (Shop_home_top_product) v.getTag();
		Intent intent = new Intent();
		logger.log("点击事件");
		intent.setClass(context,MedicineInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", item);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	private class ProductHolder {
		private ImageView leftImage; 
		private TextView leftTitle; 
		private TextView leftPrice; 
		private TextView leftMarketPrice;
		private ImageView rightImage; 
		private TextView rightTitle; 
		private TextView rightPrice; 
		private TextView rightMarketPrice;
		private LinearLayout leftLayout; 
		private LinearLayout rightLayout;
		
	}
}
