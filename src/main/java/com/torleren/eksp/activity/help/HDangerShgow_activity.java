/*
 * Shows a hypertension risk-stratification report built from the Danger_entity passed in the
 * "entity" intent extra. showResult fills the grade label, two entry lists and a risk label by
 * combining the size of getXnxgbwxList, the getXyJudge grade, a diabetes flag and the size of
 * getHbzbfz. It then posts saveDialogTask with a 500 ms delay; confirming the dialog stores the
 * result through EkspDao when a UserInfo is in Share, and otherwise opens LoginActivity. The
 * buttons, the back key and onDestroy each remove the pending task before or while leaving.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.Danger_entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;
import com.torleren.eksp.view.TitleBar;

/**
 * 高血压危险分层
 */
public class HDangerShgow_activity extends BaseActivity {
	/**
	 * Read by showResult and by the save listener; stays null when the intent carries no "entity"
	 * extra.
	 */
	private Danger_entity dangerEntity;
	LogUtil logger = LogUtil.getInstance();
	private TitleBar titleBar = null;
	private View rootView;
	private Context context;
	private ImageView headLeftButton;
	private TextView headText;
	private boolean layoutReady = false;

	private Button submitButton;
	private Button cancelButton;

	private TextView levelText;
	private TextView contentText;
	private TextView resultText;
	private TextView lcContentText;

	private EkspDao recordDao;

	/**
	 * Created during construction on the main thread, so posted tasks run on the main looper and
	 * may touch views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.eksp_tools_dhangershow, null);
		setContentView(rootView);
		// bindViews must run before setupView, which sets the image on headLeftButton.
		bindViews();
		layoutReady = true;
		recordDao = new EkspDao(context);
		setupView(rootView);
		if (getIntent() != null) {
			dangerEntity = (Danger_entity) getIntent().getSerializableExtra(
					"entity");
		}
		// A NumberFormatException raised while building the result shows a toast and closes the
		// screen instead of leaving a partly filled report.
		try {
			showResult();
		} catch (NumberFormatException e) {
			ToastHelper.getInstance(context).show("请填写有效数字！");
			finish();
		}
	}

	private void bindViews() {
		headLeftButton = (ImageView) findViewById(R.id.head_left_btn);
		headText = (TextView) findViewById(R.id.head_text);

		submitButton = (Button) findViewById(R.id.tools_dhangershow_sumbit);
		cancelButton = (Button) findViewById(R.id.tools_dhangershow_cancle);
		levelText = (TextView) findViewById(R.id.dhangershow_level);
		contentText = (TextView) findViewById(R.id.dhangershow_content);
		resultText = (TextView) findViewById(R.id.dhangershow_result);
		lcContentText = (TextView) findViewById(R.id.dhangershow_lccontent);

		// Each view gets its own listener instance; they all dispatch on the clicked view's id.
		submitButton.setOnClickListener(new ResultClickListener());
		cancelButton.setOnClickListener(new ResultClickListener());
		headLeftButton.setOnClickListener(new ResultClickListener());

	}

	/**
	 * 显示测试结果
	 */
	public void showResult() {
		Integer riskFactorCount = dangerEntity.getXnxgbwxList().size();
		Integer complicationCount = dangerEntity.getHbzbfz().size();
		Integer bpGrade = dangerEntity.getXyJudge();
		// True when either judge string is non-empty. For example, kfxtJudge "" with a non-empty
		// chxtJudge still gives true.
		Boolean Diabetes = !(dangerEntity.kfxtJudge().equals("")
				&& dangerEntity.chxtJudge().equals(""));
		String listText = "";

		// bpGrade 0–3 picks the grade label and its colour. Any other value leaves levelText
		// unchanged. The "无" set in case 2 is overwritten when contentText is filled below.
		switch (bpGrade) {
		case 0:
			levelText.setText("正常值");
			levelText.setTextColor(Color.parseColor("#00CC00"));
			break;

		case 1:
			levelText.setText("1级高血压");
			levelText.setTextColor(Color.parseColor("#FFCC00"));
			break;

		case 2:
			levelText.setText("2级高血压");
			levelText.setTextColor(Color.parseColor("#FF9900"));
			contentText.setText("无");
			break;

		case 3:
			levelText.setText("3级高血压");
			levelText.setTextColor(Color.parseColor("#FF6600"));
			break;

		default:
			break;
		}
		// An empty list shows "无"; otherwise each entry is followed by a newline, so the text ends
		// with one.
		if (riskFactorCount == 0)
			listText = "无";
		else {
			for (int i = 0; i < dangerEntity.getXnxgbwxList().size(); i++) {
				listText += dangerEntity.getXnxgbwxList().get(i) + "\n";
			}
		}
		contentText.setText(listText);
		listText = "";
		if (complicationCount == 0)
			listText = "无";
		else {
			for (int i = 0; i < dangerEntity.getHbzbfz().size(); i++) {
				listText += dangerEntity.getHbzbfz().get(i) + "\n";
			}
		}
		resultText.setText(listText);

		// These risk blocks run in sequence, and a later one overwrites an earlier one. The order
		// is: no factors, then 1–2 factors, then diabetes or 3 or more factors, then any getHbzbfz
		// entry. For example, riskFactorCount=1, bpGrade=1 and complicationCount=2 first gives 中危
		// and ends as 极高危 in red.
		if (riskFactorCount == 0) {
			// These blocks recolour levelText, not lcContentText, so the grade label ends up in
			// the colour of the final risk. For example, bpGrade 2 with no factors keeps "2级高血压"
			// in #FF9900.
			switch (bpGrade) {
			case 0:
				lcContentText.setText("正常");
				levelText.setTextColor(Color.parseColor("#00CC00"));
				break;
			case 1:
				lcContentText.setText("低危");
				levelText.setTextColor(Color.parseColor("#FFCC00"));
				break;
			case 2:
				lcContentText.setText("中危");
				levelText.setTextColor(Color.parseColor("#FF9900"));
				break;
			case 3:
				lcContentText.setText("高危");
				levelText.setTextColor(Color.parseColor("#FF6600"));
				break;
			default:
				break;
			}
		}
		if (riskFactorCount >= 1 && riskFactorCount <= 2) {
			switch (bpGrade) {
			case 0:
				lcContentText.setText("低危");
				levelText.setTextColor(Color.parseColor("#FFCC00"));
				break;
			case 1:
				lcContentText.setText("中危");
				levelText.setTextColor(Color.parseColor("#FF9900"));
				break;
			case 2:
				lcContentText.setText("中危");
				levelText.setTextColor(Color.parseColor("#FF9900"));
				break;
			case 3:
				lcContentText.setText("极高危");
				levelText.setTextColor(Color.RED);
				break;
			default:
				break;
			}
		}
		// "糖尿病" is added only when diabetes was given. A lone "无" is replaced rather than
		// appended to.
		if (Diabetes == true || riskFactorCount >= 3) {
			if (Diabetes == true) {
				if (contentText.getText().toString().equals("无"))
					contentText.setText("糖尿病");
				else
					contentText.setText(contentText.getText().toString() + "\n"
							+ "糖尿病");
			}
			switch (bpGrade) {
			case 0:
				lcContentText.setText("高危");
				levelText.setTextColor(Color.parseColor("#FF6600"));
				;
				break;
			case 1:
				lcContentText.setText("高危");
				levelText.setTextColor(Color.parseColor("#FF6600"));
				break;
			case 2:
				lcContentText.setText("高危");
				levelText.setTextColor(Color.parseColor("#FF6600"));
				break;
			case 3:
				lcContentText.setText("极高危");
				levelText.setTextColor(Color.RED);
				break;
			default:
				break;
			}
		}
		// Any complication entry overrides every earlier outcome, whatever bpGrade is, including a
		// value outside 0–3.
		if (complicationCount != 0) {
			lcContentText.setText("极高危");
			levelText.setTextColor(Color.RED);
		}
		// showResult runs once from onCreate, so one dialog is queued per screen instance.
		handler.postDelayed(saveDialogTask, 500);// 延迟

	}

