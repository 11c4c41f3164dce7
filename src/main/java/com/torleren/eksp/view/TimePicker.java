/*
 * A row of three number pickers for hours (0 to 23), minutes and seconds (0 to 59), each shown as
 * two digits; setTime() fills them and the getters read the current choices.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * 时、分、秒选择器（24小时制）
 */
public class TimePicker extends LinearLayout {

	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private NumberPicker secondPicker;

	public TimePicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		hourPicker = addPicker(23);
		minutePicker = addPicker(59);
		secondPicker = addPicker(59);
	}

	/**
	 * Pickers are added left to right in call order, so the constructor's order puts hour, minute
	 * and second in that order.
	 */
	private NumberPicker addPicker(int max) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Locale.US keeps plain ASCII digits whatever the device locale; 7 shows as 07.
				return String.format(Locale.US, "%02d", value);
			}
		});
		addView(picker);
		return picker;
	}

	public void setTime(int hour, int minute, int second) {
		hourPicker.setValue(hour);
		minutePicker.setValue(minute);
		secondPicker.setValue(second);
	}

	public int getCurrentHour() {
		return hourPicker.getValue();
	}

	public int getCurrentMinute() {
		return minutePicker.getValue();
	}

	public int getCurrentSecond() {
		return secondPicker.getValue();
	}
}
