/*
 * Shows a hypertension risk-stratification form and passes the entered values to the next screen.
 * The form has four collapsible sections. Each header tap shows or hides its body and swaps an up
 * or down arrow. Tapping the title bar's right text runs validateForm. If that passes, submitForm
 * copies every text field, radio pair and checkbox into a Danger_entity and starts
 * HDangerShgow_activity with the entity serialized in the extras. The left title button just
 * finishes the screen. All widget fields are filled by bindViews during onCreate, and every other
 * method assumes that has already happened.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.entity.Danger_entity;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 高血压危险分层(危险因素)
 */
public class HDanger2_activity extends BaseActivity {
    /**
     * Overwritten on every onCreate, so it points at the most recently created instance of
     * this screen, and cleared when that instance is destroyed.
     */
    public static HDanger2_activity instance;
    /**
     * Set to this activity in onCreate. It is used to inflate the layout, to get the ToastHelper
     * instance and to start the result screen.
     */
    private Context context;		//上下文
    /**
     * Inflated with a null parent and then handed both to setContentView and to TitleBar.attach,
     * so both work on the same view tree.
     */
    private View rootView;
    /**
     * Created lazily in setupTitleBar, so a repeated setup call reuses the same TitleBar object.
     */
    private TitleBar titleBar=null;	//标题控制

    //head
    private ImageView headLeftBtn;//左侧按钮
    private TextView headTitle;//标题
    /**
     * Tapping this text is the only way to reach validateForm and submitForm.
     */
    private TextView headRightText;//右侧文字

    /**
     * Each header below is a tap target that toggles the LinearLayout body of the same section.
     * The body's visibility is the only state kept for a section.
     */
    private RelativeLayout dangerInfoRel; //基本情况
    private RelativeLayout dangerXxgwxysRel; //血压及其他心血管危险因素
    private RelativeLayout dangerTodRel; //靶器官损伤
    private RelativeLayout dangerBlcjhRel; //并发症或合并症
    private LinearLayout dangerInfoLin; //基本情况
    private LinearLayout dangerXxgwxysLin; //血压及其他心血管危险因素
    private LinearLayout dangerTodLin; //靶器官损伤
    private LinearLayout dangerBlcjhLin; //并发症或合并症
    /**
     * The arrow icon of each header shows the up drawable after the section is opened and the down
     * drawable after it is collapsed.
     */
    private ImageView dangerInfoRelImg;
    private ImageView dangerXxgwxysRelImg;
    private ImageView dangerTodRelImg;
    private ImageView dangerBlcjhRelImg;

