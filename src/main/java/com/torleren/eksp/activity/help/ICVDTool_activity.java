/*
 * Runs an input form whose values are checked by validateInputs and, only when that returns true,
 * passed by showResult to RiskCalculator.assessRiskLevel. The returned label is kept in
 * resultLevel, mapped to one of five images and revealed with the result row. showResult posts
 * saveDialogTask after 500 ms. Confirming that dialog rereads several fields and saves them with
 * resultLevel through EkspDao, or opens LoginActivity when Share holds no user. resetForm restores
 * the defaults, hides the result and cancels any pending dialog. The back button and onDestroy
 * also cancel it.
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
import com.torleren.eksp.utils.RiskCalculator;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;
import com.torleren.eksp.view.LineEditText;

/**
 * 十年内心血管发病风险(ICVD)计算表
 */
public class ICVDTool_activity extends BaseActivity {

	private LineEditText ageInput;
	private RadioButton manRadio;
	private RadioButton womanRadio;
	private LineEditText heightInput;
	private LineEditText weightInput;
	private LineEditText ssyInput;
	private LineEditText szyInput;
	private LineEditText dgcInput;
	private RadioButton dgcUmolRadio;
	private RadioButton dgcMgRadio;
	private LineEditText xtInput;
	private RadioButton xtUmolRadio;
	private RadioButton xtMgRadio;
	private RadioButton xyFalseRadio;
	private RadioButton xyTrueRadio;
	private RadioButton tnbFalseRadio;
	private RadioButton tnbTrueRadio;

	private Button submitButton;
	private Button cancelButton;

	private LinearLayout resultLine;
	private ImageView leftBtn;
	private TextView headText;
	private ImageView resultImage;

	/**
	 * Set by showResult and read by the save listener; it holds the label from the most recent
	 * calculation.
	 */
	private String resultLevel;

	private Context context;
	private EkspDao recordDao;

	/**
	 * Posts to the main looper because the activity is constructed on the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_tools_icvd);
		bindViews();
		// bindViews uses no context, but the listeners it installs read this field on later
		// clicks, so it is set before any click can happen.
		context = this;
		recordDao = new EkspDao(context);
		initHeader();
	}

	private void bindViews() {
		ageInput = (LineEditText) findViewById(R.id.icvd_age);
		manRadio = (RadioButton) findViewById(R.id.icvd_man);
		womanRadio = (RadioButton) findViewById(R.id.icvd_woman);
		heightInput = (LineEditText) findViewById(R.id.icvd_height);
		weightInput = (LineEditText) findViewById(R.id.icvd_weight);
		ssyInput = (LineEditText) findViewById(R.id.icvd_ssy);
		szyInput = (LineEditText) findViewById(R.id.icvd_szy);
		dgcInput = (LineEditText) findViewById(R.id.icvd_dgc);
		dgcUmolRadio = (RadioButton) findViewById(R.id.icvd_dgc_umol);
		dgcMgRadio = (RadioButton) findViewById(R.id.icvd_dgc_mg);
		xtInput = (LineEditText) findViewById(R.id.icvd_xt);
		xtUmolRadio = (RadioButton) findViewById(R.id.icvd_xt_umol);
		xtMgRadio = (RadioButton) findViewById(R.id.icvd_xt_mg);
		xyFalseRadio = (RadioButton) findViewById(R.id.icvd_xy_f);
		xyTrueRadio = (RadioButton) findViewById(R.id.icvd_xy_t);
		tnbFalseRadio = (RadioButton) findViewById(R.id.icvd_tnb_f);
		tnbTrueRadio = (RadioButton) findViewById(R.id.icvd_tnb_t);

		submitButton = (Button) findViewById(R.id.icvd_sumbit);
		cancelButton = (Button) findViewById(R.id.icvd_cancle);

		resultLine = (LinearLayout) findViewById(R.id.icvd_line);
		leftBtn = (ImageView) findViewById(R.id.head_left_btn);
		headText = (TextView) findViewById(R.id.head_text);
		resultImage = (ImageView) findViewById(R.id.iv_result);

		submitButton.setOnClickListener(new ICVDClickListener());
		cancelButton.setOnClickListener(new ICVDClickListener());
		leftBtn.setOnClickListener(new ICVDClickListener());
	}

	private void initHeader() {
		headText.setText("十年内心血管发病风险(ICVD)");
		leftBtn.setImageResource(R.drawable.eksp_go_back);
	}

	/**
	 * 显示测试结果
	 */
	private void showResult() {
		// 获取用户输入的内容
		String age = ageInput.getText().toString().trim();
		String height = heightInput.getText().toString().trim();
		String weight = weightInput.getText().toString().trim();
		String ssy = ssyInput.getText().toString().trim();
		String szy = szyInput.getText().toString().trim();
		String dgc = dgcInput.getText().toString().trim();
		String xt = xtInput.getText().toString().trim();
		RiskCalculator rc = new RiskCalculator();
		// Each choice reads only one radio of its pair; when that radio is unchecked, the other
		// value is assumed.
		String sex = manRadio.isChecked() ? "男" : "女";
		String dgcUnit = dgcUmolRadio.isChecked() ? "mmol/l" : "md/dl";
		String hasXyZs = xyFalseRadio.isChecked() ? "否" : "是";
		String hasTnbZs = tnbFalseRadio.isChecked() ? "否" : "是";
		// The calculator receives the raw trimmed strings that validateInputs already parsed, not
		// numbers.
		resultLevel = rc.assessRiskLevel(sex, age, ssy, height, weight,
				hasXyZs, hasTnbZs, dgc, dgcUnit);
		resultImage.setVisibility(View.VISIBLE);
		// Exact string matches. A label outside these five leaves whichever image was last set,
		// and the image view is still made visible.
		if (resultLevel.equals("极低危")) {
			resultImage.setImageResource(R.drawable.eksp_rate_1);
		}
		if (resultLevel.equals("低危")) {
			resultImage.setImageResource(R.drawable.eksp_rate_2);
		}
		if (resultLevel.equals("中危")) {
			resultImage.setImageResource(R.drawable.eksp_rate_3);
		}
		if (resultLevel.equals("高危")) {
			resultImage.setImageResource(R.drawable.eksp_rate_4);
		}
		if (resultLevel.equals("极高危")) {
			resultImage.setImageResource(R.drawable.eksp_rate_5);
		}
		resultLine.setVisibility(View.VISIBLE);
		// Moves focus from the inputs to the result row after submit.
		resultLine.setFocusable(true);
		resultLine.setFocusableInTouchMode(true);
		resultLine.requestFocus();
		resultLine.requestFocusFromTouch();
		// Removing before posting means a second submit within 500 ms replaces the pending dialog
		// rather than queuing two.
		handler.removeCallbacks(saveDialogTask);
		handler.postDelayed(saveDialogTask, 500);// 延迟
	}

