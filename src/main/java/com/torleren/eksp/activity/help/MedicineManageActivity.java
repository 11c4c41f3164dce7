/*
 * Keeps the household's stored medicines in the local database and shows them in three tabs, which
 * query categories 1, 2 and 3 and are labelled all, child and adult. The user can search within
 * the current tab and add, view, edit or delete entries. Each tab switch and each returning screen
 * re-queries EkspDao, gives every entity a first-letter sort key, sorts with PinyinComparator and
 * installs a new MedicineManageAdapter. currentTab is state shared by the search watcher,
 * switchTab and refreshTabs. Adding runs through an action sheet: manual entry (request 1) opens
 * AddMedicineActivity directly, while a barcode scan (request 3) is looked up over HTTP and then
 * opens AddMedicineActivity prefilled.
 */
package com.torleren.eksp.activity.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.main.MipcaActivityCapture;
import com.torleren.eksp.adapter.MedicineManageAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.listviewfilter.PinyinComparator;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.DateUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.PinyinUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ActionSheet;
import com.torleren.eksp.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/**
 * 家庭常备药品的管理
 * 
 */
public class MedicineManageActivity extends BaseActivity {
	LogUtil logger = LogUtil.getInstance();
	private Context context;
	private Dialog progressDialog;
	private boolean initialed = false;
	private TitleBar titleBar = null;

	/**
	 * Text and underline color of the selected tab.
	 */
	private final static int COLOR_TEAL = Color.rgb(79, 233, 221);
	/**
	 * Label color of the unselected tabs.
	 */
	private final static int COLOR_GRAY_TEXT = Color.rgb(98, 98, 98);
	/**
	 * Underline color of the unselected tabs when tab 1 or 2 is selected; tab 3 uses the
	 * hd_bg_gray resource instead.
	 */
	private final static int COLOR_LIGHT_GRAY = Color.rgb(247, 247, 247);

	private ListView listView;
	private MedicineManageAdapter adapter;

	private TextView headText;
	private ImageView headLeftBtn, headRightBtn, searchIcon;
	private EditText searchEdit;
	private ImageView allIcon, kidIcon, adultIcon;
	private TextView allText, kidText, adultText;
	private View allIndicator, kidIndicator, adultIndicator;
	private LinearLayout allTab, kidTab, adultTab;
	Drawable allFocusDrawable, allNormalDrawable, kidFocusDrawable,
			kidNormalDrawable, adultFocusDrawable, adultNormalDrawable;

	/**
	 * One list per tab, replaced on every query rather than updated in place; the search watcher
	 * filters whichever one currentTab points to.
	 */
	private List<MedicineDetail_Entity> allMedicines, kidMedicines,
			adultMedicines;
	private PinyinComparator pinyinComparator;
	private PinyinUtil pinyinUtil;
	EkspDao medicineDao;
	UserInfo userInfo;
	/**
	 * Set when a row is tapped, then compared with the edited entity that comes back, so an
	 * unchanged entry skips the database update.
	 */
	MedicineDetail_Entity selectedMedicine;

