/*
 * Lists time strings, one per row, each with a delete icon. The icon's tag holds its row position,
 * and the PositionClickListener passed to the constructor turns a tap into onItemClick with that
 * position. Rows reuse the holder kept in their tag, as in the other adapters.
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
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

public class TimeAdapter extends BaseAdapter {
	private List<String> times;
	private LayoutInflater inflater;
	public TimeHolder currentHolder;
	private PositionClickListener deleteListener;
	private Context context;
	
	public TimeAdapter(List<String> times, Context context,
			PositionClickListener deleteListener) {
		super();
		this.times = times;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.deleteListener = deleteListener;
	}
	
	LogUtil logger = LogUtil.getInstance();
	
	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.eksp_settime_list_item, null);
			currentHolder = new TimeHolder();
			currentHolder.timeText = (TextView) convertView.findViewById(R.id.text_time);
			currentHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.image_delete);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (TimeHolder) convertView.getTag();
		}
		currentHolder.timeText.setText(times.get(position));
		
		// The listener and tag are set on every bind so that a recycled row reports its new
		// position rather than its old one.
		currentHolder.deleteIcon.setOnClickListener(deleteListener);
		currentHolder.deleteIcon.setTag(position);
		return convertView;
	}
	
	/**
	 * Casts the clicked view's tag to Integer and passes it on as the position. A view without the
	 * Integer tag set in getView makes the cast fail.
	 */
	public abstract static class PositionClickListener implements
    	android.view.View.OnClickListener{
		public void onClick(View v){
			onItemClick((Integer)v.getTag(),v);
		}
		public abstract void onItemClick(int pos,View v);
	}
	
	private class TimeHolder {
		private TextView timeText;
		private ImageView deleteIcon;
	}
}
