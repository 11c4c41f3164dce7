/*
 * Lists the logged-in user's medicines from the local database, and shows a tappable empty view
 * when there are none. onCreate binds the views, fills the header, creates the DAO and then loads.
 * loadMedicines reads the stored user, queries by that user's id on the calling thread, and hands
 * the result to a new adapter. Tapping the empty view runs loadMedicines again. The header's right
 * text chooses between two screens based on a saved completion flag.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.AllMedicineAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.main.MedicationPlanActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有药品
 */
public class AllMedInfoActivity extends BaseActivity {

    //日志输出
    LogUtil logger = LogUtil.getInstance();

    private Context context;
    //头部控件
    private ImageView leftButton;
    private TextView titleText;
    private TextView rightText;
    //主控件
    private ListView listView;
    private RelativeLayout emptyView;
    private Dialog loadingDialog;

    private AllMedicineAdapter adapter;
    private EkspDao medicineDao;

    /**
     * loadMedicines replaces this list each time it runs. It is never null after a load, because a
     * null query result becomes an empty list.
     */
    List<MedicinesInfo_Entity> medicines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_mine_allmed_list);
        initViews();
        context = this;
        setupHeader();
        // The DAO is built from context, so it has to be created after context is assigned above.
        medicineDao = new EkspDao(context);
        loadMedicines();
    }


    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.head_left_btn);
        titleText = (TextView) findViewById(R.id.head_text);
        rightText = (TextView) findViewById(R.id.head_right_text);
        emptyView = (RelativeLayout) findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.mpListView);
        leftButton.setOnClickListener(new ClickListener());
        rightText.setOnClickListener(new ClickListener());
        emptyView.setOnClickListener(new ClickListener());
    }

    /**
     * The query runs synchronously on this thread, so the dialog is shown and dismissed within the
     * same call.
     */
    private void loadMedicines() {
        loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
        loadingDialog.show();
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        // A user object must already be stored under USER_INFO, because its id limits the query to
        // that user's medicines.
        medicines = medicineDao.getMedicinesPlanSync(userInfo.getId());
        loadingDialog.dismiss();

        if (medicines == null) {
            medicines = new ArrayList<MedicinesInfo_Entity>();
        }
        //设置数据为空时页面加载的内容
        listView.setEmptyView(emptyView);
        // Each load builds a new adapter instead of notifying the old one, so a reload from the
        // empty view replaces the whole list.
        adapter = new AllMedicineAdapter(medicines, context);
        listView.setAdapter(adapter);
    }

    private void setupHeader() {
        leftButton.setImageResource(R.drawable.eksp_go_back);
        titleText.setText("所有药品");
        rightText.setText("填写");
        rightText.setVisibility(View.GONE);
    }


    /**
     * One listener class serves the back button, the right text and the empty view by switching on
     * the clicked view's id.
     */
    private class ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.head_left_btn:
                    finish();
                    break;
                case R.id.head_right_text:
                    // INFO_COMPLETED defaults to false when it was never saved. Such a user goes
                    // to PersonalInfoActivity with from=main instead of the medication plan.
                    if (Share.getBoolean(ShareKeys.INFO_COMPLETED, false)) {
                        Intent intent =new Intent();
                        intent.setClass(context,MedicationPlanActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, PersonalInfoActivity.class);
                        intent.putExtra("from", "main");
                        startActivity(intent);
                    }
                    break;
                case R.id.empty:
                    loadMedicines();
                    break;
            }
        }
    }
}
