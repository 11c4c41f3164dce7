/*
 * Shows the order passed in the launching intent (its number, total and goods list) and offers
 * payment or receipt confirmation depending on the "from" extra. Both actions end in updateOrder.
 * It posts the action and the order id to the shop server while a loading dialog is up, toasts the
 * outcome, and closes the screen when the reply status is "1". Payment first goes through
 * Billing.pay. For payment only, the result is also broadcast as "shoppingok" or "shoppingerr" for
 * the shopping screen.
 */
package com.torleren.eksp.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.adapter.OrderGoodsAdapter;
import com.torleren.eksp.billing.Billing;
import com.torleren.eksp.entity.Order_Info_Entity;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单详情：from 为 1 待付款（可付款），2 待收货（可确认收货），3 已完成
 */
public class OrderDetailDisposeActivity extends BaseActivity {
    private Context context;
    LogUtil logger = LogUtil.getInstance();
    private Order_Info_Entity order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_activity_order_dispose);
        context = this;
        // The order extra must be present, since every later line reads from it.
        order = (Order_Info_Entity) getIntent().getSerializableExtra("order");
        // A missing "from" defaults to 3, which hides both action buttons and leaves the screen
        // read-only.
        int from = getIntent().getIntExtra("from", 3);

        ((TextView) findViewById(R.id.head_text)).setText("订单详情");
        ImageView backButton = (ImageView) findViewById(R.id.head_left_btn);
        backButton.setImageResource(R.drawable.eksp_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_order_number)).setText("订单号：" + order.getOrder_no());
        ((TextView) findViewById(R.id.tv_order_price)).setText("共：" + order.getOrder_amount() + "元");
        ((ListView) findViewById(R.id.lv_order_goods)).setAdapter(new OrderGoodsAdapter(order.getOrderGoods(), context));

        Button payButton = (Button) findViewById(R.id.btn_order_pay);
        Button receiptButton = (Button) findViewById(R.id.btn_order_sh);
        // Only 1 shows the pay button and only 2 shows the receipt button; any other value leaves
        // both GONE.
        payButton.setVisibility(from == 1 ? View.VISIBLE : View.GONE);
        receiptButton.setVisibility(from == 2 ? View.VISIBLE : View.GONE);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receipt confirmation sends action "shouhuo". updateOrder broadcasts nothing for
                // it, because it broadcasts only for "pay".
                updateOrder("shouhuo", "确认收货成功", "确认收货失败");
            }
        });
    }

    /**
     * 付款，付款结果以 shoppingok / shoppingerr 广播通知购物页面
     */
    private void pay() {
        // The server is called only when Billing.pay returns true. A false result stops here with
        // a toast and a "shoppingerr" broadcast.
        if (Billing.pay(order.getOrder_no(), order.getOrder_amount())) {
            updateOrder("pay", "支付成功", "支付失败");
        } else {
            ToastHelper.getInstance(context).show("支付未完成");
            sendBroadcast(new Intent("shoppingerr"));
        }
    }

    /**
     * act is the server action; okText and errText are the toasts for success and for any failure.
     * The dialog shown here is dismissed in onFinished, which runs once the request ends whatever
     * its outcome.
     */
    private void updateOrder(final String act, final String okText, final String errText) {
        final Dialog dialog = CommonUtil.createLoadingDialog(context, "提交中");
        dialog.show();
        RequestParams params = new RequestParams("http://shop.example//app/shop_mgr.ashx");
        params.addQueryStringParameter("myact", act);
        params.addQueryStringParameter("order_id", order.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logger.debug(result);
                try {
                    // Success means the JSON reply has status "1". Any other status only toasts
                    // errText and keeps the screen open, and this branch sends no broadcast even
                    // for "pay".
                    if ("1".equals(new JSONObject(result).getString("status"))) {
                        ToastHelper.getInstance(context).show(okText);
                        if ("pay".equals(act)) {
                            sendBroadcast(new Intent("shoppingok"));
                        }
                        finish();
                    } else {
                        ToastHelper.getInstance(context).show(errText);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks "status" ends up here. It is logged and
                    // treated as a failure, with "shoppingerr" for payment.
                    logger.error(e);
                    ToastHelper.getInstance(context).show(errText);
                    if ("pay".equals(act)) {
                        sendBroadcast(new Intent("shoppingerr"));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors are reported the same way as an unreadable reply.
                ToastHelper.getInstance(context).show(errText);
                if ("pay".equals(act)) {
                    sendBroadcast(new Intent("shoppingerr"));
                }
            }

            // A cancel gives no toast or broadcast; the dialog still closes in onFinished.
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
