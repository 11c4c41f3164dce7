/*
 * First step of password recovery: the user enters a phone number, asks the server to send a
 * verification code, then types the code to go on. The server's reply to code 1 returns the phone
 * number, code and send time, which are stored in Share. verifyAndNext compares the typed values
 * with those stored ones and checks their age before opening ForgetPWD2Activity. codeEnabled and
 * CodeCountDownTimer gate the send button: it is off for 60 seconds after sending and back on
 * after a failed send, when the timer finishes, or when a valid number is typed. An "Exit2App"
 * broadcast closes the screen.
 */
package com.torleren.eksp.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * 找回密码页面（手机号验证）
 * 
 */
public class ForgetPWD1Activity extends BaseActivity {

	private Context context;
	LogUtil logger = LogUtil.getInstance();

	private TextView titleText;
	private ImageView backButton;

	private ClearEditText phoneEditText;
	private ClearEditText codeEditText;
	private Button codeButton;
	private Button nextButton;

	/**
	 * Starts false, so the send button does nothing until phoneWatcher sees a valid number.
	 */
	private boolean codeEnabled = false; // 发送验证码功能是否可用

	private CodeCountDownTimer countDownTimer; // 获取验证码倒计时

	/**
	 * Handler监听，处理请求响应 1=> 发送验证码结果
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String json = msg.obj.toString();
					JSONObject jsonObject = new JSONObject(json);
					String isok = jsonObject.getString("isok");
					// "0" (send failed) and "2" (unknown number) both cancel the countdown and
					// restore the button; "1" stores the returned values for later checking.
					if (isok == "0" || isok.equals("0")) {
						// 发送验证码失败，停止获取验证码
						ToastHelper.getInstance(context).show("验证码发送失败！");
						countDownTimer.cancel();
						codeButton.setText("获取验证码");
						codeEnabled = true;
						codeButton
								.setBackgroundResource(R.drawable.eksp_button_radius);
					} else if (isok == "2" || isok.equals("2")) {
						countDownTimer.cancel();
						ToastHelper.getInstance(context).show("手机号码不存在！");
						codeButton.setText("获取验证码");
						codeEnabled = true;
						codeButton
								.setBackgroundResource(R.drawable.eksp_button_radius);
					} else if (isok == "1" || isok.equals("1")) {
						// 获取到验证码，保存以便校验
						String tel = jsonObject.getString("tel"); // 要验证的手机号码
						String code = jsonObject.getString("code"); // 获取到的验证码
						String sentTime = jsonObject.getString("date"); // 验证码发送时间
						logger.debug(tel + " " + sentTime);
						// These stored values are what verifyAndNext checks against; each
						// successful send overwrites the previous ones.
						Share.putString(ShareKeys.VERIFY_TEL, tel);
						Share.putString(ShareKeys.VERIFY_CODE, code);
						Share.putString(ShareKeys.VERIFY_DATE, sentTime);
					}
				} catch (Exception e) {
					// Covers bad JSON or missing keys; the countdown keeps running in this case.
					ToastHelper.getInstance(context).show("数据解析异常");
				}
				break;
			case HttpClientUtil.APP_HTTP_ERRO:
				ToastHelper.getInstance(context).show("服务器异常");
				break;
			case HttpClientUtil.APP_HTTP_NET:
				ToastHelper.getInstance(context).show("网络不稳定,请重试");
				break;
			case HttpClientUtil.APP_HTTP_TIMEOUT:
				ToastHelper.getInstance(context).show("访问服务器超时,请重试");
				break;
			case HttpClientUtil.APP_HTTP_NO_ADDRESS:
				ToastHelper.getInstance(context).show("您输入的域名地址有误");
				break;
			default:
				break;
			}
		};
	};

	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ForgetPWD1Activity.this.finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_forget_pwd);
		initViews();
		context = this;
		initTitleBar();
		// Added after initViews because the watcher changes codeButton.
		phoneEditText.addTextChangedListener(phoneWatcher);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("Exit2App");
		registerReceiver(finishReceiver, filter);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		titleText = (TextView) findViewById(R.id.head_text);

		phoneEditText = (ClearEditText) findViewById(R.id.edittext_name);
		codeEditText = (ClearEditText) findViewById(R.id.edittext_code);
		codeButton = (Button) findViewById(R.id.button_code);
		nextButton = (Button) findViewById(R.id.button_next);

		backButton.setOnClickListener(new ForgetPwdClickListener());
		codeButton.setOnClickListener(new ForgetPwdClickListener());
		nextButton.setOnClickListener(new ForgetPwdClickListener());
	}

	/**
	 * 初始化标题栏相关信息
	 */
	private void initTitleBar() {
		titleText.setText("找回密码");
		backButton.setImageResource(R.drawable.eksp_go_back);
	}

