/*
 * Lets the user pick a height and a weight on two ruler views, turns them into a BMI value with a
 * health message, and offers to save the reading. Each ruler's change listener writes into
 * heightValue or weightValue. calculateBmi and the save dialog both read those two fields. After
 * each calculation a Handler posts the save prompt with a 500 ms delay. Every exit path, whether
 * the back key, the title back button or onDestroy, removes that pending prompt first.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.RiskCalculator;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;
import com.torleren.eksp.view.ScaleRulerView;

/**
 * BMI测量工具
 */
public class BMITool_activity extends BaseActivity {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 顶部标题栏左侧按钮
     */
    private ImageView backButton;
    /**
     * 顶部标题
     */
    private TextView titleText;
    /**
     * 用户身高
     */
    ScaleRulerView heightRuler;
    /**
     * Shows the height ruler's current value cut to a whole number, as set by the ruler listener.
     */
    TextView heightValueText;
    /**
     * 用户体重
     */
    ScaleRulerView weightRuler;
    /**
     * Shows the weight ruler's current value as its full float text, so fractions stay visible,
     * unlike the height label.
     */
    TextView weightValueText;
    /**
     * 提交按钮
     */
    Button submitButton;
    /**
     * BMI值
     */
    TextView bmiValueText;
    /**
     * BMI结果
     */
    TextView bmiResultText;
    /**
     * 结果布局
     */
    private RelativeLayout resultLayout;
    /**
     * 用户身高默认值
     */
    private float heightValue = 170;
    /**
     * 用户身高最大值
     */
    private float heightMax = 220;
    /**
     * 用户身高最小值
     */
    private float heightMin = 100;
    /**
     * 用户体重默认值
     */
    private float weightValue = 65;
    /**
     * 用户体重最大值
     */
    private float weightMax = 200;
    /**
     * 用户体重最小值
     */
    private float weightMin = 25;
    /**
     * 记录处理
     */
    private EkspDao recordService;
    /**
     * Created while the activity is constructed on the UI thread, so posted runnables run there;
     * it only ever posts saveDialogRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Deferred save prompt; each new calculation and each exit removes it before anything else, so
     * at most one is pending and it does not fire after the activity closes.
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
        setContentView(R.layout.eksp_tools_bmi);
        // Must run before the title setup and setupRulers, because both use the views it looks up.
        findViews();

        context = this;
        titleText.setText("BMI测量");
        backButton.setImageResource(R.drawable.eksp_go_back);
        recordService = new EkspDao(context);

        setupRulers();
    }

    private void findViews() {
        heightRuler = (ScaleRulerView) findViewById(R.id.scaleWheelView_height);
        heightValueText = (TextView) findViewById(R.id.tv_user_height_value);

        weightRuler = (ScaleRulerView) findViewById(R.id.scaleWheelView_weight);
        weightValueText = (TextView) findViewById(R.id.tv_user_weight_value);

        submitButton = (Button) findViewById(R.id.bmi_sumbit);

        titleText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);

        bmiValueText = (TextView) findViewById(R.id.bmi_value);
        bmiResultText = (TextView) findViewById(R.id.bmi_result);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_result);

        submitButton.setOnClickListener(new BmiClickListener());
        backButton.setOnClickListener(new BmiClickListener());
    }

    private void setupRulers() {
        // 身高
        heightRuler.initValue(heightValue, heightMax, heightMin);
        // Each ruler movement overwrites heightValue, which calculateBmi and the save handler
        // read; if the ruler never moves, the default 170 is used.
        heightRuler.setValueChangeListener(new ScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The (int) cast truncates: 170.8 shows as 170 while heightValue keeps 170.8.
                heightValueText.setText((int) value + "");//value是当前值
                heightValue = value;
            }
        });
        // 体重
        weightRuler.initValue(weightValue, weightMax, weightMin);
        weightRuler.setValueChangeListener(new ScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                weightValueText.setText(value + "");//value是当前值
                weightValue = value;
            }
        });
    }

    /**
     * 计算BMI
     */
    private void calculateBmi() {
        /**
         * 风险计算处理
         */
        RiskCalculator riskCalculator = new RiskCalculator();
        /**
         * 身高换算
         */
        Double tempHeight = Double.valueOf(heightValue) / 100;

        // Height is divided by 100 first, so the default 170 becomes 1.7; both values reach the
        // calculator as decimal text, here "65.0" and "1.7".
        Double tempBmi = riskCalculator.calculateBmi(weightValue + "", (tempHeight + ""));
        // Each band includes its lower bound: 24.99 is normal, 25 is overweight, and 40 or more is
        // severe; a NaN result matches no branch and leaves the message empty.
        String resultContent = "";
        if (tempBmi < 18.5) {
            resultContent = "您的体重过轻，请注意营养";
        } else if (tempBmi >= 18.5 && tempBmi < 25) {
            resultContent = "您的体重正常，请注意保持";
        } else if (tempBmi >= 25 && tempBmi < 30) {
            resultContent = "您已超重，请注意营养均衡";
        } else if (tempBmi >= 30 && tempBmi < 35) {
            resultContent = "您已轻度肥胖，请注意减肥";
        } else if (tempBmi >= 35 && tempBmi < 40) {
            resultContent = "您已中度肥胖，请注意减肥";
        } else if (tempBmi >= 40) {
            resultContent = "您已重度肥胖，请注意减肥";
        }


        resultLayout.setVisibility(View.VISIBLE);
        bmiResultText.setVisibility(View.VISIBLE);
        // Shown unrounded, as the Double's own text.
        bmiValueText.setText(tempBmi + "");
        bmiResultText.setText(resultContent);

        // Cancel before reposting, so repeated taps within 500 ms produce one dialog, half a
        // second after the last tap.
        handler.removeCallbacks(saveDialogRunnable);
        handler.postDelayed(saveDialogRunnable, 500);
    }

    /**
     * 提示对话框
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
                    // Reads the fields at the moment of confirming, so if a ruler moved after the
                    // calculation, the stored values differ from the ones shown.
                    recordService.insertBmi(userInfo.getId(), heightValue + "", weightValue + "", "0");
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
     * 按键事件处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down (repeat count 0) is handled here; it returns true, so default
        // back handling is skipped, while held-key repeats fall through to the superclass.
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
     * 点击事件
     */
    private class BmiClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves both buttons and chooses its action by view id.
            switch (v.getId()) {
                case R.id.bmi_sumbit:// 计算BMI
                    calculateBmi();
                    break;
                case R.id.head_left_btn:
                    handler.removeCallbacks(saveDialogRunnable);
                    finish();
                    break;
            }
        }

    }
}