    //Edittext和RadioButton
    private EditText
            ageInput,
            weightInput,
            heightInput,
            ssyInput,
            szyInput,
            fwInput,
            tcInput,
            ldlInput,
            hdlInput,
            lvmiInput,
            imtInput,
            xqjgInput,
            ndbnInput,
            bdbxjgbInput,
            kfxtInput,
            chxtInput,
            abiInput;
    /**
     * Most of these come in true/false or unit pairs, but submitForm reads only one button of each
     * pair. If that button is not checked, the other value is stored even when neither button is
     * checked. For example, with no sex selected the stored sex is "女".
     */
    private RadioButton
            sexManRadio,
            sexWomanRadio,
            xyFalseRadio,
            xyTrueRadio,
            tcMgRadio,
            tcMmolRadio,
            ldlMgRadio,
            ldlMmolRadio,
            hdlMgRadio,
            hdlMmolRadio,
            dmzybkFalseRadio,
            dmzybkTrueRadio,
            xqjgUmRadio,
            xqjgMgRadio,
            bdbxjgbGRadio,
            bdbxjgbMgRadio,
            kfxtMgRadio,
            kfxtMmolRadio,
            chxtMgRadio,
            chxtMmolRadio,
            csdplcsFalseRadio,
            csdplcsTrueRadio,
            ctFalseRadio,
            ctTrueRadio,
            xgzyFalseRadio,
            xgzyTrueRadio;
    /**
     * The grouped checkboxes become lists of fixed Chinese labels in submitForm. tlhdCheck alone
     * becomes a boolean.
     */
    private CheckBox
            zfxxgbjzsZxCheck,
            zfxxgbjzsGxbnzzCheck,
            tlhdCheck,
            nxgbCheck1,
            nxgbCheck2,
            nxgbCheck3,
            nxgbCheck4,
            nxgbCheck5,
            xzjbCheck1,
            xzjbCheck2,
            xzjbCheck3,
            xzjbCheck4,
            swmbbCheck1,
            swmbbCheck2,
            swmbbCheck3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance is assigned before the layout exists, so code that reads it during this call
        // would find a screen whose fields are still null.
        super.onCreate(savedInstanceState);
        this.context = this;
        instance = this;
        // The layout must contain every id looked up in bindViews. A missing id leaves that field
        // null and fails later when the field is used.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.eksp_tools_danger2, null);
        setContentView(rootView);
        bindViews();	//绑定xml布局的控件
        // This must run after bindViews because setupTitleBar sets the image on headLeftBtn.
        setupTitleBar(rootView);
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points at this object. Destroying an older
        // screen after a newer one has been created therefore leaves the newer reference in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** 绑定控件 */
    private void bindViews() {
        // Each cast assumes the layout declares that widget type for the id. A different type
        // throws ClassCastException here, at startup.
        this.headLeftBtn = (ImageView) findViewById(R.id.head_left_btn);
        this.headTitle = (TextView) findViewById(R.id.head_text);
        this.headRightText = (TextView) findViewById(R.id.head_right_text);
        this.dangerInfoRel = (RelativeLayout) findViewById(R.id.danger_info_rel);
        this.dangerXxgwxysRel = (RelativeLayout) findViewById(R.id.danger_xxgwxys_rel);
        this.dangerTodRel = (RelativeLayout) findViewById(R.id.danger_tod_rel);
        this.dangerBlcjhRel = (RelativeLayout) findViewById(R.id.danger_blcjh_rel);
        this.dangerInfoLin = (LinearLayout) findViewById(R.id.danger_info_lin);
        this.dangerXxgwxysLin = (LinearLayout) findViewById(R.id.danger_xxgwxys_lin);
        this.dangerTodLin = (LinearLayout) findViewById(R.id.danger_tod_lin);
        this.dangerBlcjhLin = (LinearLayout) findViewById(R.id.danger_blcjh_lin);
        this.dangerInfoRelImg = (ImageView) findViewById(R.id.danger_info_rel_img);
        this.dangerXxgwxysRelImg = (ImageView) findViewById(R.id.danger_xxgwxys_rel_img);
        this.dangerTodRelImg = (ImageView) findViewById(R.id.danger_tod_rel_img);
        this.dangerBlcjhRelImg = (ImageView) findViewById(R.id.danger_blcjh_rel_img);
        //基础信息
        this.ageInput = (EditText) findViewById(R.id.danger_e_age);
        this.sexManRadio = (RadioButton) findViewById(R.id.danger_r_sex_man);
        this.sexWomanRadio = (RadioButton) findViewById(R.id.danger_r_sex_woman);
        this.weightInput = (EditText) findViewById(R.id.danger_e_weight);
        this.heightInput = (EditText) findViewById(R.id.danger_e_height);
        this.ssyInput = (EditText) findViewById(R.id.danger_e_ssy);
        this.szyInput = (EditText) findViewById(R.id.danger_e_szy);
        this.fwInput = (EditText) findViewById(R.id.danger_e_fw);
        //血压及其他…
        this.xyFalseRadio = (RadioButton) findViewById(R.id.danger_r_xy_false);
        this.xyTrueRadio = (RadioButton) findViewById(R.id.danger_r_xy_true);
        this.tcInput = (EditText) findViewById(R.id.danger_e_tc);
        this.tcMgRadio = (RadioButton) findViewById(R.id.danger_r_tc_mg);
        this.tcMmolRadio = (RadioButton) findViewById(R.id.danger_r_tc_mmol);
        this.ldlInput = (EditText) findViewById(R.id.danger_e_ldl);
        this.ldlMgRadio = (RadioButton) findViewById(R.id.danger_r_ldl_mg);
        this.ldlMmolRadio = (RadioButton) findViewById(R.id.danger_r_ldl_mmol);
        this.hdlInput = (EditText) findViewById(R.id.danger_e_hdl);
        this.hdlMgRadio = (RadioButton) findViewById(R.id.danger_r_hdl_mg);
        this.hdlMmolRadio = (RadioButton) findViewById(R.id.danger_r_hdl_mmol);
        this.zfxxgbjzsZxCheck = (CheckBox) findViewById(R.id.danger_c_zfxxgbjzs_zx);
        this.zfxxgbjzsGxbnzzCheck = (CheckBox) findViewById(R.id.danger_c_zfxxgbjzs_gxbnzz);
        this.tlhdCheck = (CheckBox) findViewById(R.id.danger_c_tlhd);
        //靶器官…
        this.lvmiInput = (EditText) findViewById(R.id.danger_e_lvmi);
        this.imtInput = (EditText) findViewById(R.id.danger_e_imt);
        this.dmzybkFalseRadio = (RadioButton) findViewById(R.id.danger_r_dmzybk_false);
        this.dmzybkTrueRadio = (RadioButton) findViewById(R.id.danger_r_dmzybk_true);
        this.xqjgInput = (EditText) findViewById(R.id.danger_e_xqjg);
        this.xqjgUmRadio = (RadioButton) findViewById(R.id.danger_r_xqjg_um);
        this.xqjgMgRadio = (RadioButton) findViewById(R.id.danger_r_xqjg_mg);
        this.ndbnInput = (EditText) findViewById(R.id.danger_e_ndbn);
        this.bdbxjgbInput = (EditText) findViewById(R.id.danger_e_bdbxjgb);
        this.bdbxjgbGRadio = (RadioButton) findViewById(R.id.danger_r_bdbxjgb_g);
        this.bdbxjgbMgRadio = (RadioButton) findViewById(R.id.danger_r_bdbxjgb_mg);
        this.kfxtInput = (EditText) findViewById(R.id.danger_e_kfxt);
        this.kfxtMgRadio = (RadioButton) findViewById(R.id.danger_r_kfxt_mg);
        this.kfxtMmolRadio = (RadioButton) findViewById(R.id.danger_r_kfxt_mmol);
        this.chxtInput = (EditText) findViewById(R.id.danger_e_chxt);
        this.chxtMgRadio = (RadioButton) findViewById(R.id.danger_r_chxt_mg);
        this.chxtMmolRadio = (RadioButton) findViewById(R.id.danger_r_chxt_mmol);
        //并发症…
        this.nxgbCheck1 = (CheckBox) findViewById(R.id.danger_c_nxgb_1);
        this.nxgbCheck2 = (CheckBox) findViewById(R.id.danger_c_nxgb_2);
        this.nxgbCheck3 = (CheckBox) findViewById(R.id.danger_c_nxgb_3);
        this.nxgbCheck4 = (CheckBox) findViewById(R.id.danger_c_nxgb_4);
        this.nxgbCheck5 = (CheckBox) findViewById(R.id.danger_c_nxgb_5);
        this.xzjbCheck1 = (CheckBox) findViewById(R.id.danger_c_xzjb_1);
        this.xzjbCheck2 = (CheckBox) findViewById(R.id.danger_c_xzjb_2);
        this.xzjbCheck3 = (CheckBox) findViewById(R.id.danger_c_xzjb_3);
        this.xzjbCheck4 = (CheckBox) findViewById(R.id.danger_c_xzjb_4);
        this.swmbbCheck1 = (CheckBox) findViewById(R.id.danger_c_swmbb_1);
        this.swmbbCheck2 = (CheckBox) findViewById(R.id.danger_c_swmbb_2);
        this.swmbbCheck3 = (CheckBox) findViewById(R.id.danger_c_swmbb_3);
        this.csdplcsFalseRadio = (RadioButton) findViewById(R.id.danger_r_csdplcs_false);
        this.csdplcsTrueRadio = (RadioButton) findViewById(R.id.danger_r_csdplcs_true);
        this.ctFalseRadio = (RadioButton) findViewById(R.id.danger_r_ct_false);
        this.ctTrueRadio = (RadioButton) findViewById(R.id.danger_r_ct_true);
        this.xgzyFalseRadio = (RadioButton) findViewById(R.id.danger_r_xgzy_false);
        this.xgzyTrueRadio = (RadioButton) findViewById(R.id.danger_r_xgzy_true);
        this.abiInput = (EditText) findViewById(R.id.danger_e_abi);

        // Each view gets its own listener object, but they are all the same class, so one switch
        // on the clicked view's id handles all six targets.
        this.dangerInfoRel.setOnClickListener(new SectionClickListener());
        this.dangerXxgwxysRel.setOnClickListener(new SectionClickListener());
        this.dangerTodRel.setOnClickListener(new SectionClickListener());
        this.dangerBlcjhRel.setOnClickListener(new SectionClickListener());
        // The title bar buttons share the section listener. Their ids must therefore stay distinct
        // from the four header ids.
        headLeftBtn.setOnClickListener(new SectionClickListener());
        headRightText.setOnClickListener(new SectionClickListener());
    }

