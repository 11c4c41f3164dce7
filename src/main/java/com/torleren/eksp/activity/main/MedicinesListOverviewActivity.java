/*
 * Builds exactly eight rows, one for each box position from 1 to 8, from the user's synced plan.
 * Each position starts as an empty entity that carries only its position number. That entity is
 * replaced by the plan entry whose position string equals it. The rows go to
 * MedicinesOverviewAdapter in position order, and plan entries with any other position are never
 * shown.
 */
package com.torleren.eksp.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.adapter.MedicinesOverviewAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品总览：药盒 8 个药仓中各放的药（已同步到药盒的服药计划），没有药的药仓显示为空药仓
 */
public class MedicinesListOverviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_medicineslistoverview);
        ImageView leftButton = (ImageView) findViewById(R.id.head_left_btn);
        leftButton.setImageResource(R.drawable.eksp_go_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.head_text)).setText("药品总览");

        // Assumes a user is stored, since getId is called without a null check.
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        List<MedicinesInfo_Entity> plan = new EkspDao(this).getMedicinesPlanSync(userInfo.getId());
        List<MedicinesInfo_Entity> slots = new ArrayList<MedicinesInfo_Entity>();
        for (int i = 1; i <= 8; i++) {
            MedicinesInfo_Entity slot = new MedicinesInfo_Entity();
            slot.setPosition(i + "");
            for (MedicinesInfo_Entity medicine : plan) {
                // Positions are compared as strings, so "1" does not match "01". When several
                // entries share a position the last one in plan order wins, because the slot's
                // position stays equal to i after each replacement.
                if (slot.getPosition().equals(medicine.getPosition())) {
                    slot = medicine;
                }
            }
            slots.add(slot);
        }
        ((ListView) findViewById(R.id.listview)).setAdapter(new MedicinesOverviewAdapter(slots, this));
    }
}
