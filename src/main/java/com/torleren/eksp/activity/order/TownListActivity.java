/*
 * Lists the towns for the city code passed in the launching intent's "town" extra, read through
 * MedicineDao and shown with AddressAdapter. All the work happens in onCreate: the views are
 * bound, the header is set, and then the list is loaded once on the calling thread.
 */
package com.torleren.eksp.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.adapter.AddressAdapter;
import com.torleren.eksp.dao.MedicineDao;
import com.torleren.eksp.dropdownmenu.DropdownItem;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

/**
 * 乡镇
 */
public class TownListActivity extends BaseActivity {
    private TextView titleText;         // 标题文本
    private ImageView backButton;       // 返回按钮
    private ListView listView;          // 列表视图
    private Context context;            // 上下文
    LogUtil logger = LogUtil.getInstance();


    private MedicineDao areaRepository;                     // 地区数据访问对象
    private List<DropdownItem> areas;                       // 乡镇数据
    private AddressAdapter areaAdapter;                     // 乡镇适配器
    private Intent intent;                                  // 意图
    /**
     * Stays null if no intent is present, and null is then passed to getTowns as is.
     */
    private String cityCode;    // 意图中 town 参数传入的城市编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_province_list);

        initViews();
        context = this;
        setupHeader();
        loadTowns();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        listView = (ListView) findViewById(R.id.list_province);
    }

    private void setupHeader() {
        titleText.setText("选择地区");
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.eksp_go_back);
    }

    private void loadTowns() {
        areaRepository = new MedicineDao(context);
        if (null != getIntent()) {
            intent = getIntent();
            cityCode = intent.getStringExtra("town");
        }
        // The query runs on the calling thread during onCreate, before the list is first shown.
        areas = areaRepository.getTowns(cityCode);
        areaAdapter = new AddressAdapter(areas, context);
        listView.setAdapter(areaAdapter);
    }
}