	/**
	 * 1 means all, 2 child and 3 adult; it starts at 1 because loadData shows the all list first.
	 */
	private int currentTab = 1;
	/**
	 * Written by the scan handler while it builds a default expiry date.
	 */
	int year, month, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_medicine_manage);
		// Views must be looked up before initTitleBar and initDrawablesAndSearch touch them; the
		// click handlers read context only when clicked, so it may be set afterwards.
		findViews();
		context = this;
		initTitleBar();
		initDrawablesAndSearch();

		// The DAO must exist before loadData queries it.
		medicineDao = new EkspDao(context);

		// Also creates pinyinComparator, which switchTab and refreshTabs need later for sorting.
		loadData();
		initialed = false;
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.drug_lv);

		headText = (TextView) findViewById(R.id.head_text);
		headLeftBtn = (ImageView) findViewById(R.id.head_left_btn);
		headRightBtn = (ImageView) findViewById(R.id.head_right_btn);

		searchIcon = (ImageView) findViewById(R.id.ivSearch);
		searchEdit = (EditText) findViewById(R.id.et_search);

		allIcon = (ImageView) findViewById(R.id.medicine_all_iv);
		allText = (TextView) findViewById(R.id.medicine_all_tv);

		kidIcon = (ImageView) findViewById(R.id.medicine_kid_iv);
		kidText = (TextView) findViewById(R.id.medicine_kid_tv);

		adultIcon = (ImageView) findViewById(R.id.medicine_adult_iv);
		adultText = (TextView) findViewById(R.id.medicine_adult_tv);

		allIndicator = findViewById(R.id.manage_view1);
		kidIndicator = findViewById(R.id.manage_view2);
		adultIndicator = findViewById(R.id.manage_view3);

		allTab = (LinearLayout) findViewById(R.id.medicine_ll_1);
		kidTab = (LinearLayout) findViewById(R.id.medicine_ll_2);
		adultTab = (LinearLayout) findViewById(R.id.medicine_ll_3);

		// 标题栏右边按钮绑定事件
		headRightBtn.setOnClickListener(new ClickHandler());
		// A tab's container, icon and label all lead to the same switchTab call; each ClickHandler
		// holds no state, so sharing or separate instances behave alike.
		headLeftBtn.setOnClickListener(new ClickHandler());
		allTab.setOnClickListener(new ClickHandler());
		kidTab.setOnClickListener(new ClickHandler());
		adultTab.setOnClickListener(new ClickHandler());
		allIcon.setOnClickListener(new ClickHandler());
		allText.setOnClickListener(new ClickHandler());
		kidIcon.setOnClickListener(new ClickHandler());
		adultIcon.setOnClickListener(new ClickHandler());
		adultText.setOnClickListener(new ClickHandler());
		kidText.setOnClickListener(new ClickHandler());
	}

	/**
	 * set search function listeners / drawables
	 */
	private void initDrawablesAndSearch() {
		pinyinUtil = PinyinUtil.getInstance();

		allFocusDrawable = getResources().getDrawable(
				R.drawable.eksp_medicine_all_focus);
		allNormalDrawable = getResources().getDrawable(
				R.drawable.eksp_medicine_all_normal);
		kidFocusDrawable = getResources().getDrawable(
				R.drawable.eksp_medicine_child_focus);
		kidNormalDrawable = getResources().getDrawable(
				R.drawable.eksp_medicine_child_normal);
		adultFocusDrawable = getResources().getDrawable(
				R.drawable.eksp_medicine_adult_focus);
		adultNormalDrawable = getResources().getDrawable(
				R.drawable.eksp_medicine_adult_normal);

		/** 绑定搜索药品输入框 **/
		hideKeyboard();
		// Any change to the search text, including the setText("") calls in switchTab and
		// onActivityResult, runs this watcher and rebuilds the adapter from the current tab's
		// list.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				List<MedicineDetail_Entity> currentMedicines = null;
				if (currentTab == 1)
					currentMedicines = allMedicines;
				if (currentTab == 2)
					currentMedicines = kidMedicines;
				if (currentTab == 3)
					currentMedicines = adultMedicines;
				filterMedicines(s.toString(), currentMedicines);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});
	}

	/**
	 * The query is uppercased with the Chinese locale, and an entry is kept when its
	 * DateUtil.getPinyin form, its full pinyin from PinyinUtil or its plain name starts with it;
	 * for example "ab" is tested as "AB" against all three. An empty query shows the given list
	 * itself, uncopied.
	 */
	protected void filterMedicines(String str,
			List<MedicineDetail_Entity> medicines) {
		List<MedicineDetail_Entity> filteredList = new ArrayList<MedicineDetail_Entity>();
		String filterDrugName = str.toUpperCase(Locale.CHINESE);
		if (TextUtils.isEmpty(filterDrugName)) {
			filteredList = medicines;
		} else {
			filteredList.clear();
			String medPinyin, medPinyinAll, medName;
			for (MedicineDetail_Entity medicine : medicines) {
				medPinyin = DateUtil.getPinyin(
						medicine.getMedicineName().trim())
						.toUpperCase(Locale.CHINESE);
				medPinyinAll = pinyinUtil.getFullPinyin(
						medicine.getMedicineName().trim())
						.toUpperCase(Locale.CHINESE);
				medName = medicine.getMedicineName();
				if (medPinyin.startsWith(filterDrugName)
						|| medPinyinAll.startsWith(filterDrugName)
						|| medName.startsWith(filterDrugName)) {
					filteredList.add(medicine);
				}
			}
		}
		// The adapter field must always be the adapter on screen, because itemClickListener
		// resolves a tapped position through it, so positions index the filtered list.
		adapter = new MedicineManageAdapter(filteredList, context,
				itemClickListener);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * init TitleBar
	 */
	private void initTitleBar() {
		headText.setText("家庭药品管理");
		headLeftBtn.setVisibility(View.VISIBLE);
		headLeftBtn.setImageResource(R.drawable.eksp_go_back);
		headRightBtn.setVisibility(View.VISIBLE);
		headRightBtn.setImageResource(R.drawable.eksp_medicine_right_btn);
	}

	// tab切换
	private void switchTab(int index) {
		// Each case marks its own tab with the focus drawable and teal, resets the other two to
		// normal and gray, reloads that category from the DAO, assigns sort letters and sorts.
		switch (index) {
		case 1:
			currentTab = 1;
			allIcon.setImageDrawable(allFocusDrawable);
			allText.setTextColor(COLOR_TEAL);
			allIndicator.setBackgroundColor(COLOR_TEAL);
			kidIcon.setImageDrawable(kidNormalDrawable);
			kidText.setTextColor(COLOR_GRAY_TEXT);
			kidIndicator.setBackgroundColor(COLOR_LIGHT_GRAY);
			adultIcon.setImageDrawable(adultNormalDrawable);
			adultText.setTextColor(COLOR_GRAY_TEXT);
			adultIndicator.setBackgroundColor(COLOR_LIGHT_GRAY);

			allMedicines = assignSortLetters(medicineDao.queryMedicineDetails(1));
			// 根据a-z进行排序源数据
			Collections.sort(allMedicines, pinyinComparator);
			adapter = new MedicineManageAdapter(allMedicines, context,
					itemClickListener);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Clearing the search fires the watcher, which installs the freshly loaded, unfiltered
			// list once more.
			searchEdit.setText("");
			break;

		case 2:
			currentTab = 2;
			allIcon.setImageDrawable(allNormalDrawable);
			allText.setTextColor(COLOR_GRAY_TEXT);
			allIndicator.setBackgroundColor(COLOR_LIGHT_GRAY);

			kidIcon.setImageDrawable(kidFocusDrawable);
			kidText.setTextColor(COLOR_TEAL);
			kidIndicator.setBackgroundColor(COLOR_TEAL);

			adultIcon.setImageDrawable(adultNormalDrawable);
			adultText.setTextColor(COLOR_GRAY_TEXT);
			adultIndicator.setBackgroundColor(COLOR_LIGHT_GRAY);

			kidMedicines = assignSortLetters(medicineDao.queryMedicineDetails(2));
			// 根据a-z进行排序源数据
			Collections.sort(kidMedicines, pinyinComparator);
			adapter = new MedicineManageAdapter(kidMedicines, context,
					itemClickListener);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			searchEdit.setText("");
			break;

		case 3:
			currentTab = 3;
			allIcon.setImageDrawable(allNormalDrawable);
			allText.setTextColor(COLOR_GRAY_TEXT);
			allIndicator.setBackgroundColor(getResources().getColor(
					R.color.hd_bg_gray));

			kidIcon.setImageDrawable(kidNormalDrawable);
			kidText.setTextColor(COLOR_GRAY_TEXT);
			kidIndicator.setBackgroundColor(getResources().getColor(
					R.color.hd_bg_gray));

			adultIcon.setImageDrawable(adultFocusDrawable);
			adultText.setTextColor(COLOR_TEAL);
			adultIndicator.setBackgroundColor(COLOR_TEAL);

			adultMedicines = assignSortLetters(medicineDao.queryMedicineDetails(3));
			// 根据a-z进行排序源数据
			Collections.sort(adultMedicines, pinyinComparator);
			adapter = new MedicineManageAdapter(adultMedicines, context,
					itemClickListener);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			searchEdit.setText("");
			break;

		}
	}

	/**
	 * shows the add menu of the right button
	 */
	private void showAddMenu(View parent) {
		// Item 0 opens the barcode scanner with request 3 and item 1 opens manual entry with
		// request 1; onActivityResult routes on these codes.
		ActionSheet menu = new ActionSheet(context);
		menu.setCancelText("取消");
		menu.addItems("扫描商品条形码添加", "手动添加");
		menu.setOnSheetItemClickListener(new ActionSheet.OnSheetItemClickListener() {
			@Override
			public void onSheetItemClick(int index) {
				switch (index) {
				case 0:
					// 扫描条形码
					Intent intent = new Intent();
					intent.setClass(context, MipcaActivityCapture.class);
					// The scanner receives "manage" as its from extra, while manual entry below
					// gets an empty string.
					intent.putExtra("from", "manage");
					startActivityForResult(intent, 3);
					break;
				case 1:// 手动添加
					Intent gotoHand = new Intent(context,
							AddMedicineActivity.class);
					gotoHand.putExtra("from", "");
					startActivityForResult(gotoHand, 1);
					break;
				}
			}
		});
		menu.setCancelable(true);
		menu.show();
	}

	private class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Routing is by view id, so any other view given this listener does nothing.
			int id = v.getId();
			if (id == R.id.head_right_btn) {
				// 点击右边添加药品图标事件
				showAddMenu(headRightBtn);
			} else if (id == R.id.head_left_btn) {
				// left button
				finish();
			} else if (id == R.id.medicine_ll_1) {
				// tab 1
				switchTab(1);
			} else if (id == R.id.medicine_all_iv) {
				// icon of tab 1
				switchTab(1);
			} else if (id == R.id.medicine_all_tv) {
				// text of tab 1
				switchTab(1);
			} else if (id == R.id.medicine_kid_iv) {
				// icon of tab 2
				switchTab(2);
			} else if (id == R.id.medicine_kid_tv) {
				// text of tab 2
				switchTab(2);
			} else if (id == R.id.medicine_ll_2) {
				switchTab(2);
			} else if (id == R.id.medicine_ll_3) {
				// tab 3
				switchTab(3);
			} else if (id == R.id.medicine_adult_iv) {
				// icon of tab 3
				switchTab(3);
			} else if (id == R.id.medicine_adult_tv) {
				// text of tab 3
				switchTab(3);
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// 按首字母排序的比较器
		pinyinComparator = new PinyinComparator();
		// Read from Share under ShareKeys.USER_INFO.
		userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		if (null == allMedicines) {
			allMedicines = new ArrayList<MedicineDetail_Entity>();
		}
		if (null == kidMedicines) {
			kidMedicines = new ArrayList<MedicineDetail_Entity>();
		}
		if (null == adultMedicines) {
			adultMedicines = new ArrayList<MedicineDetail_Entity>();
		}
		// Only the all list gets sort letters and is sorted here, since only it is shown at start;
		// the child and adult lists supply counts until switchTab reloads them.
		allMedicines = assignSortLetters(medicineDao.queryMedicineDetails(1));
		kidMedicines = medicineDao.queryMedicineDetails(2);
		adultMedicines = medicineDao.queryMedicineDetails(3);
		// The counts are appended to the labels from the layout; refreshTabs later replaces each
		// label in full.
		allText.append("(" + allMedicines.size() + ")");
		kidText.append("(" + kidMedicines.size() + ")");
		adultText.append("(" + adultMedicines.size() + ")");
		// 根据a-z进行排序源数据
		Collections.sort(allMedicines, pinyinComparator);
		adapter = new MedicineManageAdapter(allMedicines, context,
				itemClickListener);
		listView.setAdapter(adapter);
	}

	/**
	 * Each entity's sortLetters becomes the uppercase first character of its DateUtil.getPinyin
	 * result when that is A to Z, and "#" otherwise, such as for a digit. The same entities are
	 * mutated and returned in a new list in the same order, ready for PinyinComparator.
	 */
	private List<MedicineDetail_Entity> assignSortLetters(
			List<MedicineDetail_Entity> medicineList) {
		List<MedicineDetail_Entity> letterList = new ArrayList<MedicineDetail_Entity>();
		for (int i = 0; i < medicineList.size(); i++) {
			MedicineDetail_Entity item = medicineList.get(i);
			// 汉字转换成拼音
			String pinyin = DateUtil
					.getPinyin(item.getMedicineName().trim())
					.toUpperCase(Locale.CHINESE);
			String sortString = pinyin.substring(0, 1).toUpperCase(
					Locale.CHINESE);
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase(Locale.CHINESE));
			} else {
				item.setSortLetters("#");
			}
			letterList.add(item);
		}
		return letterList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled screen leaves data and list as they were.
		if (resultCode == Activity.RESULT_OK) {
			MedicineDetail_Entity medicinesInfo;

			// Read for every request code, though the scan case uses only its "result" extra.
			medicinesInfo = (MedicineDetail_Entity) data
					.getSerializableExtra("medicineManageInfo");

			switch (requestCode) {
			case 1://手动添加药品提交
				searchEdit.setText("");
				if (null == allMedicines) {
					allMedicines = new ArrayList<MedicineDetail_Entity>();
				}
				// The inserted entity comes from AddMedicineActivity, whether typed by hand or
				// prefilled from a scan.
				medicineDao.insertMedicineDetail(medicinesInfo);
				// All three tabs reload so the counts include the new entry.
				refreshTabs(currentTab);
				break;
				
			case 2://以查看修改详情
				searchEdit.setText("");
				// The detail screen reports "delete" or "modify" under "Action".
				String action = data.getStringExtra("Action");
				int medicineId = data.getIntExtra("position", 0);
				if (action.equals("delete")) {
					medicineDao.deleteMedicineDetail(medicineId);
				} else if (action.equals("modify")) {
					// Whether the update runs depends on MedicineDetail_Entity.equals against the
					// entity that was tapped.
					if (medicinesInfo.equals(selectedMedicine)) {
						logger.debug("相同");
					} else {
						logger.debug("不同");
						// The DAO's update takes the id as a string.
						String id = String.valueOf(medicineId);
						String medname = medicinesInfo.getMedicineName();
						String createtime = medicinesInfo.getProductTime();
						String outdatetime = medicinesInfo.getValidateTime();
						String factoryname = medicinesInfo.getManufacturer();
						String RemindDay = medicinesInfo.getRemindDay();
						String category = medicinesInfo.getDragCategory();
						medicineDao.updateMedicineDetail(id, medname, createtime, outdatetime, factoryname,
								RemindDay, category);
					}
				}
				// Runs after a delete too, so the removed row and the counts both update.
				refreshTabs(currentTab);
				break;
				
			case 3://扫描
				Bundle scanBundle = data.getExtras();
				// The scanner returns the barcode text under "result"; it becomes the medcode of
				// the lookup request.
				String scanResult = scanBundle.getString("result");
				queryByCode(scanResult);
				break;
			}
		}
	}

	/**
	 * Every category is reloaded so all counts stay right after an insert, delete or category
	 * change, but only the list for index is sorted and shown.
	 */
	private void refreshTabs(int index) {
		allMedicines = assignSortLetters(medicineDao.queryMedicineDetails(1));
		kidMedicines = assignSortLetters(medicineDao.queryMedicineDetails(2));
		adultMedicines = assignSortLetters(medicineDao.queryMedicineDetails(3));

		// setText replaces the whole label, unlike the append in loadData.
		allText.setText("全部(" + allMedicines.size() + ")");
		kidText.setText("儿童(" + kidMedicines.size() + ")");
		adultText.setText("成人(" + adultMedicines.size() + ")");

		if (1 == index) {
			// 根据a-z进行排序源数据
			Collections.sort(allMedicines, pinyinComparator);
			adapter = new MedicineManageAdapter(allMedicines, context,
					itemClickListener);

			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if (2 == index) {
			// 根据a-z进行排序源数据
			Collections.sort(kidMedicines, pinyinComparator);
			adapter = new MedicineManageAdapter(kidMedicines, context,
					itemClickListener);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if (3 == index) {
			// 根据a-z进行排序源数据
			Collections.sort(adultMedicines, pinyinComparator);
			adapter = new MedicineManageAdapter(adultMedicines, context,
					itemClickListener);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void queryByCode(String code) {
		// The loading dialog stays up until the handler receives any message.
		this.progressDialog = CommonUtil.createLoadingDialog(this.context,
				"获取药物信息……");
		this.progressDialog.show();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("medcode", code);
		// Request id 4 comes back as msg.what 4 in the handler below; the barcode is posted as
		// medcode.
		HttpClientUtil.getInstance().asyncRequest(4,
				"http://drug-service.example//app/GetInfoByCode.ashx", requestParams,
				HttpClientUtil.HttpMethod.POST, handler);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MedicineDetail_Entity medDetail;
			// Dismissed before the switch, so every outcome, including errors, closes the dialog.
			if (progressDialog != null)
				progressDialog.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case 4: {
				String jsonStr = msg.obj.toString();
				logger.debug("扫码返回值" + jsonStr);

				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					String status = jsonObj.getString("status");
					// Only status "1" counts as a hit; any other status or a parse exception shows
					// the same retry toast.
					if ("1".equals(status)) {
						String medId = jsonObj.getString("id");
						String medName = jsonObj.getString("medname");
						String startTime = jsonObj.getString("med_start");
						String endTime = jsonObj.getString("med_end");
						String medFactory = jsonObj.getString("med_factory");
						// Scanned medicines default to the adult category with a remind value of
						// "0"; the user can change them in AddMedicineActivity.
						String medCategory = "成人";
						String Remind = "0";
						medDetail = new MedicineDetail_Entity();
						// With no production date, today becomes the production date and expiry
						// falls two years later, one day earlier. The compact date is read as year
						// at 0–4, month at 4–6 and day at 6–8, so a day of 15 gives year plus 2,
						// the same month and day 14.
						if (startTime.length() == 0) {
							// 无生产日期时以今天为准，有效期默认两年
							Date now = new Date();
							SimpleDateFormat simpleDate = new SimpleDateFormat(
									"yyyy-MM-dd");
							startTime = simpleDate.format(now);
							String date = DateUtil.toCompactDate(startTime);
							String year = date.substring(0, 4);
							int y = Integer.valueOf(year).intValue();
							year = String.valueOf(y + 2);
							MedicineManageActivity.this.year = Integer.valueOf(year);
							String month_ = date.substring(4, 6);
							MedicineManageActivity.this.month = Integer.valueOf(month_);
							String day_ = date.substring(6, 8);
							MedicineManageActivity.this.day = Integer.valueOf(day_);
							// Day 1 is kept as is, since decrementing it would give day 0.
							if (MedicineManageActivity.this.day != 1) {
								MedicineManageActivity.this.day--;
							}
							StringBuffer buffer = new StringBuffer();
							String expiry_year = String.valueOf(MedicineManageActivity.this.year);
							String expiry_month = String.valueOf(MedicineManageActivity.this.month);
							String expiry_day = String.valueOf(MedicineManageActivity.this.day);
							buffer.append(expiry_year);
							buffer.append("-");
							// Single-digit values are zero-padded, so month 3 becomes "03" and the
							// result keeps the yyyy-MM-dd layout.
							if (expiry_month.length() == 1) {
								buffer.append("0" + expiry_month);
							} else {
								buffer.append(expiry_month);
							}
							buffer.append("-");
							if (expiry_day.length() == 1) {
								buffer.append("0" + expiry_day);
							} else {
								buffer.append(expiry_day);
							}
							endTime = buffer.toString();
						}

						medDetail.setMedicineName(medName);
						medDetail.setProductTime(startTime);
						medDetail.setValidateTime(endTime);
						medDetail.setManufacturer(medFactory);
						medDetail.setRemindDay(Remind);
						medDetail.setDragCategory(medCategory);

						Intent gotoDetail = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("medicinesInfo", medDetail);
						gotoDetail.putExtras(bundle);
						gotoDetail.putExtra("from", "manage");
						gotoDetail.setClass(context,
								AddMedicineActivity.class);
						// Request 1 sends the confirmed entry back through the manual-add path,
						// which inserts it.
						startActivityForResult(gotoDetail, 1);
					} else {
						ToastHelper.getInstance(context).show("加载失败，请重试");
					}
				} catch (Exception e) {
					logger.error(e);
					ToastHelper.getInstance(context).show("加载失败，请重试");
				}
				break;
			}
			// The remaining cases map HttpClientUtil's failure codes to a toast each.
			case HttpClientUtil.APP_HTTP_ERRO: {
				ToastHelper.getInstance(context).show("服务器异常");
				break;
			}
			case HttpClientUtil.APP_HTTP_NET:
				ToastHelper.getInstance(context).show("网络不稳定,请重试");
				break;
			case HttpClientUtil.APP_HTTP_TIMEOUT:
				ToastHelper.getInstance(context).show("访问服务器超时,请重试");
				break;
			case HttpClientUtil.APP_HTTP_NO_ADDRESS:
				ToastHelper.getInstance(context).show("您输入的域名地址有误");
				break;
			}
		}
	};

	private void hideKeyboard() {
		searchEdit.clearFocus();
		// Clears focus and hides the soft keyboard for the search field's window, so the screen
		// does not open with the keyboard up.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	/**
	 * listview 项点击事件处理
	 */
	private MedicineManageAdapter.ItemClickListener itemClickListener = new MedicineManageAdapter.ItemClickListener() {
		@Override
		public void onItemClick(final int position, View v) {
			// adapter is whichever list is on screen, filtered or not, so position indexes that
			// list.
			selectedMedicine = (MedicineDetail_Entity) adapter.getItem(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The "position" extra carries the entity's database id, not its row index.
			// onActivityResult passes it straight to deleteMedicineDetail and updateMedicineDetail as that id.
			bundle.putInt("position", selectedMedicine.getId());
			bundle.putString("from", "");
			bundle.putSerializable("medicineManageInfo", selectedMedicine);
			intent.putExtras(bundle);
			intent.setClass(context, MedicineDetailActivity.class);
			// Request 2 sends the detail screen's delete or modify result to onActivityResult.
			startActivityForResult(intent, 2);
		}
	};

}
