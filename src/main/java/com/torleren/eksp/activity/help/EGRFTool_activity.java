/*
 * Collects age, sex and a serum creatinine value with its unit, checks them, and asks
 * RiskCalculator for an eGFR figure that is shown as a normal or abnormal message. A submit runs
 * validateInput, then calculateResult. calculateResult stores the value and the inputs behind it
 * in fields and posts saveDialogRunnable half a second later. The dialog from showSaveDialog
 * writes those stored fields through EkspDao when a user is found under ShareKeys.USER_INFO, and
 * otherwise opens the login screen. The back button, back key, reset and onDestroy each remove the
 * pending runnable so the prompt is not shown afterwards.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.RiskCalculator;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;
import com.torleren.eksp.view.LineEditText;

public class EGRFTool_activity extends BaseActivity {
    private Context context;
    private EkspDao recordStore;

    private View rootView;
    private LineEditText ageInput;
    private RadioButton manRadio;
    private RadioButton womanRadio;
    private LineEditText creatinineInput;
    private RadioButton umolRadio;
    private RadioButton mgRadio;
    private Button submitButton;
    private Button cancelButton;

    private LinearLayout resultLayout;
    private TextView resultText;

    // title bar
    private ImageView backButton;
    private TextView titleText;

    /**
     * Last computed eGFR; null until the first successful submit, and read by the save dialog's
     * confirm handler.
     */
    private Double egfrValue;

    /** Inputs that produced egfrValue, captured by calculateResult and stored by showSaveDialog. */
    private String calcAge;
    private String calcSex;
    private String calcCreatinine;
    private String calcUnit;

    LogUtil logger = LogUtil.getDefault();
    /**
     * Created with no looper argument during field initialisation on the activity's thread, so
     * posted runnables run where the dialog can be shown.
     */
    private Handler handler =new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        recordStore = new EkspDao(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.eksp_tools_egfr, null);
        setContentView(rootView);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        ageInput = (LineEditText) rootView.findViewById(R.id.egfr_age);
        manRadio = (RadioButton) rootView.findViewById(R.id.egfr_man);
        womanRadio = (RadioButton) rootView.findViewById(R.id.egfr_woman);
        creatinineInput = (LineEditText) rootView.findViewById(R.id.egfr_xjg);
        umolRadio = (RadioButton) rootView.findViewById(R.id.egfr_xjg_umol);
        mgRadio = (RadioButton) rootView.findViewById(R.id.egfr_xjg_mg);
        submitButton = (Button) rootView.findViewById(R.id.egfr_sumbit);
        cancelButton = (Button) rootView.findViewById(R.id.egfr_cancle);

        resultLayout = (LinearLayout) rootView.findViewById(R.id.egfr_linear);
        resultText = (TextView) rootView.findViewById(R.id.egfr_result);

        backButton = (ImageView) rootView.findViewById(R.id.head_left_btn);
        titleText = (TextView) rootView.findViewById(R.id.head_text);

        backButton.setImageResource(R.drawable.eksp_go_back);
        titleText.setText("肾功能损害程度");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first keeps a save prompt from being posted after the activity has
                // finished.
                handler.removeCallbacks(saveDialogRunnable);
                EGRFTool_activity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetForm();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // calculateResult only runs once both inputs have passed validateInput, so it
                // receives a positive integer age and a positive creatinine number.
                if (validateInput()) {
                    calculateResult();
                }
            }
        });
    }

    private void calculateResult() {
        String age = ageInput.getText().toString().trim();
        String sex;
        // Any state other than the man radio counts as female, and any state other than umol
        // counts as mg/dl, so each radio pair yields exactly one of two values.
        if (manRadio.isChecked()) {
            sex = "男";
        } else {
            sex = "女";
        }
        String creatinineUnit;
        if (umolRadio.isChecked()) {
            creatinineUnit = "umol/l";
        } else {
            creatinineUnit = "mg/dl";
        }
        String creatinineValue = creatinineInput.getText().toString().trim();

        RiskCalculator calc = new RiskCalculator();
        egfrValue = calc.calculateEgfr(creatinineValue, creatinineUnit, age, sex);
        // The inputs are copied so the saved record matches egfrValue even if the form is edited
        // before the user confirms.
        calcAge = age;
        calcSex = sex;
        calcCreatinine = creatinineValue;
        calcUnit = creatinineUnit;
        String result;
        // Both bounds are inclusive: 80 and 125 give the normal message, while 79.9 or 126 give
        // the abnormal one.
        if (80 <= egfrValue && egfrValue <= 125) {
            result = "您的肾功能正常，请保持健康生活方式！";
        } else {
            result = "您的肾功能异常损害，请及时到三甲医院进一步检查！";
        }

        resultLayout.setVisibility(View.VISIBLE);
        resultText.setText(result);
        // Making the result block focusable and requesting focus takes focus away from the input
        // fields.
        resultLayout.setFocusable(true);
        resultLayout.setFocusableInTouchMode(true);
        resultLayout.requestFocus();
        resultLayout.requestFocusFromTouch();

        // Removing before posting means repeated submits leave only one pending prompt, timed from
        // the latest result.
        handler.removeCallbacks(saveDialogRunnable);
        handler.postDelayed(saveDialogRunnable, 500);
    }
    /**
     * Shows the save prompt; calculateResult posts it with a delay, and it is cancelled wherever
     * the form is reset or the activity goes away.
     */
    Runnable saveDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showSaveDialog();
        }
    };
    private void showSaveDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);
        confirmDialog.setTitle("提示");
        confirmDialog.setMessage("是否保存此次测试结果");
        confirmDialog.setNegativeText("不保存");
        confirmDialog.setPositiveText("保存");
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The logged-in user is looked up when the user confirms, not when the result was
                // computed.
                UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                if(userInfo!=null) {
                    // The current inputs are read again for the log; the record stores the inputs
                    // used for egfrValue.
                    String age = ageInput.getText().toString().trim();
                    String sex;
                    if (manRadio.isChecked()) {
                        sex = "男";
                    } else {
                        sex = "女";
                    }
                    String creatinineUnit;
                    if (umolRadio.isChecked()) {
                        creatinineUnit = "umol/l";
                    } else {
                        creatinineUnit = "mg/dl";
                    }
                    String creatinineValue = creatinineInput.getText().toString().trim();
                    logger.log(age);
                    logger.log(sex);
                    logger.log(creatinineValue);
                    logger.log(creatinineUnit);
                    logger.log(egfrValue);
                    // The record stores the inputs captured by calculateResult, together with
                    // egfrValue turned into text by string concatenation.
                    recordStore.insertEgrfTest(userInfo.getId(), calcAge, calcSex, calcCreatinine, calcUnit, egfrValue + "");
                    ToastHelper.getInstance(context).show("保存成功");
                }else{
                    // Without a stored user nothing is saved, and the result remains only in the
                    // fields until the next submit.
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Checks age first and stops at the first problem, so at most one toast appears per submit.
     */
    private Boolean validateInput() {
        String age = ageInput.getText().toString().trim();
        if (age == null || age == "" || age.equals("")) {
            ToastHelper.getInstance(context).show("请填写年龄！");
            return false;
        } else {
            Integer ageValue;
            try {
                // Integer.valueOf rejects decimals and other text, so "45.5" or "abc" fails here
                // while "45" passes.
                ageValue = Integer.valueOf(age);
            } catch (NumberFormatException e) {
                ToastHelper.getInstance(context).show("年龄格式不正确！");
                return false;
            }
            // Accepted ages are 1 to 150; "0" and "151" each get their own message.
            if (ageValue <= 0) {
                ToastHelper.getInstance(context).show("年龄不能小于等于0！");
                return false;
            } else if (ageValue > 150) {
                ToastHelper.getInstance(context).show("年龄不能大于150！");
                return false;
            }
        }

        String creatinine = creatinineInput.getText().toString().trim();
        if (creatinine == null || creatinine == "" || creatinine.equals("")) {
            ToastHelper.getInstance(context).show("请填写血肌酐值！");
            return false;
        } else {
            Double creatinineValue;
            try {
                creatinineValue = Double.parseDouble(creatinine);
            } catch (NumberFormatException e) {
                ToastHelper.getInstance(context).show("血肌酐值格式不正确！");
                return false;
            }
            // Zero is rejected along with negatives, so "0" fails while a positive decimal such as
            // "0.9" passes.
            if (creatinineValue <= 0) {
                ToastHelper.getInstance(context).show("血肌酐值不能小于0！");
                return false;
            }
        }
        return true;
    }

    private void resetForm() {
        // Cancels a pending save prompt so it does not open over the cleared form, then restores
        // the man and umol/l defaults and hides the result.
        handler.removeCallbacks(saveDialogRunnable);
        ageInput.setText("");
        manRadio.setChecked(true);
        womanRadio.setChecked(false);
        creatinineInput.setText("");
        umolRadio.setChecked(true);
        mgRadio.setChecked(false);

        resultLayout.setVisibility(View.GONE);
        resultText.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here; repeated events from a held key go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handler.removeCallbacks(saveDialogRunnable);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending prompt when the activity is destroyed by a route that does not pass
        // through the back handlers.
        handler.removeCallbacks(saveDialogRunnable);
        super.onDestroy();
    }


}
