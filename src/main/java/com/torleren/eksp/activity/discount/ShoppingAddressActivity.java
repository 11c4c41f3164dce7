/*
 * Lets the user create or edit one shipping address and post it to the shop server. onCreate binds
 * the views and reads an optional serialized address from the intent; when none is present, an
 * empty address is created and treated as new. It then sets the header title and builds three
 * aligned nested lists of province, city and area names from the local MedicineDao, which feed a
 * cascading options picker. Picking a region writes province, city and area into the shared
 * address object. On submit, validation copies the name, phone and detail text into that object
 * before every field is sent as query parameters, and a successful reply closes the screen.
 */
package com.torleren.eksp.activity.discount;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.MedicineDao;
import com.torleren.eksp.dropdownmenu.DropdownItem;
import com.torleren.eksp.entity.Order_Address_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pickerview.OptionsPickerView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Single form screen whose state lives in the address object rather than in the views; the views
 * only display and collect input.
 */
public class ShoppingAddressActivity extends BaseActivity {
    private Context context;
    //data
    LogUtil logger = LogUtil.getInstance();
    private MedicineDao addressRepository;
    /**
     * True when the intent carried no address; initHeader uses it to pick the title.
     */
    private Boolean isNewAddress = true;
    /**
     * provinces, cities and areas are parallel: index i of provinces matches cities.get(i) and
     * areas.get(i), and areas.get(i).get(j) holds the areas of cities.get(i).get(j). The picker
     * relies on this alignment.
     */
    private ArrayList<String> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    /**
     * Shared by the picker callback (region fields), validateForm (name, phone, detail) and
     * submitAddress, which reads all of them.
     */
    private Order_Address_Entity address;
    // view
    private OptionsPickerView pickerView;
    private TextView headText;
    private ImageView headLeftButton;
    private RelativeLayout nameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout zoneLayout;
    private RelativeLayout detailLayout;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView zoneText;
    private EditText detailEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_shopping_address);
        // Views must be bound before loadIntentData, because fillForm writes into the edit fields.
        initViews();
        context = this;
        addressRepository = new MedicineDao(context);
        // Must run before initHeader, which reads isNewAddress set here.
        loadIntentData();
        initHeader();
        // The region lists must be filled before initPicker hands them to the picker.
        loadRegionData();
        initPicker();
    }

    private void initViews() {
        headText = (TextView) findViewById(R.id.head_text);
        headLeftButton = (ImageView) findViewById(R.id.head_left_btn);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        zoneLayout = (RelativeLayout) findViewById(R.id.rl_zone);
        nameEdit = (EditText) findViewById(R.id.shipinng_address_name);
        phoneEdit = (EditText) findViewById(R.id.shipinng_address_phone);
        zoneText = (TextView) findViewById(R.id.shipinng_address_zone);
        detailEdit = (EditText) findViewById(R.id.shipinng_address_detail);
        submitButton = (Button) findViewById(R.id.button_submit);
        headLeftButton.setOnClickListener(new ShoppingAddressClickListener());
        submitButton.setOnClickListener(new ShoppingAddressClickListener());
        zoneLayout.setOnClickListener(new ShoppingAddressClickListener());
    }

    private void loadIntentData() {
        if (getIntent() != null) {
            // When an address arrives, its existing id is kept, so submitting edits that record
            // instead of adding a new one.
            this.address = (Order_Address_Entity) getIntent().getSerializableExtra("address");
            if (this.address == null) {
                this.isNewAddress = true;
                this.address = new Order_Address_Entity();
            } else {
                this.isNewAddress = false;
                fillForm();
            }
        } else {
            // Without an intent, the screen is closed.
            finish();
        }
    }

    /**
     * Runs every DAO query inline during onCreate: one for provinces, one per province for cities
     * and one per city for areas. The dialog covers only this call.
     */
    private void loadRegionData() {
        // 创建模型加载
        final Dialog loadingDialog = CommonUtil.createLoadingDialog(context, "加载数据中……");
        loadingDialog.show();

        List<DropdownItem> provinceItems = addressRepository.getProvinces();
        logger.debug(provinceItems);
        // 从数据集中取出省市
        for (int i = 0; i < provinceItems.size(); i++) {
            DropdownItem province = provinceItems.get(i);
            this.provinces.add(province.getName());
            String provinceName = province.getName();
            // These three named regions get no DAO lookup. Each gets one city holding a single
            // empty-string entry and one area list holding a single empty-string entry, so all
            // three levels have a position 0 and the lists stay aligned with provinces.
            if ("台湾省" == provinceName || "香港特别行政区" == provinceName || "澳门特别行政区" == provinceName || "台湾省".equals(provinceName) || "香港特别行政区".equals(provinceName) || "澳门特别行政区".equals(provinceName)) {
                ArrayList<String> defaultCities = new ArrayList<>();
                defaultCities.add("");
                ArrayList<ArrayList<String>> defaultAreas = new ArrayList<>();
                ArrayList<String> defaultArea = new ArrayList<>();
                defaultArea.add("");
                defaultAreas.add(defaultArea);
                this.cities.add(defaultCities);
                this.areas.add(defaultAreas);
            } else {

                // Cities are looked up by province code and areas by city code. A city with no
                // areas still adds an empty inner list, which keeps areaArray aligned with
                // cityArray.
                List<DropdownItem> cityItems = addressRepository.getCities(province.getCode());

                ArrayList<String> cityArray = new ArrayList<>();
                ArrayList<ArrayList<String>> areaArray = new ArrayList<>();
                for (int j = 0; j < cityItems.size(); j++) {
                    DropdownItem city = cityItems.get(j);
                    cityArray.add(city.getName());

                    List<DropdownItem> areaItems = addressRepository.getTowns(city.getCode());

                    ArrayList<String> arr = new ArrayList<>();
                    for (int k = 0; k < areaItems.size(); k++) {
                        DropdownItem area = areaItems.get(k);
                        arr.add(area.getName());
                    }
                    areaArray.add(arr);
                }
                logger.debug(cityArray);
                logger.debug(areaArray);
                this.cities.add(cityArray);
                this.areas.add(areaArray);
            }

        }

        loadingDialog.dismiss();

    }

    private void initPicker() {
        // 级联数据
        pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String selectLabel =
                        provinces.get(options1)
                                + cities.get(options1).get(options2)
                                + areas.get(options1).get(options2).get(options3);
                 // The region goes straight into the address; validateForm later checks only that
                 // the zone text is non-empty.
                 address.setProvince(provinces.get(options1));
                 address.setCity(cities.get(options1).get(options2));
                 address.setArea(areas.get(options1).get(options2).get(options3));
                zoneText.setText(selectLabel);
            }
        })
                .setContentTextSize(18)
                .setLineSpacingMultiplier(1.5f)
                .setSelectedTextColor(Color.RED)  //设置选中项文字颜色
                .setSelectedBackgroundColor(Color.BLACK)  //设置选中项背景颜色
                .setTitleSize(20)
                .setSelectOptions(0, 0, 0)
                .setCyclic(false)
                .build();
        pickerView.setPicker(provinces, cities, areas);

    }

    /**
     * Shows an existing address. The zone joins province, city and area with single spaces. The
     * street part (jiedao) is prefixed to the detail unless the detail already starts with it:
     * jiedao "X" with detail "12 Y" gives "X12 Y", and a null detail becomes "" before the check,
     * so the result is just the jiedao.
     */
    private void fillForm() {
        nameEdit.setText(address.getContractperson());
        phoneEdit.setText(address.getTel());
        String province = address.getProvince();
        String city = address.getCity();
        String area = address.getArea();
        String jiedao = address.getJiedao();
        String addrdetail = address.getAddrdetail();
        String zone = province + " " + city + " " + area;
        String detail = addrdetail == null ? "" : addrdetail;
        if (jiedao != null && !detail.startsWith(jiedao)) {
            detail = jiedao + detail;
        }
        zoneText.setText(zone);
        detailEdit.setText(detail);
    }

    /**
     * Checks name, phone, zone and detail in that order, shows a toast for the first empty field
     * and returns false. Only when all four have length above zero are name, phone and detail
     * copied into the address. Text made only of whitespace passes.
     */
    private boolean validateForm() {
        boolean result = false;
        String name = this.nameEdit.getText().toString(); //姓名
        String phone = this.phoneEdit.getText().toString(); // 电话
        String zone = this.zoneText.getText().toString(); // 地区
        String detailText = this.detailEdit.getText().toString();//详细地址
        if (name.length() == 0) {
            ToastHelper.getInstance(context).show("请填写收货人姓名");
        } else if (phone.length() == 0) {
            ToastHelper.getInstance(context).show("请填写收货人电话");
        } else if (zone.length() == 0) {
            ToastHelper.getInstance(context).show("请填写收货地区");
        } else if (detailText.length() == 0) {
            ToastHelper.getInstance(context).show("请填写详细地址");
        } else {
            this.address.setContractperson(name);
            this.address.setTel(phone);
            this.address.setAddrdetail(detailText);
            result = true;
        }
        return result;
    }

    /**
     * Runs only after validateForm succeeded. It reads the logged-in user from Share and posts the
     * address fields.
     */
    private void submitAddress() {
        logger.debug(this.address);

        // 创建模型加载
        final Dialog loadingDialog = CommonUtil.createLoadingDialog(context, "提交中……");
        loadingDialog.show();

        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

        RequestParams params = new RequestParams("http://shop.example//app/shop_user_addr_add.ashx");
        params.addQueryStringParameter("userid", user.getId());
        // An empty id is sent when the address has none, which is the case for an address built in
        // loadIntentData.
        if (address.getId() == null) {
            params.addQueryStringParameter("id", "");
        } else {
            params.addQueryStringParameter("id", address.getId());
        }
        params.addQueryStringParameter("name", address.getContractperson());
        params.addQueryStringParameter("province", address.getProvince());
        params.addQueryStringParameter("city", address.getCity());
        params.addQueryStringParameter("area", address.getArea());
        params.addQueryStringParameter("addrdetail", address.getAddrdetail());
        params.addQueryStringParameter("tel", address.getTel());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject resultObj = new JSONObject(result);
                    // Success is an "isok" value of "1". Any other value, a missing key (getString
                    // throws) or an unparsable body shows the failure toast instead.
                    String status = resultObj.getString("isok");
                    if ("1" == status || "1".equals(status)) {
                        ToastHelper.getInstance(context).show("提交成功");
                        // Closing returns to the list screen, whose onResume reloads the
                        // addresses.
                        finish();
                    } else {
                        ToastHelper.getInstance(context).show("提交失败");
                    }

                } catch (Exception e) {
                    logger.error(e);
                    ToastHelper.getInstance(context).show("提交失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.getInstance(context).show("提交失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Called after success, error or cancel, so the dialog is dismissed in every
                // outcome.
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * 返回、提交和选择地区的点击
     */
    private class ShoppingAddressClickListener implements View.OnClickListener {

        /**
         * One listener class serves the back button, the submit button and the zone row,
         * dispatching on the view id.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.head_left_btn) {
                finish();
            } else if (id == R.id.button_submit) {
                if (validateForm()) {
                    submitAddress();
                }
            } else if (id == R.id.rl_zone) {
                // The picker was built in onCreate, so it already holds the region lists.
                pickerView.show();
            }
        }
    }

    /**
     * The title depends on isNewAddress; the left head button is turned into a visible back arrow.
     */
    private void initHeader() {
        if (isNewAddress) {
            this.headText.setText("添加收货地址");
        } else {
            this.headText.setText("编辑收货地址");
        }
        this.headLeftButton.setVisibility(View.VISIBLE);
        this.headLeftButton.setImageResource(R.drawable.eksp_go_back);
    }
}
