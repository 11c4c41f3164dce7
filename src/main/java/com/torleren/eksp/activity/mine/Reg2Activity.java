/*
 * Collects a password for the phone number passed in the launching Intent under "tel", checks it
 * locally, and posts the number and password to the registration endpoint. submitPassword runs on
 * the submit click, shows a loading dialog and hands the request to HttpClientUtil with
 * responseHandler, which picks the outcome from the message's what value. The loading dialog is
 * dismissed for every message. On status "1", the first entry of the response's info array is
 * stored in Share as the current UserInfo, and this screen is replaced by
 * SecurityPasswordActivity.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.EmailValidator;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.listviewfilter.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 注册第二步 */
public class Reg2Activity extends BaseActivity {

    private Context context;

    private ImageView backButton;
    private TextView titleView;
    private ClearEditText passwordEdit;
    private Button submitButton;

    /**
     * Created anew for each valid submission and dismissed in responseHandler; it stays null until
     * the first request is sent.
     */
    private Dialog loadingDialog;

    /**
     * Read from the "tel" extra in onCreate and sent unchanged as the tel form field.
     */
    private String phone;

    LogUtil logger = LogUtil.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_reg2);
        // bindViews must run before setupHeader because setupHeader writes into the views it looks
        // up; context is assigned afterwards, which works because the listeners only read it when
        // clicked.
        bindViews();
        context = this;

        setupHeader();

        phone = getIntent().getStringExtra("tel");
        logger.debug(phone);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        titleView = (TextView) findViewById(R.id.head_text);
        passwordEdit = (ClearEditText) findViewById(R.id.edittext_pwd);
        submitButton = (Button) findViewById(R.id.button_sumbit);
        //添加监听器
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });
    }
    private void setupHeader() {
        titleView.setText("设置密码");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }
    /**
     * Checks run in order: not empty, trimmed length from 6 to 18, then
     * EmailValidator.isValidPassword. The first check that fails shows its toast and returns
     * without a request, so "abc12" (5 characters) stops at the length check.
     */
    private void submitPassword() {
        String password = passwordEdit.getText().toString().trim();
        if("".equals(password)){
            ToastHelper.getInstance(context).show("密码不能为空");
            return;
        }else{
            if(password.length()<6 || password.length()>18){
                ToastHelper.getInstance(context).show("密码长度为6-18位");
                return;
            }else {
                if(!EmailValidator.isValidPassword(password)){
                    ToastHelper.getInstance(context).show("密码为6-18位数字或字母");
                    return;
                }else{
                    loadingDialog = CommonUtil.createLoadingDialog(context, "提交...");
                    loadingDialog.show();
                    Map<String,String>valMap = new HashMap<String, String>();
                    valMap.put("tel", phone);
                    valMap.put("password", password);
                    // Request code 1 is the what value that case 1 in responseHandler treats as a
                    // server reply, so the two must stay equal.
                    HttpClientUtil.getInstance().asyncRequest(1, "http://api.example//app/UserRegsiter.ashx", valMap
                            , HttpClientUtil.HttpMethod.POST, responseHandler);
                }
            }
        }
    }

    /**
     * Built on the thread that creates the activity, so handleMessage runs there and may touch
     * views; the loading dialog is dismissed before the message is examined.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            switch (msg.what){
                case 1:
                    try {
                        String resultStr = msg.obj.toString();
                        JSONObject json = new JSONObject(resultStr);
                        // Only "0" (failure toast) and "1" (success path) are acted on; any other
                        // status just leaves the screen with the dialog dismissed.
                        String status = json.getString("status");
                        if (status == "0" || status.equals("0")) {
                            ToastHelper.getInstance(context).show("提交失败！");
                        } else if (status == "1" || status.equals("1")) {
                            // Only the first element of info is used; an empty array or malformed
                            // JSON throws and ends in the generic error toast.
                            JSONArray info = json.getJSONArray("info");
                            JSONObject userJson = info.getJSONObject(0);
                            UserInfo userInfo = new Gson().fromJson(userJson.toString(), UserInfo.class);
                            Share.putObject(ShareKeys.USER_INFO,userInfo);
                            // finish comes before startActivity, so pressing back on the next
                            // screen does not return here.
                            finish();
                            Intent intent = new Intent(context,SecurityPasswordActivity.class);
                            startActivity(intent);
                        }
                    }catch(Exception e){
                        ToastHelper.getInstance(context).show("错误异常");
                    }
                    break;
                // Each transport failure code from HttpClientUtil maps to its own toast; a what
                // value not listed here only dismisses the dialog.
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
            }
        }
    };
}
