/*
 * Lists Bluetooth search results sorted by signal strength and lets the user pick one device to
 * send back to the calling screen. setResults replaces the internal list, sorts it using the
 * adapter itself as the Comparator, and notifies the view. getView shows a derived name, the
 * address and the RSSI for each row. It also installs a click handler that returns the chosen
 * device as the Activity result and finishes the Activity.
 */
package com.torleren.eksp.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchResult;
import com.torleren.eksp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements Comparator {
	/**
	 * Owned by the adapter: setResults copies entries into it, so later changes to the caller's
	 * list only appear after setResults runs again.
	 */
	private List<SearchResult> results;
	private Context context;

	public DeviceListAdapter(Context context) {
		super();
		this.context = context;
		results = new ArrayList<SearchResult>();
	}

	public void setResults(List<SearchResult> results) {
		this.results.clear();
		this.results.addAll(results);
		Collections.sort(this.results,this);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Orders by descending RSSI. With p1 at -40 and p2 at -70 it returns -30, so the stronger -40
	 * device sorts first.
	 */
	public int compareRssi(SearchResult p1, SearchResult p2) {
		return p2.rssi - p1.rssi;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.eksp_device_element, null, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.rssi = (TextView) view.findViewById(R.id.rssi);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final SearchResult result = (SearchResult) getItem(position);
		// Strips the colons and takes characters 8 to 11. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF
		// and yields EEFF, the last four hex digits, so the address must leave at least 12
		// characters.
		String subname = result.getAddress().replaceAll(":", "").substring(8, 12);
		holder.name.setText("iMBox-"+subname);
		holder.address.setText(result.getAddress());
		// An RSSI of 0 counts as no reading and shows an empty label, which also clears text left
		// over in a recycled row.
		if (result.rssi != 0) {
			holder.rssi.setText(String.format("信号强度: %d", result.rssi));
		} else {
			holder.rssi.setText("");
		}
		
		Beacon beacon = new Beacon(result.scanRecord);

		// The listener is replaced on every bind, so a recycled row reports the result it
		// currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//在activity之间传递数据  
				Bundle bundle = new Bundle();  //该类用作携带数据
				String name = "iMBox-" + result.getAddress().replaceAll(":", "").substring(8, 12);
				//绑定设备唯一标识，以及设备名称信息
				bundle.putString(BluetoothDevice.EXTRA_DEVICE, result.getAddress());
				bundle.putString(BluetoothDevice.EXTRA_NAME, name);
				// The context must be an Activity. The casts below set RESULT_OK with the address
				// and name extras, then finish it, which hands the choice back to whichever
				// Activity started it for a result.
				Intent intent = new Intent();  
				intent.putExtras(bundle);  //设置返回数据 
				((Activity) context).setResult(Activity.RESULT_OK, intent);  
				((Activity) context).finish();
			}
		});

		return view;
	}

	private static class ViewHolder {
		TextView name;
		TextView address;
		TextView rssi;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareRssi((SearchResult)arg0, (SearchResult)arg1);
	}

}
