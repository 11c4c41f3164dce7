/*
 * Lists medicine records, one numbered row each showing the name, the time of day and a badge for
 * whether the dose was taken. As in the other adapters, the holder stored in each row's tag saves
 * repeated view lookups, and currentHolder keeps the holder bound last.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Medicine_Record_Entity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	private List<Medicine_Record_Entity> records;
	/**
	 * Formats a time in 24-hour hours and minutes, using the default time zone.
	 */
	DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private LayoutInflater inflater;
	public RecordHolder currentHolder;
	private Context context;
	
	public RecordAdapter(List<Medicine_Record_Entity> records, Context context) {
		super();
		this.records = records;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.eksp_record_list_item, null);
			currentHolder = new RecordHolder();
			currentHolder.numView = (TextView) convertView
					.findViewById(R.id.list_item_num);
			currentHolder.nameView = (TextView) convertView
					.findViewById(R.id.list_item_text);
			currentHolder.timeView = (TextView) convertView
					.findViewById(R.id.list_item_time);
			currentHolder.doseView = (TextView) convertView
					.findViewById(R.id.list_item_isdose);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (RecordHolder) convertView.getTag();
		}

		Medicine_Record_Entity entity = records.get(position);
		// Numbering starts at 1 and comes from the position, so the first row shows "1".
		currentHolder.numView.setText((position + 1) + "");
		currentHolder.nameView.setText(entity.getMed_name());
		// med_time is a string of epoch milliseconds. A non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		currentHolder.timeView.setText(timeFormat.format(new Date(Long.valueOf(entity.getMed_time()))));

		// An isdose of "0" gives the orange "未服" badge, and any other number gives the blue "已服"
		// badge. A non-numeric value throws NumberFormatException. Both branches set the colour,
		// background and text, because a recycled row still shows the previous record's badge.
		if (Integer.valueOf(entity.getMed_isdose()) == 0) {
			currentHolder.doseView.setTextColor(context.getResources()
					.getColorStateList(R.color.white));
			currentHolder.doseView
					.setBackgroundResource(R.drawable.eksp_design_orange_point_small);
			currentHolder.doseView.setText("未服");
		} else {
			currentHolder.doseView.setTextColor(context.getResources()
					.getColorStateList(R.color.white));
			currentHolder.doseView
					.setBackgroundResource(R.drawable.eksp_design_blue_point_small);
			currentHolder.doseView.setText("已服");
		}

		return convertView;
	}
	
	private class RecordHolder {
		private TextView numView; // 数字
		private TextView nameView; // 名称
		private TextView timeView;// 时间
		private TextView doseView; // 服药情况
	}
}
