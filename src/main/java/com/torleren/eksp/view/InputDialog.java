/*
 * Dialog with a title, one text field and save and cancel buttons, 85% of the screen wide. Save
 * hands the current text to the listener but leaves the dialog open, so the listener has to
 * dismiss it; cancel closes without a callback. setOnInputListener and setInputListener are
 * aliases of setOnSaveListener.
 */
package com.torleren.eksp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torleren.eksp.R;

/**
 * 文字输入对话框：点击保存把输入内容交给监听（由调用方决定是否关闭），取消则关闭
 */
public class InputDialog extends Dialog {

	private TextView titleText;
	private EditText inputEdit;
	private InputListener inputListener;

	public InputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.eksp_view_input_dialog, null);
		titleText = (TextView) view.findViewById(R.id.txt_title);
		inputEdit = (EditText) view.findViewById(R.id.et_input);
		Button saveButton = (Button) view.findViewById(R.id.btn_pos);
		Button cancelButton = (Button) view.findViewById(R.id.btn_neg);
		setContentView(view, new ViewGroup.LayoutParams((int) (0.85 * ConfirmDialog.getScreenWidth(context)),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, save does nothing at all, not even close.
				if (inputListener != null) {
					inputListener.onSave(inputEdit.getText().toString());
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	/** 输入框中的原有内容 */
	public void setContent(String content) {
		inputEdit.setText(content);
		// Moves the cursor after the text so typing continues at the end.
		inputEdit.setSelection(inputEdit.getText().length());
	}

	public void setHint(String hint) {
		inputEdit.setHint(hint);
	}

	/** 弹出软键盘 */
	public void showSoftInput() {
		inputEdit.requestFocus();
		// Focuses the field and asks for the keyboard to be shown whenever the window gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/** 只能输入数字 */
	public void setNumberInput() {
		// Replaces the whole input type, so only plain digits are accepted, with no sign or
		// decimal point.
		inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setOnSaveListener(InputListener listener) {
		this.inputListener = listener;
	}

	public void setOnInputListener(InputListener listener) {
		setOnSaveListener(listener);
	}

	public void setInputListener(InputListener listener) {
		setOnSaveListener(listener);
	}

	/** 调用方实现 onSave 或 onInput 其一 */
	public interface InputListener {
		/**
		 * Both methods have defaults, so overriding one is enough: the dialog calls onSave, which
		 * by default forwards to onInput; overriding neither makes save do nothing.
		 */
		default void onSave(String text) {
			onInput(text);
		}

		default void onInput(String text) {
		}
	}
}