	Runnable saveDialogTask = new Runnable() {

		@Override
		public void run() {
			showSaveDialog();
		}
	};

	/**
	 * 保存测试结果提示框
	 */
	private void showSaveDialog() {
		ConfirmDialog saveDialog = new ConfirmDialog(context);
		saveDialog.setCanceledOnTouchOutside(true);
		saveDialog.setCancelable(true);
		saveDialog.setTitle("提示");
		saveDialog.setMessage("是否保存此次测试结果");
		saveDialog.setNegativeText("不保存");
		saveDialog.setPositiveText("保存");
		saveDialog.show();
		saveDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				UserInfo userinfo = (UserInfo) Share
						.getObject(ShareKeys.USER_INFO);
				if (userinfo != null) {
					// These fields are read again when the dialog is confirmed, not taken from the
					// values used for resultLevel.
					String weight = weightInput.getText().toString().trim();
					String ssy = ssyInput.getText().toString().trim();
					String szy = szyInput.getText().toString().trim();
					String gu = xtInput.getText().toString().trim();
					// The unit saved comes from the xt radio pair, independent of the dgc unit
					// passed to the calculator.
					String guUnit = xtUmolRadio.isChecked() ? "umol/l"
							: "mg/dl";
					recordDao.insertIcvdTest(userinfo.getId(), weight, ssy,
							szy, gu, guUnit, "" + resultLevel);
					ToastHelper.getInstance(context).show("保存成功");
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}

			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * 验证用户输入
	 */
	private Boolean validateInputs() {
		// 获取用户输入的内容
		String age = ageInput.getText().toString().trim();
		String height = heightInput.getText().toString().trim();
		String weight = weightInput.getText().toString().trim();
		String ssy = ssyInput.getText().toString().trim();
		String szy = szyInput.getText().toString().trim();
		String dgc = dgcInput.getText().toString().trim();
		String xt = xtInput.getText().toString().trim();

		// Fields are checked in the fixed order age, height, weight, ssy, szy, dgc, xt. The first
		// failure shows a single toast and returns false; true is returned only when every field
		// passes.
		Boolean isValid = false;
		try {
		// An empty field fails the equals("") test and gets its "请输入" toast. A non-empty field is
		// parsed before its range check.
		if ((age != null && age != "") && !age.equals("")) {
			Double iage = Double.valueOf(age);
			// Age must be strictly between 0 and 150, so 149.5 passes and 150 fails. Every later
			// field only needs to be above 0.
			if (0 < iage && iage < 150) {
				if ((height != null && height != "") && !height.equals("")) {
					Double dheight = Double.valueOf(height);
					// A negative value such as -3 also fails here and gets the "不能为0" message.
					if (0 < dheight) {
						if ((weight != null && weight != "")
								&& !weight.equals("")) {
							Double dweight = Double.valueOf(weight);
							if (0 < dweight) {
								if ((ssy != null && ssy != "")
										&& !ssy.equals("")) {
									Double dssy = Double.valueOf(ssy);
									if (0 < dssy) {
										if ((szy != null && szy != "")
												&& !szy.equals("")) {
											Double dszy = Double.valueOf(szy);
											if (0 < dszy) {
												if ((dgc != null && dgc != "")
														&& !dgc.equals("")) {
													Double ddgc = Double
															.valueOf(dgc);
													if (0 < ddgc) {
														if ((xt != null && xt != "")
																&& !xt.equals("")) {
															Double dxt = Double
																	.valueOf(xt);
															if (0 < dxt) {
																isValid = true;
															} else {
																ToastHelper
																		.getInstance(
																				context)
																		.show("输入血糖不能为0！");
															}
														} else {
															ToastHelper
																	.getInstance(
																			context)
																	.show("请输入血糖");
														}
													} else {
														ToastHelper
																.getInstance(
																		context)
																.show("输入胆固醇不能为0！");
													}
												} else {
													ToastHelper
															.getInstance(
																	context)
															.show("请输入胆固醇");
												}
											} else {
												ToastHelper.getInstance(context)
														.show("输入舒张压不能为0！");
											}
										} else {
											ToastHelper.getInstance(context)
													.show("请输入舒张压");
										}
									} else {
										ToastHelper.getInstance(context).show(
												"输入收缩压不能为0！");
									}
								} else {
									ToastHelper.getInstance(context).show(
											"请输入收缩压");
								}
							} else {
								ToastHelper.getInstance(context).show(
										"输入体重不能为0！");
							}
						} else {
							ToastHelper.getInstance(context).show("请输入体重");
						}
					} else {
						ToastHelper.getInstance(context).show("输入身高不能为0！");
					}
				} else {
					ToastHelper.getInstance(context).show("请输入身高");
				}
			} else {
				ToastHelper.getInstance(context).show("输入年龄应在0-150之间！");
			}
		} else {
			ToastHelper.getInstance(context).show("请输入年龄");
		}
		} catch (NumberFormatException e) {
			isValid = false;
			ToastHelper.getInstance(context).show("请输入正确的数字");
		}
		return isValid;
	}

	/**
	 * 重置表单
	 */
	private void resetForm() {
		// Cancelled first, so the save dialog cannot appear over the cleared form.
		handler.removeCallbacks(saveDialogTask);
		ageInput.setText("");
		// Both radios of each pair are set explicitly so the defaults match what showResult and
		// the save listener read.
		manRadio.setChecked(true);
		womanRadio.setChecked(false);
		heightInput.setText("");
		weightInput.setText("");
		ssyInput.setText("");
		szyInput.setText("");
		dgcInput.setText("");
		dgcUmolRadio.setChecked(true);
		dgcMgRadio.setChecked(false);
		xtInput.setText("");
		xtUmolRadio.setChecked(true);
		xtMgRadio.setChecked(false);
		xyFalseRadio.setChecked(true);
		xyTrueRadio.setChecked(false);
		tnbFalseRadio.setChecked(true);
		tnbTrueRadio.setChecked(false);
		// The result row and image stay hidden until the next successful submit.
		resultLine.setVisibility(View.GONE);
		resultImage.setVisibility(View.GONE);
		// Focus returns to the first field so the user can start again at the top.
		ageInput.setVisibility(View.VISIBLE);
		ageInput.setFocusable(true);
		ageInput.setFocusableInTouchMode(true);
		ageInput.requestFocus();
		ageInput.requestFocusFromTouch();
	}

	/**
	 * 监听按钮
	 */
	private class ICVDClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// 重置表单
			if (id == R.id.icvd_cancle) {
				resetForm();
			}
			// 提交表单
			else if (id == R.id.icvd_sumbit) {
				// showResult runs only after validation passes. Its calculator call relies on
				// every field being non-empty and parsed.
				Boolean isValid = validateInputs();
				if (isValid) {
					showResult();
				}
			}
			// 返回
			else if (id == R.id.head_left_btn) {
				handler.removeCallbacks(saveDialogTask);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first key-down acts. It cancels the pending dialog and finishes without
		// reaching the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handler.removeCallbacks(saveDialogTask);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Prevents the delayed dialog from opening with this destroyed activity as its context.
		handler.removeCallbacks(saveDialogTask);
		super.onDestroy();
	}

}