    /** 页面跳转 */
    private void submitForm() {
        //危险因素
        Danger_entity entity = new Danger_entity();
        // Text is copied exactly as typed, with no trimming or parsing. An empty field is stored
        // as an empty string, and only the five fields in validateForm are checked first.
        entity.setAge(ageInput.getText().toString());
        if (sexManRadio.isChecked()) {
            entity.setSex("男");
        } else {
            entity.setSex("女");
        }
        entity.setWeight(weightInput.getText().toString());
        entity.setHeight(heightInput.getText().toString());
        entity.setSsy(ssyInput.getText().toString());
        entity.setSzy(szyInput.getText().toString());
        entity.setFw(fwInput.getText().toString());
        // Stores "否" only when the false button is checked. Otherwise, including when neither
        // button is checked, it stores "是".
        if (xyFalseRadio.isChecked()) {
            entity.setXy("否");
        } else {
            entity.setXy("是");
        }
        entity.setTc(tcInput.getText().toString());
        if (tcMgRadio.isChecked()) {
            entity.setTcunit("mg/dl");
        } else {
            entity.setTcunit("mmol/l");
        }
        entity.setLdl(ldlInput.getText().toString());
        if (ldlMgRadio.isChecked()) {
            entity.setLdlunit("mg/dl");
        } else {
            entity.setLdlunit("mmol/l");
        }
        entity.setHdl(hdlInput.getText().toString());
        if (hdlMgRadio.isChecked()) {
            entity.setHdlunit("mg/dl");
        } else {
            entity.setHdlunit("mmol/l");
        }
        // List entries follow checkbox order. When nothing is checked the entity gets an empty
        // list, never null.
        List<String> zfxxgbjzs=new ArrayList<String>();
        if (zfxxgbjzsZxCheck.isChecked()) {
            zfxxgbjzs.add("直系亲属（父母、兄弟姐妹）");
        }
        if (zfxxgbjzsGxbnzzCheck.isChecked()) {
            zfxxgbjzs.add("在50岁以前发生冠心病或脑卒中");
        }
        entity.setZfxxgbjzs(zfxxgbjzs);
        // The boolean mirrors the checkbox directly: checked stores true, unchecked stores false.
        if (tlhdCheck.isChecked()) {
            entity.setTlhd(true);
        } else {
            entity.setTlhd(false);
        }
        entity.setLvmi(lvmiInput.getText().toString());
        entity.setImt(imtInput.getText().toString());
        entity.setXqjg(xqjgInput.getText().toString());
        // The unit pair here uses μmol/l versus mg/dl, unlike the mg/dl versus mmol/l pairs used
        // for the lipid and glucose fields.
        if (xqjgUmRadio.isChecked()) {
            entity.setXqjgunit("μmol/l");
        } else {
            entity.setXqjgunit("mg/dl");
        }
        // This is the inverse of the radio: it is true unless the false button is checked, so an
        // unanswered question counts as true.
        if (dmzybkFalseRadio.isChecked()) {
            entity.setDmzybk(false);
        } else {
            entity.setDmzybk(true);
        }
        entity.setNdbn(ndbnInput.getText().toString());
        entity.setBdbxjgb(bdbxjgbInput.getText().toString());
        // The unit choices for this value are mg/g and mg/mmol, not the dl-based units used
        // elsewhere.
        if (bdbxjgbGRadio.isChecked()) {
            entity.setBdbxjgbunit("mg/g");
        } else {
            entity.setBdbxjgbunit("mg/mmol");
        }
        entity.setKfxt(kfxtInput.getText().toString());
        if (kfxtMgRadio.isChecked()) {
            entity.setKfxtunit("mg/dl");
        } else {
            entity.setKfxtunit("mmol/l");
        }
        entity.setChxt(chxtInput.getText().toString());
        if (chxtMgRadio.isChecked()) {
            entity.setChxtunit("mg/dl");
        } else {
            entity.setChxtunit("mmol/l");
        }
        // Same pattern as the earlier list. Up to five labels are added in checkbox order, and it
        // is an empty list when none is checked.
        List<String> nxgb=new ArrayList<String>();
        if (nxgbCheck1.isChecked()) {
            nxgb.add("脑出血");
        }
        if (nxgbCheck2.isChecked()) {
            nxgb.add("蛛网膜下腔出血");
        }
        if (nxgbCheck3.isChecked()) {
            nxgb.add("脑栓塞");
        }
        if (nxgbCheck4.isChecked()) {
            nxgb.add("脑血栓形成");
        }
        if (nxgbCheck5.isChecked()) {
            nxgb.add("短暂脑缺血发作");
        }
        entity.setNxgb(nxgb);
        List<String> xzjb=new ArrayList<String>();
        if (xzjbCheck1.isChecked()) {
            xzjb.add("心绞痛");
        }
        if (xzjbCheck2.isChecked()) {
            xzjb.add("心肌梗死");
        }
        if (xzjbCheck3.isChecked()) {
            xzjb.add("冠状动脉血运重建");
        }
        if (xzjbCheck4.isChecked()) {
            xzjb.add("充血性心力衰竭");
        }
        entity.setXzjb(xzjb);
        List<String> swmbb=new ArrayList<String>();
        if (swmbbCheck1.isChecked()) {
            swmbb.add("眼底镜检查");
        }
        if (swmbbCheck2.isChecked()) {
            swmbb.add("视网膜出血或渗出");
        }
        if (swmbbCheck3.isChecked()) {
            swmbb.add("视盘水肿");
        }
        entity.setSwmbb(swmbb);
        // These three yes/no questions all default to true when the false button is not checked.
        if (csdplcsFalseRadio.isChecked()) {
            entity.setCsdplcs(false);
        } else {
            entity.setCsdplcs(true);
        }
        if (ctFalseRadio.isChecked()) {
            entity.setCt(false);
        } else {
            entity.setCt(true);
        }
        if (xgzyFalseRadio.isChecked()) {
            entity.setXgzy(false);
        } else {
            entity.setXgzy(true);
        }
        entity.setAbi(abiInput.getText().toString());

        //对象
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        intent.putExtras(bundle);
        intent.setClass(context, HDangerShgow_activity.class);
        // This screen is not finished, so after going back from the result screen the user sees
        // the form with the same inputs.
        context.startActivity(intent);
    }

