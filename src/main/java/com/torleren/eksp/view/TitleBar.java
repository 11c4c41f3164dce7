/*
 * Binds the common header views of a page and offers setters for the title, left icon, right icon
 * or right text, and click listeners. An attach method must run before any setter, since the
 * setters use the fields it fills; attach, attachTo, init and setView all call attachView(). The
 * right side shows either an icon button or a text button, chosen by setMode().
 */
package com.torleren.eksp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;

/**
 * 公共标题栏：绑定页面里的 head_left_btn、head_text、head_right_btn、head_right_text
 */
public class TitleBar {

	private ImageView leftButton;
	private TextView titleText;
	private View rightButton;
	private TextView rightText;

	/** 绑定页面根布局中的标题栏控件 */
	public void attachView(View root) {
		leftButton = (ImageView) root.findViewById(R.id.head_left_btn);
		titleText = (TextView) root.findViewById(R.id.head_text);
		rightButton = root.findViewById(R.id.head_right_btn);
		rightText = (TextView) root.findViewById(R.id.head_right_text);
	}

	public void attach(View root) {
		attachView(root);
	}

	public void attachTo(View root) {
		attachView(root);
	}

	public void init(View root) {
		attachView(root);
	}

	public void setView(View root) {
		attachView(root);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setLeftIcon(int resId) {
		leftButton.setImageResource(resId);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setLeftImage(int resId) {
		setLeftIcon(resId);
	}

	public void setRightIcon(int resId) {
		// The right button can be any view: an ImageView takes the image as its content, other
		// views take it as their background.
		if (rightButton instanceof ImageView) {
			((ImageView) rightButton).setImageResource(resId);
		} else {
			rightButton.setBackgroundResource(resId);
		}
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setRightImage(int resId) {
		setRightIcon(resId);
	}

	public void setRightVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	/** 0：右侧显示图标按钮；1：右侧显示文字按钮 */
	public void setMode(int mode) {
		if (rightButton != null) {
			// Any mode other than 1 counts as icon mode.
			rightButton.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
		}
		rightText.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	/** 左右按钮共用一个监听，按 id 区分 */
	public void setOnClickListener(View.OnClickListener listener) {
		// Both buttons get the same listener, so it tells them apart by the clicked view's id,
		// head_left_btn or head_right_btn.
		setLeftClickListener(listener);
		setRightClickListener(listener);
	}
}
