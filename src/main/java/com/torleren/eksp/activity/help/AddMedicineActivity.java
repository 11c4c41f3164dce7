/*
 * Shows a form for adding a medicine, or editing one passed in, and returns the filled entity to
 * the caller. initData seeds the production date with today and the validity date with about two
 * years later. When the screen is opened from "manage", it then overlays the passed medicine. One
 * click listener handles every control: it first re-reads all fields, then opens a date picker, a
 * text dialog or the medicine list. On save it validates the name and sends the entity back with
 * RESULT_OK, and a chosen name returns through onActivityResult under request code 2.
 */
package com.torleren.eksp.activity.help;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.main.MedicinesListActivity;
import com.torleren.eksp.constant.Constants;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.DateUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.InputDialog;
import com.torleren.eksp.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 展示添加的用药的详情
 */
public class AddMedicineActivity extends BaseActivity {

	private Context context;
	private ImageView leftButton;
	private TextView headText, rightText, nameText, produceDateText, validityText, manufacturerText, warnText;
	private RadioButton adultRadio, kidRadio;
	private Button saveButton;
	private RelativeLayout nameLayout, produceDateLayout, validityLayout, manufacturerLayout, warnLayout;
	LogUtil logger = LogUtil.getInstance();
    private  boolean initialized = false;
    private InputDialog inputDialog;
    private TitleBar titleBar = null;
	/**
	 * Snapshot of the form text, refreshed at the start of every click.
	 */
	private String medicineName, produceDate, validityDate, manufacturer, dragCategory, remindDay;
	/**
	 * Parsed dates used as the initial selection of each date picker.
	 */
	int produceYear, produceMonth, produceDay;
	int validityYear, validityMonth, validityDay;
	/**
	 * Entity that save fills in and returns; in manage mode it is replaced by the passed one, so
	 * edits land on that object.
	 */
	MedicineDetail_Entity medicine;
	/**
	 * The launching intent, reused as the result intent on save.
	 */
	Intent intent;
	Bundle extras;
	String from = "";
	EkspDao medicineDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_medicine_add);
		initViews();
		context = this;
		initHeader();
		initData();
        // Created after initData; only the save check reads it, on a later click.
        medicineDao = new EkspDao(context);
        initialized = false;
	}

	private void initViews() {
		headText = (TextView) findViewById(R.id.head_text);
		leftButton = (ImageView) findViewById(R.id.head_left_btn);
		rightText = (TextView) findViewById(R.id.head_right_text);
		nameText = (TextView) findViewById(R.id.add_medicine_name);
		produceDateText = (TextView) findViewById(R.id.medicine_add_produce_date_txt);
		validityText = (TextView) findViewById(R.id.medicine_add_validity_txt);
		manufacturerText = (TextView) findViewById(R.id.medicine_add_manufacturer_txt);
		warnText = (TextView) findViewById(R.id.medicine_add_warn_txt);
		adultRadio = (RadioButton) findViewById(R.id.medicine_add_adult_rb);
		kidRadio = (RadioButton) findViewById(R.id.medicine_add_kid_rb);
		saveButton = (Button) findViewById(R.id.medicine_add_btn_save);
		nameLayout = (RelativeLayout) findViewById(R.id.rl_add_medicineName);
		produceDateLayout = (RelativeLayout) findViewById(R.id.rl_add_medicine_1);
		validityLayout = (RelativeLayout) findViewById(R.id.rl_add_medicine_2);
		manufacturerLayout = (RelativeLayout) findViewById(R.id.rl_add_medicine_3);
		warnLayout = (RelativeLayout) findViewById(R.id.rl_add_medicine_4);
		leftButton.setOnClickListener(new FormClickListener());
		rightText.setOnClickListener(new FormClickListener());
		saveButton.setOnClickListener(new FormClickListener());
		nameLayout.setOnClickListener(new FormClickListener());
		produceDateLayout.setOnClickListener(new FormClickListener());
		validityLayout.setOnClickListener(new FormClickListener());
		manufacturerLayout.setOnClickListener(new FormClickListener());
		warnLayout.setOnClickListener(new FormClickListener());
	}

	private void initData() {
		intent = getIntent();
		medicine = new MedicineDetail_Entity();
		from = intent.getStringExtra("from");
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(date);//获取格式化日期
		produceDateText.setText(today.trim());

		String dateStr = DateUtil.toCompactDate(today);
		// Default validity keeps the month, adds two to the year and moves the day back by one
		// unless it is the 1st. For example, year Y, month 3, day 15 gives Y+2, 03, 14, and day 1
		// stays 1. The compact date is read as four year digits followed by two month and two day
		// digits.
		validityYear = Integer.valueOf(dateStr.substring(0, 4)) + 2;
		validityMonth = Integer.valueOf(dateStr.substring(4, 6));
		validityDay = Integer.valueOf(dateStr.substring(6, 8));
		if (validityDay != 1) {
			validityDay = validityDay - 1;
		}
		StringBuffer validityDateText = new StringBuffer();
		String year = String.valueOf(validityYear);
		String month = String.valueOf(validityMonth);
		String day = String.valueOf(validityDay);
		validityDateText.append(year);
		validityDateText.append("-");
		// Month and day are padded to two digits so the text matches the yyyy-MM-dd form of the
		// production date.
		if (month.length() == 1) {
			validityDateText.append("0" + month);
		} else {
			validityDateText.append(month);
		}
		validityDateText.append("-");
		if (day.length() == 1) {
			validityDateText.append("0" + day);
		} else {
			validityDateText.append(day);
		}
		validityText.setText(validityDateText.toString());

		// In manage mode the passed medicine's name, dates and manufacturer replace the defaults
		// just set; the reminder days stay blank.
		if (from.equals("manage")) {
			medicine = (MedicineDetail_Entity) intent.getSerializableExtra("medicinesInfo");
			nameText.setText(medicine.getMedicineName());
			produceDateText.setText(medicine.getProductTime());
			validityText.setText(medicine.getValidateTime());
			manufacturerText.setText(medicine.getManufacturer());
		}
	}

	private void initHeader() {
		headText.setText("添加新药");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.eksp_go_back);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("取消");
	}

	private class FormClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Every click, even back or cancel, re-reads and parses both date fields first. A
			// date that does not parse falls back to today's date.
			medicineName = nameText.getText().toString().trim();
			produceDate = produceDateText.getText().toString().trim();
			validityDate = validityText.getText().toString().trim();
			manufacturer = manufacturerText.getText().toString().trim();
			remindDay = warnText.getText().toString().trim();

			// Indexes 0, 1 and 2 hold year, month and day.
			int[] produce = DateUtil.toYearMonthDay(produceDate);
			produceYear = produce[0];
			produceMonth = produce[1];
			produceDay = produce[2];
			int[] validity = DateUtil.toYearMonthDay(validityDate);
			validityYear = validity[0];
			validityMonth = validity[1];
			validityDay = validity[2];

			int id = v.getId();
			if (id == R.id.head_left_btn) {
				finish();
			} else if (id == R.id.head_right_text) {//取消
				finish();
			} else if (id == R.id.medicine_add_btn_save) {//保存
				extras = new Bundle();
				// The name was trimmed above, so a name of only spaces is rejected here as empty.
				if (medicineName.equals("")| medicineName.isEmpty()) {
					ToastHelper.getInstance(context).show("药品名不能为空");
				} else if (!isMedicineNameAvailable(medicineName)) {
					ToastHelper.getInstance(context).show("该药品已经存在");
				} else {

					// Category is adult when that radio is checked, and child in every other case.
					if (adultRadio.isChecked()) {
						dragCategory = "成人";
					} else {
						dragCategory = "儿童";
					}

					// The user object is read from shared storage, and its id becomes the
					// medicine's uid.
					UserInfo userInfo = (UserInfo) Share.getObject(Constants.USER_INFO);
					medicine.setMedicineName(medicineName);
					medicine.setProductTime(produceDate);
					medicine.setValidateTime(validityDate);
					medicine.setManufacturer(manufacturer);
					medicine.setRemindDay(remindDay);
					medicine.setDragCategory(dragCategory);
					medicine.setUid(userInfo.getId());
					// The caller reads the entity under this key, carried back on the launching
					// intent.
					extras.putSerializable("medicineManageInfo", medicine);
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (id == R.id.rl_add_medicineName) {//药品名选择
				// Request code 2 is the one onActivityResult handles to fill in the name.
				startActivityForResult(new Intent(context, MedicinesListActivity.class), 2);
			} else if (id == R.id.rl_add_medicine_1) {//生产日期
				// DatePickerDialog months are 0-based, so the stored month is lowered by one on
				// the way in and the chosen month raised by one before formatting.
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						String date = DateUtil.formatDate(String.valueOf(year), String.valueOf(month + 1), String.valueOf(dayOfMonth));
						produceDateText.setText(date);
					}
				}, produceYear, produceMonth-1, produceDay).show();
			} else if (id == R.id.rl_add_medicine_2) {//有效期
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						String date = DateUtil.formatDate(String.valueOf(year), String.valueOf(month + 1), String.valueOf(dayOfMonth));
						validityText.setText(date);
					}
				}, validityYear, validityMonth-1, validityDay).show();
			} else if (id == R.id.rl_add_medicine_3) {//生产厂家
				// The current field text is passed in so the dialog opens with it prefilled.
				showInputDialog(manufacturer, "请输入生产厂家", manufacturerText);
			} else if (id == R.id.rl_add_medicine_4) {//提醒天数
				showInputDialog(remindDay, "请输入提前提醒的天数", warnText);
			}

		}
	}

	//文字输入弹出框
	private void showInputDialog(String content, String hintContent, final TextView target) {
		inputDialog = new InputDialog(context);
		inputDialog.setCanceledOnTouchOutside(true);
		inputDialog.setCancelable(true);
		inputDialog.setContent(content);
		inputDialog.setHint(hintContent);
		inputDialog.show();
		// Only the reminder-days dialog opens the soft keyboard at once.
		if (warnText == target){
			inputDialog.showSoftInput();//弹出输入框同时弹出软键盘
		}
		inputDialog.setOnInputListener(new InputDialog.InputListener() {
			@Override
			public void onInput(String text) {
				// The entered text goes straight into the row it came from; the next click's
				// re-read picks up the new value.
				target.setText(text);
				inputDialog.dismiss();
			}
		});
	}

	//检查药品名是否存在
	private Boolean isMedicineNameAvailable(String str) {
		// Starts true, so an empty store means every name is available.
		Boolean result = true;
		List<MedicineDetail_Entity> medicineDetail_Entities = medicineDao.queryMedicineDetails(1);
		for (int i = 0; i < medicineDetail_Entities.size(); i++) {
			MedicineDetail_Entity entity = medicineDetail_Entities.get(i);
			// Exact, case-sensitive match; the first hit returns false immediately.
			if (entity.getMedicineName().equals(str)) {
				return result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are read, so a cancelled pick leaves the name untouched.
		if (resultCode == RESULT_OK) {
			String s = data.getStringExtra("medicineName");
			logger.debug("data" + data);
			switch (requestCode) {
				case 2:
					nameText.setText(s);
					break;
				default:
					break;
			}
		}
	}
}
