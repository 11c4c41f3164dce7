/*
 * Lets the user add a diagnosis record on a screen with a date field and a result field, and
 * prefills the date field with today. Tapping the date field opens a DatePickerDialog, and the
 * chosen date is written back through DateUtil.formatDate. Tapping submit checks both fields, then
 * posts them with the stored user's id through HttpClientUtil. The reply arrives on handler, which
 * closes the loading dialog and then either finishes with RESULT_OK or shows a toast.
 */
package com.torleren.eksp.activity.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.DateUtil;
import com.torleren.eksp.utils.EmailValidator;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 描	述：添加诊断结果
 *
 */
public class DiagnosticResultsAddActivity extends BaseActivity {
	private Context context;
	private ImageView backButton;
	private TextView titleView;
	private TextView timeView, resultView;
	private Button submitButton;
	private Dialog progressDialog;
	/**
	 * Set in onCreate with the pattern yyyy-MM-dd. It is used to prefill the date and to format
	 * today when submit checks for future dates.
	 */
	private SimpleDateFormat dateFormat;

	LogUtil logger = LogUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_mine_diagnosticresultsadd);

		findViews();
		context = this;
		initHeader();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateTime = dateFormat.format(new Date());
		timeView.setText(dateTime);
	}

	private void findViews() {
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		titleView = (TextView) findViewById(R.id.head_text);
		timeView = (TextView) findViewById(R.id.et_time);
		resultView = (TextView) findViewById(R.id.et_result);
		submitButton = (Button) findViewById(R.id.bt_sumbit);

		backButton.setOnClickListener(new ButtonClickListener());
		submitButton.setOnClickListener(new ButtonClickListener());
		timeView.setOnClickListener(new ButtonClickListener());
	}

	private void initHeader() {
		backButton.setImageResource(R.drawable.eksp_go_back);
		titleView.setText("新增诊断结果");

	}

	/**
	 * One listener type serves the back button, the submit button and the date field, and tells
	 * them apart by view id.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_left_btn:
				DiagnosticResultsAddActivity.this.finish();
				break;
			case R.id.bt_sumbit: // 提交结果
				submit();
				break;
			case R.id.et_time:
				// The picker always starts at today, not at the date currently shown in the field.
				String recordDate = dateFormat.format(new Date());
				recordDate = DateUtil.toCompactDate(recordDate);
				// The fixed offsets assume toCompactDate returns an eight-character year-month-day
				// string with no separators.
				String year = recordDate.substring(0, 4);
				String month = recordDate.substring(4, 6);
				String day = recordDate.substring(6, 8);
				int y = Integer.valueOf(year);
				int m = Integer.valueOf(month);
				int d = Integer.valueOf(day);
				// 实例化DatePickerDialog这个类对象，
				DatePickerDialog dialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int y,
									int monthOfYear, int day) {
								// 在这里我们要得到我们所需要的时间Y,M,D，
								String yearText = String.valueOf(y);
								// DatePicker months run from 0 to 11, so index 2 becomes "3" here.
								// This matches the m - 1 passed when the dialog is built.
								String monthText = String.valueOf(monthOfYear + 1);
								String dayText = String.valueOf(day);
								// 这里注意y、monthOfYear、day是int类型的，所以要把它们转成String类型，
								String date = DateUtil.formatDate(yearText, monthText, dayText);
								timeView.setText(date);
							}

						}, y, m - 1, d);// 重点重点重点，这里的第二个参数因为monthOfYear是从0开始的，
										// 但我们习惯了1-12月，这里就要j减去1一下，
				dialog.show();
			}
		}
	}

	/**
	 * 验证新增数据的有效性以及提交
	 */
	private void submit() {
		// Checks run in this order: date format, then not after today, then a non-empty result.
		// The first failure shows a toast and returns before any request is sent.
		String time = timeView.getText().toString();
		String result = resultView.getText().toString();
		if (!EmailValidator.isDate(time)) {
			ToastHelper.getInstance(context).show("时间格式错误");
			return;
		} else {
			java.util.Date date = new java.util.Date();
			String today = dateFormat.format(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			// compareTo is positive only when the chosen day is after today; if either parse
			// throws, c stays 0 and the check passes. Both sides go through the same pattern, so
			// the time of day does not affect the comparison.
			int c = 0;
			try {
				c = sdf.parse(time).compareTo(sdf.parse(today));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (c > 0) {
				ToastHelper.getInstance(context).show("选择时间不能大于今天");
				return;
			}
		}
		if (result.length() <= 0) {
			ToastHelper.getInstance(context).show("请输入诊断结果");
			return;
		}
		// The loading dialog is kept in a field so handler can dismiss it when any reply arrives.
		progressDialog = CommonUtil.createLoadingDialog(context, "提交中……");
		progressDialog.show();
		Map<String, String> requestParams = new HashMap<String, String>();
		// Expects a logged-in user object to be stored under USER_INFO, and sends its id as uid.
		UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		logger.debug(userInfo);
		requestParams.put("uid", userInfo.getId());
		requestParams.put("result", result);
		requestParams.put("createtime", time);
		// Request code 1 comes back as msg.what and selects the success branch in handler.
		HttpClientUtil
				.getInstance()
				.asyncRequest(
						1,
						"http://app.example//app/UserDiagnostion.ashx",
						requestParams, HttpClientUtil.HttpMethod.POST, handler);

	}

	// 提交诊断结果的回调接口
		Handler handler = new Handler() {
			// The dialog is dismissed first for every message type, including codes no case
			// matches.
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					try {
						String jsonString = msg.obj.toString();
						logger.debug(jsonString);
						JSONObject jsonObject = new JSONObject(jsonString);
						// isok为0代表false,1代表true
						String isok = jsonObject.getString("isok");
						if ((isok == "0") || isok.equals("0")) {
							ToastHelper.getInstance(context).show("提交失败！");
						} else if ((isok == "1") || isok.equals("1")) {
							// RESULT_OK tells the calling screen that a record was added, before
							// this one closes.
							DiagnosticResultsAddActivity.this.setResult(RESULT_OK);
							DiagnosticResultsAddActivity.this.finish();
						}
					} catch (Exception e) {
						logger.error(e);
						ToastHelper.getInstance(context).show("错误异常");
					}
					break;
				case HttpClientUtil.APP_HTTP_NET:
					ToastHelper.getInstance(context).show("网络不稳定,请重试");
					break;
				case HttpClientUtil.APP_HTTP_TIMEOUT:
					ToastHelper.getInstance(context).show("访问服务器超时,请重试");
					break;
				case HttpClientUtil.APP_HTTP_NO_ADDRESS:
					ToastHelper.getInstance(context).show("您输入的域名地址有误");
					break;
				case HttpClientUtil.APP_HTTP_ERRO:
					ToastHelper.getInstance(context).show("服务器异常");
					break;
				}
			}
		};

}
