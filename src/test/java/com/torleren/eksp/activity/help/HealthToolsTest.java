/*
 * Drives each health tool of the help tab from its screen: inputs are typed or checked, the
 * computed result is read from the views, and the save prompt that follows a result after 500 ms
 * is confirmed. Saved results are read back from the local database's unuploaded rows for the
 * logged-in user, which shows they are stored but not yet sent. Other tests cover input checks, a
 * lone decimal point, clearing before the prompt, and the need for a user to open the medicine
 * cabinet or to save.
 */
package com.torleren.eksp.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.BMI_Entity;
import com.torleren.eksp.entity.BloodLipid;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The help tab's tools, each driven from its screen: inputs typed, result read, the save prompt confirmed. */
public class HealthToolsTest extends AppTestCase {

    /**
     * Turns on a radio button or checkbox, which the tools read as a unit or option choice.
     */
    static void check(Activity a, int id) {
        ((CompoundButton) a.findViewById(id)).setChecked(true);
    }

    /** The save prompt comes 500 ms after a result; its "保存" is pressed. */
    static void confirmSave() {
        // Advancing the main looper's clock runs the delayed post, so the prompt is showing before
        // its button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void helpMenuOpensEachToolAndTheCabinetOnlyForAUser() {
        FragmentActivity host = show(new FragmentHelp());
        // Rows and tool classes are parallel arrays: clicking the i-th row must start the i-th
        // tool.
        int[] rows = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5, R.id.rl_6, R.id.ll_warn};
        Class<?>[] tools = {BMITool_activity.class, BloodLipidTool_activity.class, EGRFTool_activity.class,
                HDanger2_activity.class, SaltTool_activity.class, ICVDTool_activity.class, MedicineWarnActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(host, rows[i]);
            started(host, tools[i]);
        }
        // The cabinet needs a user. After logging in, the same host opens it without being
        // recreated.
        click(host, R.id.ll_help);
        assertEquals("请先登录", toast());
        started(host, LoginActivity.class);
        login("13800000001");
        click(host, R.id.ll_help);
        started(host, MedicineManageActivity.class);
    }

    @Test
    public void bmiFromTheRulersIsBandedAndSavedUnsent() {
        String uid = login("13800000001").getId();
        BMITool_activity bmi = start(BMITool_activity.class);
        // Submitting with the rulers untouched uses their start values, 170 and 65: 65 / 1.7² = 65
        // / 2.89 ≈ 22.49, shown as 22.5 in the normal band.
        click(bmi, R.id.bmi_sumbit);
        assertEquals("22.5", textOf(bmi, R.id.bmi_value));
        assertEquals("您的体重正常，请注意保持", textOf(bmi, R.id.bmi_result));
        confirmSave();
        BMI_Entity row = new EkspDao(bmi).getUnuploadedBmi(uid).get(0);
        assertEquals("170.0 65.0", row.getEksp_height() + " " + row.getEksp_weight());

        // the weight ruler dragged to its end
        View ruler = bmi.findViewById(R.id.scaleWheelView_weight);
        // A drag far beyond the ruler's length pins the weight at its end value, 200.0.
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -100000, 10, 0));
        assertEquals("200.0", textOf(bmi, R.id.tv_user_weight_value));
        click(bmi, R.id.bmi_sumbit);
        // 200 / 2.89 ≈ 69.2, which falls in the severe obesity band.
        assertEquals("69.2", textOf(bmi, R.id.bmi_value));
        assertEquals("您已重度肥胖，请注意减肥", textOf(bmi, R.id.bmi_result));
    }

    @Test
    public void bloodLipidsAreBandedEachInItsUnitAndSaved() {
        String uid = login("13800000001").getId();
        BloodLipidTool_activity lipid = start(BloodLipidTool_activity.class);
        type(lipid, R.id.e_tc, "5.5");
        type(lipid, R.id.e_hdl, "38");
        // HDL and TG are entered in mg while TC stays in mmol. Each value is banded in its own
        // unit, and the empty LDL is reported as not entered.
        check(lipid, R.id.r_hdl_mg);
        type(lipid, R.id.e_tg, "151");
        check(lipid, R.id.r_tg_mg);
        click(lipid, R.id.b_sumbit);
        assertEquals("请注意，您的TC偏高，请到医院做进一步检查", textOf(lipid, R.id.t_result1));
        assertEquals("请注意，您的HDL偏低，请到医院做进一步检查", textOf(lipid, R.id.t_result2));
        assertEquals("LDL未输入，无法检测", textOf(lipid, R.id.t_result3));
        assertEquals("请注意，您的TG异常，请到医院做进一步检查", textOf(lipid, R.id.t_result4));
        confirmSave();
        BloodLipid row = new EkspDao(lipid).getUnuploadedBloodLipids(uid).get(0);
        // LDL and its unit are stored as null because the field was left empty.
        assertEquals(Arrays.asList("5.5", "mmol", "38", "mg", null, null, "151", "mg"), Arrays.asList(row.getTc(),
                row.getTc_unit(), row.getHdl(), row.getHdl_unit(), row.getLdl(), row.getLdl_unit(), row.getTg(), row.getTg_unit()));

        // Clearing resets the HDL unit to mmol and hides the results.
        click(lipid, R.id.b_cancle);
        assertTrue(((CompoundButton) lipid.findViewById(R.id.r_hdl_mmol)).isChecked());
        assertEquals(View.GONE, lipid.findViewById(R.id.lin_result).getVisibility());
    }

    @Test
    public void egfrIsJudgedFromCreatinineAgeAndSexAndSavedOnlyForAUser() {
        EGRFTool_activity egfr = start(EGRFTool_activity.class);
        // Submitting with no age stops with a toast and leaves the result panel hidden.
        click(egfr, R.id.egfr_sumbit);
        assertEquals("请填写年龄！", toast());
        assertEquals(View.GONE, egfr.findViewById(R.id.egfr_linear).getVisibility());

        type(egfr, R.id.egfr_age, "50");
        type(egfr, R.id.egfr_xjg, "1.0");
        check(egfr, R.id.egfr_xjg_mg);
        click(egfr, R.id.egfr_sumbit);
        assertEquals("您的肾功能正常，请保持健康生活方式！", textOf(egfr, R.id.egfr_result));
        // Without a user, confirming the save sends the user to login instead of storing the
        // result.
        confirmSave();
        started(egfr, LoginActivity.class);

        String uid = login("13800000001").getId();
        check(egfr, R.id.egfr_woman);
        check(egfr, R.id.egfr_xjg_umol);
        // 88.41 umol/l is about 1.0 mg/dl, the same creatinine as the first run at the same age,
        // so the worse verdict follows from choosing female.
        type(egfr, R.id.egfr_xjg, "88.41");
        click(egfr, R.id.egfr_sumbit);
        assertEquals("您的肾功能异常损害，请及时到三甲医院进一步检查！", textOf(egfr, R.id.egfr_result));
        confirmSave();
        // The row keeps the inputs as typed, with the unit, and the computed value at index 5.
        String[] row = new EkspDao(egfr).getUnuploadedEgrfTests(uid).get(0);
        assertEquals("50 女 88.41 umol/l", row[1] + " " + row[2] + " " + row[3] + " " + row[4]);
        assertEquals(68.64, Double.parseDouble(row[5]), 0.01);
    }

    /**
     * Opens a new ICVD screen and types the five given values, plus fixed values into the icvd_szy
     * and icvd_xt fields.
     */
    private static ICVDTool_activity icvd(String age, String height, String weight, String ssy, String tc) {
        ICVDTool_activity icvd = start(ICVDTool_activity.class);
        type(icvd, R.id.icvd_age, age);
        type(icvd, R.id.icvd_height, height);
        type(icvd, R.id.icvd_weight, weight);
        type(icvd, R.id.icvd_ssy, ssy);
        type(icvd, R.id.icvd_szy, "80");
        type(icvd, R.id.icvd_dgc, tc);
        type(icvd, R.id.icvd_xt, "5.5");
        return icvd;
    }

    private static int rate(Activity a) {
        // Identifies the shown risk picture by the drawable resource it was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_result)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void icvdRiskLevelFollowsItsInputsAndIsSaved() {
        String uid = login("13800000001").getId();
        ICVDTool_activity low = icvd("50", "170", "70", "130", "5.0");
        click(low, R.id.icvd_sumbit);
        assertEquals(R.drawable.eksp_rate_1, rate(low));
        confirmSave();
        String[] row = new EkspDao(low).getUnuploadedIcvdTests(uid).get(0);
        // Row fields 1 to 6 are the typed weight, the icvd_ssy, icvd_szy and icvd_xt values, the
        // unit, and the risk level.
        assertEquals("70 130 80 5.5 umol/l 极低危", String.join(" ", Arrays.copyOfRange(row, 1, 7)));

        ICVDTool_activity high = icvd("65", "170", "87", "185", "6.0");
        // Higher age, weight and pressure, plus checking icvd_xy_t and icvd_tnb_t, give the top
        // picture, rate_5.
        check(high, R.id.icvd_xy_t);
        check(high, R.id.icvd_tnb_t);
        click(high, R.id.icvd_sumbit);
        assertEquals(R.drawable.eksp_rate_5, rate(high));

        // An age of 150 is rejected with a toast, and no result is shown.
        ICVDTool_activity old = icvd("150", "170", "70", "130", "5.0");
        click(old, R.id.icvd_sumbit);
        assertEquals("输入年龄应在0-150之间！", toast());
        assertEquals(View.GONE, old.findViewById(R.id.icvd_line).getVisibility());
    }

    @Test
    public void aLoneDecimalPointIsToldNotCrashed() {
        BloodLipidTool_activity lipid = start(BloodLipidTool_activity.class);
        // Each tool gets '.' in a number field and must answer with its own toast rather than fail
        // while parsing.
        type(lipid, R.id.e_tc, ".");
        click(lipid, R.id.b_sumbit);
        assertEquals("请输入有效的数值", toast());

        EGRFTool_activity egfr = start(EGRFTool_activity.class);
        type(egfr, R.id.egfr_age, "50");
        type(egfr, R.id.egfr_xjg, ".");
        click(egfr, R.id.egfr_sumbit);
        assertEquals("血肌酐值格式不正确！", toast());

        ICVDTool_activity icvd = icvd("50", "170", "70", "130", ".");
        click(icvd, R.id.icvd_sumbit);
        assertEquals("请输入正确的数字", toast());
        assertEquals(View.GONE, icvd.findViewById(R.id.icvd_line).getVisibility());

        SaltTool_activity salt = start(SaltTool_activity.class);
        type(salt, R.id.salt_date, ".");
        click(salt, R.id.salt_sumbit);
        assertEquals("请填写有效数字！", toast());
    }

    @Test
    public void clearingBeforeTheSavePromptDropsIt() {
        login("13800000001");
        BloodLipidTool_activity lipid = start(BloodLipidTool_activity.class);
        type(lipid, R.id.e_tc, "5.5");
        click(lipid, R.id.b_sumbit);
        // Clearing right after each result, before 500 ms pass, cancels the pending prompt, so no
        // dialog exists after the delay.
        click(lipid, R.id.b_cancle);
        EGRFTool_activity egfr = start(EGRFTool_activity.class);
        type(egfr, R.id.egfr_age, "50");
        type(egfr, R.id.egfr_xjg, "1.0");
        click(egfr, R.id.egfr_sumbit);
        click(egfr, R.id.egfr_cancle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void saltPerPersonPerDayIsSavedAndZeroDaysOrPeopleAreStopped() {
        String uid = login("13800000001").getId();
        SaltTool_activity salt = start(SaltTool_activity.class);
        int[] fields = {R.id.salt_date, R.id.salt_people, R.id.salt_salt, R.id.salt_soysauce, R.id.salt_sauce, R.id.salt_ajinomoto};
        // Seven days, two people and one unit of each seasoning give 9.9 grams per person per day.
        String[] values = {"7", "2", "1", "1", "1", "1"};
        for (int i = 0; i < fields.length; i++) {
            type(salt, fields[i], values[i]);
        }
        click(salt, R.id.salt_sumbit);
        assertEquals("食盐摄入量为：9.9克", textOf(salt, R.id.salt_result));
        confirmSave();
        assertEquals("9.9", new EkspDao(salt).getUnuploadedSaltTests(uid).get(0)[1]);

        // Zero days, and then zero diners, are each stopped by a toast, so the earlier saved row
        // stays the only one.
        type(salt, R.id.salt_date, "0");
        click(salt, R.id.salt_sumbit);
        assertEquals("一周只有7天哦！", toast());
        type(salt, R.id.salt_date, "7");
        type(salt, R.id.salt_people, "0");
        click(salt, R.id.salt_sumbit);
        assertEquals("就餐人数不能小于0！", toast());
        assertEquals(1, new EkspDao(salt).getUnuploadedSaltTests(uid).size());
    }
}
