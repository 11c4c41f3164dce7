/*
 * Lets a logged-in user write a circle post and submit it, then opens the new post's detail
 * screen. The header's right text calls submitCircle, which POSTs uid and content asynchronously.
 * messageHandler receives the result, dismisses the loading dialog and, on success, starts
 * CircleInfoActivity with the returned id and closes this screen. The left text just closes the
 * screen.
 */
package com.torleren.eksp.activity.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendCircleActivity extends BaseActivity {
	private TextView titleText;
	private ImageView leftIcon;
	private TextView rightText;
	private TextView leftText;
	private EditText contentEdit;
	private Context context;
	private Dialog loadingDialog;
	LogUtil logger = LogUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_sendcircle);
		context = this;
		initViews();
		initHeader();

	}

	private void initViews() {
		titleText = (TextView) this.findViewById(R.id.head_text);
		rightText = (TextView) this.findViewById(R.id.head_right_text);
		leftText = (TextView) this.findViewById(R.id.head_left_text);
		leftIcon = (ImageView) this.findViewById(R.id.head_left_btn);

		contentEdit = (EditText) this.findViewById(R.id.edittext_content);

		leftText.setOnClickListener(new HeadClickListener());
		rightText.setOnClickListener(new HeadClickListener());
	}

	private void initHeader() {
		// The header uses the left text as its cancel button, so the back icon is hidden.
		leftIcon.setVisibility(View.GONE);
		titleText.setText("发布动态");
		rightText.setText("发送");
		rightText.setVisibility(View.VISIBLE);
		leftText.setText("取消");
		leftText.setVisibility(View.VISIBLE);
	}

	/**
	 * Requires a stored USER_INFO object, which FragmentCricle checks before opening this screen;
	 * without it getId cannot be called.
	 */
	private void submitCircle() {
		// 获取用户的数据的信息
		UserInfo mUserInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		String uid = mUserInfo.getId();
		// 获取要提交的信息
		String content = contentEdit.getText().toString();
		// Only empty text is rejected; whitespace such as "  " has length 2 and is sent.
		if (content.length() == 0) {
			ToastHelper.getInstance(context).show("请填写内容");
		} else {
			// The dialog is created only when a request is actually sent, so an empty-content tap
			// shows no dialog.
			loadingDialog = CommonUtil.createLoadingDialog(context,
					"发布中……");
			loadingDialog.show();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("uid", uid);
			maps.put("content", content);
			// Request code 1 matches the success case in messageHandler.
			HttpClientUtil.getInstance().asyncRequest(
					1, "http://server.example//app/CircleContentAdd.ashx",
					maps, HttpClientUtil.HttpMethod.POST, messageHandler);

		}
	}

	private class HeadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.head_left_text:
				finish();
				break;
			case R.id.head_right_text:
				//动态的发布
				submitCircle();
				break;
			default:
				break;
			}
		}
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// loadingDialog stays null until the first send, so the check guards against a result
			// arriving with no dialog created.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case HttpClientUtil.APP_HTTP_ERRO:
				ToastHelper.getInstance(context).show("服务器异常");
				break;
			case HttpClientUtil.APP_HTTP_NET:
				ToastHelper.getInstance(context).show("网络不稳定,请重试");
				break;
			case HttpClientUtil.APP_HTTP_TIMEOUT:
				ToastHelper.getInstance(context).show("访问服务器超时,请重试");
				break;// 运行时连接超时错误
			case HttpClientUtil.APP_HTTP_NO_ADDRESS:
				ToastHelper.getInstance(context).show("域名地址有误");
				break;
			case 1:
				try {
					String jsondata = msg.obj.toString();
					JSONObject json = new JSONObject(jsondata);
					String status = json.getString("status");
					// Only "0" counts as failure; any other status is treated as success and "id"
					// is read. A missing "status" or "id" throws and lands in the catch below.
					if (status == "0" || status.equals("0")) {
						ToastHelper.getInstance(context).show(
								"发布失败！");
					} else {
						String circleId = json.getString("id");
						Intent intent = new Intent();
						intent.putExtra("id", circleId);
						intent.setClass(context, CircleInfoActivity.class);
						startActivity(intent);
						// Finishing here means that going back from the detail screen does not
						// return to the compose form.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastHelper.getInstance(context).show("服务器异常");
				}
				break;
			default:
				break;
			}
		};
	};
}
