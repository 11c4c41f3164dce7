/*
 * Confirms an order. The cart items and a precomputed total come from intent extras, and the
 * shipping address is fetched again on every resume. The confirm button posts the cart ids and the
 * chosen address to create the order. The address field is set by loadAddress, read by showAddress
 * and checked by submitOrder, which refuses to submit while it is null. On success,
 * OrderDetailDisposeActivity opens with the returned order and this screen closes.
 */
package com.torleren.eksp.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.discount.ShoppingAddressListActivity;
import com.torleren.eksp.adapter.ShoppingOrderDetailAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Order_Address_Entity;
import com.torleren.eksp.entity.Order_Info_Entity;
import com.torleren.eksp.entity.Shopping_Cart_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 确认订单：购物车选中的商品、收货地址和合计，提交后生成待付款订单
 */
public class OrderDetailActivity extends BaseActivity {
    private TextView nameText, phoneText, addressText;
    private Context context;
    LogUtil logger = LogUtil.getInstance();

    /**
     * Supplied by the caller; only the ids of these items are sent when submitting.
     */
    private ArrayList<Shopping_Cart_Entity> products;
    /**
     * Null until an address response arrives, and reset to null at the start of each successful
     * response.
     */
    private Order_Address_Entity address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_activity_order_detail);
        context = this;
        ImageView backButton = (ImageView) findViewById(R.id.head_left_btn);
        nameText = (TextView) findViewById(R.id.tv_order_detail_name);
        phoneText = (TextView) findViewById(R.id.tv_order_detail_phone);
        addressText = (TextView) findViewById(R.id.tv_order_detail_address);

        ((TextView) findViewById(R.id.head_text)).setText("确认订单");
        backButton.setImageResource(R.drawable.eksp_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击地址进入收货地址列表
        findViewById(R.id.rl_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ShoppingAddressListActivity.class));
            }
        });
        findViewById(R.id.btn_confirm_and_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

        // The cast is unchecked, so the caller must put an ArrayList of Shopping_Cart_Entity under
        // "shoppingCart".
        products = (ArrayList<Shopping_Cart_Entity>) getIntent().getSerializableExtra("shoppingCart");
        // The total is taken as given, not recomputed from products; a missing extra shows 0.00,
        // and "0.00" formatting turns 12.5 into 12.50.
        double totalPrice = getIntent().getDoubleExtra("totalprice", 0);
        ((ListView) findViewById(R.id.lv_order_detail)).setAdapter(new ShoppingOrderDetailAdapter(products, context));
        ((TextView) findViewById(R.id.tv_total_price)).setText("合计：￥" + new DecimalFormat("0.00").format(totalPrice));
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so this is the first and only place the address is
        // loaded.
        super.onResume();
        // 从地址列表返回时默认地址可能已改变
        loadAddress();
    }

    /**
     * 取默认收货地址，没有默认时取第一个
     */
    private void loadAddress() {
        // Assumes a stored user, since getId is called without a null check.
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        RequestParams params = new RequestParams("http://shop.example//app/shop_user_addr_list.ashx");
        params.addQueryStringParameter("userid", user.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared first, so that a failed status or an empty list shows the add-address
                // prompt instead of an older address.
                address = null;
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if ("1".equals(resultObj.getString("status"))) {
                        JSONArray array = resultObj.getJSONArray("info");
                        for (int i = 0; i < array.length(); i++) {
                            Order_Address_Entity item = new Gson().fromJson(array.getJSONObject(i).toString(), Order_Address_Entity.class);
                            // The first item is kept as a fallback and any item with isdefault "1"
                            // replaces it, so with several defaults the last one wins; for
                            // example, items A(0), B(1), C(0) end with B.
                            if (address == null || "1".equals(item.getIsdefault())) {
                                address = item;
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
                // Runs even after a parse error, showing whatever address was chosen before the
                // error, or the prompt.
                showAddress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error, address keeps its previous value and the view is not
                // refreshed.
                ToastHelper.getInstance(context).show("获取收货地址失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showAddress() {
        if (address == null) {
            nameText.setText("");
            phoneText.setText("");
            addressText.setText("请添加收货地址");
        } else {
            nameText.setText(address.getContractperson());
            phoneText.setText(address.getTel());
            // Joined without separators in this order: province, city, area, detail.
            addressText.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddrdetail());
        }
    }

    /**
     * 提交订单，成功后进入订单详情付款
     */
    private void submitOrder() {
        // Submission waits until an address has loaded.
        if (address == null) {
            ToastHelper.getInstance(context).show("请选择收货地址");
            return;
        }
        // Dismissed in onFinished of the request callback below.
        final Dialog dialog = CommonUtil.createLoadingDialog(context, "正在提交订单");
        dialog.show();
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        StringBuilder cartIds = new StringBuilder();
        for (Shopping_Cart_Entity product : products) {
            // Builds a comma-separated list with no leading comma; ids 3, 7 and 9 give "3,7,9",
            // and an empty cart gives an empty string.
            cartIds.append(cartIds.length() == 0 ? "" : ",").append(product.getId());
        }
        RequestParams params = new RequestParams("http://shop.example//app/shop_mgr.ashx");
        params.addQueryStringParameter("myact", "addOrder");
        params.addQueryStringParameter("userid", user.getId());
        params.addQueryStringParameter("cartIds", cartIds.toString());
        params.addQueryStringParameter("addrid", address.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logger.debug(result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if ("1".equals(resultObj.getString("status"))) {
                        // Only the first info element is read as the created order.
                        Order_Info_Entity order = new Gson().fromJson(resultObj.getJSONArray("info").getJSONObject(0).toString(), Order_Info_Entity.class);
                        ToastHelper.getInstance(context).show("下单成功");
                        Intent intent = new Intent(context, OrderDetailDisposeActivity.class);
                        intent.putExtra("order", order);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                        // Closing this screen keeps the submitted confirmation form off the back
                        // stack.
                        finish();
                    } else {
                        ToastHelper.getInstance(context).show("下单失败");
                    }
                } catch (Exception e) {
                    logger.error(e);
                    // Parse errors are logged and then reported to the user the same way as a
                    // server refusal.
                    ToastHelper.getInstance(context).show("下单失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.getInstance(context).show("下单失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
}
