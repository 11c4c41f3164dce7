/*
 * Title, message and two buttons in a dialog 85% of the screen wide; both buttons dismiss first
 * and then call the one ConfirmListener, onConfirm or onCancel. The other setters are aliases:
 * setTitle sets the title, setMessage the message, setButtonText and setPositiveText the confirm
 * text, setNegativeText the cancel text, and setOnConfirmListener and setOnButtonClickListener the
 * listener.
 */
package com.torleren.eksp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.utils.DisplayUtil;

/**
 * 确认对话框：标题、内容、确定/取消两个按钮，点击按钮后关闭并回调
 */
public class ConfirmDialog extends Dialog {

	private TextView titleText;
	private TextView messageText;
	private Button confirmButton;
	private Button cancelButton;
	private ConfirmListener confirmListener;

	public ConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.eksp_view_show_info, null);
		titleText = (TextView) view.findViewById(R.id.txt_title);
		messageText = (TextView) view.findViewById(R.id.et_msg);
		confirmButton = (Button) view.findViewById(R.id.btn_pos);
		cancelButton = (Button) view.findViewById(R.id.btn_neg);
		// On a screen 1080 pixels wide the dialog is 0.85 × 1080 = 918 pixels; the height follows
		// the content.
		setContentView(view, new ViewGroup.LayoutParams((int) (0.85 * getScreenWidth(context)),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is optional; without one the buttons only close the dialog.
				if (confirmListener != null) {
					confirmListener.onConfirm();
				}
			}
		});
		// Closing with the back key or by touching outside calls no listener; only this button
		// reaches onCancel.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (confirmListener != null) {
					confirmListener.onCancel();
				}
			}
		});
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return DisplayUtil.getScreenWidth(context);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	/**
	 * Overridden so the title goes to the layout's TextView, since FEATURE_NO_TITLE hides the
	 * window's own title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setMessageText(String message) {
		messageText.setText(message);
	}

	public void setMessage(String message) {
		setMessageText(message);
	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	public void setButtonText(String text) {
		setConfirmText(text);
	}

	public void setPositiveText(String text) {
		setConfirmText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setNegativeText(String text) {
		setCancelText(text);
	}

	public void setConfirmListener(ConfirmListener listener) {
		this.confirmListener = listener;
	}

	public void setOnConfirmListener(ConfirmListener listener) {
		setConfirmListener(listener);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		setConfirmListener(listener);
	}

	public interface ConfirmListener {
		void onConfirm();

		void onCancel();
	}

	/**
	 * Adds nothing, so an OnButtonClickListener is also a ConfirmListener.
	 */
	public interface OnButtonClickListener extends ConfirmListener {
	}
}
