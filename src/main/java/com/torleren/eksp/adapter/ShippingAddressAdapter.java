/*
 * Shows shipping addresses. Each row has the contact, phone, joined address text, a default
 * checkbox, and edit and delete controls. Each control is tagged with its row position and wired
 * to one of three listeners passed in, whose onClick reads the tag back and calls onItemClick with
 * that position. For each action the text and the icon share one listener, so tapping either
 * reports the same position.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Order_Address_Entity;

import java.util.List;

import org.xutils.image.ImageOptions;

public class ShippingAddressAdapter extends BaseAdapter {
	private List<Order_Address_Entity> addresses;
	private LayoutInflater inflater;
	public ViewHolder currentHolder;
	private DefaultClickListener defaultListener;
	private EditClickListener editListener;
	private DeleteClickListener deleteListener;
	private Context context;
	private ImageOptions imageOptions;
	
	public ShippingAddressAdapter(List<Order_Address_Entity> addresses,
			Context context, DefaultClickListener defaultListener,
			EditClickListener editListener,
			DeleteClickListener deleteListener) {
		super();
		this.addresses = addresses;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.defaultListener = defaultListener;
		this.editListener = editListener;
		this.deleteListener = deleteListener;
		
		imageOptions = new ImageOptions.Builder()
		.setLoadingDrawableId(R.drawable.eksp_ic_launcher)
		.setFailureDrawableId(R.drawable.eksp_ic_launcher).build();
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.eksp_item_shopping_address, null);
			currentHolder = new ViewHolder();
			currentHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_order_detail_name);
			currentHolder.phoneText = (TextView) convertView
					.findViewById(R.id.tv_order_detail_phone);
			currentHolder.addressText = (TextView) convertView
					.findViewById(R.id.tv_order_detail_address);
			currentHolder.defaultCheck = (CheckBox) convertView
					.findViewById(R.id.cb_default);
			currentHolder.defaultText = (TextView) convertView
					.findViewById(R.id.tv_default);
			currentHolder.editText = (TextView) convertView
					.findViewById(R.id.tv_edit);
			currentHolder.deleteText = (TextView) convertView
					.findViewById(R.id.tv_delete);
			currentHolder.editIcon = (ImageView) convertView
					.findViewById(R.id.iv_edit2);
			currentHolder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.iv_dele);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (ViewHolder) convertView.getTag();
		}

		Order_Address_Entity entity = addresses.get(position);
		currentHolder.nameText.setText(entity.getContractperson());
		currentHolder.phoneText.setText(entity.getTel());
		
		String province = entity.getProvince();
		String city = entity.getCity();
		String area = entity.getArea();
		String street = entity.getJiedao();
		String addrdetail = entity.getAddrdetail();
		// The parts are joined with no separator. A null part appears as the text "null", except the
		// street part, which is left out when null or already at the start of the detail.
		String detail = addrdetail == null ? "" : addrdetail;
		// For example, street "S1" with detail "S1 No.5" stays "S1 No.5", while detail "No.5"
		// becomes "S1No.5".
		if (street != null && !detail.startsWith(street)) {
			detail = street + detail;
		}
		currentHolder.addressText.setText(province + city + area + detail);
		String isdefault = entity.getIsdefault();
		// Only the string "1" checks the box. Null or any other value unchecks it, which also
		// clears state left on a recycled row.
		if("1" == isdefault || "1".equals(isdefault)){
			currentHolder.defaultCheck.setChecked(true);
		}else{
			currentHolder.defaultCheck.setChecked(false);
		}
		
		// 设置默认
		currentHolder.defaultText.setTag(position);
		currentHolder.defaultText.setOnClickListener(defaultListener);
		currentHolder.defaultCheck.setTag(position);
		currentHolder.defaultCheck.setOnClickListener(defaultListener);

		// 编辑
		currentHolder.editText.setTag(position);
		currentHolder.editText.setOnClickListener(editListener);
		currentHolder.editIcon.setTag(position);
		currentHolder.editIcon.setOnClickListener(editListener);

		// 删除
		currentHolder.deleteText.setTag(position);
		currentHolder.deleteText.setOnClickListener(deleteListener);
		currentHolder.deleteIcon.setTag(position);
		currentHolder.deleteIcon.setOnClickListener(deleteListener);

		return convertView;
	}

	/**
	 * Turns a click into a position. The view's tag must be the Integer that getView set, or the
	 * cast throws. Subclasses implement only onItemClick; this one serves the default checkbox and
	 * its text.
	 */
	public abstract static class DefaultClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			onItemClick((Integer) v.getTag(), v);
		}

		public abstract void onItemClick(int pos, View v);
	}

	/**
	 * Same conversion from tag to position, used for the edit text and edit icon.
	 */
	public abstract static class EditClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			onItemClick((Integer) v.getTag(), v);
		}

		public abstract void onItemClick(int pos, View v);
	}

	/**
	 * Same conversion from tag to position, used for the delete text and delete icon.
	 */
	public abstract static class DeleteClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			onItemClick((Integer) v.getTag(), v);
		}

		public abstract void onItemClick(int pos, View v);
	}

	private class ViewHolder {
		private TextView nameText;
		private TextView phoneText;
		private TextView addressText;
		private CheckBox defaultCheck;
		private TextView defaultText;
		private TextView editText;
		private TextView deleteText;
		private ImageView editIcon;
		private ImageView deleteIcon;
	}
}
