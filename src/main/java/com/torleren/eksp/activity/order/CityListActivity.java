/*
 * Second step of picking a region. It reads the "province" code passed by AddressListActivity,
 * lists that province's cities from MedicineDao, and opens TownListActivity for the tapped city.
 * It reuses the province layout and its list view id.
 */
package com.torleren.eksp.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class CityListActivity extends BaseActivity {
    private Context context;
    private TextView titleText;
    private ImageView backButton;
    private ListView cityList;
    private MedicineDao regionRepository;
    private List<DropdownItem> regions;
    private AddressAdapter regionAdapter;
    private String province;
    LogUtil logger = LogUtil.getInstance();
    private Intent incomingIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_province_list);
        initViews();
        context = this;
        //设置头部
        setupHeader();
        // 加载城市
        loadCities();
    }
    private void initViews() {
        titleText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        cityList = (ListView) findViewById(R.id.list_province);
    }
    private void setupHeader() {
        titleText.setText("选择地区");
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.eksp_go_back);
    }
    /**
     * Must run after context is set, because the DAO and the adapter are built from it.
     */
    private void loadCities() {
        regionRepository = new MedicineDao(context);
        if(getIntent()!=null){
            incomingIntent = getIntent();
            // When the extra is absent, province stays null and is passed to getCities unchanged.
            province = incomingIntent.getStringExtra("province");
        }
        regions = regionRepository.getCities(province);
        regionAdapter = new AddressAdapter(regions, context);
        cityList.setAdapter(regionAdapter);
        cityList.setOnItemClickListener(itemClickListener);
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as an index into regions, so the adapter must show the
            // items in list order.
            DropdownItem region = regions.get(position);
            Intent intent = new Intent(context,TownListActivity.class);
            // The city code goes under the key "town", so the next screen must read that key and
            // not "city".
            intent.putExtra("town", region.getCode());
            startActivity(intent);
        }};
}
