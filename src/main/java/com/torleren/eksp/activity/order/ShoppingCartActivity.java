/*
 * Shows the signed-in user's shopping cart, loaded from the server, and lets the user tick items,
 * change quantities, delete items and select all, keeping a running total of the ticked items. The
 * cartItems list is the shared state: the adapter renders it, the row listeners change it by
 * position, and each change ends in updateTotalPrice, which recomputes the total and the
 * select-all box. Quantity changes are applied locally first and then posted to the server, while
 * a delete waits for the server to confirm before removing the row. Checkout sends the ticked
 * items and their total to OrderDetailActivity, and either of two broadcasts closes this screen.
 */
package com.torleren.eksp.activity.order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.ShoppingCartAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Shopping_Cart_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity {
    private TextView titleText;                 // 标题文本
    private ImageView backButton;               // 返回按钮
    private TextView rightText;                 // 标题栏右侧文本
    private ListView cartListView;              // 购物车列表
    private TextView totalPriceText;            // 商品总价
    private CheckBox selectAllCheckBox;         // 全选复选框
    private TextView selectAllText;             // 全选文本
    private Button confirmButton;               // 确认按钮
    private Context context;                    // 上下文
    LogUtil logger = LogUtil.getLogger();

    /**
     * Cleared and refilled in place on reload rather than replaced, so the list given to the
     * adapter when it is created is the one that later changes before notifyDataSetChanged.
     */
    List<Shopping_Cart_Entity> cartItems = new ArrayList<>();    // 购物车数据集合
    private Boolean isFirstLoad = true;
    /**
     * Created only on the first load whose status is "1" and null until then, which is why
     * selectAllListener checks it.
     */
    private ShoppingCartAdapter cartAdapter;    // 购物车适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_activity_my_shopping_cart);

        initViews();
        // Must be set before loadCart, which passes context to the loading dialog and to the
        // adapter.
        context = this;
        setupHeader();

        loadCart();

        selectAllCheckBox.setOnClickListener(selectAllListener);

        // Both actions go to the same receiver, so either one closes the screen; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("shoppingok");
        registerReceiver(finishReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("shoppingerr");
        registerReceiver(finishReceiver, filter1);

    }

    /**
     * Ignores the intent's content; any matching broadcast simply finishes the activity.
     */
    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void initViews() {
        titleText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        rightText = (TextView) findViewById(R.id.head_right_text);
        cartListView = (ListView) findViewById(R.id.lv_shopping_cart);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cbCheckedall);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        confirmButton = (Button) findViewById(R.id.btn_confirm_and_pay);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Checkout reads the ticks from cartItems, not from the row views.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkout();
            }
        });
    }

    /**
     * 加载购物车信息
     * <p>
     * 该方法从服务器获取用户的购物车信息，并将其显示在ListView中
     */
    private void loadCart() {
        // Dismissed only in onFinished, which xUtils calls after the success, error or cancel
        // callback.
        final Dialog dialog = CommonUtil.createLoadingDialog(context, "正在获取购物车信息");
        dialog.show();
        final UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        RequestParams params = new RequestParams("http://shop.example//app/shop_cart_list.ashx");
        logger.debug(user);
        // The cart is looked up by the id of the user kept in shared storage.
        params.addQueryStringParameter("userid", user.getId());
        org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                logger.debug(s);
                try {
                    JSONObject json = new JSONObject(s);
                    String status = json.getString("status");
                    // Any status other than "1" is reported as an empty cart, and the previously
                    // loaded items stay as they were.
                    if ("1" == status || "1".equals(status)) {
                        // Cleared only on status "1", so a failed reload leaves the last list
                        // shown.
                        cartItems.clear();
                        JSONArray arr = json.getJSONArray("info");
                        int length = arr.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject temp = arr.getJSONObject(i);
                            Gson gson = new Gson();
                            Shopping_Cart_Entity entity = gson.fromJson(temp.toString(), Shopping_Cart_Entity.class);
                            // Every reload unticks all items, so a reload after a failed quantity
                            // change resets the selection and the total to zero.
                            entity.setIsCheck(false);
                            cartItems.add(entity);
                        }
                        // On the first load the total is not recomputed, because every item starts
                        // unticked.
                        if (cartAdapter == null) {
                            cartAdapter = new ShoppingCartAdapter(cartItems, context, checkChangeListener, plusListener, minusListener, deleteListener);
                            cartListView.setAdapter(cartAdapter);
                        } else {
                            cartAdapter.notifyDataSetChanged();
                            updateTotalPrice();
                        }
                    } else {
                        ToastHelper.getInstance(context).show("购物车内没有商品");
                    }
                } catch (Exception e) {
                    // JSON or Gson errors in the body are caught here and shown as a load failure.
                    logger.error(e);
                    ToastHelper.getInstance(context).show("加载失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                logger.error(throwable);
                ToastHelper.getInstance(context).show("加载失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    private void setupHeader() {
        titleText.setText("我的购物车");
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.eksp_go_back);
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * 计算并更新总价
     * <p>
     * 计算已选中产品的总价，并将结果显示在页面的相应位置
     * 该方法不接受参数，也不返回任何结果
     */
    private void updateTotalPrice() {        // 初始化选中产品列表
        // Collects the ticked items, then sums sale price times quantity, both parsed from the
        // entity's strings; ticking "12.5" x "2" and "3" x "1" gives 25 + 3 = 28, shown as
        // "￥28.0", and a sum of 10.456 is shown as "￥10.46".
        List<Shopping_Cart_Entity> checkProducts = new ArrayList<>();
        checkProducts.clear();
        // 遍历购物车中的所有产品
        for (int i = 0; i < cartItems.size(); i++) {
            Shopping_Cart_Entity product = cartItems.get(i);
            logger.debug(product);
            // 如果产品被选中，则将其添加到选中产品列表中
            if (product.getIsCheck()) {
                logger.debug("选中");
                checkProducts.add(product);
            }
        }

        logger.debug(checkProducts);

        Double price = 0.0;

        // 遍历所有选中的产品，累加总金额
        for (int i = 0; i < checkProducts.size(); i++) {
            Shopping_Cart_Entity temp = checkProducts.get(i);
            // Price and quantity are strings on the entity and are parsed again on every call.
            Double tempPrice = Double.valueOf(temp.getSaleprice());
            Double tempCount = Double.valueOf(temp.getProductnum());
            price = price + (tempPrice * tempCount);
        }
        totalPriceText.setText("￥" + new DecimalFormat("0.0#").format(price));
        // The select-all box is checked only when every item is ticked, and an empty cart counts
        // as all ticked because 0 equals 0.
        if (checkProducts.size() == cartItems.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Position indexes cartItems directly, so it must match the adapter's row order.
     */
    private ShoppingCartAdapter.CheckChangeListener checkChangeListener = new ShoppingCartAdapter.CheckChangeListener() {
        @Override
        public void onItemChecked(int position, View view, Boolean isCheck) {
            logger.debug("选中事件");
            logger.debug("位置：" + position);
            logger.debug("选中状态" + isCheck);
            cartItems.get(position).setIsCheck(isCheck);
            updateTotalPrice();
        }
    };

    /**
     * 更新产品数量
     *
     * @param cartId 购物车ID
     * @param newNum 新的数量
     */
    private void updateProductNum(String cartId, Integer newNum) {
        // Fire-and-forget: a successful response is only logged and its content is not checked.
        RequestParams params = new RequestParams("http://shop.example//app/shop_mgr.ashx");
        params.addQueryStringParameter("myact", "modifyNum");
        params.addQueryStringParameter("cartId", cartId);
        params.addQueryStringParameter("newNum", newNum + "");
        org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    logger.debug(s);
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                logger.error(throwable);
                ToastHelper.getInstance(context).show("修改数量失败");
                // The local quantity has already been changed, so on a network error the cart is
                // reloaded to match the server.
                loadCart();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private ShoppingCartAdapter.AddClickListener plusListener = new ShoppingCartAdapter.AddClickListener() {
        @Override
        public void onItemClick(final int position, View view) {
            logger.debug("+的点击事件");
            logger.debug("位置" + position);
            // The quantity string is parsed and incremented, so "3" becomes 4 and is stored back
            // as "4" before the server request is sent.
            Integer productNum = Integer.valueOf(cartItems.get(position).getProductnum()).intValue() + 1;
            cartItems.get(position).setProductnum("" + productNum);
            updateProductNum(cartItems.get(position).getId(), productNum);
            // The row and total update at once without waiting for the server.
            cartAdapter.notifyDataSetChanged();
            updateTotalPrice();
        }
    };

    private ShoppingCartAdapter.ReduceClickListener minusListener = new ShoppingCartAdapter.ReduceClickListener() {
        @Override
        public void onItemClick(final int position, View view) {
            logger.debug("-的点击事件");
            logger.debug("位置" + position);
            Integer productNum = Integer.valueOf(cartItems.get(position).getProductnum());
            // Quantity never goes below 1: at 1 the click does nothing and no request is sent,
            // while "2" becomes 1.
            if (productNum != 1) {
                productNum = productNum - 1;
                cartItems.get(position).setProductnum("" + productNum);
                updateProductNum(cartItems.get(position).getId(), productNum);
                cartAdapter.notifyDataSetChanged();
                updateTotalPrice();
            }
        }
    };

    private ShoppingCartAdapter.DeleteClickListener deleteListener = new ShoppingCartAdapter.DeleteClickListener() {
        @Override
        public void onItemClick(final int position, View view) {
            // The row is removed only after the server confirms the delete.
            String cartId = cartItems.get(position).getId();
            deleteCartItem(cartId, position);
        }
    };

    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the box state after the click has toggled it, then sets every item to match
            // it.
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                for (int i = 0; i < cartItems.size(); i++) {
                    cartItems.get(i).setIsCheck(true);
                }
            } else {
                for (int i = 0; i < cartItems.size(); i++) {
                    cartItems.get(i).setIsCheck(false);
                }
            }
            // 购物车尚未加载成功时适配器为空
            if (cartAdapter != null) {
                cartAdapter.notifyDataSetChanged();
            }
            // Also resets the select-all box from the items, so on an empty cart it ends up
            // checked whatever was clicked.
            updateTotalPrice();
        }
    };

    /**
     * 删除购物车中的商品
     *
     * @param cartId   购物车商品的ID
     * @param position 商品在购物车中的位置
     */
    private void deleteCartItem(String cartId, final int position) {
        final Dialog dialog = CommonUtil.createLoadingDialog(context, "删除中");
        dialog.show();
        RequestParams params = new RequestParams("http://shop.example//app/shop_mgr.ashx");
        params.addQueryStringParameter("myact", "remove");
        params.addQueryStringParameter("cartId", cartId);
        org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    logger.debug(s);
                    JSONObject json = new JSONObject(s);
                    // The delete response reports success under "isok", while the list response
                    // uses "status".
                    String status = json.getString("isok");
                    if ("1" == status || "1".equals(status)) {
                        ToastHelper.getInstance(context).show("删除成功");
                        // Removes by the position captured when the delete was clicked.
                        cartItems.remove(position);
                        cartAdapter.notifyDataSetChanged();
                        updateTotalPrice();
                    } else {
                        ToastHelper.getInstance(context).show("删除失败");
                    }
                } catch (Exception e) {
                    logger.error(e);
                    ToastHelper.getInstance(context).show("删除失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                logger.error(throwable);
                ToastHelper.getInstance(context).show("删除失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Repeats the sum from updateTotalPrice without displaying it, so the total passed on matches
     * the one shown.
     */
    private void checkout() {
        ArrayList<Shopping_Cart_Entity> checkProducts = new ArrayList<>();
        checkProducts.clear();
        for (int i = 0; i < cartItems.size(); i++) {
            Shopping_Cart_Entity product = cartItems.get(i);
            logger.debug(product);
            if (product.getIsCheck()) {
                logger.debug("选中");
                checkProducts.add(product);
            }
        }
        logger.debug(checkProducts);
        //计算总金额
        Double price = 0.0;
        for (int i = 0; i < checkProducts.size(); i++) {
            Shopping_Cart_Entity temp = checkProducts.get(i);
            Double tempPrice = Double.valueOf(temp.getSaleprice());
            Double tempCount = Double.valueOf(temp.getProductnum());
            price = (price + tempPrice * tempCount);
        }
        // Continues only if the total is positive, so a selection whose total is zero is treated
        // as nothing selected.
        if (price > 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The ticked entities go under "shoppingCart" and the total, as a double, under
            // "totalprice".
            bundle.putSerializable("shoppingCart", checkProducts);
            bundle.putDouble("totalprice", price);
            intent.putExtras(bundle);
            intent.setClass(context, OrderDetailActivity.class);
            startActivity(intent);
        } else {
            ToastHelper.getInstance(context).show("没有选择商品");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
