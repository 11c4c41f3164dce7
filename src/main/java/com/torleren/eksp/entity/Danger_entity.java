/*
 * Holds one person's cardiovascular risk-assessment answers as strings, string lists and Booleans,
 * and turns them into lists of Chinese-labelled findings. Callers fill the fields through the
 * setters, then read getXnxgbwxList for risk factors, getTodList for organ-damage findings,
 * getHbzbfz for accompanying conditions, getXyJudge for a blood-pressure grade of 0 to 3, and
 * chxtJudge or kfxtJudge for glucose flags. Each judge method parses its strings only when it
 * runs, so null or unparseable values surface then as exceptions. getHbzbfz alone changes state,
 * by setting an empty abi to "1".
 */
package com.torleren.eksp.entity;

import com.torleren.eksp.utils.RiskCalculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Danger_entity implements Serializable {
	/**
	 * Numeric inputs are strings parsed on demand; an empty string means "not entered" only where
	 * a method tests for it (fw, tc, ldl, hdl, lvmi, imt, xqjg, ndbn, bdbxjgb, kfxt, chxt, abi),
	 * while age, sex, height, ssy, szy and xy are used without that check.
	 */
	private String age ;
    private String sex ;
    private String weight ;
    private String height ;
    private String ssy ;
    private String szy ;
    private String fw ;
    private String xy ;
    private String tc ;
    /**
     * Each unit field picks a threshold set by exact, case-sensitive equals ("mmol/l", "mg/dl" or
     * "mg/g"); any other text falls through to the alternative thresholds, and a null unit throws
     * when its value is non-empty.
     */
    private String tcunit ;
    private String ldl ;
    private String ldlunit ;
    private String hdl ;
    private String hdlunit ;
    /**
     * For these lists the judge methods test only whether size() is zero, so a null list throws
     * NullPointerException and the entries themselves affect nothing but toString.
     */
    private List<String> zfxxgbjzs ;
    /**
     * Boolean fields are auto-unboxed inside if conditions, so leaving one null makes the method
     * that reads it throw NullPointerException.
     */
    private Boolean  tlhd ;
    private String lvmi ;
    private String imt ;
    private Boolean dmzybk; // 真 假
    
    // 血清检查
    private String xqjg;
    private String xqjgunit;

    
    private String ndbn;
    private String bdbxjgb;
    private String bdbxjgbunit;
    
    private String kfxt ;
    private String kfxtunit ;
    private String chxt ;
    private String chxtunit ;
    private List<String> nxgb ;
    private List<String> xzjb ;
    private List<String> swmbb ;
    private Boolean  csdplcs;
    private Boolean ct ;
    private Boolean xgzy;
    
    private String abi ;
    
    
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getSsy() {
		return ssy;
	}
	public void setSsy(String ssy) {
		this.ssy = ssy;
	}
	public String getSzy() {
		return szy;
	}
	public void setSzy(String szy) {
		this.szy = szy;
	}
	public String getFw() {
		return fw;
	}
	public void setFw(String fw) {
		this.fw = fw;
	}
	public String getXy() {
		return xy;
	}
	public void setXy(String xy) {
		this.xy = xy;
	}
	public String getTc() {
		return tc;
	}
	public void setTc(String tc) {
		this.tc = tc;
	}
	public String getTcunit() {
		return tcunit;
	}
	public void setTcunit(String tcunit) {
		this.tcunit = tcunit;
	}
	public String getLdl() {
		return ldl;
	}
	public void setLdl(String ldl) {
		this.ldl = ldl;
	}
	public String getLdlunit() {
		return ldlunit;
	}
	public void setLdlunit(String ldlunit) {
		this.ldlunit = ldlunit;
	}
	public String getHdl() {
		return hdl;
	}
	public void setHdl(String hdl) {
		this.hdl = hdl;
	}
	public String getHdlunit() {
		return hdlunit;
	}
	public void setHdlunit(String hdlunit) {
		this.hdlunit = hdlunit;
	}
	public List<String> getZfxxgbjzs() {
		return zfxxgbjzs;
	}
	public void setZfxxgbjzs(List<String> zfxxgbjzs) {
		this.zfxxgbjzs = zfxxgbjzs;
	}
	public Boolean getTlhd() {
		return tlhd;
	}
	public void setTlhd(Boolean tlhd) {
		this.tlhd = tlhd;
	}
	public String getLvmi() {
		return lvmi;
	}
	public void setLvmi(String lvmi) {
		this.lvmi = lvmi;
	}
	public String getImt() {
		return imt;
	}
	public void setImt(String imt) {
		this.imt = imt;
	}
	public Boolean getDmzybk() {
		return dmzybk;
	}
	public void setDmzybk(Boolean dmzybk) {
		this.dmzybk = dmzybk;
	}
	public String getXqjg() {
		return xqjg;
	}
	public void setXqjg(String xqjg) {
		this.xqjg = xqjg;
	}
	public String getXqjgunit() {
		return xqjgunit;
	}
	public void setXqjgunit(String xqjgunit) {
		this.xqjgunit = xqjgunit;
	}
	public String getNdbn() {
		return ndbn;
	}
	public void setNdbn(String ndbn) {
		this.ndbn = ndbn;
	}
	public String getBdbxjgb() {
		return bdbxjgb;
	}
	public void setBdbxjgb(String bdbxjgb) {
		this.bdbxjgb = bdbxjgb;
	}
	public String getBdbxjgbunit() {
		return bdbxjgbunit;
	}
	public void setBdbxjgbunit(String bdbxjgbunit) {
		this.bdbxjgbunit = bdbxjgbunit;
	}
	public String getKfxt() {
		return kfxt;
	}
	public void setKfxt(String kfxt) {
		this.kfxt = kfxt;
	}
	public String getKfxtunit() {
		return kfxtunit;
	}
	public void setKfxtunit(String kfxtunit) {
		this.kfxtunit = kfxtunit;
	}
	public String getChxt() {
		return chxt;
	}
	public void setChxt(String chxt) {
		this.chxt = chxt;
	}
	public String getChxtunit() {
		return chxtunit;
	}
	public void setChxtunit(String chxtunit) {
		this.chxtunit = chxtunit;
	}
	public List<String> getNxgb() {
		return nxgb;
	}
	public void setNxgb(List<String> nxgb) {
		this.nxgb = nxgb;
	}
	public List<String> getXzjb() {
		return xzjb;
	}
	public void setXzjb(List<String> xzjb) {
		this.xzjb = xzjb;
	}
	public List<String> getSwmbb() {
		return swmbb;
	}
	public void setSwmbb(List<String> swmbb) {
		this.swmbb = swmbb;
	}
	public Boolean getCsdplcs() {
		return csdplcs;
	}
	public void setCsdplcs(Boolean csdplcs) {
		this.csdplcs = csdplcs;
	}
	public Boolean getCt() {
		return ct;
	}
	public void setCt(Boolean ct) {
		this.ct = ct;
	}
	public Boolean getXgzy() {
		return xgzy;
	}
	public void setXgzy(Boolean xgzy) {
		this.xgzy = xgzy;
	}
	public String getAbi() {
		return abi;
	}
	public void setAbi(String abi) {
		this.abi = abi;
	}
	
	
	
	/**
	 * Builds the accompanying-condition list in fixed order: cerebrovascular and heart disease
	 * from non-empty lists, diabetic nephropathy from xqjgJude2, peripheral vascular disease, then
	 * retinopathy. Needs nxgb, xzjb, swmbb, abi and the three vessel Booleans non-null.
	 */
	public List<String> getHbzbfz(){
		List<String> list = new ArrayList<>();
		if (nxgb.size() != 0) {
			list.add("脑血管病");
		}
		
		if (xzjb.size() != 0) {
			list.add("心脏疾病");
		}
		
		if(!xqjgJude2().equals("")){
			list.add(xqjgJude2());
		}
		
		// An empty ABI is replaced by "1" in the field itself, which keeps parseDouble from
		// failing and never triggers the below-0.9 test; later calls and toString then see "1".
		if (abi.equals("")) {
			abi = "1";
		}
		// The operands are evaluated left to right and stop at the first true one, so a null ct or
		// xgzy only throws when the Booleans before it are false.
		if (csdplcs || ct || xgzy || Double.parseDouble(abi) < 0.9) {
			list.add("外周血管疾病");
		}
		
		if (swmbb.size() != 0) {
			list.add("视网膜病变");
		}
		return list;
		
	}
	
	/**
	 * Returns the post-meal glucose label when chxt reaches 11.1 in mmol/l, or 200 in any other
	 * unit; for example "11.1" with "mmol/l" is flagged while "199" with "mg/dl" returns "". Empty
	 * input returns "".
	 */
	public String chxtJudge() {
		if(!chxt.equals("")){
			if(chxtunit.equals("mmol/l")){
				if(Double.parseDouble(chxt) >= 11.1){
					return "糖尿病-餐后血糖高于正常值";
				}			
			}else{
				if (Double.parseDouble(chxt) >= 200 ){
					return "糖尿病-餐后血糖高于正常值";
				}
			}
		}
		return "";
	}
	
	/**
	 * Same pattern as chxtJudge for fasting glucose, with thresholds of 7 in mmol/l and 126
	 * otherwise.
	 */
	public String kfxtJudge() {
		if(!kfxt.equals("")){
			if(kfxtunit.equals("mmol/l")){
				if(Double.parseDouble(kfxt) >= 7){
					return "糖尿病-空腹血糖高于正常值";
				}			
			}else{
				if (Double.parseDouble(kfxt) >= 126 ){
					return "糖尿病-空腹血糖高于正常值";
				}
			}
		}
		return "";
	}

	/**
	 * Each helper is called twice, once to test and once to add, which is harmless because they
	 * only read fields; order of entries is LVMI, IMT, plaque, creatinine, urine albumin,
	 * albumin/creatinine ratio.
	 */
	public List<String> getTodList(){
		List<String> list = new ArrayList<>();
		if (!lvmiJudge().equals("")) {
			list.add(lvmiJudge());
		}
		if (!imtJudge().equals("")) {
			list.add(imtJudge());
		}
		if (dmzybk) {
			list.add("动脉粥样硬化斑块");
		}
		if (!xqjgJude().equals("")) {
			list.add(xqjgJude());
		}
		if (!bdbnJudge().equals("")) {
			list.add(bdbnJudge());
		}
		if (!bdbjgbJudge().equals("")) {
			list.add(bdbjgbJudge());
		}
		return list;	
	}
	
	// 白蛋白/肌酐比
	private String bdbjgbJudge() {
		// Cut-offs depend on unit and sex: in mg/g, 22 for "男" and 31 otherwise; in any other
		// unit, 2.5 and 3.5.
		if (!bdbxjgb.equals("")) {
			if(bdbxjgbunit.equals("mg/g")){
				if (sex.equals("男")) {
					if (Double.parseDouble(bdbxjgb) >= 22) {
						return "白蛋白/肌酐比升高";
					}					
				}else{
					if(Double.parseDouble(bdbxjgb) >= 31){
						return "白蛋白/肌酐比升高";
					}
				}		
			}else{
				if(sex.equals("男")){
					if (Double.parseDouble(bdbxjgb) >= 2.5){
						return "白蛋白/肌酐比升高";
					}					
				}else{
					if(Double.parseDouble(bdbxjgb) >= 3.5){
						return "白蛋白/肌酐比升高";
					}
				}
			}
		}
		return "";
	}

	
	// 尿蛋白
	private String bdbnJudge() {
		// Splits urine protein into bands: 30 to 300 inclusive gives microalbuminuria, above 300
		// gives renal damage, below 30 gives "". For example 300 is microalbuminuria and 300.1 is
		// renal damage.
		if (!ndbn.equals("")) {
			if (Double.parseDouble(ndbn) <= 300 && Double.parseDouble(ndbn) >= 30) {
				return "微量白蛋白尿";
			}else if(Double.parseDouble(ndbn) > 300){
				return "肾功能受损";
			}		
		}
		return "";
	}

	// 血清肌酐
	private String xqjgJude() {
		// Flags only a mild rise within a closed band (mg/dl: 1.3–1.5 for "男", 1.2–1.4 otherwise;
		// other unit: 115–133 and 107–124); values above the band are left to xqjgJude2, so one
		// reading lands in at most one of getTodList and getHbzbfz.
		if (!xqjg.equals("")) {
			if(xqjgunit.equals("mg/dl")){
				if (sex.equals("男")) {
					if (Double.parseDouble(xqjg) >= 1.3 && Double.parseDouble(xqjg) <= 1.5) {
						return "血清肌酐轻度升高";
					}				
				}else{
					if(Double.parseDouble(xqjg) >= 1.2 && Double.parseDouble(xqjg) <= 1.4){
						return "血清肌酐轻度升高";
					}
				}
			}else{
				if (sex.equals("男")) {
					if (Double.parseDouble(xqjg) >= 115 && Double.parseDouble(xqjg) <= 133) {
						return "血清肌酐轻度升高";
					}				
				}else{
					if(Double.parseDouble(xqjg) >= 107 && Double.parseDouble(xqjg) <= 124){
						return "血清肌酐轻度升高";
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Picks up where xqjgJude stops: strictly above 1.5 or 1.4 mg/dl, or 133 or 124 in the other
	 * unit, the reading is reported as diabetic nephropathy.
	 */
	private String xqjgJude2() {
		if (!xqjg.equals("")) {
			if(xqjgunit.equals("mg/dl")){
				if (sex.equals("男")) {
					if (Double.parseDouble(xqjg) > 1.5 ) {
						return "糖尿病肾病";
					}				
				}else{
					if(Double.parseDouble(xqjg) > 1.4 ){
						return "糖尿病肾病";
					}
				}
			}else{
				if (sex.equals("男")) {
					if (Double.parseDouble(xqjg) > 133 ) {
						return "糖尿病肾病";
					}				
				}else{
					if(Double.parseDouble(xqjg) > 124 ){
						return "糖尿病肾病";
					}
				}
			}
		}
		return "";
	}
	
	// 颈动脉内膜中层厚度
	private String imtJudge() {
			// Thickness of 0.9 or more is flagged; there is no unit field, so callers must supply
			// the value in one fixed unit.
			if (!imt.equals("")) {
				if (Double.parseDouble(imt) >= 0.9) {
					return "颈动脉内膜中层厚度增加";
				}
			}
		return "";
	}

	// 左心室肥大
	private String lvmiJudge() {
			// The limit is strictly greater than 125 for "男" and 120 for any other sex value, so
			// exactly 125 is not flagged.
			if (!lvmi.equals("")) {
				if (sex.equals("男")) {
					if (Double.parseDouble(lvmi) > 125) {
						return "心脏受损-左心室肥大";
					}				
				}else{
					if(Double.parseDouble(lvmi) > 120){
						return "心脏受损-左心室肥大";
					}
				}
			}
		return "";
	}

	/**
	 * Collects risk factors in order: age, smoking, dyslipidaemia, family history, obesity,
	 * inactivity; age, xy, height and the list and Boolean fields must all be set or this throws.
	 */
	public List<String> getXnxgbwxList(){
		List<String> list = new ArrayList<>();
		if (!ageJudge().equals("")) {
			list.add(ageJudge());
		}
		// Smoking counts only for the exact string "是"; any other value, including empty, adds
		// nothing.
		if (xy.equals("是")) {
			list.add("吸烟");
		}
		if (!xzJudge().equals("")) {
			list.add(xzJudge());
		}
		if (zfxxgbjzs.size() != 0) {
			list.add("有家族史");
		}
		if (!fpJudge().equals("")) {
			list.add(fpJudge());
		}
		if (tlhd) {
			list.add("缺乏体力活动");
		}
			
		return list;
		
	}
	
	// ##肥胖
	private String fpJudge() {
		// Height is taken as centimetres and divided by 100, so "170" becomes 1.7 and is passed to
		// calculateBmi as the text "1.7"; a BMI of 28 or more means obese, otherwise waist fw
		// decides with 85 for "男" and 80 for others.
		Double heightMetres = Double.parseDouble(height)/100;
		RiskCalculator rc=new RiskCalculator();
		String bmi = rc.calculateBmi(weight, heightMetres+"") + "";
		if (Double.valueOf(bmi) >= 28) {
			return "肥胖";
		}else{
			if (!fw.equals("")) {
				if (sex.equals("男")) {
					if (Double.parseDouble(fw) >= 85 ) {
						return "肥胖";
					}				
				}else{
					if(Double.parseDouble(fw) >= 80 ){
						return "肥胖";
					}
				}
			}
			return "";
		}
		
	}

	// ## 血脂异常
	private String xzJudge() {
		// Tests total cholesterol, LDL and HDL in that order and returns the single label at the
		// first abnormal one, so several abnormal values still yield one entry.
		if (!tc.equals("")) {
			if (tcunit.equals("mmol/l")) {
				if (Double.parseDouble(tc) >= 5.7) {
					return "血脂异常";
				}
			}else {
				if (Double.parseDouble(tc) >= 220) {
					return "血脂异常";
				}
			}
		}
		if (!ldl.equals("")) {
			if (ldlunit.equals("mmol/l")) {
				if (Double.parseDouble(ldl) > 3.6) {
					return "血脂异常";
				}
			}else {
				if (Double.parseDouble(ldl) > 140) {
					return "血脂异常";
				}
			}
		}
		if (!hdl.equals("")) {
			if (hdlunit.equals("mmol/l")) {
				if (Double.parseDouble(hdl) < 1.0) {
					return "血脂异常";
				}
			}else {
				if (Double.parseDouble(hdl) < 40) {
					return "血脂异常";
				}
			}
		}
		return "";
	}

	// ## 年龄
	private String ageJudge() {
		// Age must be a whole number for Integer.parseInt; the comparison is strict, so a man aged
		// 55 or a woman aged 65 is not flagged.
		if (sex.equals("男")) {
			if (Integer.parseInt(age) > 55) {
				return "男性>55岁";
			}
		} else {
			if (Integer.parseInt(age) > 65) {
				return "女性>65岁";
			}
		}
		return "";
	}

	// ## 高血压评分
	public Integer getXyJudge() {
		// Checks run from grade 3 down, so the higher of the two readings decides: systolic 150
		// with diastolic 105 skips both grade-3 tests, fails systolic 160–180, then matches
		// diastolic 100–110 and returns 2. Both strings must parse or this throws.
		Double ssy1 = Double.parseDouble(ssy);
		Double szy1 = Double.parseDouble(szy);
		if (ssy1 >= 180) {
			return 3;
		} else if (szy1 >= 110) {
			return 3;
		} else if (ssy1 >= 160 && ssy1 < 180) {
			return 2;
		} else if (szy1 >= 100 && szy1 < 110) {
			return 2;
		} else if (ssy1 >= 140 && ssy1 < 160) {
			return 1;
		} else if (szy1 >= 90 && szy1 < 100) {
			return 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "Danger_entity [age=" + age + ", sex=" + sex + ", weight="
				+ weight + ", height=" + height + ", ssy=" + ssy + ", szy="
				+ szy + ", fw=" + fw + ", xy=" + xy + ", tc=" + tc
				+ ", tcunit=" + tcunit + ", ldl=" + ldl + ", ldlunit="
				+ ldlunit + ", hdl=" + hdl + ", hdlunit=" + hdlunit
				+ ", zfxxgbjzs=" + zfxxgbjzs + ", tlhd=" + tlhd + ", lvmi="
				+ lvmi + ", imt=" + imt + ", dmzybk=" + dmzybk + ", xqjg="
				+ xqjg + ", xqjgunit=" + xqjgunit + ", ndbn=" + ndbn
				+ ", bdbxjgb=" + bdbxjgb + ", bdbxjgbunit=" + bdbxjgbunit
				+ ", kfxt=" + kfxt + ", kfxtunit=" + kfxtunit + ", chxt="
				+ chxt + ", chxtunit=" + chxtunit + ", nxgb=" + nxgb
				+ ", xzjb=" + xzjb + ", swmbb=" + swmbb + ", csdplcs="
				+ csdplcs + ", ct=" + ct + ", xgzy=" + xgzy + ", abi=" + abi
				+ "]";
	}

    
    
}
