/*
 * Shows a list of medicine warnings loaded from MedicineDao with the argument "1". Each entry is
 * tagged with an uppercase initial taken from its pinyin, or "#", then sorted with
 * PinyinComparator and shown through MedicineAdapter. Touching a letter on the side bar jumps the
 * list to that letter's first entry. A floating header above the list shows the letter group of
 * the top visible row and is pushed upward as the next group's first row arrives. Typing in the
 * search box hides that header and swaps the adapter's data for matching entries. The activity is
 * its own SectionIndexer, where a section is the char code of a sort letter.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.dao.MedicineDao;
import com.torleren.eksp.entity.Medicines_Warn_Entity;
import com.torleren.eksp.listviewfilter.ClearEditText;
import com.torleren.eksp.listviewfilter.MedicineAdapter;
import com.torleren.eksp.listviewfilter.PinyinComparator;
import com.torleren.eksp.listviewfilter.SideBar;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedicineWarnActivity extends BaseActivity implements SectionIndexer{

	/**
	 * 显示字母
	 */
	private TextView dialogText;
	/**
	 * 药品列表
	 */
	private ListView medicineListView;
	/**
	 * 快速导航栏
	 */
	private SideBar sideBar;
	/**
	 * 搜索框
	 */
	private ClearEditText filterEdit;
	/**
	 * 适配器
	 */
	private MedicineAdapter adapter;
	/**
	 * ListView数据
	 */
	private List<Medicines_Warn_Entity> entities;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private TextView titleCatalog;
	private LinearLayout titleLayout;
	private TextView emptyText;
	private MedicineDao medicineDao;
	private Context context;
	private ImageView leftButton;
	private TextView leftText;
	private TextView headText;
	/**
	 * First visible position seen by the previous onScroll call; starting at -1 makes the header
	 * text get set on the very first callback.
	 */
	private int lastFirstVisible = -1;

	LogUtil logger = LogUtil.getInstance();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_medicationwarnlist);

		// Views must be bound before initHeader, and the DAO must exist before setupList, because
		// both read those fields.
		bindViews();
		context = this;
		initHeader();
		medicineDao = new MedicineDao(context);
		setupList();
	}

	private void bindViews() {
		medicineListView = (ListView) findViewById(R.id.country_lvcountry);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		titleCatalog = (TextView) findViewById(R.id.title_layout_catalog);
		emptyText = (TextView) findViewById(R.id.title_layout_no_friends);
		leftButton = (ImageView) findViewById(R.id.head_left_btn);
		leftText = (TextView) findViewById(R.id.head_left_text);
		headText = (TextView) findViewById(R.id.head_text);
		leftButton.setOnClickListener(new BackClickListener());
	}
	
	public void initHeader() {
		leftButton.setImageResource(R.drawable.eksp_go_back);
		headText.setText("常用药品禁忌");
	}

	private void setupList() {
		pinyinComparator = new PinyinComparator();

		// 设置右侧触摸监听
		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

			@Override
			public void onLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					medicineListView.setSelection(position);
				}

			}
		});

		medicineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// Sort letters are set on every entry before sorting and before the adapter sees the list;
		// getSectionForPosition and the floating header read them.
		entities = assignSortLetters(medicineDao.getMedicineWarnings("1"));
		// 根据a-z进行排序源数据
		Collections.sort(entities, pinyinComparator);
		adapter = new MedicineAdapter(this, entities);
		medicineListView.setAdapter(adapter);
		// 索引监听
		medicineListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Guards entities.get below; with an empty list every call returns here.
				if (firstVisibleItem >= entities.size()) {
					return;
				}
				int section = getSectionForPosition(firstVisibleItem);
				// On the last row nextSection is -1, and getPositionForSection(-1) returns -1
				// because no char equals -1, so the push step below never runs there.
				int nextSection = firstVisibleItem + 1 < entities.size() ? getSectionForPosition(firstVisibleItem + 1) : -1;
				int nextSecPosition = getPositionForSection(nextSection);
				
				// Only when the top row changes: reset the header's offset and show the letter of
				// the top row's group, taken from that group's first row.
				if (firstVisibleItem != lastFirstVisible) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					titleCatalog.setText(entities.get(getPositionForSection(section)).getSortLetters());
				}
				// The row just below the top one starts a new group, so the header slides up by
				// the overlap. Example: titleHeight 40 and child bottom 25 give topMargin -15.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							layoutParams.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(layoutParams);
						} else {
							// The margin is written back only if it changed, so no layout pass is
							// requested on every scroll.
							if (layoutParams.topMargin != 0) {
								layoutParams.topMargin = 0;
								titleLayout.setLayoutParams(layoutParams);
							}
						}
					}

				}
				lastFirstVisible = firstVisibleItem;
			}
		});

		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The header is hidden while filtering; filterList shows it again only for an
				// empty query.
				titleLayout.setVisibility(View.GONE);
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 为ListView数据设置排序字母
	 */
	private List<Medicines_Warn_Entity> assignSortLetters(List<Medicines_Warn_Entity> medicines) {
		// Sets the sort letter on each entity in place and returns a new list holding the same
		// objects. getPinyin must be non-empty, or substring throws. Example: pinyin starting with
		// "b" gives "B", and one starting with a digit gives "#".
		List<Medicines_Warn_Entity> sortedMedicines = new ArrayList<Medicines_Warn_Entity>();
		for (int i = 0; i < medicines.size(); i++) {
			Medicines_Warn_Entity medicine = medicines.get(i);
			String firstLetter = medicine.getPinyin().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (firstLetter.matches("[A-Z]")) {
				medicine.setSortLetters(firstLetter.toUpperCase());
			} else {
				medicine.setSortLetters("#");
			}
			sortedMedicines.add(medicine);
		}
		return sortedMedicines;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr 输入框中的值
	 */
	private void filterList(String filterStr) {
		List<Medicines_Warn_Entity> filteredList = new ArrayList<Medicines_Warn_Entity>();
		// The query is uppercased for the name and first-letter checks and lowercased for the
		// pinyin check. Example: typing "ab" matches names containing "AB", pinyin starting with
		// "ab", or a first-letter field starting with "AB".
		filterStr = filterStr.toUpperCase();
		if (TextUtils.isEmpty(filterStr)) {
			titleLayout.setVisibility(View.VISIBLE);
			// For an empty query the filtered list is the entities list itself, so the sort below
			// reorders the full list in place.
			filteredList = entities;
			emptyText.setVisibility(View.GONE);
		} else {
			filteredList.clear();
			for (Medicines_Warn_Entity sortModel : entities) {
				String name = sortModel.getName();
				String pinyin = sortModel.getPinyin();
				String firstLetter = sortModel.getFirstletter();
				if (name.indexOf(filterStr) != -1 || pinyin.startsWith(filterStr.toLowerCase()) || firstLetter.startsWith(filterStr)) {
					filteredList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filteredList, pinyinComparator);
		adapter.updateList(filteredList);
		// Each update jumps back to the top; the empty-text label shows only when nothing matched.
		medicineListView.setSelection(0);
		if (filteredList.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter, for example 'B' gives 66 and '#'
		// gives 35, read from the full entities list.
		return entities.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose uppercased sort letter equals the section
		// code, or -1 if none does.
		for (int i = 0; i < entities.size(); i++) {
			String sortStr = entities.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 返回按钮监听
	 */
	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Finishes only when the click came from the header's back button.
			if (id == R.id.head_left_btn)
				MedicineWarnActivity.this.finish();
		}
	}

}
