/*
 * Lists medicine warnings from MedicineDao in pinyin order, with a letter side bar, a pinned
 * section header and a search box. initList loads the rows and gives each a sort letter through
 * filledData. It then sorts them with PinyinComparator and hands them to MedicineAdapter. The side
 * bar jumps to a touched letter. The scroll listener keeps the header on the top row's section and
 * pushes it up as the next section arrives. Typing refilters through filterList. The fragment's
 * own SectionIndexer methods, used by the scroll listener, search the full medicines list rather
 * than the filtered list the adapter shows.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torleren.eksp.R;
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

public class FragmentMedicineWarnLeft extends Fragment implements SectionIndexer {
    LogUtil logger = LogUtil.getInstance();
	private Context context;
	private ListView listView;
	private MedicineAdapter adapter;
	private ClearEditText filterEdit;
	/**
	 * 上次第一个可见元素，用于滚动时记录标识。
	 */
	private int lastFirstVisibleItem = -1;

	/**
	 * Full list loaded once in initList; filtering never adds or removes entries here, it only
	 * changes which list the adapter shows.
	 */
	private List<Medicines_Warn_Entity> medicines;
	private SideBar sideBar;
	private TextView dialogText;
	private PinyinComparator pinyinComparator;
	private MedicineDao medicineDao;
	/**
	 * 列表的标题栏
	 */
	private LinearLayout titleLayout;

	/**
	 * 标题栏中的分类字母
	 */
	private TextView catalogText;

	/**
	 * 列表为空时，显示的文本
	 */
	private TextView emptyText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.eksp_medicationwarnlist,
				container,false);
		bindViews(rootView);
		context = getActivity();
		medicineDao =new MedicineDao(context);
		initList();
		return rootView;
	}

	private void bindViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.country_lvcountry);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialogText = (TextView) rootView.findViewById(R.id.dialog);
		filterEdit = (ClearEditText) rootView.findViewById(R.id.filter_edit);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
		catalogText = (TextView) rootView
				.findViewById(R.id.title_layout_catalog);
		emptyText = (TextView) rootView
				.findViewById(R.id.title_layout_no_friends);
	}


	private void initList() {

		// 实例化拼音排序比较器
		pinyinComparator = new PinyinComparator();

		sideBar.setTextView(dialogText);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

			@Override
			public void onLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});


		medicines = filledData(medicineDao.getMedicineWarnings("1"));
		

		// 根据a-z进行排序源数据
		Collections.sort(medicines,pinyinComparator);
		adapter = new MedicineAdapter(getActivity(), medicines);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				// getSectionForPosition reads medicines.get(position), which would throw on an
				// empty list, so nothing is done until rows exist.
				if (medicines.isEmpty()) {
					return;
				}
				int section = getSectionForPosition(firstVisibleItem);
				// The last row has no successor, so -1 is used; no sort letter's code equals -1,
				// which makes nextSecPosition -1 and skips the push-up below.
				int nextSection = firstVisibleItem + 1 < medicines.size()
						? getSectionForPosition(firstVisibleItem + 1) : -1;
				int nextSecPosition = getPositionForSection(nextSection);
				// When the top row changes, the header is returned to its resting margin and
				// relabelled with the first row of the current section.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					catalogText.setText(medicines.get(
							getPositionForSection(section)).getSortLetters());
				}
				// True only when the row just below the top one starts a new section, meaning the
				// next header is about to meet the pinned one.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							// The header slides up by how far the top row's bottom is above the
							// header height: with a 40 px header and a bottom at 25 px, topMargin
							// becomes -15.
							float pushedDistance = bottom - titleHeight;
							params.topMargin =(int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}

				// Remembered so the relabel above runs only when the top row changes, not on every
				// scroll step.
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hidden on every change; filterList shows it again only when the box is emptied.
				titleLayout.setVisibility(View.GONE);
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param medicines
	 */
	private List<Medicines_Warn_Entity> filledData(List<Medicines_Warn_Entity> medicines) {
		List<Medicines_Warn_Entity> sortedMedicines = new ArrayList<Medicines_Warn_Entity>();
		for (int i=0;i< medicines.size();i++) {
			Medicines_Warn_Entity sortModel = medicines.get(i);
			// Needs a non-empty pinyin, since substring(0, 1) throws otherwise; pinyin "bai" gets
			// "B", and one starting with a digit gets "#".
			String sortString = sortModel.getPinyin().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			// The entities are changed in place, and the new list holds those same objects.
			sortedMedicines.add(sortModel);
		}
		return sortedMedicines;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterList(String filterStr) {
		List<Medicines_Warn_Entity> filterList = new ArrayList<Medicines_Warn_Entity>();
		// The filter is upper-cased once. Names must contain it, pinyin must start with its
		// lower-case form, and first letters must start with the upper-case form, so "ASP" and
		// "asp" both match pinyin beginning "asp".
		filterStr =  filterStr.toUpperCase();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses medicines itself, so the sort below reorders the master list
			// in place.
			filterList = medicines;
			titleLayout.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		} else {
			filterList.clear();
			for (Medicines_Warn_Entity medicine : medicines) {
				String name = medicine.getName();
				String pinyin = medicine.getPinyin();
				String firstletter = medicine.getFirstletter();
				if (name.indexOf(filterStr) != -1
						|| pinyin.startsWith(filterStr.toLowerCase()) || firstletter.startsWith(filterStr)){
					filterList.add(medicine);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterList, pinyinComparator);
		adapter.updateList(filterList);
		listView.setSelection(0);
		if (filterList.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		}else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose sort letter's character code equals section, for
		// example 65 for "A"; returns -1 when none matches, including for section -1.
		for (int i = 0; i < medicines.size(); i++) {
			String sortLetter = medicines.get(i).getSortLetters();
			char firstChar = sortLetter.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the row's sort letter, such as 65 for "A" or 35 for "#",
		// which getPositionForSection accepts back as its section argument.
		return medicines.get(position).getSortLetters().charAt(0);
	}
}
