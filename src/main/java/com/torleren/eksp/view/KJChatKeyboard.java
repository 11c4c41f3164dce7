/*
 * Horizontal chat input bar: the send button hands the typed text to the listener and clears the
 * field, and the image button reports FUNCTION_IMAGE through onFunctionSelected.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torleren.eksp.R;

/**
 * 聊天输入栏：文字输入框、发送按钮和功能按钮（0：选择图片）
 */
public class KJChatKeyboard extends LinearLayout {

	/** 功能：选择图片 */
	public static final int FUNCTION_IMAGE = 0;

	private EditText inputEdit;
	private OnOperationListener operationListener;

	public KJChatKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Inflated into this view itself, so the layout's children become direct children of this
		// LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.eksp_view_chat_keyboard, this);
		inputEdit = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operationListener != null) {
					// Empty text is passed on as well; the field is cleared after the callback
					// whether or not a listener is set.
					operationListener.onSend(inputEdit.getText().toString());
				}
				inputEdit.setText("");
			}
		});
		findViewById(R.id.chat_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operationListener != null) {
					operationListener.onFunctionSelected(FUNCTION_IMAGE);
				}
			}
		});
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.operationListener = listener;
	}

	public interface OnOperationListener {
		void onSend(String text);

		void onFunctionSelected(int id);
	}
}
