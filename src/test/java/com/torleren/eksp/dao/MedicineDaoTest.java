package com.torleren.eksp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torleren.eksp.dropdownmenu.DropdownItem;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.Medicines_Warn_Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicineDaoTest {
    private final MedicineDao dao = new MedicineDao(RuntimeEnvironment.getApplication());

    private static List<String> names(List<DropdownItem> items) {
        List<String> names = new ArrayList<>();
        for (DropdownItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void regionsFollowTheirCodes() {
        List<DropdownItem> provinces = dao.getProvinces();
        assertEquals(3, provinces.size());
        assertEquals("不限省份", dao.getProvincesWithAll().get(0).getName());
        String guangdong = provinces.get(2).getCode();
        assertEquals("[广州市, 深圳市]", names(dao.getCities(guangdong)).toString());
        assertEquals("[不限城市, 广州市, 深圳市]", names(dao.getCitiesWithAll(guangdong)).toString());
        assertEquals("[越秀区, 天河区]", names(dao.getTowns(dao.getCities(guangdong).get(0).getCode())).toString());
        assertTrue(dao.getCities(null).isEmpty());
    }

    @Test
    public void medicinesAndWarningsByType() {
        List<MedicinesInfo_Entity> medicines = dao.getAllMedicines();
        assertEquals(8, medicines.size());
        assertEquals("阿莫西林", medicines.get(0).getEksp_name_zh());
        assertEquals("xinfatating", medicines.get(7).getEksp_pinyin());

        List<Medicines_Warn_Entity> warnings = dao.getMedicineWarnings("1");
        assertEquals(4, warnings.size());
        assertEquals("ASPL", warnings.get(0).getFirstletter());
        assertTrue(warnings.get(0).getTaboo().contains("禁用"));
        assertEquals(2, dao.getMedicineWarnings("2").size());
        assertEquals("华法林", dao.getMedicineWarnings("3").get(0).getName());
    }
}
