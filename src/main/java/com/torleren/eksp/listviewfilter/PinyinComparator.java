package com.torleren.eksp.listviewfilter;

import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.Medicines_Warn_Entity;

import java.util.Comparator;

/**
 * Orders rows by their sort letter (A-Z), rows under "#" last. Sorts both the drug warnings and
 * the medicine cabinet rows.
 */
public class PinyinComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        String s1 = sortLetters(o1);
        String s2 = sortLetters(o2);
        if (s1.equals(s2)) {
            return 0;
        }
        if ("#".equals(s1)) {
            return 1;
        }
        if ("#".equals(s2)) {
            return -1;
        }
        return s1.compareTo(s2);
    }

    private static String sortLetters(Object o) {
        if (o instanceof Medicines_Warn_Entity) {
            return ((Medicines_Warn_Entity) o).getSortLetters();
        }
        return ((MedicineDetail_Entity) o).getSortLetters();
    }
}
