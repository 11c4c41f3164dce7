/*
 * Robolectric tests of the rules in Danger_entity: blood pressure grading, the cardiovascular risk
 * factor list and the creatinine check. entity() builds a baseline that triggers nothing: age 50,
 * 170 cm, 60 kg, non-smoker, empty lab values, creatinine in μmol/l. Each test changes a few
 * fields and reads the result.
 */
package com.torleren.eksp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Danger_entityTest {

    /** 各项都未填写的男性 */
    private static Danger_entity entity(String ssy, String szy) {
        Danger_entity e = new Danger_entity();
        e.setSex("男");
        e.setAge("50");
        e.setHeight("170");
        e.setWeight("60");
        e.setSsy(ssy);
        e.setSzy(szy);
        e.setFw("");
        e.setXy("否");
        e.setTc("");
        e.setLdl("");
        e.setHdl("");
        e.setZfxxgbjzs(new ArrayList<String>());
        e.setTlhd(false);
        e.setXqjg("");
        e.setXqjgunit("μmol/l");
        e.setAbi("");
        e.setCsdplcs(false);
        e.setCt(false);
        e.setXgzy(false);
        e.setNxgb(new ArrayList<String>());
        e.setXzjb(new ArrayList<String>());
        e.setSwmbb(new ArrayList<String>());
        return e;
    }

    @Test
    public void bloodPressureGradeTakesTheWorseReading() {
        // The grade follows the worse of the two readings: systolic 185 alone and diastolic 112
        // alone each give 3, while 150/105 gives 2.
        assertEquals(3, (int) entity("185", "80").getXyJudge());
        assertEquals(3, (int) entity("130", "112").getXyJudge());
        assertEquals(2, (int) entity("150", "105").getXyJudge());
    }

    @Test
    public void riskFactors() {
        Danger_entity e = entity("150", "95");
        assertTrue(e.getXnxgbwxList().isEmpty());
        e.setAge("60");
        e.setXy("是");
        // At 170 cm, 85 kg yields 肥胖, where the baseline 60 kg did not.
        e.setWeight("85");
        e.setTlhd(true);
        // The list keeps a fixed order: age, smoking, weight, activity.
        assertEquals(Arrays.asList("男性>55岁", "吸烟", "肥胖", "缺乏体力活动"), e.getXnxgbwxList());
        e.setSex("女");
        e.setAge("66");
        // For a woman the age entry needs over 65, so 66 qualifies.
        assertEquals("女性>65岁", e.getXnxgbwxList().get(0));
    }

    @Test
    public void creatinineIsJudgedInItsOwnUnit() {
        Danger_entity e = entity("150", "95");
        e.setXqjg("80");
        assertTrue(e.getHbzbfz().isEmpty());
        e.setXqjg("140");
        assertEquals(Arrays.asList("糖尿病肾病"), e.getHbzbfz());
        e.setXqjgunit("mg/dl");
        // 1.6 mg/dl is about 141 μmol/l (× 88.4), on the same side as 140; 1.0 mg/dl is about 88,
        // like 80.
        e.setXqjg("1.6");
        assertEquals(Arrays.asList("糖尿病肾病"), e.getHbzbfz());
        e.setXqjg("1.0");
        assertTrue(e.getHbzbfz().isEmpty());
    }
}
