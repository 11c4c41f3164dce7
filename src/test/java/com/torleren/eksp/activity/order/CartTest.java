package com.torleren.eksp.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.discount.ShopTestCase;
import com.torleren.eksp.activity.discount.ShoppingAddressListActivity;
import com.torleren.eksp.entity.Shopping_Cart_Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CartTest extends ShopTestCase {

    private TextView total;

    /** The cart screen, its list filled; total is its bottom bar's (rows carry the same id). */
    private ListView openCart(ShoppingCartActivity[] holder) {
        holder[0] = start(ShoppingCartActivity.class, new Intent());
        total = (TextView) ((View) holder[0].findViewById(R.id.btn_confirm_and_pay).getParent()).findViewById(R.id.tv_total_price);
        ListView list = (ListView) holder[0].findViewById(R.id.lv_shopping_cart);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private String total(ShoppingCartActivity a) {
        return total.getText().toString();
    }

    @Test
    public void cartChangesCountsDeletesRowsAndTotalsTheCheckedOnes() {
        shop.addCart(uid, "3", 2);
        shop.addCart(uid, "6", 1);
        shop.addCart(uid, "1", 1);
        ShoppingCartActivity[] a = new ShoppingCartActivity[1];
        ListView list = openCart(a);
        assertEquals(3, list.getAdapter().getCount());

        ((CheckBox) row(list, 0).findViewById(R.id.cbChecked)).setChecked(true);
        assertEquals("￥19.8", total(a[0]));
        row(list, 0).findViewById(R.id.tv_add).performClick();
        assertEquals("￥29.7", total(a[0]));
        waitFor(() -> "3".equals(shop.of(shop.carts, uid).get(0).get("productnum").getAsString()));
        row(list, 1).findViewById(R.id.tv_reduce).performClick();
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.tv_num)).getText().toString());

        a[0].findViewById(R.id.cbCheckedall).performClick();
        assertEquals("￥47.7", total(a[0]));
        row(list, 1).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(2, shop.of(shop.carts, uid).size());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("￥42.2", total(a[0]));
    }

    @Test
    public void checkoutNeedsACheckedRowAndAnAddressThenPlacesAnUnpaidOrder() {
        shop.addCart(uid, "3", 2);
        shop.addCart(uid, "6", 1);
        ShoppingCartActivity[] a = new ShoppingCartActivity[1];
        ListView list = openCart(a);
        a[0].findViewById(R.id.btn_confirm_and_pay).performClick();
        assertEquals("没有选择商品", toast());
        assertNull(shadowOf(a[0]).getNextStartedActivity());

        ((CheckBox) row(list, 0).findViewById(R.id.cbChecked)).setChecked(true);
        a[0].findViewById(R.id.btn_confirm_and_pay).performClick();
        Intent checkout = shadowOf(a[0]).getNextStartedActivity();
        assertEquals(1, ((List<?>) checkout.getSerializableExtra("shoppingCart")).size());
        assertEquals(19.8, checkout.getDoubleExtra("totalprice", 0), 0.001);

        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, checkout).setup();
        OrderDetailActivity od = c.get();
        TextView address = (TextView) od.findViewById(R.id.tv_order_detail_address);
        waitFor(() -> "请添加收货地址".equals(address.getText().toString()));
        od.findViewById(R.id.btn_confirm_and_pay).performClick();
        assertEquals("请选择收货地址", toast());
        od.findViewById(R.id.rl_address).performClick();
        assertEquals(ShoppingAddressListActivity.class.getName(),
                shadowOf(od).getNextStartedActivity().getComponent().getClassName());

        JsonObject home = OrdersTest.address(shop, uid);
        c.pause().resume();
        waitFor(() -> address.getText().toString().equals("北京市北京市东城区长安街1号"));
        od.findViewById(R.id.btn_confirm_and_pay).performClick();
        waitFor(() -> "下单成功".equals(toast()));
        JsonObject order = shop.of(shop.orders, uid).get(0);
        assertEquals("dfu", order.get("state").getAsString());
        assertEquals("19.80", order.get("order_amount").getAsString());
        assertEquals(home.get("id"), order.getAsJsonObject("address").get("id"));
        assertEquals(1, order.getAsJsonArray("order_goods").size());
        assertEquals(1, shop.of(shop.carts, uid).size());
        Intent pay = shadowOf(od).getNextStartedActivity();
        assertEquals(OrderDetailDisposeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("from", 0));
    }
}
