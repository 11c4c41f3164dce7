package com.torleren.eksp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RiskCalculatorTest {
    private final RiskCalculator calculator = new RiskCalculator();

    @Test
    public void expressionsKeepPrecedenceAndParentheses() {
        ExpressionCalculator expression = new ExpressionCalculator();
        assertEquals(11.0, expression.evaluate("2+3*4-6/2"), 1e-9);
        assertEquals(3.0, expression.evaluate("8-3-2"), 1e-9);
        assertEquals(8.0, expression.evaluate("(2*(3+1))"), 1e-9);
    }

    @Test
    public void bmiEgfrAndSalt() {
        assertEquals(22.9, calculator.calculateBmi("70", "1.75"), 1e-9);
        assertEquals(86.9, calculator.calculateEgfr("1.0", "mg/dl", "50", "男"), 0.05);
        assertEquals(68.6, calculator.calculateEgfr("1.0", "mg/dl", "50", "女"), 0.05);
        assertEquals(86.9, calculator.calculateEgfr("88.41", "umol/l", "50", "男"), 0.05);
        assertEquals(69.0, calculator.calculateSaltIntake("2", "1", "1", "1", "1", "1"), 1e-9);
    }

    @Test
    public void icvdLevels() {
        assertEquals("极低危", calculator.assessRiskLevel("男", "40", "115", "170", "60", "否", "否", "150", "mg/dl"));
        // 5.4 mmol/l 为 208.8 mg/dl，落在 ≥200 一档
        assertEquals("低危", calculator.assessRiskLevel("男", "60", "125", "170", "60", "是", "否", "5.4", "mmol/l"));
        assertEquals("极高危", calculator.assessRiskLevel("男", "75", "185", "170", "90", "是", "是", "240", "mg/dl"));
        assertEquals("中危", calculator.assessRiskLevel("女", "60", "150", "160", "55", "是", "是", "220", "mg/dl"));
        assertEquals("极低危", calculator.assessRiskLevel("", "70", "165", "160", "70", "是", "是", "220", "mg/dl"));
    }
}
