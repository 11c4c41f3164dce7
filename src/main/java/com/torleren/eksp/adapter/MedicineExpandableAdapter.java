/*
 * Drives an expandable list in which each group is a named medicine group and each child is one
 * medicine with its name, dose per time and time. Child counts and child rows read the group's
 * medicine list directly, and a null list counts as zero children. Child rows are inflated once
 * and reused through a ViewHolder in the view's tag. Group rows are reused too, but their title
 * view is looked up again on each bind. Ids are positional, and the base class combines them for
 * children.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.MedicineGroup;
import com.torleren.eksp.entity.MedicinesInfo_Entity;

import java.util.List;

public class MedicineExpandableAdapter extends BaseExpandableListAdapter {

	private Context context = null;
	private List<MedicineGroup> groups;
	private LayoutInflater inflater = null;

	public MedicineExpandableAdapter(Context context,
			List<MedicineGroup> groups) {
		this.context = context;
		this.groups = groups;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A group whose medicine list is null reports 0 children, so the list never asks for child
		// views in that group.
		return groups.get(groupPosition).getMedicines() == null ? 0 : groups
				.get(groupPosition).getMedicines().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildEntity(groupPosition, childPosition);
	}

	/**
	 * Typed accessor used by getChild and getChildView; it throws if either position lies outside
	 * the lists.
	 */
	public MedicinesInfo_Entity getChildEntity(int groupPosition,
			int childPosition) {
		return groups.get(groupPosition).getMedicines().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Merges group and child ids into one long through the base class, so children in different
	 * groups get different ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getCombinedChildId(groupPosition, childPosition);
	}

	/**
	 * The ids come from positions, so they stay stable only while the groups and their medicine
	 * lists keep their order.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return super.getCombinedChildId(groupId, childId);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new holder is made on each call and never stored in the tag, so findViewById runs on
		// every bind.
		GroupViewHolder holder = new GroupViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.eksp_fragment_historyplan_group_status_item, null);
		}

		holder.titleView = (TextView) convertView
				.findViewById(R.id.one_status_name);
		holder.titleView.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MedicinesInfo_Entity child = getChildEntity(groupPosition,
				childPosition);
		Log.d("id", groupPosition + "," + childPosition);
		ChildViewHolder holder = null;
		View view = convertView;

		if (convertView == null) {
			view = inflater.inflate(
					R.layout.eksp_fragment_historyplan_status_item, null);

			holder = new ChildViewHolder();
			holder.nameView = (TextView) view
					.findViewById(R.id.tv_medicineinfo_name);
			holder.doseView = (TextView) view
					.findViewById(R.id.tv_medicineinfo_dose);
			holder.timeView = (TextView) view
					.findViewById(R.id.tv_medicineinfo_time);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		// A null entry leaves a recycled row showing the values it had before.
		if (child != null) {
			bindChildView(holder, child, groupPosition, childPosition, view,
					parent);
		}

		return view;
	}

	private void bindChildView(ChildViewHolder holder,
			MedicinesInfo_Entity entity, int groupPosition, int childPosition,
			View rowView, ViewGroup parent) {

		holder.nameView.setText(entity.getEksp_name_zh());
		// Dose and unit are joined with no separator, so dose "2" and unit "mg" give "2mg/次"; a
		// null part is printed as "null".
		holder.doseView.setText(entity.getDose() + entity.getUnit() + "/次");
		holder.timeView.setText(entity.getEksp_time());

	}

	static class ChildViewHolder {
		public TextView nameView;
		public TextView doseView;
		public TextView timeView;
	}

	static class GroupViewHolder {
		TextView titleView;
	}
}
