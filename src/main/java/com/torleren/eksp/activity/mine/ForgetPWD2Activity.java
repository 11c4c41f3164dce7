/*
 * Lets the user set a new password for the phone number passed in the "tel" extra. Submitting
 * checks the password locally, shows a loading dialog and posts phone and password asynchronously.
 * The reply comes back to the handler as a Message: cmd 1 carries the JSON body, and the
 * HttpClientUtil codes report transport errors. A reported success broadcasts "Exit2App" and
 * finishes the screen. A tap on the question row opens a picker over the questions list and stores
 * the chosen id. submitPassword is package-visible so AnswerCallback can also trigger it.
 */
package com.torleren.eksp.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.torleren.eksp.entity.ValueTriple;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.EmailValidator;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.listviewfilter.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPWD2Activity extends BaseActivity {

    /**
     * Shared with AnswerCallback: created in submitPassword, then dismissed by the handler or the
     * callback.
     */
    Dialog loadingDialog;
    LogUtil logger = LogUtil.getInstance() ;
    Context context;

    private ImageView backButton;
    private TextView titleText;
    private ClearEditText passwordEdit;
    private Button submitButton;

    private RelativeLayout questionLayout;
    private TextView questionText;
    private ImageView selectIcon;
    private EditText answerEdit;

    ListView questionListView;

    /**
     * Backs the picker, so a picker position indexes straight into it: getFirst is the question id
     * and getSecond the text shown.
     */
    List<ValueTriple> questions = new ArrayList<ValueTriple>() ;
    SecurityAdapter adapter;
    AlertDialog dialog;

    /**
     * Stays null until a question is picked in the dialog.
     */
    private String questionId;
    /**
     * Sent as the "phone" parameter; it is null when the launching intent has no "tel" extra.
     */
    private String phone ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_reg3);
        initViews();
        // Toasts, dialogs and AnswerCallback use context later. The listeners set in initViews
        // only fire after onCreate returns, so assigning it here is early enough.
        this.context = ForgetPWD2Activity.this ;

        initHeader();

        phone = getIntent().getStringExtra("tel");
        logger.log(phone);

    }

    //初始化界面
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        titleText = (TextView) findViewById(R.id.head_text);

        passwordEdit = (ClearEditText) findViewById(R.id.edittext_pwd);
        submitButton = (Button) findViewById(R.id.button_sumbit);

        //选择密保问题
        this.questionLayout = (RelativeLayout) findViewById(R.id.rl_1) ;
        this.questionText = (TextView) findViewById(R.id.tv_ques_1) ;
        this.selectIcon = (ImageView) findViewById(R.id.iv_select_1) ;
        this.answerEdit = (EditText) findViewById(R.id.edit_ans_1) ;

        // One listener class serves all three views and tells them apart by view id.
        questionLayout.setOnClickListener(new ViewClickListener());
        backButton.setOnClickListener(new ViewClickListener());
        submitButton.setOnClickListener(new ViewClickListener());
    }

    private void initHeader() {
        titleText.setText("设置密码");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }

    // 点击事件
    private class ViewClickListener implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.head_left_btn){
                finish();
            }else if(id == R.id.button_sumbit){
                submitPassword();
            }else if(id == R.id.rl_1){
                showQuestionDialog() ;
            }
        }
    }

    private void showQuestionDialog() {

        // A fresh adapter and dialog are built on every tap, so the fields always point at the
        // dialog currently shown.
        adapter = new SecurityAdapter(questions, context);
        dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(context).inflate(
                R.layout.eksp_list_dir, null);
        questionListView = (ListView) view.findViewById(R.id.id_list_dir);
        questionListView.setAdapter(adapter);
        dialog.setView(view);
        dialog.setCancelable(true);

        dialog.show();

        questionListView.setOnItemClickListener(new QuestionSelectListener());
    }

    class QuestionSelectListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The adapter wraps the same list, so position maps directly to
            // questions.get(position).
            questionText.setText(questions.get(position).getSecond());
            questionId = questions.get(position).getFirst();
            // Closing the picker after a pick leaves the chosen text in questionText.
            dialog.cancel();
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty, then length, then EmailValidator.
     * For example, "  abc123  " trims to 6 characters and passes the length check, while "abc12"
     * gets the length message.
     */
    final void submitPassword() {

        String password = passwordEdit.getText().toString().trim();
        if ("".equals(password)) {
            ToastHelper.getInstance(context).show("密码不能为空");
        } else if (password.length() < 6 || password.length() > 18) {
            ToastHelper.getInstance(context).show("密码长度为6-18位");
        } else if (!EmailValidator.isValidPassword(password)) {
            ToastHelper.getInstance(context).show("密码为6-18位数字或字母");
        }else {
            // Shown before the request; the handler dismisses it whatever the outcome.
            loadingDialog = CommonUtil.createLoadingDialog(context, "提交...");
            loadingDialog.show();

            Map<String,String> infos = new HashMap<String,String>() ;
            logger.log(phone);
            infos.put("phone", phone);
            infos.put("password", password);

            // The request is tagged with cmd 1, which the handler's case 1 matches to read the
            // JSON reply.
            HttpClientUtil.getInstance().asyncRequest(
                    1, "http://app.example//app/UpdateUserPassWord.ashx", infos,
                    HttpClientUtil.HttpMethod.POST, handler);
        }
    }

    /**
     * Created during field initialisation on the UI thread, so it binds to the main looper and
     * handleMessage can show toasts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismissed first so that every reply, success or error, clears the spinner.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                //代表cmd
                case 1:
                    try {
                        String json = msg.obj.toString();
                        logger.log(json);
                        JSONObject jobj = new JSONObject(json);

                        String isok = jobj.getString("isok");
                        // Only "0" and "1" are acted on; any other isok value shows nothing.
                        if (isok == "0" || isok.equals("0")) {
                            ToastHelper.getInstance(context).show("修改失败！");
                        } else if (isok == "1" || isok.equals("1")) {
                            ToastHelper.getInstance(context).show("修改密码成功！");
                            exitApp() ;
                        }

                    } catch (Exception e) {
                        logger.logError(e);
                        ToastHelper.getInstance(context).show("错误异常");
                    }
                    break;
                // Each transport failure code from HttpClientUtil maps to its own retry or error
                // toast.
                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_NET:
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    break;
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(context).show("服务器异常");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 退出程序
     */
    protected void exitApp() {

        Intent intent = new Intent() ;
        // Sends an implicit broadcast with action Exit2App, then closes this screen with
        // super.finish().
        intent.setAction("Exit2App") ;
        sendBroadcast(intent); // 该函数用于发送广播

        super.finish();
    }
}
