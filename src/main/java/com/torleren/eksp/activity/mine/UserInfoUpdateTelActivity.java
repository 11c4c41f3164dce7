/*
 * Changes the account phone number in two steps: an SMS code request, then the submission.
 * phoneWatcher toggles codeSendable and the code button's look as the number is typed; requestCode
 * posts request 2 and starts a 60-second CodeCountDownTimer that keeps the button off. A
 * successful reply 2 stores the returned tel, code and send time in Share, and submitNewPhone
 * checks the typed number and code against them and a 10-minute window before posting request 1.
 * Success on request 1 updates the cached phone and finishWithBroadcast announces it and closes;
 * both requests share responseHandler, told apart by msg.what.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import com.torleren.eksp.listviewfilter.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoUpdateTelActivity extends BaseActivity {

	private Context context;
	// log对象
	LogUtil logger = LogUtil.getInstance();

	private ImageView backButton;
	private TextView headTitle;

	private ClearEditText phoneEdit;
	private ClearEditText codeEdit;
	private Button codeButton;
	private Button nextButton;
	private Dialog loadingDialog;

	/**
	 * Created on each code request and null until the first, hence the null checks in the watcher
	 * and onDestroy.
	 */
	private CodeCountDownTimer countDownTimer;

	/**
	 * Gate for requestCode: false at start and during a countdown, set true only by a valid typed
	 * number, the timer ending, or a failed or refused send.
	 */
	private boolean codeSendable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_updatetel);
		initViews();
		context = this;
		setupHeader();
		// Added after initViews so codeButton exists when the watcher first fires.
		this.phoneEdit.addTextChangedListener(phoneWatcher);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		headTitle = (TextView) findViewById(R.id.head_text);
		phoneEdit = (ClearEditText) findViewById(R.id.edittext_name);
		codeEdit = (ClearEditText) findViewById(R.id.edittext_code);
		codeButton = (Button) findViewById(R.id.button_code);
		nextButton = (Button) findViewById(R.id.button_next);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitNewPhone();
			}
		});

		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCode();
			}
		});
	}

	private void setupHeader() {
		headTitle.setText("修改手机号码");
		backButton.setImageResource(R.drawable.eksp_go_back);
	}

	/**
	 * 提交手机号码
	 */
	private void submitNewPhone() {
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		// These three values are written by responseHandler on the last successful code reply.
		String tel = Share.getString(ShareKeys.TEL);
		String sentCode = Share.getString(ShareKeys.CODE);
		String sentTime = Share.getString(ShareKeys.CODE_DATE);
		if (phone == null || phone == "" || phone.equals("")) {
			ToastHelper.getInstance(context).show("手机号码不能为空");
			return;
		}

		if (!CommonUtil.isValidPhoneNumber(phone)) {
			ToastHelper.getInstance(context).show("手机号码格式不正确");
			return;
		}

		if (code == null || code == "" || code.equals("")) {
			ToastHelper.getInstance(context).show("验证码不能为空");
			return;
		}

		// The number must be the one the code went to; a code sent to one number and then a
		// different number typed asks for a resend.
		if (!phone.equals(tel)) {
			ToastHelper.getInstance(context).show("请重新发送验证码");
			return;
		}

		if (!sentCode.equals(code)) {
			ToastHelper.getInstance(context).show("验证码不正确");
			return;
		}

		try {
			// The stored send time is parsed with this pattern; a value in another form throws and
			// is treated as expired.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			Date sentDate = sdf.parse(sentTime);
			long elapsed = now.getTime() - sentDate.getTime();
			// 600000 ms is 10 minutes: sent at 12:00:00 and submitted at 12:10:01 gives 601000, so
			// the code has expired.
			if (elapsed > 600000) {
				ToastHelper.getInstance(context).show("验证码已过期");
				return;
			}
		} catch (Exception ex) {
			// Any exception while parsing, including a missing stored time, also counts as
			// expired.
			ToastHelper.getInstance(context).show("验证码已过期");
			return;
		}

		// 填充请求参数
		loadingDialog = CommonUtil.createLoadingDialog(context, "提交...");
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// Same endpoint as other profile edits, with para fixed to "phone".
		params.put("id", ((UserInfo) Share.getObject(ShareKeys.USER_INFO)).getId());
		params.put("para", "phone");
		params.put("value", phone);

		// 发出请求
		HttpClientUtil.getInstance().asyncRequest(1, "http://app.example//app/UserFixUserInfo.ashx", params,
				HttpClientUtil.HttpMethod.POST, responseHandler);
	}

	/**
	 * 获取验证码
	 */
	private void requestCode() {
		// Clicks while the gate is closed are ignored with no message.
		if (!codeSendable) {
			return;
		}

		String phone = phoneEdit.getText().toString().trim();
		if (phone == null || phone == "" || phone.equals("")) {
			ToastHelper.getInstance(context).show("手机号码不能为空");
			return;
		}

		if (!CommonUtil.isValidPhoneNumber(phone)) {
			ToastHelper.getInstance(context).show("手机号码格式不正确");
			return;
		}

		// 填充请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", phone);
		params.put("sn", "YOUR_SMS_SN");
		// Request id 2 comes back as msg.what 2.
		HttpClientUtil.getInstance().asyncRequest(2, "http://app.example//app/VerificationCode.ashx", params,
				HttpClientUtil.HttpMethod.POST, responseHandler);

		// The button is switched off before the reply arrives; the timer runs 60 s in 1 s ticks
		// and reopens it in onFinish.
		codeButton.setBackgroundResource(R.drawable.eksp_button_radius_gray);
		codeSendable = false;
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
		countDownTimer.start();
	}

	// 用于获取请求的结果，并对结果进行解析
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, including code replies, for which no dialog is created.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.handleMessage(msg);

			switch (msg.what) {
			case HttpClientUtil.APP_HTTP_ERRO:
				// 服务器异常
				ToastHelper.getInstance(context).show("服务器异常");
				break;
			case HttpClientUtil.APP_HTTP_NET:
				// 网络异常
				ToastHelper.getInstance(context).show("网络不稳定,请重试");
				break;
			case HttpClientUtil.APP_HTTP_TIMEOUT:
				// 访问超时
				ToastHelper.getInstance(context).show("访问服务器超时,请重试");
				break;
			case HttpClientUtil.APP_HTTP_NO_ADDRESS:
				// 域名地址有误
				ToastHelper.getInstance(context).show("您输入的域名地址有误");
				break;
			case 1:
				// 修改用户信息接口
				try {
					String result = msg.obj.toString();
					JSONObject jsonobj = new JSONObject(result);
					String isok = jsonobj.getString("isok");
					if (isok == "0" || isok.equals("0")) {
						// 提交失败
						ToastHelper.getInstance(context).show("提交失败！");
					} else if (isok == "1" || isok.equals("1")) {
						// 成功;
						String phone = phoneEdit.getText().toString();

						UserInfo info = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
						info.setPhone(phone);
						Share.putObject(ShareKeys.USER_INFO, info);
						// Sends the change broadcast, then closes.
						finishWithBroadcast();
					}
				} catch (Exception e) {
					logger.logError(e);
					ToastHelper.getInstance(context).show("错误异常");
				}
				break;
			case 2:
				// 获取验证码
				try {
					String result = msg.obj.toString();
					JSONObject jsonobj = new JSONObject(result);
					String isok = jsonobj.getString("isok");
					if (isok == "0" || isok.equals("0")) {
						// 发送失败
						ToastHelper.getInstance(context).show("验证码发送失败！");

						// On a failed send the countdown is stopped and the button reopened at
						// once instead of after 60 s.
						countDownTimer.cancel();
						codeButton.setText("获取验证码");
						codeSendable = true;
						codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
					} else if (isok == "1" || isok.equals("1")) {
						// 成功;
						String tel = jsonobj.getString("tel");
						String code = jsonobj.getString("code");
						String date = jsonobj.getString("date");

						logger.logInfo(tel + " " + date);
						// These are the values submitNewPhone later compares with the typed number
						// and code.
						Share.putString(ShareKeys.TEL, tel);
						Share.putString(ShareKeys.CODE, code);
						Share.putString(ShareKeys.CODE_DATE, date);
					} else if (isok == "2" || isok.equals("2")) {
						// 手机号码已存在
						countDownTimer.cancel();
						ToastHelper.getInstance(context).show("手机号码已存在！");

						codeButton.setText("获取验证码");
						codeSendable = true;

						codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
					}
				} catch (Exception e) {

					// A reply that cannot be parsed resets nothing; the button stays off until the
					// countdown ends.
					ToastHelper.getInstance(context).show("数据解析异常");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Drives the code button's label and codeSendable during the wait after a request.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 倒计时结束 ，按钮设置为可用状态
			codeButton.setText("获取验证码");
			codeSendable = true;
			codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 倒计时过程中
			codeSendable = false;
			// Integer division truncates, so 45999 ms left shows "45秒".
			codeButton.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field leaves the button and gate as they were.
			if (s.length() == 0) {
				return;
			}

			if (!CommonUtil.isValidPhoneNumber(s.toString())) {
				codeButton.setBackgroundResource(R.drawable.eksp_button_radius_gray);
				codeSendable = false;
				return;
			}

			// A valid number reopens the button and cancels any running countdown, so a code can
			// be requested at once for the new number.
			codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
			codeSendable = true;
			codeButton.setText("获取验证码");

			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelled so no tick or finish callback touches the views after destroy.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	protected void finishWithBroadcast() {
		Intent intent = new Intent();
		// Receivers registered for this action are told the phone changed; super.finish then
		// closes the screen.
		intent.setAction("userinftelbefor");
		sendBroadcast(intent);
		super.finish();
	}
}
