/*
 * Binds a list of SymptomsAllListInfo records to rows that show each record's bqname. Only the row
 * whose position equals selectedPosition is highlighted, with a white background and a visible
 * marker image. Other rows use item_color1 and hide the marker. setSelectedPosition only stores
 * the index, so the owner must also make the list redraw before the new highlight appears.
 */
package com.hy.mobile.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.mobile.activity.R;
import com.hy.mobile.activity.info.SymptomsAllListInfo;

import java.util.List;

public class SymptomsLeftListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<SymptomsAllListInfo> symptomsAllListInfos;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called. A value
	 * outside 0..count-1 leaves every row unhighlighted.
	 */
	private int selectedPosition = 0;

	public SymptomsLeftListAdapter(Context pContext, List<SymptomsAllListInfo> symptomsAllListInfos) {
		mContext = pContext;
		this.symptomsAllListInfos = symptomsAllListInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// A null list counts as empty, so no rows are requested from it.
		return symptomsAllListInfos == null ? 0 : symptomsAllListInfos.size();
	}

	public Object getItem(int position) {
		return symptomsAllListInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_symptomslist_left, null);
			holder = new ViewHolder();
			holder.leftRl = (RelativeLayout) convertView.findViewById(R.id.rl_symptoms_left);
			holder.leftImage = (ImageView) convertView.findViewById(R.id.image_symptoms_left);
			holder.leftText = (TextView) convertView.findViewById(R.id.text_symptoms_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// (selectedPosition) 是自定义当前选项的position
		if (selectedPosition == position) {
			holder.leftRl.setBackgroundColor(Color.WHITE);// 这里可以修改被点击后的颜色
			holder.leftImage.setVisibility(View.VISIBLE);
		} else {
			// The else branch must undo both the background and the marker, because a recycled row
			// may still carry the highlight from the position it showed before.
			holder.leftRl.setBackgroundColor(mContext.getResources().getColor(// 默认颜色
					R.color.item_color1));
			holder.leftImage.setVisibility(View.INVISIBLE);
		}

		SymptomsAllListInfo symptomsAllListInfo = symptomsAllListInfos.get(position);
		holder.leftText.setText(symptomsAllListInfo.getBqname());
		return convertView;
	}

	public static class ViewHolder {
		public RelativeLayout leftRl;
		public ImageView leftImage;
		public TextView leftText;
	}

	/**
	 * For example, after setSelectedPosition(3) and a redraw, row 3 turns white and shows its
	 * marker, while row 0 goes back to item_color1.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
