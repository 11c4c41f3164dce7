/*
 * A confirm dialog labelled for an update: the message shows the update notes, confirming calls
 * the listener's onUpdate(), and the later button calls nothing.
 */
package com.torleren.eksp.view;

import android.content.Context;

import com.torleren.eksp.R;

/**
 * 版本更新对话框：显示更新说明，点击“立即更新”后关闭并回调
 */
public class UpdateDialog extends ConfirmDialog {

	public UpdateDialog(Context context) {
		super(context);
		setConfirmText(context.getString(R.string.view_update_now));
		setCancelText(context.getString(R.string.view_update_later));
	}

	public void setContent(String content) {
		setMessageText(content);
	}

	public void setUpdateListener(final UpdateDialogListener listener) {
		setConfirmListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				listener.onUpdate();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public void setListener(UpdateDialogListener listener) {
		setUpdateListener(listener);
	}

	/** 调用方实现 onUpdate 或 onConfirm 其一 */
	public interface UpdateDialogListener {
		/**
		 * onUpdate() falls back to onConfirm(), so a caller may implement either one; implementing
		 * neither does nothing.
		 */
		default void onUpdate() {
			onConfirm();
		}

		default void onConfirm() {
		}
	}
}
