/*
 * Lets the user pick a medicine from the full local library. The library is loaded once from
 * MedicineDao. Each change to the filter box rebuilds two parallel collections: shownMedicines
 * holds the entities, and the adapter holds their Chinese names in the same order. A tap uses the
 * row position to index shownMedicines, so the two must always be filled together. The chosen
 * entity and its name are returned as the activity result.
 */
package com.torleren.eksp.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.dao.MedicineDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择药品：列出药品库里的药品，可按名称、拼音或首字母过滤；选中的药品以"medicinesInfo"和
 * "medicineName"返回给调用的界面
 */
public class MedicinesListActivity extends BaseActivity {

    private List<MedicinesInfo_Entity> medicines;
    /**
     * Parallel to the adapter rows: index i here is the entity behind row i.
     */
    private List<MedicinesInfo_Entity> shownMedicines = new ArrayList<MedicinesInfo_Entity>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_medicines_list);
        ImageView leftButton = (ImageView) findViewById(R.id.head_left_btn);
        ((TextView) findViewById(R.id.head_text)).setText("选择药品");
        leftButton.setImageResource(R.drawable.eksp_go_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loaded once; filtering works only on this in-memory list and never queries the DAO
        // again.
        medicines = new MedicineDao(this).getAllMedicines();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.medicines_lv);
        listView.setAdapter(adapter);
        // An empty filter matches every medicine, because every string contains "" and starts with
        // "", so this fills the initial full list.
        filterMedicines("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shownMedicines, which always holds the same order as the
                // adapter.
                MedicinesInfo_Entity medicine = shownMedicines.get(position);
                Intent intent = new Intent();
                // Putting the entity into an Intent requires MedicinesInfo_Entity to be
                // Serializable or Parcelable.
                intent.putExtra("medicinesInfo", medicine);
                intent.putExtra("medicineName", medicine.getEksp_name_zh());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ((EditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so leading or trailing spaces do not change the match.
                filterMedicines(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** 名称包含输入的文字，或拼音、首字母以它开头的药品留在列表里 */
    private void filterMedicines(String str) {
        // Pinyin and first-letter fields are compared in upper case on both sides; for example, a
        // filter of "ab" becomes "AB" and matches a pinyin of "abcd", while the Chinese-name test
        // stays case-sensitive.
        String upper = str.toUpperCase(Locale.CHINESE);
        shownMedicines.clear();
        // Both collections are cleared before the rebuild so that rows and entities stay aligned.
        adapter.clear();
        for (MedicinesInfo_Entity medicine : medicines) {
            // String.valueOf keeps a null pinyin or first-letter field from throwing, but the
            // Chinese name must be non-null or contains throws.
            if (medicine.getEksp_name_zh().contains(str)
                    || String.valueOf(medicine.getEksp_pinyin()).toUpperCase(Locale.CHINESE).startsWith(upper)
                    || String.valueOf(medicine.getEksp_name_firshletter()).toUpperCase(Locale.CHINESE).startsWith(upper)) {
                shownMedicines.add(medicine);
                adapter.add(medicine.getEksp_name_zh());
            }
        }
    }
}
