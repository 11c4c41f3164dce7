/*
 * Signs a user in with a phone number and password, then stores the session data that other
 * screens read. doLogin checks the two fields and posts the login request with loginHandler as its
 * callback. On success loginHandler saves the parsed user and medicine-box details to Share,
 * starts the DownRecordSync service and posts a second request keyed by phone. detailHandler uses
 * that reply to either open PersonalInfoActivity or mark the profile complete, and finishes this
 * screen in both cases. Both handlers run on the main thread and share the loadingDialog field,
 * which doLogin creates and either handler dismisses.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.Service.DownRecordSync;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.entity.ValueHolder;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.listviewfilter.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {

    private ImageView headLeftBtn;
    private TextView headText;
    private TextView headRightText;
    /**
     * The watchers below replace the compound drawables of these fields on every text change, so
     * any icons set in the layout are overwritten once the text changes.
     */
    private ClearEditText nameEdit;
    private ClearEditText pwdEdit;
    private TextView forgetPwdText;

    private Button loginButton;

    /**
     * Assigned in onCreate after initViews; the click listeners and handlers only read it later,
     * after onCreate has returned.
     */
    private Context context;

    /**
     * The focus variants are shown while a field has text and the plain ones when it is empty;
     * deleteDrawable is the right-hand icon shown only while there is text.
     */
    Drawable phoneFocusDrawable;
    Drawable phoneDrawable;
    Drawable deleteDrawable;
    Drawable pwdFocusDrawable;
    Drawable pwdDrawable;

    LogUtil logger = LogUtil.getInstance();

    /**
     * A new dialog is created on every login attempt that passes the checks in doLogin; the field
     * stays null until the first one, which is why both handlers check it before dismissing.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_login);

        // The fields filled here are used right after by initHeader and by the watcher
        // registration, so this call must come first.
        initViews();

        context = LoginActivity.this;

        initHeader();

        nameEdit.addTextChangedListener(nameWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);

        // The drawables are loaded after the watchers are attached; the watchers only use them
        // when the text changes, and nothing here changes the text before this point.
        phoneFocusDrawable = getResources().getDrawable(R.drawable.eksp_phone_focus);
        phoneDrawable = getResources().getDrawable(R.drawable.eksp_phone);
        pwdFocusDrawable = getResources().getDrawable(R.drawable.eksp_pwd_focus);
        pwdDrawable = getResources().getDrawable(R.drawable.eksp_pwd);
        deleteDrawable = getResources().getDrawable(R.drawable.eksp_delete_selector);

        /* 注册广播 */
        IntentFilter ft = new IntentFilter();
        // The receiver stays registered until onDestroy, so an "ExitApp" broadcast sent at any
        // time while this screen exists closes it.
        ft.addAction("ExitApp");
        registerReceiver(exitReceiver, ft);
    }

    private void initViews() {
        headLeftBtn = (ImageView) findViewById(R.id.head_left_btn);
        headText = (TextView) findViewById(R.id.head_text);
        headRightText = (TextView) findViewById(R.id.head_right_text);
        nameEdit = (ClearEditText) findViewById(R.id.edittext_name);
        pwdEdit = (ClearEditText) findViewById(R.id.edittext_pwd);
        loginButton = (Button) findViewById(R.id.button_login);
        forgetPwdText = (TextView) findViewById(R.id.textview_forgetpwd);

        // Each view gets its own ButtonClickListener instance; the listener keeps no state and
        // dispatches on the view id.
        headLeftBtn.setOnClickListener(new ButtonClickListener());
        headRightText.setOnClickListener(new ButtonClickListener());
        loginButton.setOnClickListener(new ButtonClickListener());
        forgetPwdText.setOnClickListener(new ButtonClickListener());
    }

    //初始化头部
    private void initHeader() {
        headText.setText("登录");
        headLeftBtn.setImageResource(R.drawable.eksp_go_back);
        headRightText.setText("注册");
        headRightText.setVisibility(View.VISIBLE);
    }

    /**
     * 远程方法
     */

    Handler loginHandler = new Handler() {
        // Handles the login reply. what == 1 carries the response body in obj, and the other codes
        // are HttpClientUtil failure kinds, each mapped to its own toast. The loading dialog is
        // dismissed first for every message, including failures.
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    try {
                        String json = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(json);
                        String flag = jsonObject.getString("status");
                        // A status of "0" means the credentials were rejected and the screen stays
                        // open; any other status value is treated as success.
                        if (flag == "0" || flag.equals("0")) {
                            ToastHelper.getInstance(context).show("用户名或密码错误！");
                        } else {
                            //解析数据
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            // Only the first element of "info" is read; an empty array or a
                            // missing key throws and ends in the server-error toast in the catch
                            // below.
                            JSONObject js = jsonArray.getJSONObject(0);
                            Gson gson = new Gson();
                            UserInfo user = gson.fromJson(js.toString(),
                                    UserInfo.class);

                            // The record is read from the cache key but written to MED_BOX_INFO.
                            // When no cached record exists a fresh one is built, so after a
                            // successful parse MED_BOX_INFO holds the mac and medicine name of the
                            // user who just logged in.
                            MedBoxInfo_Entity medBoxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_CACHE);
                            if (medBoxInfo != null) {
                                medBoxInfo.setMac(user.getMacaddress());
                                medBoxInfo.setName(user.getMedicine());
                            }else{
                                medBoxInfo = new MedBoxInfo_Entity();
                                medBoxInfo.setMac(user.getMacaddress());
                                medBoxInfo.setName(user.getMedicine());
                            }
                            Share.putObject(ShareKeys.MED_BOX_INFO, medBoxInfo);

                            // Other screens read the user back from this key;
                            // MineKnowCollectionActivity, for example, takes the uid for its
                            // request from it.
                            Share.putObject(ShareKeys.USER_INFO, user);

                            // The sync service is started before the profile check, so it runs
                            // whether or not the user is later sent to PersonalInfoActivity.
                            Intent intent = new Intent(LoginActivity.this, DownRecordSync.class);
                            startService(intent);

                            /**
                             * 更新用户信息
                             */
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("phone", user.getPhone());
                            // Request code 2 matches the success case in detailHandler; this
                            // screen is only finished once that reply is handled successfully.
                            HttpClientUtil.getInstance().asyncRequest(2, "http://medbox-api.example//app/UserInfoByPhone.ashx",
                                    params, HttpClientUtil.HttpMethod.POST, detailHandler);

                        }
                    } catch (Exception e) {
                        // Any parse or cast error lands here, and values already written to Share
                        // before the failing step stay written.
                        e.printStackTrace();
                        ToastHelper.getInstance(context).show("服务器异常");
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
                    ToastHelper.getInstance(context).show("域名地址有误");
                    break;
            }

        }
    };

    /**
     * Handles the profile reply to the request posted from loginHandler; the same failure codes
     * map to the same toasts as the login reply.
     */
    Handler detailHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 2:
                    try {
                        String json = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(json);
                        String flag = jsonObject.getString("status");
                        // Same status rule as the login reply: "0" shows the wrong-credentials
                        // toast and keeps the screen open, and anything else is parsed.
                        if (flag == "0" || flag.equals("0")) {
                            ToastHelper.getInstance(context).show("用户名或密码错误！");
                        } else {
                            //解析数据
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            JSONObject js = jsonArray.getJSONObject(0);
                            Gson gson = new Gson();
                            ValueHolder infoValue = gson.fromJson(js.toString(),
                                    ValueHolder.class);
                            // An empty value sends the user to PersonalInfoActivity with
                            // from=login to fill in the profile; a non-empty value sets
                            // PROFILE_COMPLETE instead.
                            if (infoValue.getValue().isEmpty()){
                                // finish() only schedules the close, so the startActivity below
                                // still runs and the new screen takes this one's place.
                                finish();
                                Intent intent = new Intent(context, PersonalInfoActivity.class);
                                intent.putExtra("from", "login");
                                startActivity(intent);
                            }else {
                                // Only this branch writes the flag; the empty-value branch leaves
                                // PROFILE_COMPLETE as it was before.
                                Share.putBoolean(ShareKeys.PROFILE_COMPLETE, true);
                                finish();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.getInstance(context).show("服务器异常");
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
                    ToastHelper.getInstance(context).show("域名地址有误");
                    break;
            }

        }
    };

    /**
     * 点击事件监听类
     */
    private class ButtonClickListener implements View.OnClickListener {

        /**
         * The back arrow closes the screen, the header text opens registration, the button runs
         * doLogin and the forgot-password text opens ForgetPWD1Activity; clicks from any other id
         * are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_left_btn:
                    finish();
                    break;
                case R.id.head_right_text:
                    Intent registerIntent = new Intent();
                    registerIntent.setClass(context, Reg1Activity.class);
                    startActivity(registerIntent);
                    break;
                case R.id.button_login:
                    doLogin();
                    break;
                case R.id.textview_forgetpwd:
                    Intent intent = new Intent();
                    intent.setClass(context, ForgetPWD1Activity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 开始登录
     */
    private void doLogin() {

        // Both fields are trimmed, so input made only of spaces counts as empty. The checks run in
        // the order empty account, phone format, empty password, and only the first failure is
        // shown.
        String account = nameEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        if (account == "" || account == null || account.equals("")) {
            ToastHelper.getInstance(context).show("手机号码不能为空");
        } else if (!CommonUtil.isValidPhoneNumber(account)) {
            ToastHelper.getInstance(context).show("手机号码格式不正确");
        } else if (pwd == "" || pwd == null || pwd.equals("")) {
            ToastHelper.getInstance(context).show("密码不能为空");
        } else {
            // The dialog is shown before the request is sent, and loginHandler dismisses it on
            // whatever message comes back.
            loadingDialog = CommonUtil.createLoadingDialog(context, "登录中...");
            loadingDialog.show();
            //登录操作
            Map<String, String> params = new HashMap<String, String>();
            params.put("tel", account);
            params.put("password", pwd);

            // Request code 1 matches the success case in loginHandler; the account goes out as
            // "tel" and the trimmed password as "password".
            HttpClientUtil.getInstance().asyncRequest(1, "http://medbox-api.example//app/UserLogin.ashx",
                    params, HttpClientUtil.HttpMethod.POST,
                    loginHandler);
        }
    }

    //编写文本输入框监听器，并将其添加到输入框
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Runs after every edit of the phone field. Going from empty to one character switches to
        // the focus icon plus the right-hand delete icon, and clearing back to zero characters
        // restores the plain icon with no right-hand icon.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                nameEdit.setCompoundDrawablesWithIntrinsicBounds(phoneFocusDrawable, null, deleteDrawable, null);
            } else {
                nameEdit.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable, null, null, null);
            }

        }
    };

    //编写文本输入框监听器，并将其添加到输入框
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Same icon switching for the password field, using the pwd drawables.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                pwdEdit.setCompoundDrawablesWithIntrinsicBounds(pwdFocusDrawable, null, deleteDrawable, null);
            } else {
                pwdEdit.setCompoundDrawablesWithIntrinsicBounds(pwdDrawable, null, null, null);
            }

        }
    };

    /**
     * 广播接收者
     */
    protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        // Closes this screen when the broadcast registered in onCreate arrives; the intent's
        // contents are not read.
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // against a destroyed activity.
        unregisterReceiver(exitReceiver);
    }
}
