/*
 * Lets the user answer a security question before changing the phone number. On creation the
 * screen fetches the stored user's security questions from the server and shows the first one. The
 * user can pick another question from a dialog list, and the id of the chosen question is kept in
 * selectedId. Pressing next posts that id and the typed answer, and a positive "isok" reply opens
 * UserInfoUpdateTelActivity. A broadcast with action "userinftelbefor" closes this screen with
 * RESULT_OK, so a later screen can dismiss it.
 */
package com.torleren.eksp.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.SecurityAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.entity.ValueTriple;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoUpdateTelBeforActivity extends BaseActivity {
    private Context context;
    private ImageView backButton;
    private TextView titleText;
    private Button nextButton;
    private RelativeLayout questionLayout;
    private ImageView selectIcon;
    private TextView questionText;
    private EditText answerEdit;
    LogUtil logger =LogUtil.getInstance();
    /**
     * Each ValueTriple holds the question id in first, the question text in second and a constant
     * "1" in third; a successful load rebuilds the whole list, and the picker reads it by
     * position.
     */
    List<ValueTriple> questions =new ArrayList<ValueTriple>();
    AlertDialog dialog;
    ListView questionListView;
    SecurityAdapter adapter;
    /**
     * Both requests reuse this field, and each request overwrites it with a new dialog, so the
     * callbacks dismiss whichever dialog was created last.
     */
    private Dialog loadingDialog;
    /**
     * Id of the question currently shown in questionText; it is sent as "id" when the answer is
     * checked, and it stays null until a load succeeds.
     */
    private String selectedId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_updatetelbefor);
        initViews();
        // The click listeners read context only when clicked, which happens after onCreate
        // returns, so assigning it after initViews still works.
        context =this;
        //设置头部
        setupHeader();
        //注册广播
        IntentFilter intentFilter =new IntentFilter();
        // The receiver registered here is removed either by closeAndReturn or by onDestroy,
        // whichever comes first.
        intentFilter.addAction("userinftelbefor");
        registerReceiver(finishReceiver, intentFilter);
        // Must run after context is set, because the loading dialog is built from it.
        loadSecurityQuestions();
    }
    private void initViews() {
        backButton =(ImageView) findViewById(R.id.head_left_btn);
        titleText =(TextView) findViewById(R.id.head_text);
        nextButton =(Button) findViewById(R.id.button_next);
        questionLayout =(RelativeLayout) findViewById(R.id.rl_1);
        questionText =(TextView) findViewById(R.id.tv_ques_1);
        selectIcon =(ImageView) findViewById(R.id.iv_select_1);
        answerEdit =(EditText) findViewById(R.id.edit_ans_1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAnswer();
            }
        });
        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestionPicker();
            }
        });
    }
    /**
     * Shows a loading dialog and posts the stored user's id as "uid". On status "1" it rebuilds
     * questions from the "info" array and preselects element 0. Any other status leaves the list
     * and the text unchanged, with no message.
     */
    private void loadSecurityQuestions() {
        loadingDialog =CommonUtil.createLoadingDialog(context, "正在获取密保问题...");
        loadingDialog.show();
        RequestParams params =new RequestParams("http://app-server.example//app/GetSecurityList.ashx");
        // Reads the logged-in user saved under ShareKeys.USER_INFO; the request needs its id.
        UserInfo userInfo =(UserInfo) Share.getObject(ShareKeys.USER_INFO);
        params.addQueryStringParameter("uid", userInfo.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                if (loadingDialog !=null)loadingDialog.dismiss();
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (loadingDialog !=null)loadingDialog.dismiss();
                ToastHelper.getInstance(context).show("获取密保问题失败！请保持网络畅通");
            }
            @Override
            public void onFinished() {
                // onFinished follows success, error or cancel, so the dialog is dismissed here on
                // every path; dismissing a Dialog that is already dismissed has no effect.
                if (loadingDialog !=null)loadingDialog.dismiss();
            }
            @Override
            public void onSuccess(String msg) {
                try {
                    if (loadingDialog !=null)loadingDialog.dismiss();
                    JSONObject json =new JSONObject(msg);
                    logger.debug(msg);
                    if ("1".equals(json.getString("status")) || "1" == json.getString("status")) {
                        questions.clear();
                        JSONArray jsonArray =json.getJSONArray("info");
                        for (int i=0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject =jsonArray.getJSONObject(i);
                            ValueTriple question =new ValueTriple();
                            question.setFirst(jsonObject.getString("id"));
                            question.setSecond(jsonObject.getString("question"));
                            // Every question gets the same third value; the shown code does not
                            // read it back.
                            question.setThird("1");
                            questions.add(question);
                        }
                        // If the "info" array is empty, get(0) throws, and the catch below shows
                        // the failure toast while questions stays empty.
                        questionText.setText(questions.get(0).getSecond());
                        selectedId =questions.get(0).getFirst();
                    }
                }catch (Exception e) {
                    ToastHelper.getInstance(context).show("获取密保问题失败！");
                    e.printStackTrace();
                }
            }
        });
    }
    private void setupHeader() {
        titleText.setText("核对密保问题");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }
    /**
     * Sends selectedId as "id" and the answer text exactly as typed as "answer". Only an "isok" of
     * "1" opens UserInfoUpdateTelActivity; this screen stays open behind it until the finish
     * broadcast arrives.
     */
    private void validateAnswer() {
        loadingDialog =CommonUtil.createLoadingDialog(context, "效验密保答案...");
        loadingDialog.show();
        RequestParams params =new RequestParams("http://app-server.example//app/ValidateSecurity.ashx");
        UserInfo userInfo =(UserInfo) Share.getObject(ShareKeys.USER_INFO);
        params.addQueryStringParameter("id", selectedId);
        params.addQueryStringParameter("answer", answerEdit.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                if (loadingDialog !=null)loadingDialog.dismiss();
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (loadingDialog !=null)loadingDialog.dismiss();
                ToastHelper.getInstance(context).show("密保答案解析失败");
            }
            @Override
            public void onFinished() {
                if (loadingDialog !=null)loadingDialog.dismiss();
            }
            @Override
            public void onSuccess(String msg) {
                try {
                    if (loadingDialog !=null)loadingDialog.dismiss();
                    JSONObject json =new JSONObject(msg);
                    // Any value other than "1" shows the wrong-answer toast; a missing "isok" key
                    // throws and ends in the catch instead.
                    if ("1".equals(json.getString("isok")) || "1" == json.getString("isok")) {
                        startActivity(new Intent(context, UserInfoUpdateTelActivity.class));
                    }else {
                        ToastHelper.getInstance(context).show("密保答案不正确！");
                    }
                }catch (Exception e) {
                    ToastHelper.getInstance(context).show("密保答案解析失败");
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Any broadcast that matches the registered filter ends the activity through closeAndReturn.
     */
    protected BroadcastReceiver finishReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeAndReturn();
        }
    };
    /**
     * Unregisters first so that a second broadcast cannot run this again, then sets RESULT_OK for
     * a caller that may be waiting on a result, and finishes.
     */
    private void closeAndReturn() {
        unregisterReceiver(finishReceiver);
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Covers closing by back, by the header button or by the system when no broadcast arrived,
        // so the receiver never outlives the activity.
        try {
            unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered in closeAndReturn
        }
        super.onDestroy();
    }
    /**
     * Builds a new adapter and a new dialog over the current questions each time it is called. The
     * dialog field must be set before any item click, because the click listener cancels it.
     */
    private void showQuestionPicker() {
        adapter =new SecurityAdapter(questions, context);
        dialog =new AlertDialog.Builder(this).create();
        View view =LayoutInflater.from(context).inflate(R.layout.eksp_list_dir, null);
        questionListView =(ListView) view.findViewById(R.id.id_list_dir);
        questionListView.setAdapter(adapter);
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();
        questionListView.setOnItemClickListener(new QuestionItemClickListener());
    }
    /**
     * Uses the clicked position directly as an index into questions, so the adapter must show the
     * items in list order.
     */
    class QuestionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            questionText.setText(questions.get(position).getSecond());
            selectedId =questions.get(position).getFirst();
            dialog.cancel();
        }
    }
}
