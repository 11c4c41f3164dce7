/*
 * Shows a dialog-styled screen saying that the phone and the pill box have disconnected, and asks
 * whether to reconnect. The static isShowing flag is set true on creation and cleared on each of
 * its four dismiss paths: the two buttons, a touch outside and the back key. Only the reconnect
 * button sends the "connebox" broadcast; the other three paths show a toast hinting how to
 * reconnect later.
 */
package com.torleren.eksp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;

public class DialogActivity extends BaseActivity {
	
	/**
	 * This is shared by all instances and can be read without one. It is set true in onCreate and
	 * set false just before finish in each dismiss handler.
	 */
	public static Boolean isShowing = false;
	private Button   negButton, posButton;
	private TextView messageText;
	private Context context;
	private LinearLayout bgLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eksp_view_show_info);

		this.context = this;
		isShowing = true;

		// NOT_TOUCH_MODAL lets touches outside the window reach what lies behind it.
		// WATCH_OUTSIDE_TOUCH delivers an ACTION_OUTSIDE event first, and onTouchEvent turns that
		// event into a dismissal.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setFinishOnTouchOutside(true);

		messageText = (TextView)findViewById(R.id.et_msg);
		negButton = (Button)findViewById(R.id.btn_neg);
		posButton = (Button)findViewById(R.id.btn_pos);
		bgLayout = (LinearLayout)findViewById(R.id.lLayout_bg);

		setLayoutWidth();

		messageText.setText("手机与药盒已断开,是否重新连接？");
		negButton.setText("暂不连接");
		posButton.setText("重新连接");

		negButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastHelper.getInstance(context).show("在首页左上角点击找药盒可以重新连接药盒哦！");
				isShowing = false;
				finish();
			}
		});

		posButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reconnecting is not done here: an implicit broadcast with action "connebox" is
				// sent for a registered receiver to act on, then the dialog closes.
				Intent intent = new Intent();
				intent.setAction("connebox");
				context.sendBroadcast(intent);
				isShowing = false;
				finish();
			}
		});
	}

	private void setLayoutWidth() {
		// Sizes the card to 85% of the screen width with height following content; for example, a
		// 1080 px screen gives (int) 918.0 = 918 px.
		int width = (int)(0.85 * ConfirmDialog.getScreenWidth(context));

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		bgLayout.setLayoutParams(layoutParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			ToastHelper.getInstance(context).show("在首页左上角点击找药盒可以重新连接药盒哦！");
			isShowing = false;
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToastHelper.getInstance(context).show("在首页左上角点击找药盒可以重新连接药盒哦！");

			isShowing = false;
			finish();
			// It returns false even though the key was handled; finish has already been requested,
			// so the activity closes anyway.
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
