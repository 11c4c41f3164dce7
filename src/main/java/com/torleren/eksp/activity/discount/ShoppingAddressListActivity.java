/*
 * Shows the logged-in user's shipping addresses and lets the user set a default, edit, delete or
 * add one. A single list is shared with ShippingAddressAdapter, which is created once in onCreate.
 * Every network callback changes that same list in place and then calls notifyDataSetChanged.
 * onResume reloads from the server each time the screen returns, so addresses added or edited in
 * ShoppingAddressActivity appear. Edit passes the chosen entry as a serializable "address" extra,
 * while add starts the same editor with no extra, which it treats as a new address.
 */
package com.torleren.eksp.activity.discount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.adapter.ShippingAddressAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Order_Address_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShoppingAddressListActivity extends BaseActivity {

    private Context context;
    // data
    LogUtil logger = LogUtil.getInstance();
    /**
     * The adapter holds this same list, so it is only cleared, added to or removed from, never
     * reassigned; reassigning would detach it from the rows.
     */
    private List<Order_Address_Entity> addresses = new ArrayList<>();
    private ShippingAddressAdapter adapter;

    // view

    private TextView titleText;
    private ImageView backButton;
    private TextView rightText;
    private ListView addressListView;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_shopping_address_list);
        initViews();
        context = this;
        initHeader();
        // The empty layout is shown whenever the adapter has no rows, including after a reply
        // whose status is not "1".
        addressListView.setEmptyView(emptyLayout);
        // The three row listeners are field initializers, so they already exist when onCreate
        // runs, even though they are declared further down.
        adapter = new ShippingAddressAdapter(addresses, context, selectListener, editListener, deleteListener);
        addressListView.setAdapter(adapter);

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        rightText = (TextView) findViewById(R.id.head_right_text);
        addressListView = (ListView) findViewById(R.id.lv_address);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        backButton.setOnClickListener(new ShoppingAddressListClickListener());
        rightText.setOnClickListener(new ShoppingAddressListClickListener());
    }


    /**
     * Replaces the whole list with the server's copy. It runs from onResume and after a default
     * address is changed.
     */
    private void loadAddresses() {
        // 创建模型加载
        final Dialog loadingDialog = CommonUtil.createLoadingDialog(context, "正在获取地址列表");
        loadingDialog.show();
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

        RequestParams params = new RequestParams("http://shop.example//app/shop_user_addr_list.ashx");
        params.addQueryStringParameter("userid", user.getId());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logger.debug(result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // This endpoint reports success under "status"; the other endpoints here use
                    // "isok".
                    String status = resultObj.getString("status");
                    // The list is cleared before the status check, so a status other than "1"
                    // leaves the list empty.
                    addresses.clear();

                    if ("1" == status || "1".equals(status)) {
                        JSONArray array = resultObj.getJSONArray("info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Each JSON item is mapped by Gson onto Order_Address_Entity by field
                            // name.
                            Order_Address_Entity address = new Gson().fromJson(obj.toString(), Order_Address_Entity.class);
                            addresses.add(address);
                        }
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    logger.error(e);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                logger.error(ex);
                ToastHelper.getInstance(context).show("获取地址列表失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });

    }


    private void initHeader() {
        titleText.setText("收货地址列表");
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.eksp_go_back);
        rightText.setText("添加");
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server to make this address the user's default.
     */
    private void setDefaultAddress(Order_Address_Entity address) {
        // 创建模型加载
        final Dialog loadingDialog = CommonUtil.createLoadingDialog(context, "修改默认地址");
        loadingDialog.show();

        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

        RequestParams params = new RequestParams("http://shop.example//app/shop_user_addr_setdefault.ashx");
        params.addQueryStringParameter("userid", user.getId());
        params.addQueryStringParameter("id", address.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String status = resultObj.getString("isok");

                    if ("1" == status || "1".equals(status)) {
                        ToastHelper.getInstance(context).show("修改成功");
                        // After a change, the whole list is reloaded instead of patched, so every
                        // row's default state comes from the server.
                        loadAddresses();
                    } else {
                        ToastHelper.getInstance(context).show("默认收货地址修改失败");
                    }

                } catch (Exception e) {
                    logger.error(e);
                    ToastHelper.getInstance(context).show("默认收货地址修改失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                logger.error(ex);
                ToastHelper.getInstance(context).show("默认收货地址修改失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * The "address" key must match the extra that ShoppingAddressActivity reads; its presence
     * makes the editor treat the address as existing.
     */
    private void openEditor(Order_Address_Entity address) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        intent.putExtras(bundle);
        intent.setClass(context, ShoppingAddressActivity.class);
        startActivity(intent);
    }

    /**
     * Deletes the address on the server by id alone; no user id is sent.
     */
    private void deleteAddress(final Order_Address_Entity address, final int index) {
        // 创建模型加载
        final Dialog loadingDialog = CommonUtil.createLoadingDialog(context, "删除地址中");
        loadingDialog.show();

        RequestParams params = new RequestParams("http://shop.example//app/shop_user_addr_del.ashx");
        params.addQueryStringParameter("id", address.getId());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String status = resultObj.getString("isok");

                    if ("1" == status || "1".equals(status)) {
                        ToastHelper.getInstance(context).show("删除成功");
                        // Removes the entry through List.remove(Object), so it matches by equals
                        // rather than by position.
                        addresses.remove(address);
                    } else {
                        ToastHelper.getInstance(context).show("删除失败");
                    }

                    // The adapter is refreshed on both success and an "isok" other than "1"; only
                    // the success branch has changed the list.
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    logger.error(e);
                    ToastHelper.getInstance(context).show("删除失败");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Runs after onCreate and again whenever the user comes back from the editor, so the list is
     * reloaded every time the screen becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }

    /**
     * The position comes from the adapter, which shows this same list, so it indexes addresses
     * directly.
     */
    private ShippingAddressAdapter.DefaultClickListener selectListener = new ShippingAddressAdapter.DefaultClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            logger.debug("选中事件");
            setDefaultAddress(addresses.get(position));
        }
    };
    private ShippingAddressAdapter.EditClickListener editListener = new ShippingAddressAdapter.EditClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            openEditor(addresses.get(position));
        }
    };
    private ShippingAddressAdapter.DeleteClickListener deleteListener = new ShippingAddressAdapter.DeleteClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            deleteAddress(addresses.get(position), position);
        }
    };

    /**
     * 收货地址列表点击
     */
    private class ShoppingAddressListClickListener implements View.OnClickListener {

        /**
         * Back closes the list; the right header text opens the editor with no address, so a new
         * one is created.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.head_left_btn) {
                finish();
            } else if (id == R.id.head_right_text) {
                startActivity(new Intent(context, ShoppingAddressActivity.class));
            }
        }
    }

}
