/*
 * Exercises the drug-warning list and the home medicine cabinet. Flows between screens are driven
 * step by step: a started-for-result intent is captured, the target activity is started with it,
 * and handBack passes the finished screen's result to its caller, so adding, scanning, editing and
 * deleting run in the order a user would see them. Each outcome is checked three ways: the
 * cabinet's tab counts, the row names in a list adapter, and the eksp_manage rows read by type
 * through EkspDao. A scanned code is looked up asynchronously, and the test waits for that reply
 * before going on.
 */
package com.torleren.eksp.activity.help;

import static com.torleren.eksp.activity.help.HealthToolsTest.check;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.main.MedicinesListActivity;
import com.torleren.eksp.activity.main.MipcaActivityCapture;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.Medicines_Warn_Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The drug warnings and the home medicine cabinet with its add (by hand, by scan), edit and delete. */
public class MedicineCabinetTest extends AppTestCase {

    /**
     * The cabinet under test; tests that insert rows directly start it again so that its lists and
     * tab counts are reloaded.
     */
    private MedicineManageActivity cabinet;

    private void openCabinet() {
        login("13800000001");
        cabinet = start(MedicineManageActivity.class);
    }

    /**
     * Joins the three tab labels, each carrying its count in brackets, e.g. "全部(1)儿童(1)成人(0)".
     */
    private String tabs() {
        return textOf(cabinet, R.id.medicine_all_tv) + textOf(cabinet, R.id.medicine_kid_tv)
                + textOf(cabinet, R.id.medicine_adult_tv);
    }

