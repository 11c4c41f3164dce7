/*
 * Bottom sheet dialog whose options are TextViews added to one container; each option keeps the
 * index it had among the container's children when added. Clicking an option dismisses the sheet
 * and then passes that index to the listener, while the cancel text cancels the sheet without
 * calling it. setOnSheetItemClickListener, showMenu and setCancelableOnTouchOutside only adapt to
 * the base methods.
 */
package com.torleren.eksp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;

/**
 * 底部弹出菜单：若干选项加一个取消按钮，点击选项后关闭并回调选项序号
 */
public class ActionSheet extends Dialog {

	private LinearLayout itemsLayout;
	private TextView cancelText;
	private OnItemClickListener itemClickListener;

	public ActionSheet(Context context) {
		super(context);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.eksp_view_actionsheet, null);
		itemsLayout = (LinearLayout) view.findViewById(R.id.actionsheet_items);
		cancelText = (TextView) view.findViewById(R.id.actionsheet_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setContentView(view);
		Window window = getWindow();
		// Gravity and size are set on the window after the content, so the sheet spans the full
		// width at the bottom and is as tall as its items.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setCancelText(String text) {
		cancelText.setText(text);
	}

	/** 按顺序添加选项，序号从 0 开始 */
	public void addItems(String... items) {
		for (String item : items) {
			TextView itemText = (TextView) LayoutInflater.from(getContext())
					.inflate(R.layout.eksp_view_actionsheet_item, itemsLayout, false);
			itemText.setText(item);
			// Taken from the child count, so indexes keep counting across calls: addItems("A",
			// "B") and then addItems("C") gives C the index 2.
			final int index = itemsLayout.getChildCount();
			itemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the callback, so the sheet is already closing when the
					// listener runs.
					dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(index);
					}
				}
			});
			itemsLayout.addView(itemText);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Wraps the listener in an OnItemClickListener, replacing any listener set earlier.
	 */
	public void setOnSheetItemClickListener(final OnSheetItemClickListener listener) {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				listener.onSheetItemClick(index);
			}
		});
	}

	public void setCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void showMenu() {
		show();
	}

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	/**
	 * Adds nothing to OnItemClickListener, so an ActionSheetListener can be passed to
	 * setOnItemClickListener.
	 */
	public interface ActionSheetListener extends OnItemClickListener {
	}

	public interface OnSheetItemClickListener {
		void onSheetItemClick(int index);
	}
}
