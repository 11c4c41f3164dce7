/*
 * Lets a newly registered user pick three security questions from a fixed list of five, answer
 * each, and send each question and answer pair as a separate POST to the CreateSecurity endpoint
 * for the user id stored in Share under USER_INFO. Tapping a question row records which row is
 * being edited in selectingIndex and selectedQuestionView. It then opens the list dialog built by
 * showQuestionPicker, whose item click writes the chosen text back and stores its position.
 * Submitting requires all three answers to be non-empty and then asks for confirmation through a
 * ConfirmDialog whose confirm callback calls submitAnswers. After three replies report isok "1",
 * PersonalInfoActivity is started with from=login and this screen closes.
 */
package com.torleren.eksp.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 密保问题
 */
public class SecurityPasswordActivity extends BaseActivity {

    LogUtil logger = LogUtil.getInstance();
    private Context context;

    private TextView titleText;
    private ImageView backButton;


    private TextView question1View,question2View,question3View;
    private ImageView select1Icon,select2Icon,select3Icon;

    private EditText answer1Edit,answer2Edit,answer3Edit;
    private Button submitButton;

    private RelativeLayout questionRow1,questionRow2,questionRow3;
    /**
     * Positions in questions last chosen for rows 1, 2 and 3, starting at 0, 1 and 2;
     * showQuestionPicker marks these three entries differently from the rest.
     */
    int q1DefaultIndex = 0,q2DefaultIndex = 1,q3DefaultIndex = 2;
    /**
     * Counts replies whose isok is "1" in the current round; submitAnswers resets it, and reaching
     * 3 moves on to the next screen.
     */
    int successCount = 0;
    private boolean confirmed = true;
    /**
     * The five choices offered to all three rows; the q*DefaultIndex fields hold indices into this
     * array.
     */
    private String[]questions = {
        "你的父亲叫什么?",
            "你的母亲叫什么?",
            "对你很重要的人叫什么?",
            "你的配偶叫什么?",
            "你第一次坐飞机是去哪儿?"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.eksp_encrypted);
        bindViews();
        context = this;
        setupHeader();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);

        question1View = (TextView) this.findViewById(R.id.tv_ques_1);
        select1Icon = (ImageView) this.findViewById(R.id.iv_select_1);
        answer1Edit = (EditText) this.findViewById(R.id.edit_ans_1);

        question2View = (TextView) this.findViewById(R.id.tv_ques_2);
        select2Icon = (ImageView) this.findViewById(R.id.iv_select_2);
        answer2Edit = (EditText) this.findViewById(R.id.edit_ans_2);

        question3View = (TextView) this.findViewById(R.id.tv_ques_3);
        select3Icon = (ImageView) this.findViewById(R.id.iv_select_3);
        answer3Edit = (EditText) this.findViewById(R.id.edit_ans_3);

        submitButton = (Button) findViewById(R.id.button_relogin);

        questionRow1 = (RelativeLayout) findViewById(R.id.rl_1);
        questionRow2 = (RelativeLayout) findViewById(R.id.rl_2);
        questionRow3 = (RelativeLayout) findViewById(R.id.rl_3);

        // One listener class serves every clickable view and dispatches on the view id, so each
        // separate instance behaves the same.
        submitButton.setOnClickListener(new ButtonClickListener());
        backButton.setOnClickListener(new ButtonClickListener());

        questionRow1.setOnClickListener(new ButtonClickListener());
        questionRow2.setOnClickListener(new ButtonClickListener());
        questionRow3.setOnClickListener(new ButtonClickListener());
    }

    private void setupHeader() {
        titleText.setText("密保问题");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }

    private class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            //所有按钮的点击事件
            int id = v.getId();
            if (id == R.id.head_left_btn) {
                finish();
            } else if (id == R.id.button_relogin) {
                String answer1 = answer1Edit.getText().toString().trim();
                String answer2 = answer2Edit.getText().toString().trim();
                String answer3 = answer3Edit.getText().toString().trim();
                // Answers are trimmed first, so an answer of only spaces counts as empty.
                if (answer1.isEmpty()==true || answer2.isEmpty()==true || answer3.isEmpty()==true) {
                    ToastHelper.getInstance(context).show("答案不能为空");
                } else {
                    showConfirmDialog();
                }
            } else if (id == R.id.rl_1) {
                selectedQuestionView = question1View;
                selectingIndex = 1;
                showQuestionPicker(selectedQuestionView);
            } else if (id == R.id.rl_2) {
                selectingIndex = 2;
                selectedQuestionView = question2View;
                showQuestionPicker(selectedQuestionView);
            } else if (id == R.id.rl_3) {
                selectingIndex = 3;
                selectedQuestionView = question3View;
                showQuestionPicker(selectedQuestionView);
            }
        }
    }

    /** 远程提交三个问题 */
    private void submitAnswers() {
        // question and answer are overwritten on each loop pass with the row matching i before
        // they are added as parameters.
        String question = null;
        String answer = null;

        // Reset so that replies counted in an earlier round cannot add up to 3 in this one.
        successCount = 0;

        // Expects the UserInfo stored under USER_INFO, as Reg2Activity stores it after a
        // successful registration.
        UserInfo user = (UserInfo)Share.getObject(ShareKeys.USER_INFO);
        String id = user.getId();
        for(int i=0;i<3;i++) {
            // Each of the three requests gets its own RequestParams carrying uid, question and
            // answer as query string parameters, although it is sent with post.
            String url = "http://api.example//app/CreateSecurity.ashx?";
            RequestParams params = new RequestParams(url);
            params.addQueryStringParameter("uid",id);
            if (i == 0) {
                question = question1View.getText().toString().trim();
                answer = answer1Edit.getText().toString().trim();
            }
            if (i == 1) {
                question = question2View.getText().toString().trim();
                answer = answer2Edit.getText().toString().trim();
            }
            if (i == 2) {
                question = question3View.getText().toString().trim();
                answer = answer3Edit.getText().toString().trim();
            }
            params.addQueryStringParameter("question", question);
            params.addQueryStringParameter("answer", answer);
            // The three callbacks can arrive in any order, and success is judged only by the
            // count. A reply with any other isok shows a toast without counting, so that round can
            // then never reach 3.
            x.http().post(params,new Callback.CommonCallback<String>(){

                @Override
                public void onSuccess(String s) {
                    logger.debug("result=" + s);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(s);
                        // isok is read as a string and compared with "1".
                        if ("1".equals(object.getString("isok")) || "1" == object.getString("isok")) {
                            successCount++;
                            if(successCount == 3) {
                                Intent intent = new Intent(context,PersonalInfoActivity.class);
                                intent.putExtra("from","login");
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            ToastHelper.getInstance(context).show("提交失败");
                        }
                    }catch(Exception e){
                        logger.debug("parse error=" + e);
                        ToastHelper.getInstance(context).show("提交失败");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    //提问选择
    List<ValueTriple>questionItems = new ArrayList<>();
    ValueTriple questionItem;
    SecurityAdapter questionAdapter;
    ListView questionList;
    AlertDialog pickerDialog;
    TextView selectedQuestionView;
    int selectingIndex;
    /**
     * Rebuilds the item list on every call: the third field is "0" for the three indices currently
     * held by the rows and "1" for the rest, and SecurityAdapter renders from that. With the
     * starting values 0, 1 and 2, only entries 3 and 4 get "1". A new AlertDialog is created each
     * time.
     */
    private void showQuestionPicker(View v) {
        questionItems.clear();
        for(int i=0;i<questions.length;i++) {
            questionItem = new ValueTriple();
            questionItem.setSecond(questions[i]);
            if(i == q1DefaultIndex || i == q2DefaultIndex || i == q3DefaultIndex) {
                questionItem.setThird("0");
            } else {
                questionItem.setThird("1");
            }
            questionItems.add(questionItem);
        }
        questionAdapter = new SecurityAdapter(questionItems,context);
        pickerDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(context).inflate(R.layout.eksp_list_dir,null);
        questionList = (ListView) view.findViewById(R.id.id_list_dir);
        questionList.setAdapter(questionAdapter);
        pickerDialog.setView(view);
        pickerDialog.setCancelable(true);
        pickerDialog.show();
        // The item listener is attached after show; it only fires on a later tap, so it is in
        // place before any item can be chosen.
        questionList.setOnItemClickListener(new QuestionItemClickListener());
    }

    class QuestionItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes questionItems, which is filled in the same order as questions, so
            // it is also the index stored below.
            selectedQuestionView.setText(questionItems.get(position).getSecond());
            // selectingIndex was set by the row click that opened this picker and decides which
            // row's stored index changes; the next picker then marks the new position.
            switch(selectingIndex) {
                case 1:
                    q1DefaultIndex = position;
                    break;
                case 2:
                    q2DefaultIndex = position;
                    break;
                case 3:
                    q3DefaultIndex = position;
                    break;
            }
            // Closes this picker instance; showQuestionPicker builds a fresh one next time.
            pickerDialog.cancel();
        }
    }

    ConfirmDialog confirmDialog;
    /**
     * The dialog and its listener are created only on the first call; later calls show the same
     * instance again if it is not already showing, so the texts and callbacks set here stay in
     * force.
     */
    private void showConfirmDialog() {
        if(confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context);

            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setCancelable(true);
            confirmDialog.setTitleText("提示");
            confirmDialog.setMessageText("确定提交问题答案吗?");
            confirmDialog.setConfirmText("确定");
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    // Confirming starts the three submissions; each confirm starts a new round,
                    // which resets successCount.
                    submitAnswers();
                }

                @Override
                public void onCancel() {
                    ToastHelper.getInstance(context).show("取消！");
                    // Cancelling only shows a toast and clears confirmed, leaving the entered
                    // answers in place for another attempt.
                    confirmed = false;
                }
            });
        }else{
            if(!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }
}
