/*
 * Health scoring helpers that take form values as strings. Salt intake and BMI are built as text
 * expressions and evaluated with ExpressionCalculator, while eGFR is computed directly with
 * Math.pow. assessRiskLevel turns gender, age, blood pressure, BMI, cholesterol, smoking and
 * diabetes into a ten-year risk percentage and maps it to a level label. Numeric strings are
 * parsed by Double or by the evaluator, so non-numeric input throws. Most rounding formats with
 * Locale.US symbols and parses the text back, keeping a dot as separator.
 */
package com.torleren.eksp.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 计算风险模型
 */

public class RiskCalculator {


    /**
     * Shared logger used to record each built expression and the rounded BMI.
     */
    LogUtil logger = LogUtil.getInstance();
    /*********************   计算钠盐摄入模型开始 *********************/

    public double calculateSaltIntake(String drinkIntakeTime
            , String density
            , String drinkVolumeHigh
            , String drinkVolumeMedium
            , String drinkVolumeSmall
            , String sodiumValue) {
        double saltIntake;//摄入盐
        int NaForhighDrink = 64;
        int NaFormediumDrink = 54;
        int NaForsmallDrink = 15;
        int NaForwaterDrink = 5;

        // Inputs are inserted verbatim, so each must be a plain number; the result is (64*high +
        // 54*medium + 15*small + 5*sodiumValue) / (drinkIntakeTime*density). Example: high 1,
        // others 0, time 2 and density 4 give 64/8 = 8.0.
        String expression  = "(" + NaForhighDrink + "*" + drinkVolumeHigh
                + "+" + NaFormediumDrink + "*" + drinkVolumeMedium
                + "+" + NaForsmallDrink + "*" + drinkVolumeSmall
                + "+" + NaForwaterDrink + "*" + sodiumValue
                + ")" + "/" + "(" + drinkIntakeTime
                + "*" + density
                + ")";
        logger.log("食盐表达式:" + expression);
        ExpressionCalculator calculator = new ExpressionCalculator();
        saltIntake = calculator.evaluate(expression);
        // 格式化结果为double, 保留一位小数
        saltIntake = new Double((new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US))).format(saltIntake));
        return saltIntake;
    }
    /*********************   计算钠盐摄入模型结束 *********************/
    /*********************   计算BMI模型  *********************/
    /**
     * 计算BMI
     * @param weight 体重
     * @param height 身高
     * @return BMI，保留一位小数
     */
    public double calculateBmi(String weight, String height){
        double bmi;
        // Evaluates weight/(height*height); with height in metres, "70" and "1.75" give 70/3.0625
        // = 22.857, rounded to 22.9.
        String expression  = weight
                + "/" + "(" + height
                + "*" + height
                + ")";
        logger.log("BMI表达式：" + expression);
        ExpressionCalculator calculator = new ExpressionCalculator();
        bmi = calculator.evaluate(expression);
        bmi = new Double((new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US)).format(bmi)));
        return bmi;
    }

    /*********************   计算BMI模型结束 *********************/

    /*********************   计算eGFR  *********************/

    /**
     * 计算eGFR，返回double类型值
     * @param serumCreatineValue 血清肌酐值
     * @param serumCreatineUnit 血清肌酐单位
     * @param age 年龄
     * @param gender 性别，"女"时结果乘以0.79
     * @return eGFR
     */
    public Double calculateEgfr(String serumCreatineValue, String serumCreatineUnit, String age, String gender){
        // k is the factor used for gender "女"; the result is 175 * scr^-1.234 * age^-0.179 * k, so
        // scr 1 mg/dl at age 1 gives 175 otherwise and 138.25 for "女".
        double k = 0.79;
        double egfr;
        double scr = Double.parseDouble(serumCreatineValue);
        double ageYears = Double.parseDouble(age);
        // 需要判断单位是umol/l，如果是的话需要转换
        if( serumCreatineUnit.equals("umol/l")){
            // Only the exact string "umol/l" triggers conversion; any other unit leaves the parsed
            // value unchanged.
            scr = convertCreatinine(serumCreatineValue);
        }
        // 计算eGFR
        egfr = (((175 * Math.pow(scr, -1.234))
                * Math.pow(ageYears, -0.179))
                * (gender.equals("女")? k : 1));

        // Rounds to eleven decimal places through text before parsing back.
        egfr = Double.parseDouble(new DecimalFormat("#.00000000000", new DecimalFormatSymbols(Locale.US)).format(egfr));
        return egfr;
    }

    /**
     * 肌酐由umol/l转换为mg/dl
     * @param serumCreatinine 血清肌酐值
     * @return 转换后的血清肌酐值
     */
    protected double convertCreatinine(String serumCreatinine) {
        // Null or empty input gives 0.0 instead of a parse exception; otherwise the value is
        // divided by 88.41, so 88.41 becomes 1.0.
        if(serumCreatinine == null || serumCreatinine.equals("")){
            return 0.0;
        }else{
            return Double.parseDouble(serumCreatinine)/88.41;
        }
    }

    /**
     * 评估风险等级
     * @param gender 性别
     * @param age 年龄
     * @param sysbp 收缩压
     * @param heightIn 厘米
     * @param weightIn 公斤
     * @param smoking 是否吸烟，"否"表示不吸烟
     * @param diabetes 是否患糖尿病，"是"表示患病
     * @param totalCholesterol 低密度脂蛋白
     * @param totalCholesterolUnit 单位，"mmol/l"时转换为mg/dl
     * @return 风险等级
     */
    public String assessRiskLevel( String gender
            , String age
            , String sysbp
            , String heightIn
            , String weightIn
            , String smoking
            , String diabetes
            , String totalCholesterol
            , String totalCholesterolUnit
    ){
        String riskLevels = "";
        Double scoreSum;
        // Every score starts at zero, so a factor whose band is not reached adds nothing to the
        // sum.
        Double scoreDiabetesMen = 0.000000000000;
        Double scoreBmiMen = 0.0;                //赋个初值，防止程序运行时候报错
        Double scoreSysbpWomen= 0.0;
        Double scoreBmiWomen= 0.0;
        Double scoreTcWomen= 0.0;
        Double scoreSmokingWomen= 0.0;
        Double scoreAgeWomen= 0.0;
        Double scoreAgeMen= 0.0;
        Double scoreSysbpMen= 0.0;
        Double scoreTcMen= 0.0;
        Double scoreSmokingMen= 0.0;
        Double scoreDiabetesWomen= 0.000000000000;
        // powEM starts as e, so Math.pow(powEM, x) below computes e^x.
        Double powEM = 2.718281828459045090795598298427648842334747314453125;
        Double risk10y = 0.000000000000;
        Double sysbpDouble = Double.valueOf(sysbp);
        DecimalFormat df1 = new DecimalFormat("#");
        // Rounded to a whole number, so each value lands in exactly one integer band; e.g. 129.6
        // becomes 130 and scores as 130-139.
        sysbpDouble = new Double(df1.format(sysbpDouble));
        Double heightCm ;
        Double heightM;
        Double weightKg;
        //计算BMI
        heightCm = Double.valueOf(heightIn);
        // Height arrives in centimetres and is divided by 100 to give metres for BMI.
        heightM = heightCm / 100;
        weightKg = Double.valueOf(weightIn);


        Double tcDouble = Double.valueOf(totalCholesterol);
        DecimalFormat df2 = new DecimalFormat("#");

        // Only "mmol/l" is converted; dividing by 0.02586 turns it into mg/dl.
        if (totalCholesterolUnit.equals("mmol/l")){
            tcDouble = tcDouble/0.02586;
        }
        // Rounded to a whole number after the unit conversion: 5.4 mmol/l is 208.8 mg/dl, which
        // becomes 209.
        tcDouble = new Double(df2.format(tcDouble));
        Double iBMI = weightKg/ (heightM * heightM);

        // BMI is also rounded to a whole number, so no value falls between the 24-27 and >=28
        // bands; 80 kg at 175 cm gives 26.12, rounded to 26.
        Double BMIIndex = new Double(df1.format(iBMI));
        logger.log("BMI:"  + String.valueOf(BMIIndex));
        // Genders other than "男" and "女" run neither block, leaving risk10y at 0 and the level
        // 极低危.
        if (gender.equals("男")){
            scoreAgeMen = 0.065859 * Double.valueOf(age);

            if (sysbpDouble < 120) {                             //收缩压
                scoreSysbpMen = -0.546988;
            }
            else if ((sysbpDouble >= 120) && (sysbpDouble <= 129)) {
                scoreSysbpMen = 0.000000000000;
            }
            else if ((sysbpDouble >= 130) && (sysbpDouble <= 139)) {
                scoreSysbpMen = 0.399214;
            }                                     //130-139
            else if ((sysbpDouble >= 140) && (sysbpDouble <= 159)) {
                scoreSysbpMen = 0.800750;
            }                                      //140-159
            else if ((sysbpDouble >= 160) && (sysbpDouble <= 179)) {
                scoreSysbpMen = 1.697468;
            }                                   //160-179
            else if (sysbpDouble >= 180) {
                scoreSysbpMen = 2.514408;
            }                            //>=180

            if (BMIIndex < 24) {                                //BMI计算出来后，代表体重(LBM)分值
                scoreBmiMen = 0.000000000000;
            }
            else if ((BMIIndex >= 24) && (BMIIndex <= 27)) {
                scoreBmiMen = 0.246915;
            }                                         //24-27
            else if (BMIIndex >= 28) {
                scoreBmiMen = 0.397376;
            }
            //>=28
            if (tcDouble < 140) {                             //低密度脂蛋白（LDL-C分值）
                scoreTcMen = 0.000000000000;
            }
            else if ((tcDouble >= 140) && (tcDouble <= 199)) {
                scoreTcMen = -0.009923;
            }                               //140-199
            else if (tcDouble >= 200) {
                scoreTcMen = 0.300314;
            }
            // Any answer other than "否" counts as smoking, while only "是" counts as diabetes.
            if (smoking.equals("否")) {                                   //吸烟
                scoreSmokingMen = 0.000000000000;
            }
            else {
                scoreSmokingMen = 0.713994;
            }
            if (diabetes.equals("是")) {
                scoreDiabetesMen = 0.046943;
            }
            scoreSum = scoreAgeMen + scoreSysbpMen + scoreBmiMen /*体重*/ + scoreTcMen + scoreSmokingMen + scoreDiabetesMen;
            // Men: risk = 1 - 0.98348^(e^(sum - 3.731110)). Example: age 50, sysbp 125, BMI 22,
            // LDL 180, non-smoker and no diabetes give sum 3.283027 and e^-0.448083 ≈ 0.6389, so
            // risk ≈ 0.01059, which becomes 1.06 and 极低危.
            powEM = Math.pow(powEM, scoreSum - 3.731110);
            risk10y = 1 - Math.pow(0.98348, powEM);

        }//男结束，risk10y for men

        // Checked separately from "男", so at most one block runs.
        if (gender.equals("女")){
            scoreAgeWomen = 0.085010 * Double.valueOf(age);

            if (sysbpDouble < 120) {                             //收缩压
                scoreSysbpWomen = -0.827370;
            }
            else if ((sysbpDouble >= 120) && (sysbpDouble <= 129)) {
                scoreSysbpWomen = 0.000000000000;
            }
            else if ((sysbpDouble >= 130) && (sysbpDouble <= 139)) {
                scoreSysbpWomen = 0.230109;
            }                                     //130-139
            else if ((sysbpDouble >= 140) && (sysbpDouble <= 159)) {
                scoreSysbpWomen = 0.807509;
            }                                      //140-159
            else if ((sysbpDouble >= 160) && (sysbpDouble <= 179)) {
                scoreSysbpWomen = 1.379675;
            }                                   //160-179
            else if (sysbpDouble >= 180) {
                scoreSysbpWomen = 1.863420;
            }                            //>=180

            if (BMIIndex < 24) {                                //BMI计算出来后，代表体重(LBM)分值
                scoreBmiWomen = 0.0;
            }
            else if ((BMIIndex >= 24) && (BMIIndex <= 27)) {
                scoreBmiWomen = 0.716904;
            }                                         //24-27
            else if (BMIIndex >= 28) {
                scoreBmiWomen = 0.603106;
            }                                      //>=28

            if (tcDouble < 140) {                             //低密度脂蛋白（LDL-C分值）
                scoreTcWomen = 0.000000000000;
            }
            else if ((tcDouble >= 140) && (tcDouble <= 199)) {
                scoreTcWomen = -0.085884;
            }                               //140-199
            else if (tcDouble >= 200) {
                scoreTcWomen = 0.268236;
            }
            if (smoking.equals("否")) {                                   //吸烟
                scoreSmokingWomen = 0.0;
            }
            else {
                scoreSmokingWomen = 0.463412;
            }
            if (diabetes.equals("是")) {
                scoreDiabetesWomen = 0.964238;
            }
            scoreSum = scoreAgeWomen + scoreSysbpWomen + scoreBmiWomen /*体重*/ + scoreTcWomen + scoreSmokingWomen + scoreDiabetesWomen;
            // Women use the same form with baseline 4.054170 and survival base 0.994830.
            powEM = Math.pow(powEM, scoreSum - 4.054170);
            risk10y = 1 - Math.pow(0.994830, powEM);

        }
        risk10y = risk10y * 100;
        // 保留两位小数后划分风险等级
        DecimalFormat df3 = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));

        // Pattern ".00" prints values below 1 without a leading zero, e.g. ".50", which Double
        // parsing still accepts.
        double roundedRisk10y = new Double(df3.format(risk10y));

        // Bands on the rounded percentage are below 5, 5-10, 10-20, 20-40 and 40 or more, each
        // lower bound inclusive.
        if (roundedRisk10y < 5) {
            riskLevels = "极低危";
        } else if (roundedRisk10y >= 5 && roundedRisk10y < 10) {
            riskLevels = "低危";
        } else if (roundedRisk10y >= 10 && roundedRisk10y < 20) {
            riskLevels = "中危";
        } else if (roundedRisk10y >= 20 && roundedRisk10y < 40) {
            riskLevels = "高危";
        } else if (roundedRisk10y >= 40) {
            riskLevels = "极高危";
        }
        return riskLevels;
    }
}
