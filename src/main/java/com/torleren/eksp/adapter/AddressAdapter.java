/*
 * Shows a list of DropdownItem entries as rows that display each item's name. getView reuses a
 * recycled row by reading back the holder stored in its tag, so a row is inflated and its child
 * views are looked up once. The public currentHolder field holds the holder of the row bound last.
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
import com.torleren.eksp.dropdownmenu.DropdownItem;

import java.util.List;

public class AddressAdapter extends BaseAdapter{
	private List<DropdownItem> addresses;
	private LayoutInflater inflater;
	public AddressHolder currentHolder;
	private Context context;
	
	public AddressAdapter(List<DropdownItem> addresses, Context context) {
		super();
		this.addresses = addresses;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// The id is simply the position, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder is saved as the tag that the else branch reads back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.eksp_item_address, null);
			currentHolder = new AddressHolder();
			currentHolder.provinceText = (TextView) convertView.findViewById(R.id.tv_province);
			currentHolder.addressIcon = (ImageView) convertView.findViewById(R.id.iv_address);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (AddressHolder) convertView.getTag();
		}
		DropdownItem item = addresses.get(position);
		currentHolder.provinceText.setText(item.getName());
		
		return convertView;
	}
	
	private class AddressHolder {
		private TextView provinceText;
		private ImageView addressIcon;
	}
}
