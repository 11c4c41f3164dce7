/*
 * Logs a user in with profile fields passed as intent extras, then moves on to the main screen.
 * onCreate reads the extras and hands them to requestLogin, which posts them as a JSON body. On a
 * reply with status "1", the first "info" entry becomes a UserInfo. Its pill-box MAC and name are
 * saved under medBoxSaveKey, the user replaces any one saved under userKey, and startMainDelayed
 * opens MainActivityNew three seconds later. The failure paths in the callback show a toast and
 * finish without opening the main screen.
 */
package com.torleren.eksp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.Service.DownRecordSync;
import com.torleren.eksp.Service.ServiceLocationUpload;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.statusbar.StatusBarHelper;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends Activity {
	private Context context;
	/**
	 * This is public and static and is set in onCreate, so the current splash instance can be
	 * reached without a reference to it.
	 */
	public static Activity activity;
	Handler handler;
	LogUtil logger = LogUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eksp_welcome);


		context = this;
		activity = this;

		StatusBarHelper.setup(this);

		Intent intent = getIntent();
		logger.debug(intent);

		// The previously saved user is only logged here; the login below runs whether or not one
		// exists.
		UserInfo userInfo = (UserInfo)Share.getObject(ShareKeys.userKey);
		logger.debug(userInfo);

		if (intent != null) {
			Log.e("zzzzzzzzzzzzzzzzzz", "aaaaaaaaaaaaaaaaaaaaaa");
			String uuid = intent.getStringExtra("uuid");
			String appKey = intent.getStringExtra("appKey");
			String phone = intent.getStringExtra("phone");
			String truename = intent.getStringExtra("truename");
			String nickname = intent.getStringExtra("nickname");
			String type = intent.getStringExtra("type");
			String headimg = intent.getStringExtra("headimg");
			String sex = intent.getStringExtra("sex");
			String birthday = intent.getStringExtra("birthday");
			String email = intent.getStringExtra("email");

			logger.debug(uuid);
			logger.debug(appKey);
			logger.debug(phone);
			logger.debug(truename);
			logger.debug(nickname);
			logger.debug(type);
			logger.debug(headimg);
			logger.debug(sex);
			logger.debug(birthday);
			logger.debug(email);

			// Missing extras arrive as null. JSONObject.put drops a key whose value is null, so
			// those fields are left out of the request body.
			requestLogin(uuid, appKey, phone, truename, nickname, type, headimg, sex, birthday, email);
		} else {
			finish();
		}
	}

	private void requestLogin(
			String uuid, String appKey, String phone, String truename, String nickname, String type, String headimg,
			String sex, String birthday, String email) {

		try {
			RequestParams params = new RequestParams("http://medbox.example//app/app_User_Login.ashx");
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("uuid", uuid);
			jsonobj.put("appKey", appKey);
			jsonobj.put("phone", phone);
			jsonobj.put("truename", truename);
			jsonobj.put("nickname", nickname);
			jsonobj.put("type", type);
			jsonobj.put("headimg", headimg);
			jsonobj.put("sex", sex);
			jsonobj.put("birthday", birthday);
			jsonobj.put("email", email);
			logger.debug(jsonobj.toString());

			// The body is sent as JSON content rather than as form fields, so the server receives
			// the object exactly as built above.
			params.setAsJsonContent(true);
			params.setBodyContent(jsonobj.toString());

			// The post is asynchronous: onCreate returns before any of these callbacks runs, and
			// the splash layout stays on screen while it waits.
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						logger.debug(result);
						JSONObject resultObj = new JSONObject(result);
						logger.debug(resultObj);
						String status = resultObj.getString("status");
						if ("1".equals(status) || "1" == status) {
							// Only the first element of "info" is used. A missing key or an empty
							// array throws here, and the catch below then shows the retry toast
							// and finishes.
							JSONObject infoObj = resultObj.getJSONArray("info").getJSONObject(0);
							UserInfo userInfo = new Gson().fromJson(infoObj.toString(), UserInfo.class);

							// Starts from the box saved under medBoxKey if there is one, otherwise
							// from a new entry; in both cases only the MAC and name are
							// overwritten from the reply.
							MedBoxInfo_Entity mainbox = (MedBoxInfo_Entity)Share.getObject(ShareKeys.medBoxKey);

							if (mainbox != null) {
								mainbox.setMac(userInfo.getMacaddress());
								mainbox.setName(userInfo.getMedicine());
							}
							else {
								mainbox = new MedBoxInfo_Entity();
								mainbox.setMac(userInfo.getMacaddress());
								mainbox.setName(userInfo.getMedicine());
							}
							logger.debug(userInfo);
							Share.putObject(ShareKeys.medBoxSaveKey, mainbox);
							logger.debug(Share.getObject(ShareKeys.userKey));
							// The old user is removed before the new one is stored, so
							// startMainDelayed reads the user from this reply.
							if (Share.getObject(ShareKeys.userKey) != null)
								Share.remove(ShareKeys.userKey);
							Share.putObject(ShareKeys.userKey, userInfo);

							startMainDelayed();
						}
						else {
							// A status other than "1" also clears the saved user, so a failed
							// login leaves no stored user behind.
							if (Share.getObject(ShareKeys.userKey) != null)
								Share.remove(ShareKeys.userKey);
							ToastHelper.getInstance(context).show("加载失败，请重试！");
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(e);
						ToastHelper.getInstance(context).show("加载失败，请重试！");
						finish();
					}
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					logger.debug(ex);
					logger.debug(ex instanceof SocketTimeoutException);
					// HTTP errors and unrecognised failures show the same retry toast, and only a
					// socket timeout gets its own message; all three cases then finish the splash.
					if (ex instanceof HttpException) {
						ToastHelper.getInstance(context).show("加载失败，请重试！");
					} else if (ex instanceof SocketTimeoutException) {
						ToastHelper.getInstance(context).show("访问超时");
					}
					else {
						ToastHelper.getInstance(context).show("加载失败，请重试！");
					}finish();
				}
				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
				@Override
				public void onFinished() {
				}
			});
		} catch (Exception e) {
		}
	}

	private void startMainDelayed() {
		UserInfo userInfo = (UserInfo)Share.getObject(ShareKeys.userKey);
		logger.debug(userInfo);

		// The two background services start only when a user is stored.
		if (userInfo != null) {
			startService(new Intent(SplashActivity.this, DownRecordSync.class));
			startService(new Intent(SplashActivity.this, ServiceLocationUpload.class));
		}

		// This Handler is bound to the looper of the calling thread, and its message opens the
		// main screen and closes the splash.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, MainActivityNew.class);
				startActivity(intent);
				finish();
			}
		};
		// With a delay of 3000 ms, the splash stays visible for three seconds after a successful
		// login; the message's what value is ignored.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: onPageStart and onResume here, onPageEnd and onPause in
		// onPause, so each visible period is recorded once.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