    //表单验证
    private Boolean validateForm() {
        // The checks run in a fixed order: age, weight, height, ssy, szy. Only the first failure
        // shows a toast and focuses its field. result becomes true only when all five pass. For
        // example, age "200" fails the 1–150 range, the age toast appears, and weight is never
        // looked at.
        Boolean result = false;
        String age = this.ageInput.getText().toString();
        this.xqjgInput.getText().toString();
        String szy = this.szyInput.getText().toString();
        String ssy = this.ssyInput.getText().toString();
        String height = this.heightInput.getText().toString();
        String weight = this.weightInput.getText().toString();

        //年龄验证
        if (age.length() != 0) {
            // The age bounds are inclusive. "1" and "150" pass, while "0", "151", "abc" or "35.5"
            // fail because toInt turns text that won't parse into 0.
            if (1 <= toInt(age) && toInt(age) <= 150) {
                //体重验证
                if (weight.length() != 0) {
                    // The check is strictly greater than 1, so "1" is rejected and "2" is
                    // accepted. A decimal such as "60.5" parses to 0 and is reported as
                    // unreasonable rather than as missing.
                    if (1 < toInt(weight)) {
                        //身高验证
                        if (height.length() != 0) {
                            if (1 < toInt(height)) {
                                //收缩压验证
                                if (ssy.length() != 0) {
                                    // The same greater-than-1 rule applies to ssy and, below, to
                                    // szy. There is no upper bound and no check that one is larger
                                    // than the other.
                                    if (1 < toInt(ssy)) {
                                        //舒张压验证
                                        if (szy.length() != 0) {
                                            if (1 < toInt(szy)) {
                                                result = true;
                                            } else {
                                                showToast("舒张压不合理！");
                                                focusInvalidField(szyInput);
                                            }
                                        } else {
                                            showToast("请填写舒张压值！");
                                            focusInvalidField(szyInput);
                                        }
                                    } else {
                                        showToast("收缩压不合理！");
                                        focusInvalidField(ssyInput);
                                    }
                                } else {
                                    showToast("请填写收缩压值！");
                                    focusInvalidField(ssyInput);
                                }
                            } else {
                                showToast("身高不合理！");
                                focusInvalidField(heightInput);
                            }
                        } else {
                            showToast("请填写身高！");
                            focusInvalidField(heightInput);
                        }
                    } else {
                        showToast("体重不合理！");
                        focusInvalidField(weightInput);
                    }
                } else {
                    showToast("请填写体重！");
                    focusInvalidField(weightInput);
                }
            } else {
                showToast("年龄应在1~150之间");
                focusInvalidField(ageInput);
            }
        } else {
            showToast("请填写年龄！");
            focusInvalidField(ageInput);
        }


        // On false, the toast and focus have already happened, so callers only need to skip
        // submitForm.
        return result;
    }
    /**
     * Input must be whole-number text within int range. Text such as "65.5" or " 70" yields 0,
     * which the callers reject as out of range.
     */
    private Integer toInt(String value){
        try {
            // Integer.valueOf accepts a leading sign, so "-5" returns -5 and is rejected by the
            // range checks. A value too large for int, such as "99999999999", throws and becomes
            // 0.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 展开所有分组并聚焦到出错的输入框 */
    private void focusInvalidField(EditText editText) {
        // All four bodies are opened so the focused field cannot sit inside a GONE section. A GONE
        // view cannot take focus.
        this.dangerInfoLin.setVisibility(View.VISIBLE);
        this.dangerXxgwxysLin.setVisibility(View.VISIBLE);
        this.dangerTodLin.setVisibility(View.VISIBLE);
        this.dangerBlcjhLin.setVisibility(View.VISIBLE);
        // Both focus flags are set before requestFocus, which returns false and does nothing on a
        // view that is not focusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /** 弹出提示消息 */
    private void showToast(String message) {
        // All messages go through the shared ToastHelper obtained with this activity's context.
        ToastHelper.getInstance(this.context).show(message);
    }

    /** 设置公共Head对象 */
    private void setupTitleBar(View rootView) {
        // Only the first call creates the TitleBar. attach then binds it to the given root view.
        if (titleBar == null) titleBar = new TitleBar();
        titleBar.attach(rootView);		//绑定控件
        titleBar.setTitle("高血压危险分层");//标题文字
        titleBar.setMode(1);
        titleBar.setRightText("诊断");
        // The back icon is set on the bound ImageView directly, not through TitleBar.
        headLeftBtn.setImageResource(R.drawable.eksp_go_back);
    }

    //监听组件
    private class SectionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Clicks from any view whose id is not listed fall through the switch and do nothing.
            switch (v.getId()) {
                /*基本信息*/
                case R.id.danger_info_rel:
                    // The toggle tests only for GONE. A body that is GONE opens with the up arrow,
                    // and a VISIBLE or INVISIBLE body collapses to GONE with the down arrow. The
                    // starting state comes from the layout.
                    if(dangerInfoLin.getVisibility()==View.GONE){
                        dangerInfoLin.setVisibility(View.VISIBLE);
                        dangerInfoRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_up));
                    }else{
                        dangerInfoLin.setVisibility(View.GONE);
                        dangerInfoRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_down));
                    }
                    break;
                case R.id.danger_xxgwxys_rel:
                    if(dangerXxgwxysLin.getVisibility()==View.GONE){
                        dangerXxgwxysLin.setVisibility(View.VISIBLE);
                        dangerXxgwxysRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_up));
                    }else{
                        dangerXxgwxysLin.setVisibility(View.GONE);
                        dangerXxgwxysRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_down));
                    }
                    break;
                case R.id.danger_tod_rel:
                    if(dangerTodLin.getVisibility()==View.GONE){
                        dangerTodLin.setVisibility(View.VISIBLE);
                        dangerTodRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_up));
                    }else{
                        dangerTodLin.setVisibility(View.GONE);
                        dangerTodRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_down));
                    }
                    break;
                case R.id.danger_blcjh_rel:
                    if(dangerBlcjhLin.getVisibility()==View.GONE){
                        dangerBlcjhLin.setVisibility(View.VISIBLE);
                        dangerBlcjhRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_up));
                    }else{
                        dangerBlcjhLin.setVisibility(View.GONE);
                        dangerBlcjhRelImg.setImageDrawable(getResources().getDrawable(R.drawable.eksp_home_sysr_down));
                    }
                    break;
                case R.id.head_left_btn:/*左侧按钮绑定*/
                    // Leaves the screen without keeping the entered values.
                    finish();
                    break;
                case R.id.head_right_text:/*右侧按钮绑定*/
                    // submitForm runs only after validation passes. The entity is built from
                    // whatever the other controls hold at that moment.
                    if (validateForm()) {
                        submitForm();
                    }
                    break;
            }
        }
    }
}