	/**
	 * 验证验证码是否有效，跳转到重设密码页面
	 */
	private void verifyAndNext() {
		// Checks run in this order: phone not empty, phone format valid, code not empty, phone
		// equals the number the code was sent to, code matches, code at most ten minutes old.
		String phoneNumber = phoneEditText.getText().toString().trim();
		String verifyCode = codeEditText.getText().toString().trim();
		String sendedTel = Share.getString(ShareKeys.VERIFY_TEL);
		String sendedCode = Share.getString(ShareKeys.VERIFY_CODE);
		String sentTime = Share.getString(ShareKeys.VERIFY_DATE);
		if (phoneNumber == null || phoneNumber == ""
				|| phoneNumber.equals("")) {
			ToastHelper.getInstance(context).show("手机号码不能为空");
		} else if (!CommonUtil.isValidPhoneNumber(phoneNumber)) {
			ToastHelper.getInstance(context).show("手机号码格式不正确");
		} else {
			if (verifyCode == null || verifyCode == ""
					|| verifyCode.equals("")) {
				ToastHelper.getInstance(context).show("验证码不能为空");
			} else {
				// A changed phone number after sending, or no stored number, asks for a new code.
				if (!phoneNumber.equals(sendedTel)) {
					ToastHelper.getInstance(context).show("请重新发送验证码");
				} else {
					if (!sendedCode.equals(verifyCode)) {
                        ToastHelper.getInstance(context).show("验证码不正确");
					} else {
						// 判断验证码是否已经过期（超过10分钟）
                        try {
                             // The stored time is parsed with this pattern in the device's default
                             // time zone and rejected if older than 600000 ms, e.g. sent 10:00:00
                             // and checked 10:10:01 gives 601000 ms, so it is expired. A time that
                             // fails to parse is also treated as expired.
                             SimpleDateFormat formatter = new SimpleDateFormat
                                      ("yyyy-MM-dd HH:mm:ss");
                             Date curDate = new Date();
                             Date sentDate = formatter.parse(sentTime);
                             if ((curDate.getTime() - sentDate.getTime()) >
                                    10*(1000*60)) {
                                 ToastHelper.getInstance(context).show("验证码已过期");
                                 return;
                             }
                        } catch (Exception e) {
                            ToastHelper.getInstance(context).show("验证码已过期");
                            return;
                        }
                        
						// 验证通过，跳转到下一个界面（设置密码）
						Intent nextIntent = new Intent();
						// The verified number is passed on as the "tel" extra.
						nextIntent.putExtra("tel", phoneNumber);
						nextIntent.setClass(context, ForgetPWD2Activity.class);
						startActivity(nextIntent);
					}
				}
			}
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerificationCode() {
		// Does nothing while codeEnabled is false, which is the case during the countdown and for
		// an invalid number.
		if (codeEnabled) {
			// 获取手机号码
			String phoneNumber = phoneEditText.getText().toString().trim();
			if (phoneNumber == null || phoneNumber == ""
					|| phoneNumber.equals("")) {
				ToastHelper.getInstance(context).show("手机号码不能为空");
			} else if (!CommonUtil.isValidPhoneNumber(phoneNumber)) {
				ToastHelper.getInstance(context).show("手机号码格式不正确");
			} else {

				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("tel", phoneNumber);
				requestParams.put("sn", "YOUR_SN");
				// Sends "tel" and "sn" by POST. The button is greyed and the 60-second countdown,
				// ticking each second, starts at once instead of waiting for the reply.
				HttpClientUtil.getInstance().asyncRequest(
						1,
						"http://api.example//app/UpdateVerificationCode.ashx", requestParams,
						HttpClientUtil.HttpMethod.POST, responseHandler);
				codeButton.setBackgroundResource(R.drawable.eksp_button_radius_gray);
				codeEnabled = false;
				countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
				countDownTimer.start();
			}
		}
	}

	private class ForgetPwdClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.head_left_btn) {
				finish();
			} else if (id == R.id.button_next) {
				verifyAndNext();
			} else if (id == R.id.button_code) {
				sendVerificationCode();
			}
		}

	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text leaves the button state unchanged. A valid number enables the button and
			// cancels any running countdown, so a changed number can request a code at once.
			if (s.length() != 0) {
				if (!CommonUtil.isValidPhoneNumber(s.toString())) {
					codeButton
							.setBackgroundResource(R.drawable.eksp_button_radius_gray);
					codeEnabled = false;
				} else {
					codeButton
							.setBackgroundResource(R.drawable.eksp_button_radius);
					codeEnabled = true;
					codeButton.setText("获取验证码");
				
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
				}
			}
		}
	};

	/**
	 * 获取验证码 倒计时类
	 * 
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeButton.setText("获取验证码");
			codeEnabled = true;
			codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
		}

		/**
		 * Shows whole seconds left, e.g. 59500 ms left shows "59秒".
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			codeEnabled = false;
			codeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Unregisters the receiver and cancels the timer so its callbacks stop touching the views
	 * after the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

}
