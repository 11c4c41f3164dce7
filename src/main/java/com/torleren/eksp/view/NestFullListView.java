/*
 * Vertical LinearLayout that builds one child per data item from a CommonAdapter and shows every
 * item at full height, with no recycling. setAdapter rebuilds all children on each call, and the
 * click listener is attached only while building, so set it first.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 可嵌套在 ScrollView 或列表项中的列表：每项直接作为子控件纵向排列，全部展开
 */
public class NestFullListView extends LinearLayout {

	private OnNestItemClickListener itemClickListener;

	public NestFullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setAdapter(CommonAdapter adapter) {
		// Old children are removed first, so calling again with new data replaces the rows; null
		// data leaves the list empty.
		removeAllViews();
		List datas = adapter.getDatas();
		if (datas == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < datas.size(); i++) {
			// Inflated with this as parent but not attached, so the item layout's params are kept;
			// the view is added below after binding.
			View itemView = inflater.inflate(adapter.getLayoutId(), this, false);
			adapter.onBind(i, datas.get(i), new ViewHolder(itemView));
			// 没有监听时不拦截点击，嵌套时由外层列表项响应
			if (itemClickListener != null) {
				final int position = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(NestFullListView.this, v, position);
					}
				});
			}
			addView(itemView);
		}
	}

	public void setOnItemClickListener(OnNestItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public interface OnNestItemClickListener {
		void onItemClick(NestFullListView parent, View view, int position);
	}
}
