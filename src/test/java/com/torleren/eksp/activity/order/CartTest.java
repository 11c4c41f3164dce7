/*
 * Robolectric tests of the shopping cart screen and of the checkout that follows it, run against
 * the inherited shop backend object. Each test first seeds cart rows with shop.addCart. openCart
 * then starts ShoppingCartActivity and waits until the list has an adapter, and row(list, n) may
 * only be used after that. Assertions read both the screen (row text, the bottom total, toasts,
 * started intents) and the backend lists under shop, so a change that updates only one side fails.
 */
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

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CartTest extends ShopTestCase {

    private ShoppingCartActivity cart;
    private ListView list;

    /** The cart screen, its list filled. */
    private void openCart() {
        cart = start(ShoppingCartActivity.class);
        list = (ListView) cart.findViewById(R.id.lv_shopping_cart);
        waitFor(() -> list.getAdapter() != null);
    }

    /** The bottom bar's total (rows carry the same id). */
    private String total() {
        // Rows use the same tv_total_price id, so a lookup from the activity root could hit a
        // row's label; starting from the confirm button's parent confines it to the bottom bar.
        return textOf((View) cart.findViewById(R.id.btn_confirm_and_pay).getParent(), R.id.tv_total_price);
    }

    @Test
    public void cartChangesCountsDeletesRowsAndTotalsTheCheckedOnes() {
        shop.addCart(uid, "3", 2);
        shop.addCart(uid, "6", 1);
        shop.addCart(uid, "1", 1);
        openCart();
        assertEquals(3, list.getAdapter().getCount());

        ((CheckBox) row(list, 0).findViewById(R.id.cbChecked)).setChecked(true);
        // Product 3 costs 9.9 here, so checking row 0 at count 2 gives 19.8, and one tap on add
        // gives 3 × 9.9 = 29.7.
        assertEquals("￥19.8", total());
        row(list, 0).findViewById(R.id.tv_add).performClick();
        assertEquals("￥29.7", total());
        // The new count reaches the backend asynchronously, hence the wait for productnum 3 on the
        // first cart row.
        waitFor(() -> "3".equals(shop.of(shop.carts, uid).get(0).get("productnum").getAsString()));
        row(list, 1).findViewById(R.id.tv_reduce).performClick();
        // Row 1 starts at count 1, so reduce leaves it at 1: the count does not go below one.
        assertEquals("1", textOf(row(list, 1), R.id.tv_num));

        click(cart, R.id.cbCheckedall);
        // Checking all adds the other two rows: 47.7 − 29.7 = 18.0 between them.
        assertEquals("￥47.7", total());
        row(list, 1).findViewById(R.id.tv_delete).performClick();
        waitForToast("删除成功");
        assertEquals(2, shop.of(shop.carts, uid).size());
        assertEquals(2, list.getAdapter().getCount());
        // Deleting row 1 drops 47.7 − 42.2 = 5.5 from the total, and both the backend and the
        // adapter lose the row.
        assertEquals("￥42.2", total());
    }

    @Test
    public void rowAndCheckedTotalsKeepTheCents() {
        shop.addCart(uid, "3", 3).addProperty("saleprice", "19.99");
        openCart();
        // 3 × 19.99 must show 59.97 exactly; the row label and the bottom bar use different yen
        // signs, ¥ and ￥.
        assertEquals("合计：¥59.97", textOf(row(list, 0), R.id.tv_total_price));
        ((CheckBox) row(list, 0).findViewById(R.id.cbChecked)).setChecked(true);
        assertEquals("￥59.97", total());
    }

    @Test
    public void rowReusedForAnotherItemLeavesTheFormerItemChecked() {
        shop.addCart(uid, "3", 2);
        shop.addCart(uid, "6", 1);
        openCart();
        View first = row(list, 0);
        ((CheckBox) first.findViewById(R.id.cbChecked)).setChecked(true);
        // Binding item 1 into the view that showed item 0 must not move the check: the total stays
        // at item 0's 19.8, so the checked state follows the item, not the reused view.
        rows(list).getView(1, first, list);
        assertEquals("￥19.8", total());
    }

    @Test
    public void checkoutNeedsACheckedRowAndAnAddressThenPlacesAnUnpaidOrder() {
        shop.addCart(uid, "3", 2);
        shop.addCart(uid, "6", 1);
        openCart();
        click(cart, R.id.btn_confirm_and_pay);
        // With nothing checked, confirm only shows a toast and starts no activity.
        assertEquals("没有选择商品", toast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        ((CheckBox) row(list, 0).findViewById(R.id.cbChecked)).setChecked(true);
        click(cart, R.id.btn_confirm_and_pay);
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        // The intent carries just the checked item and its total.
        assertEquals(1, ((List<?>) checkout.getSerializableExtra("shoppingCart")).size());
        assertEquals(19.8, checkout.getDoubleExtra("totalprice", 0), 0.001);

        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, checkout).setup();
        OrderDetailActivity od = c.get();
        TextView address = (TextView) od.findViewById(R.id.tv_order_detail_address);
        // The user has no address yet, so the detail screen shows the add-address prompt and
        // refuses to order.
        waitFor(() -> "请添加收货地址".equals(address.getText().toString()));
        click(od, R.id.btn_confirm_and_pay);
        assertEquals("请选择收货地址", toast());
        click(od, R.id.rl_address);
        started(od, ShoppingAddressListActivity.class);

        // Adding the address in the backend alone changes nothing on screen; the pause and resume
        // make the screen read it again.
        JsonObject home = OrdersTest.address(shop, uid);
        c.pause().resume();
        waitFor(() -> address.getText().toString().equals("北京市北京市东城区长安街1号"));
        click(od, R.id.btn_confirm_and_pay);
        waitForToast("下单成功");
        JsonObject order = shop.of(shop.orders, uid).get(0);
        // The order starts unpaid (dfu) with the amount at two decimals, only the ordered row
        // leaves the cart, and the payment screen opens with from = 1.
        assertEquals("dfu", order.get("state").getAsString());
        assertEquals("19.80", order.get("order_amount").getAsString());
        assertEquals(home.get("id"), order.getAsJsonObject("address").get("id"));
        assertEquals(1, order.getAsJsonArray("order_goods").size());
        assertEquals(1, shop.of(shop.carts, uid).size());
        assertEquals(1, started(od, OrderDetailDisposeActivity.class).getIntExtra("from", 0));
    }
}
