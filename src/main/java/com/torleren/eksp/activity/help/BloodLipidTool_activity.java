/*
 * Reads four blood lipid values (TC, HDL, LDL, TG), each with an mmol or mg unit choice. It grades
 * each value against fixed bands, shows a coloured message per value, and offers to save the
 * entry. evaluateResults fills a fresh BloodLipid in the shared bloodLipid field and then
 * schedules the save prompt 500 ms later through a Handler. On confirm, the prompt saves that
 * field for the stored user. resetForm clears the inputs and the record and cancels the pending
 * prompt. Back, finish and onDestroy also remove the prompt. A non-numeric entry aborts the
 * evaluation, and the click listener reports it with a toast.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.BloodLipid;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;
import com.torleren.eksp.view.TitleBar;

/**
 * 血脂检测
 */
public class BloodLipidTool_activity extends BaseActivity {
    /**
     * 根视图
     */
    private View rootView;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 血脂因子
     */
    private BloodLipid bloodLipid;
    /**
     * 血脂-TC
     */
    private EditText tcInput;
    /**
     * When checked, TC is graded in mmol/L and stored with unit "mmol"; otherwise the mg branch
     * applies. resetForm checks it again.
     */
    private RadioButton tcMmolRadio;
    private RadioButton tcMgRadio;
    /**
     * 血脂-HDL
     */
    private EditText hdlInput;
    /**
     * Same mmol/mg choice for HDL; if the mmol radio is not checked, the mg bands are used.
     */
    private RadioButton hdlMmolRadio;
    private RadioButton hdlMgRadio;
    /**
     * 血脂-LDL
     */
    private EditText ldlInput;
    /**
     * Same mmol/mg choice for LDL.
     */
    private RadioButton ldlMmolRadio;
    private RadioButton ldlMgRadio;

    /**
     * 血脂-TG
     */
    private EditText tgInput;
    /**
     * Same mmol/mg choice for TG.
     */
    private RadioButton tgMmolRadio, tgMgRadio;
    private Button submitButton, cancelButton;

    /**
     * Hidden until the first evaluation; resetForm hides it again.
     */
    private LinearLayout resultLayout;
    private TextView tcResultText, hdlResultText, ldlResultText, tgResultText;

    private ImageView backButton;// 顶部标题左侧返回按钮
    private TextView titleText;// 顶部标题
    private TextView headerRightText;// 顶部标题右侧按钮

    private TitleBar titleBar = null;

    /**
     * Bound to the UI thread at construction; used only for the delayed save prompt.
     */
    private Handler handler = new Handler();

    /**
     * 记录处理
     */
    private EkspDao recordService;

