/*
 * Runs the first registration step. The user types a phone number, asks the server to send an SMS
 * code, then enters the code, which is checked on the device against the values the server
 * returned. The phone watcher enables the code button once the number is valid. requestCode posts
 * an async request and starts a 60-second countdown that blocks re-sending. responseHandler either
 * restores the button or stores tel, code and date in Share. verifyAndNext checks the input
 * against those stored values and a ten-minute window before opening Reg2Activity.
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
 * Reg1Activity
 * 注册第一步:手机号码，验证码
 */
public class Reg1Activity extends BaseActivity {
	LogUtil logUtil =LogUtil.getInstance(); 
	private ImageView backButton;
	private TextView titleText;
	private ClearEditText phoneInput, codeInput;
	private Button codeButton, nextButton;
	/**
	 * Starts false, so the code button does nothing until the phone watcher sees a valid number.
	 * It is false during a countdown and becomes true again when the countdown finishes or a send
	 * fails.
	 */
	private boolean canSendCode=false;
	private Context context;
    /**
     * Created only in requestCode, so it stays null until the first request; onDestroy and the
     * watcher check for null, while the response handler relies on a request having already
     * created it.
     */
    private CodeCountDownTimer countDownTimer;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_reg1);
		initViews();
		context=this;
		initData();
		// Added after initViews, so codeButton is already bound when the watcher first fires.
		phoneInput.addTextChangedListener(phoneWatcher);
		// 注册一个广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// Paired with unregisterReceiver in onDestroy; any broadcast with the action ExitApp
		// closes this screen.
		registerReceiver(exitReceiver, filter);
	}
	 /**
     * 倒计时类，用来实现发送验证码倒计时功能
     */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button text, colour and permission to send once the whole countdown has
			// elapsed.
			codeButton.setText("获取验证码");
			canSendCode = true;
			codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			canSendCode = false;
			// Integer division truncates, so 59400 ms remaining shows as 59秒.
			codeButton.setText(millisUntilFinished / 1000 + "秒");
		}

	}
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		titleText = (TextView) findViewById(R.id.head_text);
		phoneInput = (ClearEditText) findViewById(R.id.edittext_name);
		codeInput = (ClearEditText) findViewById(R.id.edittext_code);
		codeButton = (Button) findViewById(R.id.button_code);
		nextButton = (Button) findViewById(R.id.button_next);
		backButton.setOnClickListener(new ButtonClickListener());
		codeButton.setOnClickListener(new ButtonClickListener());
		nextButton.setOnClickListener(new ButtonClickListener());
	}

	private void initData() {
		titleText.setText("注册");
		backButton.setImageResource(R.drawable.eksp_go_back);
	}

	
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.head_left_btn) {// 后退 head_left_btn
				finish();

			} else if (viewId == R.id.button_next) {// 验证
				verifyAndNext();

			} else if (viewId == R.id.button_code) {// 请求验证码
				requestCode();
			}
		}
	}

	//处理请求验证码的返回结果
	 Handler responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The HttpClientUtil error codes each map to a toast; 1 is the request id passed
				// in requestCode, so the server reply arrives in case 1.
				switch (msg.what) {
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

				case 1://发送验证码
					try {
						String result=msg.obj.toString();
						JSONObject json = new JSONObject(result);
						String isok=json.getString("isok");
						// Failure ("0") and an existing number ("2") both stop the countdown and
						// re-enable the button at once, so the user can retry without waiting.
						if (isok=="0"||isok.equals("0")){//验证码发送失败
							ToastHelper.getInstance(context).show("验证码发送失败！");
							countDownTimer.cancel();
							codeButton.setText("获取验证码");
							canSendCode = true;
							codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
			
						}else if(isok=="2"||isok.equals("2")){//手机号码已经存在
							countDownTimer.cancel();
							ToastHelper.getInstance(context).show("手机号码已存在！");
							codeButton.setText("获取验证码");
							canSendCode = true;
							codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
							
							}else if(isok=="1"||isok.equals("1")){//发送验证码成功，保存手机号码、验证码和发送时间
								// On success the server's tel, code and date are saved under the
								// three keys that verifyAndNext reads, so the typed code is
								// compared locally rather than sent back.
								String tel=json.getString("tel");
								String code = json.getString("code");
								String date=json.getString("date");
								logUtil.log(tel+" "+code+" "+date);
								Share.putString(ShareKeys.VERIFY_TEL, tel);
								Share.putString(ShareKeys.VERIFY_CODE, code);
								Share.putString(ShareKeys.VERIFY_DATE, date);
							}
						
					} catch (Exception e) {
						// Any parse failure or missing key only shows a toast; the countdown keeps
						// running and nothing is saved.
						ToastHelper.getInstance(context).show("数据解析异常");
					}
					break;
				       
				default:
					
					break;
				}
			}
		};
	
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
			// An empty field leaves the button state unchanged, so clearing a valid number keeps
			// sending enabled.
			if(s.length() != 0){
				if (!CommonUtil.isValidPhoneNumber(s.toString())) {
					codeButton.setBackgroundResource(R.drawable.eksp_button_radius_gray);
					canSendCode = false;
				} else {
					// A valid number cancels any running countdown and re-enables sending, so
					// editing the number releases the 60-second lock.
					codeButton.setBackgroundResource(R.drawable.eksp_button_radius);
					canSendCode = true;
					codeButton.setText("获取验证码");
					if(countDownTimer!=null){
						countDownTimer.cancel();
					}
				}
			}
		}
	};

	/**
	 * 验证验证码是否正确，并进入下一步
	 */
	private void verifyAndNext() {
		// trim means a field containing only spaces counts as empty.
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		String tel = Share.getString(ShareKeys.VERIFY_TEL);
		String scode = Share.getString(ShareKeys.VERIFY_CODE);
		String sdate = Share.getString(ShareKeys.VERIFY_DATE);
		if (phone ==null||phone==""||phone.equals("")) {
			ToastHelper.getInstance(context).show("手机号码不能为空");
		 }
		 else if (!CommonUtil.isValidPhoneNumber(phone)) {
			 ToastHelper.getInstance(context).show("手机号码格式不正确");
		 } else if (code ==null||code==""||code.equals("")) {
			 ToastHelper.getInstance(context).show("验证码不能为空");
		 } else if (!phone.equals(tel)) {
			 ToastHelper.getInstance(context).show("请重新发送验证码");
		 } else if (!scode.equals(code)) {
			 ToastHelper.getInstance(context).show("验证码不正确");
		} else {
			
			  try { 
			        // The pattern must match the server's date string; a parse failure falls into
			        // the catch below and is reported as expiry.
			        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			        Date now=new Date();                          
			        Date date=formatter.parse(sdate);
			        long diffTime=now.getTime()-date.getTime();
			        // 10 * 60 * 1000 = 600000 ms. A code sent 11 minutes ago gives a difference of
			        // 660000 and is rejected.
			        if(diffTime > 10 * 60 * 1000) {//十分钟 验证码过期
			          ToastHelper.getInstance(context).show("验证码已过期");
		              return;
			        }
				} catch (Exception e) {
					ToastHelper.getInstance(context).show("验证码已过期");
					return;
				}
			
			Intent intent = new Intent();
			// Only the phone number is passed to the next step, under the key "tel".
			intent.putExtra("tel", phone);
			intent.setClass(this, Reg2Activity.class);
			startActivity(intent);
		}
	}

	/**
	 * 请求短信验证码
	 */
	private void requestCode() {
		// Clicks are ignored silently while canSendCode is false.
		if (canSendCode) {
			String phone = phoneInput.getText().toString().trim();
			if (phone ==null||phone==""||phone.equals("")) {
				 ToastHelper.getInstance(context).show("手机号码不能为空");
			}
			else if (!CommonUtil.isValidPhoneNumber(phone)) {
				 ToastHelper.getInstance(context).show("手机号码格式不正确");
			} else {
		// 提交服务器，然后获得消息
				String url = "http://sms-service.example//app/VerificationCode.ashx";
				Map<String, String> params=new HashMap<String, String>();
				params.put("tel", phone);
				params.put("sn", "YOUR_SN_HERE");
				// Request id 1 selects case 1 in responseHandler. The call is async, so the
				// countdown below starts before any reply arrives.
				HttpClientUtil.getInstance().asyncRequest(1, url, params, HttpClientUtil.HttpMethod.POST, responseHandler);

			//控制点击频率
			codeButton.setBackgroundResource(R.drawable.eksp_button_radius_gray);
			canSendCode = false;
            // 60000 ms with 1000 ms ticks gives about 60 ticks, counting down from 59秒.
            countDownTimer = new CodeCountDownTimer(60000, 1000);
            countDownTimer.start();
			}
		}
	}
	
	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating the views after the activity is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		unregisterReceiver(exitReceiver);
	}
}
