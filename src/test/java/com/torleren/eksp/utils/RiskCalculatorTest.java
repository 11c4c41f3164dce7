/*
 * Robolectric test of RiskCalculator.assessRiskLevel, which takes all inputs as strings plus the
 * cholesterol unit and returns a Chinese risk-level label; each line pins one input set to its
 * level.
 */
package com.torleren.eksp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RiskCalculatorTest {
    private final RiskCalculator calculator = new RiskCalculator();

    @Test
    public void icvdLevels() {
        assertEquals("极低危", calculator.assessRiskLevel("男", "40", "115", "170", "60", "否", "否", "150", "mg/dl"));
        // 5.4 mmol/l 为 208.8 mg/dl，落在 ≥200 一档
        assertEquals("低危", calculator.assessRiskLevel("男", "60", "125", "170", "60", "是", "否", "5.4", "mmol/l"));
        assertEquals("极高危", calculator.assessRiskLevel("男", "75", "185", "170", "90", "是", "是", "240", "mg/dl"));
        assertEquals("中危", calculator.assessRiskLevel("女", "60", "150", "160", "55", "是", "是", "220", "mg/dl"));
        // An empty sex gives the lowest level, even with readings that yield 中危 for a woman.
        assertEquals("极低危", calculator.assessRiskLevel("", "70", "165", "160", "70", "是", "是", "220", "mg/dl"));
    }
}
