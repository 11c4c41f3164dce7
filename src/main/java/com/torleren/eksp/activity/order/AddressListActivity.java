/*
 * Lists the provinces read from MedicineDao and opens CityListActivity for the tapped one, passing
 * its code as the "province" extra. The views are looked up first, then the header is set, then
 * the list is filled and its click listener attached.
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

public class AddressListActivity extends BaseActivity {
    private Context context;
    private TextView titleText;
    private ImageView backButton;
    private ListView provinceList;
    private MedicineDao regionRepository;
    private List<DropdownItem> regions;
    private AddressAdapter regionAdapter;
    LogUtil logger = LogUtil.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_province_list);
        initViews();
        context = this;
        //设置头部
        setupHeader();
        // 加载省份
        loadProvinces();
    }
    private void initViews() {
        titleText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        provinceList = (ListView) findViewById(R.id.list_province);
    }
    private void setupHeader() {
        titleText.setText("选择地区");
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.eksp_go_back);
    }
    /**
     * The DAO is built from context, so this must run after onCreate sets context. The regions
     * list is kept so that the click listener can map a position back to its item.
     */
    private void loadProvinces() {
        regionRepository = new MedicineDao(context);
        regions = regionRepository.getProvinces();
        regionAdapter = new AddressAdapter(regions, context);
        provinceList.setAdapter(regionAdapter);
        provinceList.setOnItemClickListener(itemClickListener);
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as an index into regions, so AddressAdapter must show
            // the items in the same order as the list.
            DropdownItem region = regions.get(position);
            Intent intent = new Intent(context,CityListActivity.class);
            intent.putExtra("province", region.getCode());
            startActivity(intent);
        }};
}