	/**
	 * A single shared instance, so removeCallbacks elsewhere can find and cancel the exact task
	 * that was posted.
	 */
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
				// lcContentText is read at confirm time, so the saved label is the final risk text
				// after all overrides.
				UserInfo userinfo = (UserInfo) Share
						.getObject(ShareKeys.USER_INFO);
				if (userinfo != null) {
					recordDao.insertHdangerTest(userinfo.getId(),
							dangerEntity.getWeight(), dangerEntity.getSsy(),
							dangerEntity.getSzy(),
							lcContentText.getText().toString());
					ToastHelper.getInstance(context).show("保存成功");
				} else {
					// Without a stored user nothing is saved; the login screen opens on top of
					// this report.
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}

			}

			@Override
			public void onCancel() {

			}
		});

	}

	private void setupView(View view) {
		if (titleBar == null) {
			titleBar = new TitleBar();
		}
		titleBar.attach(view);
		titleBar.setTitle("高血压危险分层报告");
		headLeftButton.setImageResource(R.drawable.eksp_go_back);
	}

	/**
	 * 按钮的点击事件
	 */
	private class ResultClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// 取消
			if (id == R.id.tools_dhangershow_cancle) {
				// Finishes this report and also the input screen when its static instance is set,
				// returning past both.
				handler.removeCallbacks(saveDialogTask);
				finish();
				if (HDanger2_activity.instance != null)
					HDanger2_activity.instance.finish();
			}
			// 重新计算
			else if (id == R.id.tools_dhangershow_sumbit) {
				handler.removeCallbacks(saveDialogTask);
				// Both screens are closed first, then a fresh HDanger2_activity is started, so
				// recalculation begins with a new input screen.
				finish();
				if (HDanger2_activity.instance != null)
					HDanger2_activity.instance.finish();
				Intent intent = new Intent();
				intent.setClass(context, HDanger2_activity.class);
				context.startActivity(intent);
			}
			// 头部的左键
			else if (id == R.id.head_left_btn) {
				handler.removeCallbacks(saveDialogTask);
				finish();
				if (HDanger2_activity.instance != null)
					HDanger2_activity.instance.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first key-down acts. Unlike the buttons, this closes only this screen, so an
		// open HDanger2_activity remains.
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
