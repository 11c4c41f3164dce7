/*
 * Computes a salt intake figure from six form fields: days eaten at home, people, salt bags, soy
 * sauce bottles, sauce bottles and MSG bags. Submit runs validateInput and then calculate, which
 * hands the trimmed strings to RiskCalculator.calculateSaltIntake, shows the result, and posts a
 * save prompt 500 ms later. Confirming saves saltIntake under the stored user's id through
 * EkspDao, or opens LoginActivity when no user info is stored. The header back button, back key,
 * reset and onDestroy each remove the pending prompt, so it never appears after leaving or
 * clearing the form.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 功能：摄盐量计算工具
 */
public class SaltTool_activity extends BaseActivity{


	private EditText homeDaysEdit;
	private EditText peopleEdit;
	private EditText saltEdit;
	private EditText soySauceEdit;
	private EditText sauceEdit;
	private EditText msgEdit;
	private TextView resultText;
	private ImageView leftButton;
	private TextView headText;
	private Button submitButton;
	private Button cancelButton;
	private LinearLayout resultLayout;
	private EkspDao recordDao;
	/**
	 * Holds the last computed result and is read by the save dialog's confirm handler; the dialog
	 * is only posted after calculate has set it.
	 */
	Double saltIntake;
	private Context context;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The layout is inflated into a kept view so bindViews can look up every widget from it.
		rootView = LayoutInflater.from(context).inflate(R.layout.eksp_tools_salt, null);
		setContentView(rootView);
		recordDao = new EkspDao(context);
		bindViews(rootView);
	}

	private void bindViews(View rootView) {
		submitButton = (Button) rootView.findViewById(R.id.salt_sumbit);
		cancelButton = (Button) rootView.findViewById(R.id.salt_cancle);
		homeDaysEdit = (EditText) rootView.findViewById(R.id.salt_date);
		peopleEdit = (EditText) rootView.findViewById(R.id.salt_people);
		saltEdit = (EditText) rootView.findViewById(R.id.salt_salt);
		soySauceEdit = (EditText) rootView.findViewById(R.id.salt_soysauce);
		sauceEdit = (EditText) rootView.findViewById(R.id.salt_sauce);
		msgEdit = (EditText) rootView.findViewById(R.id.salt_ajinomoto);
		resultLayout = (LinearLayout) rootView.findViewById(R.id.salt_linear);
		resultText = (TextView) rootView.findViewById(R.id.salt_result);
		leftButton = (ImageView) rootView.findViewById(R.id.head_left_btn);
		headText = (TextView) rootView.findViewById(R.id.head_text);
		leftButton.setImageResource(R.drawable.eksp_go_back);
		headText.setText("食盐摄入量");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Drops a pending save prompt before finishing, so it cannot pop up over a closing
				// screen.
				handler.removeCallbacks(saveDialogRunnable);
				finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calculation runs only once every field passes, so RiskCalculator receives
				// non-empty numeric strings.
				if (validateInput()) {
					calculate();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetForm();
			}
		});
	}

	private void calculate() {
		String homeDaysStr = homeDaysEdit.getText().toString().trim();
		String peopleStr = peopleEdit.getText().toString().trim();
		String saltStr = saltEdit.getText().toString().trim();
		String soySauceStr = soySauceEdit.getText().toString().trim();
		String sauceStr = sauceEdit.getText().toString().trim();
		String msgStr = msgEdit.getText().toString().trim();
		RiskCalculator riskCalculator = new RiskCalculator();
		saltIntake = riskCalculator.calculateSaltIntake(homeDaysStr, peopleStr, saltStr, soySauceStr, sauceStr, msgStr);
		// The Double is concatenated with its default text form, for example 12.5 becomes "12.5".
		String result = "食盐摄入量为：" + saltIntake + "克";
		resultText.setText(result);
		resultLayout.setVisibility(View.VISIBLE);
		// The result block is made focusable and given focus in both normal and touch mode.
		resultLayout.setFocusable(true);
		resultLayout.setFocusableInTouchMode(true);
		resultLayout.requestFocus();
		resultLayout.requestFocusFromTouch();
		// Removing before posting means repeated submits within 500 ms still produce a single
		// prompt.
		handler.removeCallbacks(saveDialogRunnable);
		handler.postDelayed(saveDialogRunnable, 500);
	}

	/**
	 * Both this runnable and the handler are field initializers, so they exist before onCreate
	 * runs.
	 */
	Runnable saveDialogRunnable = new Runnable() {

		@Override
		public void run() {
			showSaveDialog();
		}
	};
	private Handler handler = new Handler();

	private void showSaveDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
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
				// The stored user info under USER_INFO decides the branch; null sends the user to
				// log in instead of saving.
				UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
				if(user != null){
					// Saves the result as text, for example "12.5".
					recordDao.insertSaltTest(user.getId(), saltIntake + "");
					ToastHelper.getInstance(context).show("保存成功");
				}else{
					startActivity(new Intent(context,LoginActivity.class));
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Checks the fields in order and stops at the first failure with a toast. Days must be in (0,
	 * 7], people must be above 0, and the other four must be at least 0. Example: days "8" fails
	 * the range check; "abc" throws NumberFormatException and gets the generic toast; "NaN"
	 * parses, but every comparison with it is false, so it is rejected.
	 */
	private Boolean validateInput() {
		String homeDaysStr = homeDaysEdit.getText().toString().trim();
		String peopleStr = peopleEdit.getText().toString().trim();
		String saltStr = saltEdit.getText().toString().trim();
		String soySauceStr = soySauceEdit.getText().toString().trim();
		String sauceStr = sauceEdit.getText().toString().trim();
		String msgStr = msgEdit.getText().toString().trim();

		try {
		// After trim, an empty field is caught by the equals("") check.
		if (homeDaysStr == null || homeDaysStr == "" || homeDaysStr.equals("")) {
			 ToastHelper.getInstance(this.context).show("请填写在家吃饭天数！");
			 return false;
		} else if (!(Double.valueOf(homeDaysStr) > 0 && Double.valueOf(homeDaysStr) <= 7)) {
			ToastHelper.getInstance(this.context).show("一周只有7天哦！");
			return false;
		}
		if (peopleStr == null || peopleStr == "" || peopleStr.equals("")) {
			 ToastHelper.getInstance(this.context).show("请填写就餐人数！");
			 return false;
		} else if (!(Double.valueOf(peopleStr) > 0)) {
			ToastHelper.getInstance(this.context).show("就餐人数不能小于0！");
			return false;
		}
		if (saltStr == null || saltStr == "" || saltStr.equals("")) {
			 ToastHelper.getInstance(this.context).show("请填写食盐袋数！");
			 return false;
		} else if (!(Double.valueOf(saltStr) >= 0)) {
			ToastHelper.getInstance(this.context).show("食盐袋数不能小于0！");
			return false;
		}
		if (soySauceStr == null || soySauceStr == "" || soySauceStr.equals("")) {
			 ToastHelper.getInstance(this.context).show("请填写酱油瓶数！");
			 return false;
		} else if (!(Double.valueOf(soySauceStr) >= 0)) {
			ToastHelper.getInstance(this.context).show("酱油瓶数不能小于0！");
			return false;
		}
		if (sauceStr == null || sauceStr == "" || sauceStr.equals("")) {
			 ToastHelper.getInstance(this.context).show("请填写酱类瓶数！");
			 return false;
		} else if (!(Double.valueOf(sauceStr) >= 0)) {
			ToastHelper.getInstance(this.context).show("酱类瓶数不能小于0！");
			return false;
		}
		if (msgStr == null || msgStr == "" || msgStr.equals("")) {
			 ToastHelper.getInstance(this.context).show("请填写味精袋数！");
			 return false;
		} else if (!(Double.valueOf(msgStr) >= 0)) {
			ToastHelper.getInstance(this.context).show("味精袋数不能小于0！");
			return false;
		}
		return true;
		} catch (NumberFormatException e) {
			ToastHelper.getInstance(this.context).show("请填写有效数字！");
			return false;
		}
	}

	private void resetForm() {
		// Cancels a pending prompt before clearing, so a reset form never asks to save the old
		// result.
		handler.removeCallbacks(saveDialogRunnable);
		homeDaysEdit.setText("");
		peopleEdit.setText("");
		saltEdit.setText("");
		soySauceEdit.setText("");
		sauceEdit.setText("");
		msgEdit.setText("");
		resultLayout.setVisibility(View.GONE);
		resultText.setText("");
	}

	@Override
	protected void onDestroy() {
		// Removes any queued prompt so the handler does not run it after the activity is
		// destroyed.
		handler.removeCallbacks(saveDialogRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; held-key repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handler.removeCallbacks(saveDialogRunnable);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
