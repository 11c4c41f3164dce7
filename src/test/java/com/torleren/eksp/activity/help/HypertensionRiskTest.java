/*
 * Drives the hypertension risk form end to end: each test starts the form, types its fields and
 * ticks boxes, presses the header's right button, and then either follows into the report screen
 * or checks the toast left by the first invalid field. The report is read as four view texts
 * joined by "|", in the order grade, risk factors, complications and risk level, so a single
 * string comparison covers the whole outcome. The saving test also reads back, through EkspDao,
 * the rows not yet uploaded for the logged-in user to check what the report stored.
 */
package com.torleren.eksp.activity.help;

import static com.torleren.eksp.activity.help.HealthToolsTest.check;
import static com.torleren.eksp.activity.help.HealthToolsTest.confirmSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.dao.EkspDao;

import org.junit.Test;

/** The hypertension risk form and its report. */
public class HypertensionRiskTest extends AppTestCase {

    /**
     * Kept in a field so a test can check, after the report closes, that the form beneath it is
     * finishing too.
     */
    private HDanger2_activity form;

    /** Fills the form (weight 70, height 170), ticks the given boxes and opens the report. */
    private HDangerShgow_activity report(String age, String ssy, String szy, String fastingGlucose, int... ticks) {
        form = start(HDanger2_activity.class);
        type(form, R.id.danger_e_age, age);
        type(form, R.id.danger_e_weight, "70");
        type(form, R.id.danger_e_height, "170");
        type(form, R.id.danger_e_ssy, ssy);
        type(form, R.id.danger_e_szy, szy);
        // The fasting glucose is typed even when it is empty; only the diabetes case passes a
        // value, and 7.5 yields the diabetes factor.
        type(form, R.id.danger_e_kfxt, fastingGlucose);
        for (int id : ticks) {
            check(form, id);
        }
        // The header's right button submits the form, and follow expects the report activity to
        // have been started from it.
        click(form, R.id.head_right_text);
        return follow(form, HDangerShgow_activity.class);
    }

    /**
     * Each risk factor in the content text ends in a newline, so the factor part of the expected
     * string carries "\n" after every factor.
     */
    private static String shown(HDangerShgow_activity r) {
        return textOf(r, R.id.dhangershow_level) + "|" + textOf(r, R.id.dhangershow_content) + "|"
                + textOf(r, R.id.dhangershow_result) + "|" + textOf(r, R.id.dhangershow_lccontent);
    }

    @Test
    public void theFormGivesTheReportsGradeFactorsAndLevelWhichIsSaved() {
        String uid = login("13800000001").getId();
        HDangerShgow_activity r = report("60", "150", "95", "");
        // Age 60 with 150/95 gives grade 1 and one factor, male over 55, with no complications, so
        // the level is 中危.
        assertEquals("1级高血压|男性>55岁\n|无|中危", shown(r));
        confirmSave();
        // A newly logged-in user has exactly one row here, so index 0 is the report just saved;
        // columns 1 to 4 hold weight, systolic, diastolic and level.
        String[] row = new EkspDao(r).getUnuploadedHdangerTests(uid).get(0);
        assertEquals("70 150 95 中危", row[1] + " " + row[2] + " " + row[3] + " " + row[4]);

        // Cancelling on the report closes both the report and the form that opened it.
        click(r, R.id.tools_dhangershow_cancle);
        assertTrue(r.isFinishing());
        assertTrue(form.isFinishing());
    }

    @Test
    public void levelRisesWithGradeFactorsDiabetesAndComplications() {
        // At age 40, systolic 165 alone raises the grade to 2 with no factors; normal pressure
        // with glucose 7.5 gives diabetes and 高危; ticking smoking and inactivity lifts the grade-1
        // case to 高危; ticking a heart complication lifts it to 极高危.
        assertEquals("2级高血压|无|无|中危", shown(report("40", "165", "95", "")));
        assertEquals("正常值|糖尿病|无|高危", shown(report("40", "130", "85", "7.5")));
        assertEquals("1级高血压|男性>55岁\n吸烟\n缺乏体力活动\n|无|高危", shown(report("60", "150", "95", "",
                R.id.danger_r_xy_true, R.id.danger_c_tlhd)));
        assertEquals("1级高血压|男性>55岁\n吸烟\n|心脏疾病\n|极高危", shown(report("60", "150", "95", "",
                R.id.danger_r_xy_true, R.id.danger_c_xzjb_2)));
    }

    @Test
    public void aDecimalWeightIsToldNotCrashed() {
        form = start(HDanger2_activity.class);
        type(form, R.id.danger_e_age, "60");
        // A weight of 65.5 produces the weight toast instead of an exception, and no report is
        // started.
        type(form, R.id.danger_e_weight, "65.5");
        click(form, R.id.head_right_text);
        assertEquals("体重不合理！", toast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theFormStopsAtTheFirstBadField() {
        form = start(HDanger2_activity.class);
        // 151 is just outside the 1–150 range named in the toast; 150 is then accepted, so the
        // upper bound is inclusive.
        type(form, R.id.danger_e_age, "151");
        click(form, R.id.head_right_text);
        assertEquals("年龄应在1~150之间", toast());
        type(form, R.id.danger_e_age, "150");
        type(form, R.id.danger_e_weight, "70");
        type(form, R.id.danger_e_height, "170");
        // Systolic 1 fails after age, weight and height pass. The toast names systolic while
        // diastolic is still empty, so checking stops at the first failure, and focus moves to the
        // field that failed.
        type(form, R.id.danger_e_ssy, "1");
        click(form, R.id.head_right_text);
        assertEquals("收缩压不合理！", toast());
        assertTrue(form.findViewById(R.id.danger_e_ssy).isFocused());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
