/*
 * An alert dialog holding a TimePicker preset to the given time; the OK button reports the chosen
 * hour, minute and second to the listener, and Cancel only closes.
 */
package com.torleren.eksp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torleren.eksp.R;

/**
 * 时间选择对话框（带秒），点击确定回调选中的时、分、秒
 */
public class TimePickerDialog extends AlertDialog {

	/**
	 * @param is24HourView 选择器固定为24小时制
	 */
	public TimePickerDialog(Context context, final OnTimeSetListener listener, int hour, int minute, int second,
			boolean is24HourView) {
		super(context);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setTime(hour, minute, second);
		setView(timePicker);
		setButton(BUTTON_POSITIVE, context.getString(R.string.view_dialog_ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus first lets a value being typed into a picker be taken up before
				// the getters read it.
				timePicker.clearFocus();
				if (listener != null) {
					listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
							timePicker.getCurrentSecond());
				}
			}
		});
		// With a null listener the button still shows and closes the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.view_dialog_cancel), (OnClickListener) null);
	}

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hour, int minute, int second);
	}
}
