/*
 * Shows a searchable list of medicine warning entries loaded through MedicineDao, grouped by the
 * uppercase first letter of each entry's pinyin, with a letter side bar and a floating group
 * header. onCreateView binds the views first and then calls initList, which loads, tags and sorts
 * the entries, attaches the adapter and registers the side-bar, scroll and text listeners. The
 * scroll listener keeps the header on the first visible row's group and pushes it up as the next
 * group arrives. It finds groups through the SectionIndexer methods, where a section is the char
 * code of a sort letter. Typing in the search box filters the list held in medicines and hands the
 * result to the adapter.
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

public class FragmentMedicineWarnMin extends Fragment implements SectionIndexer {
    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private MedicineAdapter adapter;
    private ClearEditText filterEdit;

    private LinearLayout titleLayout;
    private TextView titleCatalog;
    private TextView emptyText;
    /**
     * Full list after assignSortLetters and sorting; the scroll handler and the SectionIndexer
     * methods index into it, and an empty filter hands this same list back to the adapter.
     */
    private List<Medicines_Warn_Entity> medicines;
    private PinyinComparator comparator;

    private MedicineDao medicineDao;
    private Context context;

    /**
     * First visible row from the previous scroll callback; starting at -1 makes the first callback
     * always reset the header margin and text.
     */
    private int lastScrollPosition = -1;

    LogUtil logger = LogUtil.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.eksp_medicationwarnlist, container, false);
        // Views must be bound before initList, which uses the side bar, list, header and search
        // box fields.
        bindViews(root);
        context = this.getActivity();
        medicineDao = new MedicineDao(context);
        initList();
        return root;
    }

    private void bindViews(View root) {
        listView = (ListView) root.findViewById(R.id.country_lvcountry);
        sideBar = (SideBar) root.findViewById(R.id.sidrbar);
        dialogText = (TextView) root.findViewById(R.id.dialog);
        filterEdit = (ClearEditText) root.findViewById(R.id.filter_edit);
        titleLayout = (LinearLayout) root.findViewById(R.id.title_layout);
        titleCatalog = (TextView) root.findViewById(R.id.title_layout_catalog);
        emptyText = (TextView) root.findViewById(R.id.title_layout_no_friends);

    }

    private void initList() {

        // 实例化拼音排序比较器
        comparator = new PinyinComparator();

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

        // 需要赋值的数据源，数据源源于数据库操作  通过medicineDao获取数据
        medicines = assignSortLetters(medicineDao.getMedicineWarnings("2"));

        // The header and group logic below treat rows with the same sort letter as one run, so
        // they rely on the order this comparator produces.
        Collections.sort(medicines, comparator);
        adapter = new MedicineAdapter(this.getActivity(), medicines);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 没有下一项时无法计算分组标题
                if (firstVisibleItem + 1 >= medicines.size()) {
                    return;
                }

                /**
                 *firstVisibleItem 第一个可视项的index
                 */
                int section = getSectionForPosition(firstVisibleItem);
                // Sections are char codes, so for rows tagged "A" and "B" section is 65 and
                // nextsection 66, and nextSecPosition is the index of the first "B" row.
                int nextsection = getSectionForPosition(firstVisibleItem + 1);
                int nextSecPosition = getPositionForSection(+nextsection);

                /**
                 * lastScrollPosition 上次滑动的index
                 */
                if (firstVisibleItem != lastScrollPosition) {
                    // Runs only when the first visible row changes: clears any push offset and
                    // shows the letter of that row's group, read from the group's first row.
                    LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    titleCatalog.setText(medicines.get(getPositionForSection(section)).getSortLetters());
                }
                /**
                 * nextsection是第二个可视项的section
                 * nextSecPosition是该section首项的位置，等于firstVisibleItem + 1时标题被下一分组顶起
                 */
                if (nextSecPosition == firstVisibleItem + 1) {

                    // Here the second visible row opens a new group. When the first visible row's
                    // bottom is above the header height, the header moves up by the overlap, e.g.
                    // a 40 px header and bottom 25 give topMargin -15, so the next group seems to
                    // push it out.
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        } else {
                            // Resets only when an offset is left, since setLayoutParams requests a
                            // new layout.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }

                        }
                    }

                }
                // Remembered so the header text is set once per change of first visible row, not
                // on every scroll callback.
                lastScrollPosition = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The header is hidden on each text change; filterMedicines shows it again only
                // when the box is empty.
                titleLayout.setVisibility(View.GONE);
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterMedicines(s.toString());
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
     * Tags each entry with the uppercase first letter of its pinyin, or "#" when that character is
     * not A–Z, e.g. "aspirin" gives "A" and "3x" gives "#". Entries are changed in place and
     * returned in a new list in the same order; pinyin must be non-empty, as substring(0, 1)
     * throws on an empty string.
     */
    private List<Medicines_Warn_Entity> assignSortLetters(List<Medicines_Warn_Entity> medicines) {
        List<Medicines_Warn_Entity> sortedMedicines = new ArrayList<Medicines_Warn_Entity>();
        for (int i = 0; i < medicines.size(); i++) {

            Medicines_Warn_Entity medicine = medicines.get(i);
            String firstLetter = medicine.getPinyin().substring(0, 1).toUpperCase();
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
     * 根据输入框输入值的改变来过滤搜索
     *
     * @param keyword 所要匹配的关键词
     */
    private void filterMedicines(String keyword) {
        List<Medicines_Warn_Entity> filteredList = new ArrayList<Medicines_Warn_Entity>();
        keyword = keyword.toUpperCase();//此处将keyword变量转为大写英文字母
        // With an empty keyword the full list itself is reused, so the sort below reorders
        // medicines in place.
        if (TextUtils.isEmpty(keyword)) {
            titleLayout.setVisibility(View.VISIBLE);
            filteredList = medicines;
            emptyText.setVisibility(View.GONE);
        } else {
            filteredList.clear();
            // A match needs the name to contain the uppercased keyword, the pinyin to start with
            // it in lowercase, or the first-letter string to start with it in uppercase; typing
            // "as" tests the name for "AS", the pinyin for "as" and the first letters for "AS".
            for (Medicines_Warn_Entity medicine : medicines) {
                String name = medicine.getName();
                String pinyin = medicine.getPinyin();
                String firstletter = medicine.getFirstletter();
                if (name.indexOf(keyword) != -1
                        || pinyin.startsWith(keyword.toLowerCase())
                        || firstletter.startsWith(keyword)) {
                    filteredList.add(medicine);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filteredList, comparator);
        adapter.updateList(filteredList);
        // Returns to the top after each change so the first match shows; emptyText then appears
        // only when nothing matched.
        listView.setSelection(0);
        if (filteredList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public Object[] getSections() {
        // No section array is given; the side bar and scroll code pass letter char codes directly.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A row's section is the char code of its sort letter, e.g. 'A' is 65 and '#' is 35;
        // position must be a valid index into medicines.
        return medicines.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan returning the first index whose sort letter's char code equals sectionIndex,
        // or -1 when none; in a sorted list that index is the group's first row.
        for (int i = 0; i < medicines.size(); i++) {
            if (medicines.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

}
