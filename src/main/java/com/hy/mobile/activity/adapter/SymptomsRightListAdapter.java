/*
 * Binds a list of SymptomsChildInfo records to single-TextView rows of the item_symptomslist_right
 * layout, showing each record's sptname in black. A row is inflated only when no recycled view is
 * offered, and its TextView lookup is cached in a ViewHolder kept as the row's tag. A null list is
 * reported as zero rows, and getItem returns the record itself rather than its position.
 */
package com.hy.mobile.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hy.mobile.activity.R;
import com.hy.mobile.activity.info.SymptomsChildInfo;

import java.util.List;

public class SymptomsRightListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<SymptomsChildInfo> symptomsChildInfos;

	public SymptomsRightListAdapter(Context pContext,List<SymptomsChildInfo> symptomsChildInfos) {
		mContext = pContext;
		this.symptomsChildInfos=symptomsChildInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return symptomsChildInfos == null ? 0 :symptomsChildInfos.size();
	}

	public Object getItem(int position) {
		return symptomsChildInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_symptomslist_right, null);
			holder = new ViewHolder();
			holder.rightText = (TextView) convertView.findViewById(R.id.text_symptoms_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SymptomsChildInfo symptomsChildInfo = symptomsChildInfos.get(position);
		holder.rightText.setText(symptomsChildInfo.getSptname());
		// The color is applied again on every bind, so a recycled row always renders black
		// whatever the layout's default is.
		holder.rightText.setTextColor(Color.BLACK);
		return convertView;
	}

	public static class ViewHolder {
		public TextView rightText;
	}
}
