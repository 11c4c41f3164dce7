/*
 * Lets the user type a dose and pick a unit for one medicine, then hands the updated medicine back
 * to the screen that opened it. onCreate reads a MedicinesInfo_Entity from the "medicinesInfo"
 * extra, shows its name and fills the wheel with the unit labels. The wheel listener keeps
 * selectedUnit current. The header's right text calls saveDose, which writes the dose and unit
 * into the entity and finishes with RESULT_OK. The back button also finishes with RESULT_OK,
 * returning the entity without writing a dose.
 */
package com.torleren.eksp.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetDUActivity extends BaseActivity {

    private Context context;

    private ImageView leftButton;
    private TextView leftText;
    private TextView rightText;
    private TextView titleText;
    private ListView listView;
    private TextView medNameText;
    private EditText doseEdit;
    private WheelView wheelView;
    LogUtil logger = LogUtil.getInstance();
    List<String> timeList = new ArrayList<>();
    private MedicinesInfo_Entity medicinesInfo;

    /**
     * Unit labels in wheel order; index 0 is the unit recorded if the user never scrolls the
     * wheel.
     */
    private static final String[] units = {"颗", "片", "粒","支","克","毫克","微克"};
    /**
     * Last unit the wheel reported; it is only changed by the wheel listener after onCreate seeds
     * it.
     */
    private String selectedUnit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_setdu);
        initViews();
        context = this;
        setupHeader();
        if (this.getIntent() == null) {finish();}
        medicinesInfo = (MedicinesInfo_Entity) this.getIntent().getSerializableExtra("medicinesInfo");
        medNameText.setText(medicinesInfo.getEksp_name_zh());
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(units));
        // Seeded here so that saving without touching the wheel still stores a unit.
        selectedUnit = units[0];
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedUnit = item;
            }
        });
    }

    /**
     * Both header views share one listener class that dispatches on view id.
     */
    private void initViews() {
        leftButton = (ImageView) this.findViewById(R.id.head_left_btn);
        leftText = (TextView) this.findViewById(R.id.head_left_text);
        rightText = (TextView) this.findViewById(R.id.head_right_text);
        titleText = (TextView) this.findViewById(R.id.head_text);
        listView = (ListView) this.findViewById(R.id.listview);
        medNameText = (TextView) this.findViewById(R.id.text_medname);
        doseEdit = (EditText) this.findViewById(R.id.edittext_du);
        wheelView = (WheelView) this.findViewById(R.id.wv_du);
        leftButton.setOnClickListener(new ClickListener());
        rightText.setOnClickListener(new ClickListener());
    }

    /**
     * An empty field shows a toast and returns, so the screen stays open. Otherwise the text is
     * stored exactly as typed, without trimming or parsing, so "1.5" stays the string "1.5".
     */
    private void saveDose() {
        String dose = doseEdit.getText().toString();
        if (dose == null || dose == "" || "".equals(dose)) {
            ToastHelper.getInstance(context).show("请填写剂量");
            return;
        }
        medicinesInfo.setDose(dose);
        medicinesInfo.setUnit(selectedUnit);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses the same "medicinesInfo" key that onCreate read, so the caller can read the result
        // with the key it sent.
        bundle.putSerializable("medicinesInfo", medicinesInfo);
        intent.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private void setupHeader() {
        leftButton.setImageResource(R.drawable.eksp_go_back);
        titleText.setText("选择服药剂量");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
    }

    /**
     * Back and confirm both end with RESULT_OK and the entity. Only the confirm path goes through
     * saveDose, so only it writes a dose and unit.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Returns the entity as it arrived. The dose field and wheel choice are dropped.
            if (id == R.id.head_left_btn) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("medicinesInfo", medicinesInfo);
                intent.putExtras(bundle);
                SetDUActivity.this.setResult(Activity.RESULT_OK, intent);
                SetDUActivity.this.finish();
            } else if (id == R.id.head_right_text) {
                saveDose();
            }
        }
    }
}
