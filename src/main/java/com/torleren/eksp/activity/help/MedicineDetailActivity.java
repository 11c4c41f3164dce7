/*
 * Shows one medicine record received through the launching intent, lets the user edit its fields,
 * and hands the outcome back to the caller as an activity result. onCreate binds the views, reads
 * the entity and its id from the intent and fills the form. Every click goes through one listener,
 * which first reads the current texts back into fields and then acts. Date rows open a date
 * picker, text rows open an input dialog, and the name row starts a medicine list screen whose
 * chosen name comes back in onActivityResult. Save checks the new name against stored records
 * before returning "modify"; the header's right text returns "delete".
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
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.utils.DateUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.InputDialog;
import com.torleren.eksp.view.TitleBar;

import java.util.List;

public class MedicineDetailActivity extends BaseActivity {
	private Context context; //上下文环境
	
	//View相关
	private TextView headText, headRightText; //定义标题
	private ImageView headLeftBtn; // 返回
	/** 定义控件 */
	private TextView 
			nameText, //药品名称
			productDateText, //生产日期
			validityText, //有效期
			manufacturerText, //生产厂家
			remindText; //提醒天数
	private RadioButton
			adultRadio, //成年
			kidRadio; //儿童
	private RelativeLayout
			nameLayout,
			dateProduceLayout, 
			validityLayout, 
			manufacturerLayout, 
			remindLayout; 
	private Button saveButton; //保存按钮
	/** 展示的对话框 */
	private InputDialog inputDialog;
	private boolean pending = false;
	private TitleBar titleBar = null;
	private String
			medicineName, //药品名称
			productDate, //生产日期
			validityDate, //有效期
			manufacturer, //生产厂家
			dragCategory, //用药种类
			remindDay; //提醒天数
	private int medicineId; //药品在数据库中的id
	Bundle bundle ;
	Intent intent ;
	/** 生产日期和有效期的年月日 */
	int productYear, productMonth, productDay;
	int validityYear, validityMonth, validityDay;	
	
	MedicineDetail_Entity medicineEntity; //要显示的药品信息
	EkspDao medicineDao; //操作类
	/**
	 * Name the entity had when the screen opened; isNameAvailable lets the user keep this name
	 * without it counting as a clash.
	 */
	String originalName; //原来的药品名称
	
	LogUtil logger = LogUtil.getInstance();//调试工具
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_medicine_detail);
		//初始化
		bindViews();
		// Assigned after bindViews, but the listeners created there only read context when
		// clicked, so it is set before any use.
		context = this;
		initHeader();
		//检查
		if (getIntent() == null) {
			finish();
		}
		intent = this.getIntent();
		// The caller must put a MedicineDetail_Entity under "medicineManageInfo", because the next
		// line reads its name straight away.
		medicineEntity = (MedicineDetail_Entity) intent.getSerializableExtra("medicineManageInfo");
		originalName = medicineEntity.getMedicineName();
		// The medicine id, sent under the "position" extra, defaults to 0 when missing. It is
		// echoed back unchanged in both the delete and modify results.
		medicineId = intent.getIntExtra("position", 0);
		pending = false;
		fillForm(); //填写表单
		// The DAO is first used when Save is pressed, so creating it after fillForm is enough.
		medicineDao = new EkspDao(context);
	}

	private void bindViews() {
		headText = (TextView) this.findViewById(R.id.head_text);
		headLeftBtn = (ImageView) this.findViewById(R.id.head_left_btn);
		headRightText = (TextView) this.findViewById(R.id.head_right_text);
		
		nameText = (TextView) this.findViewById(R.id.medicine_detail_name);
		productDateText = (TextView) this.findViewById(R.id.medicine_detail_produce_date_txt); 
		validityText = (TextView) this.findViewById(R.id.medicine_detail_validity_txt);
		manufacturerText = (TextView) this.findViewById(R.id.medicine_detail_manufacturer_txt); 
		remindText = (TextView) this.findViewById(R.id.medicine_detail_warn_txt); 
		adultRadio = (RadioButton) this.findViewById(R.id.medicine_detail_adult_rb);
		kidRadio = (RadioButton) this.findViewById(R.id.medicine_detail_kid_rb);
		
		nameLayout = (RelativeLayout) this.findViewById(R.id.rl_medicine_detail_Name);
		dateProduceLayout = (RelativeLayout) this.findViewById(R.id.rl_medicine_detail_1);
		validityLayout = (RelativeLayout) this.findViewById(R.id.rl_medicine_detail_2);
		manufacturerLayout = (RelativeLayout) this.findViewById(R.id.rl_medicine_detail_3);
		remindLayout = (RelativeLayout) this.findViewById(R.id.rl_medicine_detail_4);

		saveButton = (Button) this.findViewById(R.id.medicine_detail_btn_save);
		
		this.headLeftBtn.setOnClickListener(new ViewClickListener());
		this.headRightText.setOnClickListener(new ViewClickListener());
		this.saveButton.setOnClickListener(new ViewClickListener());
		this.nameLayout.setOnClickListener(new ViewClickListener());
		this.dateProduceLayout.setOnClickListener(new ViewClickListener());
		this.validityLayout.setOnClickListener(new ViewClickListener());
		this.manufacturerLayout.setOnClickListener(new ViewClickListener());
		this.remindLayout.setOnClickListener(new ViewClickListener());
	}
	
	/**
	 * Copies the entity into the views; these texts are what the click listener later reads back
	 * and trims.
	 */
	private void fillForm() {
		nameText.setText(medicineEntity.getMedicineName());
		productDateText.setText(medicineEntity.getProductTime());
		validityText.setText(medicineEntity.getValidateTime());
		manufacturerText.setText(medicineEntity.getManufacturer());
		// String.valueOf turns the remind day into text whatever form the entity holds it in.
		remindText.setText(String.valueOf( medicineEntity.getRemindDay()));
		// A null category is written into the entity as "成人" so the adult radio is chosen; any
		// other value than "成人" checks the kid radio.
		if (medicineEntity.getDragCategory() == null) {
			medicineEntity.setDragCategory("成人");
		}
		if (medicineEntity.getDragCategory().equals("成人")) {
			adultRadio.setChecked(true);
		} else {
			kidRadio.setChecked(true);
			
		}
		
	}

	/**
	 * Sets up the shared header: the left image acts as back and the right text becomes the delete
	 * action handled in ViewClickListener.
	 */
	private void initHeader() {
		headText.setText("药品管理详情");
		headLeftBtn.setVisibility(View.VISIBLE);
		headLeftBtn.setImageResource(R.drawable.eksp_go_back);
		headRightText.setVisibility(View.VISIBLE);
		headRightText.setText("删除");
	}
	
	/** 输入对话框的展示 */
	private void showInputDialog (String content, String hint, final TextView textView) {
		//打开对话框
		inputDialog = new InputDialog(context);
		// A new dialog is built on every call and stored in inputDialog, so the listener below
		// dismisses the dialog that was just shown.
		inputDialog.setCanceledOnTouchOutside(true);
		inputDialog.setCancelable(true);
		//进行展示
		inputDialog.setContent(content);
		inputDialog.setHint(hint);
		inputDialog.show();
		//输入框的设置
		if (remindText == textView) {
			// Numeric input is switched on only when the target is remindText, checked by
			// reference; other targets keep the dialog's default input.
			inputDialog.setNumberInput();
		}
		//选项的处理
		inputDialog.setInputListener(new InputDialog.InputListener() {
			
			@Override
			public void onInput(String content) {
				// The entered text only goes into the form; nothing is stored until Save reads it
				// back from the view.
				textView.setText(content);
				inputDialog.dismiss();
			}
		});
	}

	/** 判断是否存在药品名称 */
	private Boolean isNameAvailable(String name) {		
		 // Returns false only when some listed record has exactly this name and the name differs
		 // from originalName. Example: opened as "A", stored "A" and "B": entering "B" gives
		 // false, while "A" or "C" gives true.
		 List<MedicineDetail_Entity> list = medicineDao.queryMedicineDetails(1);		
		int flag=0;
		for (int i = 0; i < list.size(); i++) {
			MedicineDetail_Entity temp = list.get(i);
			if (temp.getMedicineName().equals(name) && !name.equals(originalName)){
				flag=1;
				break;
			}
		}
		if (flag==1){
			return false;
		}
		else return true;
			
	}
	
	/** 返回函数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; request code 2 is the one used when the name row starts the
		// list screen.
		if (resultCode==RESULT_OK) {
			String medicineName = data.getStringExtra("medicineName");
			logger.debug("data" + data);
			switch (requestCode) {
			case 2: //选择药品
					this.nameText.setText(medicineName);
				break;
			default:
				break;
			}
		}
	};
	
	/******************************点击事件监听******************************/
	private class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A fresh bundle and intent are made on every click; this replaces the launching
			// intent held in the intent field.
			bundle = new Bundle();
			intent = new Intent();
			//获取信息
			medicineName = nameText.getText().toString().trim();  
			productDate = productDateText.getText().toString().trim(); 
			validityDate = validityText.getText().toString().trim();
			manufacturer = manufacturerText.getText().toString().trim(); 
			remindDay = remindText.getText().toString().trim(); 
			// The category follows the radio state: adult checked gives "成人", otherwise "儿童".
			if (adultRadio.isChecked()) {
				dragCategory = "成人";
			}
			else {
				dragCategory = "儿童";
			}
			
			/** 生产日期转换 */
			// Every click, including back and delete, parses both date texts first. The compact
			// form must hold at least eight digits laid out as year, month, day. For example,
			// "20200305" gives year 2020, month 3 and day 5. A text that does not parse gives
			// today's date.
			int[] product = DateUtil.toYearMonthDay(productDate);
			productYear = product[0];
			productMonth = product[1];
			productDay = product[2];
			/** 有效期日期转换 */
			int[] deadLine = DateUtil.toYearMonthDay(validityDate);
			validityYear = deadLine[0];
			validityMonth = deadLine[1];
			validityDay = deadLine[2];
			switch (v.getId()) {
			case R.id.head_left_btn: //返回界面
				MedicineDetailActivity.this.finish();
				break;
			// Only a "delete" action and the medicine id are returned. The caller does the
			// removal; nothing is deleted here.
			case R.id.head_right_text: //删除按钮
				bundle.putString("Action", "delete");
				bundle.putInt("position", medicineId);
		    	intent.putExtras(bundle);
		    	MedicineDetailActivity.this.setResult(RESULT_OK, intent);
				MedicineDetailActivity.this.finish();
				break;
			case R.id.medicine_detail_btn_save: //保存按钮
				// On a clash a toast is shown and the screen stays open. Otherwise the entity
				// received in the intent is updated and sent back as "modify" with its
				// medicine id.
				if (!isNameAvailable( medicineName)) {
					ToastHelper.getInstance(context).show("该药品已经存在");
				} else {
					// The entity received in the intent is changed in place, and that same object
					// is then put back into the result.
					medicineEntity.setMedicineName(medicineName);
					medicineEntity.setProductTime(productDate);
					medicineEntity.setValidateTime(validityDate);
					medicineEntity.setManufacturer(manufacturer);
					medicineEntity.setRemindDay(remindDay);
					medicineEntity.setDragCategory(dragCategory);
					bundle.putString("Action", "modify");
					bundle.putInt("position", medicineId);
			    	bundle.putSerializable("medicineManageInfo", medicineEntity);
			    	intent.putExtras(bundle);
			    	MedicineDetailActivity.this.setResult(RESULT_OK, intent);
					MedicineDetailActivity.this.finish();
				}
				break;
			case R.id.rl_medicine_detail_Name: //药品名称	
				// Request code 2 must match the case in onActivityResult, which writes the
				// returned name into nameText.
				startActivityForResult(new Intent (context, MedicinesListActivity.class), 2);
				break;
				
			case R.id.rl_medicine_detail_1: //生产日期	
				//创建一个DatePickerDialog对话框实例
		    	new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
		    		//实现onDateSet方法
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int d) {
						//设置日期
						String dateStr = DateUtil.formatDate(String.valueOf(year), String.valueOf(monthOfYear + 1), String.valueOf(d)); //monthOfYear从0开始，需+1
						productDateText.setText(dateStr);
					}
				}, productYear, productMonth - 1, productDay).show();
				break;
				
			case R.id.rl_medicine_detail_2: //有效期	
		    	new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
		    		@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int d) {
						//设置日期 
						String dateStr = DateUtil.formatDate(String.valueOf(year), String.valueOf(monthOfYear + 1), String.valueOf(d)); 
						validityText.setText(dateStr);
					}
				}, validityYear, validityMonth - 1, validityDay).show();
				break;
				
			case R.id.rl_medicine_detail_3: //生产厂家	
				// The current trimmed manufacturer text is passed as the dialog content so the
				// user edits the existing value.
				showInputDialog(manufacturer, "请输入生产厂家", manufacturerText);
				break;
				
			case R.id.rl_medicine_detail_4: //提醒天数
				// Passing remindText as the target is what makes showInputDialog switch to numeric
				// input.
				showInputDialog(remindDay, "请输入提醒的天数", remindText);
				break;
				
			default:
				break;
			}
		}
	}
}
