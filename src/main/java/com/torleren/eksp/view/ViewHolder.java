/*
 * Caches the child views of one list item by id so each id is looked up once; setText() returns
 * the holder so calls can be chained.
 */
package com.torleren.eksp.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 列表项的控件缓存
 */
public class ViewHolder {

	private View convertView;
	private SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View convertView) {
		this.convertView = convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		// A lookup that found nothing is stored as null, so it is searched again next time.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}
}
