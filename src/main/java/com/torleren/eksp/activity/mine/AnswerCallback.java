/*
 * Handles the server reply to a security-answer check for ForgetPWD2Activity. Every outcome
 * dismisses that activity's loading dialog. A JSON reply whose isok is "1" goes on to
 * submitPassword, and any other isok shows a toast.
 */
package com.torleren.eksp.activity.mine;

import com.torleren.eksp.utils.ToastHelper;

import org.json.JSONObject;
import org.xutils.common.Callback;

class AnswerCallback implements Callback.CommonCallback<String> {

	/**
	 * Must be set before the request completes, because each callback reads the dialog and context
	 * through it.
	 */
	ForgetPWD2Activity activity ;

	@Override
	public void onSuccess(String json) {
		try {
			if(activity.loadingDialog != null){
				activity.loadingDialog.dismiss() ;
			}

			JSONObject jobj = new JSONObject(json);
			if ("1".equals(jobj.getString("isok")) || "1" == jobj.getString("isok")) {
				//密保验证成功
				activity.submitPassword();
			}else {
				ToastHelper.getInstance(activity.context).show("密保答案不正确！");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Throwable throwable, boolean b) {
		if(activity.loadingDialog != null){
			activity.loadingDialog.dismiss() ;
		}

		ToastHelper.getInstance(activity.context).show("密保答案解析失败");
	}

	@Override
	public void onCancelled(CancelledException e) {
		if(activity.loadingDialog != null){
			activity.loadingDialog.dismiss() ;
		}
	}

	@Override
	public void onFinished() {
		if(activity.loadingDialog != null)
		activity.loadingDialog.dismiss() ;
	}
}