    /**
     * Takes the name from whichever entity the adapter holds (cabinet entry, warning entry, or
     * anything else by toString), so one helper serves the warning list, the medicine picker and
     * the cabinet list.
     */
    private List<String> rows(int id, Activity a) {
        ListView list = (ListView) a.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof MedicineDetail_Entity ? ((MedicineDetail_Entity) item).getMedicineName()
                    : item instanceof Medicines_Warn_Entity ? ((Medicines_Warn_Entity) item).getName() : item.toString());
        }
        return names;
    }

    /** Names in eksp_manage: 2 children's, 3 adults', 4 not yet sent. */
    private String stored(int type) {
        List<String> names = new ArrayList<>();
        // Returns a bracketed list string, so that two calls can be concatenated and compared in
        // one assertion.
        for (MedicineDetail_Entity e : new EkspDao(cabinet).queryMedicineDetails(type)) {
            names.add(e.getMedicineName());
        }
        return names.toString();
    }

    @Test
    public void drugWarningsAreListedByPinyinWithLetterBarAndFilter() {
        MedicineWarnActivity warn = start(MedicineWarnActivity.class);
        // Rows are ordered by pinyin initial (A, B, J, T), and the section header starts at A.
        assertEquals("[阿司匹林, 布洛芬, 甲硝唑, 头孢克肟]", rows(R.id.country_lvcountry, warn).toString());
        assertEquals("A", textOf(warn, R.id.title_layout_catalog));

        View bar = warn.findViewById(R.id.sidrbar);
        // Touching at 19.5/27 of the bar's height lands in the middle of the twentieth of 27 equal
        // slots, which is expected to be T; the list then selects position 3, the first row under
        // T.
        float y = bar.getHeight() * 19.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("T", textOf(warn, R.id.dialog));
        assertEquals(3, ((ListView) warn.findViewById(R.id.country_lvcountry)).getSelectedItemPosition());

        // The filter matches pinyin initials such as "jx" as well as Chinese characters. A filter
        // that matches nothing shows the empty view, and clearing it restores all four rows.
        type(warn, R.id.filter_edit, "jx");
        assertEquals("[甲硝唑]", rows(R.id.country_lvcountry, warn).toString());
        type(warn, R.id.filter_edit, "布");
        assertEquals("[布洛芬]", rows(R.id.country_lvcountry, warn).toString());
        type(warn, R.id.filter_edit, "zzz");
        assertEquals(View.VISIBLE, warn.findViewById(R.id.title_layout_no_friends).getVisibility());
        type(warn, R.id.filter_edit, "");
        assertEquals(4, rows(R.id.country_lvcountry, warn).size());
    }

    @Test
    public void medicineAddedByHandIsStoredUnsentInItsTab() {
        openCabinet();
        assertEquals("全部(0)儿童(0)成人(0)", tabs());
        // The second argument picks the menu item: 1 opens the by-hand form, and 0 in the scan
        // test starts the scanner.
        IntentForResult add = addMenu(cabinet, 1);
        AddMedicineActivity form = start(AddMedicineActivity.class, add);

        click(form, R.id.rl_add_medicineName);
        IntentForResult pick = startedForResult(form);
        MedicinesListActivity list = start(MedicinesListActivity.class, pick);
        type(list, R.id.filter_edit, "bl");
        assertEquals("[布洛芬]", rows(R.id.medicines_lv, list).toString());
        ListView names = (ListView) list.findViewById(R.id.medicines_lv);
        // Picking row 0 of the filtered list sends that name back to the form, which fills its
        // name field.
        names.performItemClick(null, 0, 0);
        handBack(form, pick, list);
        assertEquals("布洛芬", textOf(form, R.id.add_medicine_name));

        // Ticking the children's radio files the entry under type 2, and it also appears under
        // type 4 as not yet sent.
        check(form, R.id.medicine_add_kid_rb);
        click(form, R.id.medicine_add_btn_save);
        handBack(cabinet, add, form);
        assertEquals("全部(1)儿童(1)成人(0)", tabs());
        assertEquals("[布洛芬][布洛芬]", stored(2) + stored(4));

        // the same name again is refused
        AddMedicineActivity again = start(AddMedicineActivity.class, addMenu(cabinet, 1));
        type(again, R.id.add_medicine_name, "布洛芬");
        click(again, R.id.medicine_add_btn_save);
        assertEquals("该药品已经存在", toast());
    }

    @Test
    public void medicineAddedByScannedCodeComesFromGetInfoByCode() throws Exception {
        openCabinet();
        IntentForResult scan = addMenu(cabinet, 0);
        // showBarcode sets what the capture screen will read. Handing its result back makes the
        // cabinet look the code up, and the add form is started only after that reply arrives,
        // hence the wait.
        showBarcode("6901234567892");
        handBack(cabinet, scan, start(MipcaActivityCapture.class, scan));
        waitFor(() -> shadowOf(cabinet).peekNextStartedActivityForResult() != null);
        IntentForResult add = startedForResult(cabinet);
        AddMedicineActivity form = start(AddMedicineActivity.class, add);
        // All four fields are filled from the service's record for the scanned code.
        assertEquals("阿莫西林 2016-03-01 2018-02-28 示例制药有限公司", textOf(form, R.id.add_medicine_name) + " "
                + textOf(form, R.id.medicine_add_produce_date_txt) + " " + textOf(form, R.id.medicine_add_validity_txt)
                + " " + textOf(form, R.id.medicine_add_manufacturer_txt));
        click(form, R.id.medicine_add_btn_save);
        handBack(cabinet, add, form);
        assertEquals("全部(1)儿童(0)成人(1)", tabs());
        // No category was ticked on this form, and the entry lands under adults, type 3.
        assertEquals("[阿莫西林][阿莫西林]", stored(3) + stored(4));

        // a code the service doesn't know
        Intent unknown = new Intent().putExtra("result", "6900000000007");
        shadowOf(cabinet).receiveResult(scan.intent, Activity.RESULT_OK, unknown);
        waitForToast("加载失败，请重试");
    }

    @Test
    public void entryWithoutDatesOpensAndIsDeleted() {
        openCabinet();
        // The entry has empty date strings, to show that the detail screen still opens; deleting
        // it with the header's right button brings all tabs back to zero.
        MedicineDetail_Entity e = new MedicineDetail_Entity();
        e.setMedicineName("布洛芬");
        e.setProductTime("");
        e.setValidateTime("");
        e.setDragCategory("成人");
        new EkspDao(cabinet).insertMedicineDetail(e);
        cabinet = start(MedicineManageActivity.class);
        ListView list = (ListView) cabinet.findViewById(R.id.drug_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_medicineName).performClick();
        IntentForResult open = startedForResult(cabinet);
        MedicineDetailActivity detail = start(MedicineDetailActivity.class, open);
        click(detail, R.id.head_right_text);
        handBack(cabinet, open, detail);
        assertEquals("全部(0)儿童(0)成人(0)", tabs());
    }

    @Test
    public void entryIsSearchedEditedAndDeleted() {
        openCabinet();
        for (String name : new String[] {"阿莫西林", "硝苯地平"}) {
            MedicineDetail_Entity e = new MedicineDetail_Entity();
            e.setMedicineName(name);
            e.setProductTime("2020-01-01");
            e.setValidateTime("2022-01-01");
            e.setDragCategory("成人");
            new EkspDao(cabinet).insertMedicineDetail(e);
        }
        // Starting again reloads the two rows that were inserted straight into the database.
        cabinet = start(MedicineManageActivity.class);
        // "xbd" is the pinyin initials of the second name, so the search narrows to it; clearing
        // the search restores both rows.
        type(cabinet, R.id.et_search, "xbd");
        assertEquals("[硝苯地平]", rows(R.id.drug_lv, cabinet).toString());
        type(cabinet, R.id.et_search, "");

        ListView list = (ListView) cabinet.findViewById(R.id.drug_lv);
        // The name row is clicked on a view freshly inflated from the adapter; row 1 is 硝苯地平, as
        // the detail screen confirms.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_medicineName).performClick();
        IntentForResult open = startedForResult(cabinet);
        MedicineDetailActivity detail = start(MedicineDetailActivity.class, open);
        assertEquals("硝苯地平", textOf(detail, R.id.medicine_detail_name));
        // Changing the category to children and saving moves the entry from type 3 to type 2,
        // which gives the counts 2/1/1.
        check(detail, R.id.medicine_detail_kid_rb);
        click(detail, R.id.medicine_detail_btn_save);
        handBack(cabinet, open, detail);
        assertEquals("全部(2)儿童(1)成人(1)", tabs());
        assertEquals("[硝苯地平][阿莫西林]", stored(2) + stored(3));

        // On the children's tab, row 0 is the only child entry. Deleting it empties that tab's
        // list, while reading type 1 still returns the remaining entry.
        click(cabinet, R.id.medicine_kid_tv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_medicineName).performClick();
        open = startedForResult(cabinet);
        detail = start(MedicineDetailActivity.class, open);
        click(detail, R.id.head_right_text);
        handBack(cabinet, open, detail);
        assertEquals("全部(1)儿童(0)成人(1)", tabs());
        assertEquals("[][阿莫西林]", rows(R.id.drug_lv, cabinet).toString() + stored(1));
    }
}