    /**
     * Deferred save prompt; cancelled before every repost, reset and exit, so at most one is
     * pending.
     */
    Runnable saveDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showSaveDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_tools_bloodlipid);

        context = this;
        recordService = new EkspDao(context);
        findViews();
        setupHeader(rootView);
    }

    /**
     * Looks up every input, unit radio, result label and header view. It then gives the back,
     * submit and cancel controls separate BloodLipidClickListener instances, each of which acts by
     * view id.
     */
    private void findViews() {
        /**
         * 总胆固醇（TC）
         */
        tcInput = (EditText) findViewById(R.id.e_tc);
        tcMmolRadio = (RadioButton) findViewById(R.id.r_tc_mmol);
        tcMgRadio = (RadioButton) findViewById(R.id.r_tc_mg);
        /**
         * 高密度脂蛋白（HDL）
         */
        hdlInput = (EditText) findViewById(R.id.e_hdl);
        hdlMgRadio = (RadioButton) findViewById(R.id.r_hdl_mg);
        hdlMmolRadio = (RadioButton) findViewById(R.id.r_hdl_mmol);
        /**
         * 低密度脂蛋白（LDL）
         */
        ldlInput = (EditText) findViewById(R.id.e_ldl);
        ldlMmolRadio = (RadioButton) findViewById(R.id.r_ldl_mmol);
        ldlMgRadio = (RadioButton) findViewById(R.id.r_ldl_mg);
        /**
         * 总甘油三脂（TG）
         */
        tgInput = (EditText) findViewById(R.id.e_tg);
        tgMmolRadio = (RadioButton) findViewById(R.id.r_tg_mmol);
        tgMgRadio = (RadioButton) findViewById(R.id.r_tg_mg);
        /**
         * 提交、取消按钮
         */
        submitButton = (Button) findViewById(R.id.b_sumbit);
        cancelButton = (Button) findViewById(R.id.b_cancle);
        /**
         * 计算结果布局
         */
        resultLayout = (LinearLayout) findViewById(R.id.lin_result);
        tcResultText = (TextView) findViewById(R.id.t_result1);
        hdlResultText = (TextView) findViewById(R.id.t_result2);
        ldlResultText = (TextView) findViewById(R.id.t_result3);
        tgResultText = (TextView) findViewById(R.id.t_result4);
        /**
         * 顶部标题栏
         */
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        titleText = (TextView) findViewById(R.id.head_text);
        headerRightText = (TextView) findViewById(R.id.head_right_text);

        backButton.setOnClickListener(new BloodLipidClickListener());
        submitButton.setOnClickListener(new BloodLipidClickListener());
        cancelButton.setOnClickListener(new BloodLipidClickListener());
    }

    private void setupHeader(View v) {
        titleText.setText("测血脂");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }

    /**
     * 评估结果
     */
    private void evaluateResults() {
        String resultTc = "";
        String resultHdl = "";
        String resultLdl = "";
        String resulttg = "";
        // A fresh record for each evaluation; the save dialog reads this field when confirmed, so
        // only the latest evaluation can be saved. Fields left empty are never set on it.
        bloodLipid = new BloodLipid();
        // Input that is empty or only whitespace counts as missing. Non-numeric text makes
        // Double.valueOf throw NumberFormatException, which ends this method early; the click
        // listener shows a toast, no labels get new text and no prompt is scheduled, but colours
        // already set for earlier fields remain.
        if (!tcInput.getText().toString().trim().equals("")
                && tcInput.getText().toString().trim() != "") {
            double tcdata = Double.valueOf(tcInput.getText().toString());
            // The entered text is stored as is, not the parsed number.
            bloodLipid.setTc(tcInput.getText().toString());
            if (tcMmolRadio.isChecked()) {// 选择的是mmol/L
                bloodLipid.setTc_unit("mmol");
                // mmol/L bands: up to 5.20 is normal (green), above 5.20 up to 5.72 is raised
                // (orange), above 5.72 is abnormal (red); for example 5.5 shows orange.
                if (tcdata <= 5.20) {
                    resultTc = "恭喜您，您的TC处于正常范围，请继续保持！";
                    tcResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (tcdata > 5.20 && tcdata <= 5.72) {
                    resultTc = "请注意，您的TC偏高，请到医院做进一步检查";
                    tcResultText.setTextColor(Color.parseColor("#FF9900"));
                } else if (tcdata > 5.72) {
                    resultTc = "请注意，您的TC异常，请到医院做进一步检查";
                    tcResultText.setTextColor(Color.RED);
                }
            } else {// 选择的是mg/dl
                bloodLipid.setTc_unit("mg");
                // mg has two bands only: exactly 200 takes this first branch and is normal, while
                // 200.1 is abnormal.
                if (tcdata <= 200) {
                    resultTc = "恭喜您，您的TC处于正常范围，请继续保持！";
                    tcResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (tcdata >= 200) {
                    resultTc = "请注意，您的TC异常，请到医院做进一步检查";
                    tcResultText.setTextColor(Color.RED);
                }
            }
        } else {
            resultTc = "TC未输入，无法检测";
            // Missing input uses the app's red colour resource rather than Color.RED.
            tcResultText.setTextColor(getResources().getColor(R.color.red));
        }

        if (!hdlInput.getText().toString().trim().equals("")
                && hdlInput.getText().toString().trim() != "") {
            double hdldata = Double.valueOf(hdlInput.getText().toString());
            bloodLipid.setHdl(hdlInput.getText().toString());
            if (hdlMmolRadio.isChecked()) {// 选择的是mmol/L
                bloodLipid.setHdl_unit("mmol");
                // HDL is graded from below: in mmol/L, 1.04 and up is normal, 0.91 up to under
                // 1.04 is low (for example 0.95), and under 0.91 is abnormal.
                if (hdldata >= 1.04) {
                    resultHdl = "恭喜您，您的HDL处于正常范围，请继续保持！";
                    hdlResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (hdldata >= 0.91 && hdldata < 1.04) {
                    resultHdl = "请注意，您的HDL偏低，请到医院做进一步检查";
                    hdlResultText.setTextColor(Color.parseColor("#FF9900"));
                } else if (hdldata < 0.91) {
                    resultHdl = "请注意，您的HDL异常，请到医院做进一步检查";
                    hdlResultText.setTextColor(Color.RED);
                }
            } else {// 选择的是mg/dl
                bloodLipid.setHdl_unit("mg");
                // mg bands: 40 and up is normal, 35 up to under 40 is low (for example 38 shows
                // orange), and under 35 is abnormal.
                if (hdldata >= 40) {
                    resultHdl = "恭喜您，您的HDL处于正常范围，请继续保持！";
                    hdlResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (hdldata >= 35 && hdldata < 40) {
                    resultHdl = "请注意，您的HDL偏低，请到医院做进一步检查";
                    hdlResultText.setTextColor(Color.parseColor("#FF9900"));
                } else if (hdldata < 35) {
                    resultHdl = "请注意，您的HDL异常，请到医院做进一步检查";
                    hdlResultText.setTextColor(Color.RED);
                }
            }
        } else {
            resultHdl = "HDL未输入，无法检测";
            hdlResultText.setTextColor(getResources().getColor(R.color.red));
        }

        if (!ldlInput.getText().toString().trim().equals("")
                && ldlInput.getText().toString().trim() != "") {
            double ldldata = Double.valueOf(ldlInput.getText().toString());
            bloodLipid.setLdl(ldlInput.getText().toString());
            if (ldlMmolRadio.isChecked()) {// 选择的是mmol/L
                bloodLipid.setLdl_unit("mmol");
                // LDL mmol/L: up to 3.12 is normal, above that up to 3.64 is raised, and above
                // 3.64 is abnormal.
                if (ldldata <= 3.12) {
                    resultLdl = "恭喜您，您的LDL处于正常范围，请继续保持！";
                    ldlResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (ldldata > 3.12 && ldldata <= 3.64) {
                    resultLdl = "请注意，您的LDL偏高，请到医院做进一步检查";
                    ldlResultText.setTextColor(Color.parseColor("#FF9900"));
                } else if (ldldata > 3.64) {
                    resultLdl = "请注意，您的LDL异常，请到医院做进一步检查";
                    ldlResultText.setTextColor(Color.RED);
                }
            } else {// 选择的是mg/dl
                bloodLipid.setLdl_unit("mg");
                // mg bands: up to 120 is normal, above 120 up to 140 is raised (for example 130),
                // and above 140 is abnormal.
                if (ldldata <= 120) {
                    resultLdl = "恭喜您，您的LDL处于正常范围，请继续保持！";
                    ldlResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (ldldata > 120 && ldldata <= 140) {
                    resultLdl = "请注意，您的LDL偏高，请到医院做进一步检查";
                    ldlResultText.setTextColor(Color.parseColor("#FF9900"));
                } else if (ldldata > 140) {
                    resultLdl = "请注意，您的LDL异常，请到医院做进一步检查";
                    ldlResultText.setTextColor(Color.RED);
                }
            }
        } else {
            resultLdl = "LDL未输入，无法检测";
            ldlResultText.setTextColor(getResources().getColor(R.color.red));
        }

        if (!tgInput.getText().toString().trim().equals("")
                && tgInput.getText().toString().trim() != "") {
            double tgdata = Double.valueOf(tgInput.getText().toString());
            bloodLipid.setTg(tgInput.getText().toString());
            if (tgMmolRadio.isChecked()) {// 选择的是mmol/L
                bloodLipid.setTg_unit("mmol");
                // TG has two bands in both units: 1.7 mmol/L or 150 mg is still normal, and
                // anything higher is abnormal, so 1.71 shows red.
                if (tgdata <= 1.7) {
                    resulttg = "恭喜您，您的TG处于正常范围，请继续保持！";
                    tgResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (tgdata > 1.7) {
                    resulttg = "请注意，您的tg异常，请到医院做进一步检查";
                    tgResultText.setTextColor(Color.RED);
                }
            } else {// 选择的是mg/dl
                bloodLipid.setTg_unit("mg");
                if (tgdata <= 150) {
                    resulttg = "恭喜您，您的TG处于正常范围，请继续保持！";
                    tgResultText.setTextColor(Color.parseColor("#00CC00"));
                } else if (tgdata > 150) {
                    resulttg = "请注意，您的TG异常，请到医院做进一步检查";
                    tgResultText.setTextColor(Color.RED);
                }
            }
        } else {
            resulttg = "TG未输入，无法检测";
            tgResultText.setTextColor(getResources().getColor(R.color.red));
        }
        // Texts are set only after all four fields have parsed, so a parse failure in any field
        // leaves all four labels as they were.
        resultLayout.setVisibility(View.VISIBLE);
        tcResultText.setText(resultTc);
        hdlResultText.setText(resultHdl);
        ldlResultText.setText(resultLdl);
        tgResultText.setText(resulttg);

        // Cancel before reposting, so repeated submits within 500 ms produce one dialog, half a
        // second after the last one.
        handler.removeCallbacks(saveDialogRunnable);
        handler.postDelayed(saveDialogRunnable, 500);
    }

    /**
     * 显示保存对话框
     */
    private void showSaveDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessageText("是否保存此次测试结果");
        confirmDialog.setNegativeText("不保存");
        confirmDialog.setPositiveText("保存");
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // Saving needs a stored user; without one the login screen opens and nothing is
                // written.
                UserInfo userInfo = (UserInfo) Share
                        .getObject(ShareKeys.USER_INFO);
                if (userInfo != null) {
                    // Saves the bloodLipid field as it stands at confirm time, which is the record
                    // from the most recent evaluation.
                    recordService.insertBloodLipid(userInfo.getId(), bloodLipid);
                    ToastHelper.getInstance(context).show("保存成功");
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 重置表单
     */
    private void resetForm() {
        // Cancels the pending prompt first, so a reset within half a second of submitting shows no
        // dialog; then it drops the evaluated record.
        handler.removeCallbacks(saveDialogRunnable);
        bloodLipid = null;
        tcInput.setText("");
        // Makes mmol/L the unit again for each field, and unchecks the matching mg radio
        // explicitly as well.
        tcMmolRadio.setChecked(true);
        tcMgRadio.setChecked(false);

        hdlInput.setText("");
        hdlMmolRadio.setChecked(true);
        hdlMgRadio.setChecked(false);

        ldlInput.setText("");
        ldlMmolRadio.setChecked(true);
        ldlMgRadio.setChecked(false);

        tgInput.setText("");
        tgMmolRadio.setChecked(true);
        tgMgRadio.setChecked(false);

        resultLayout.setVisibility(View.GONE);
        tcResultText.setText("");
        hdlResultText.setText("");
        ldlResultText.setText("");
        tgResultText.setText("");
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down (repeat count 0) is handled; it cancels the prompt, finishes and
        // returns true, so default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            handler.removeCallbacks(saveDialogRunnable);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Covers exits that bypass the back key and title button, so the delayed dialog never runs
        // against a destroyed activity.
        handler.removeCallbacks(saveDialogRunnable);
        super.onDestroy();
    }

    /**
     * 单击事件
     */
    private class BloodLipidClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.b_sumbit:// 提交按钮
                    // Only submit is wrapped, because only evaluation parses numbers; the catch
                    // leaves the form and any earlier results on screen.
                    try {
                        evaluateResults();
                    } catch (NumberFormatException e) {
                        ToastHelper.getInstance(context).show("请输入有效的数值");
                    }
                    break;
                case R.id.b_cancle:// 清除按钮
                    resetForm();
                    break;
                case R.id.head_left_btn:
                    handler.removeCallbacks(saveDialogRunnable);
                    finish();
                    break;
            }

        }
    }
}
