/*
 * Robolectric tests of the my-orders screen, whose view pager holds one order list per tab: page 0
 * unpaid (dfu), page 1 awaiting receipt (dsh), page 2 the all tab. Orders are seeded in the
 * inherited shop backend through order(), which adds a one-item cart row and turns it into an
 * order for address id a1. For that reason, address() is called first to put that address in
 * place. page() reaches a tab's list through its fragment tag, and the tests press row buttons,
 * then check toasts, row counts and each order's state in the backend.
 */
package com.torleren.eksp.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.discount.ShopTestCase;
import com.torleren.eksp.backend.ShopApi;
import com.torleren.eksp.billing.Billing;
import com.torleren.eksp.entity.Order_Info_Entity;
import com.torleren.eksp.view.CustomViewPager;
import com.torleren.eksp.view.NestFullListView;

import org.junit.Test;

public class OrdersTest extends ShopTestCase {

    /** A default address of the user in the backend. */
    static JsonObject address(ShopApi shop, String uid) {
        // The id a1 is the one order() passes to addOrder; isdefault 1 marks it as the default
        // address.
        JsonObject a = new Gson().fromJson("{id:'a1',contractperson:'张三',tel:'13800000001',province:'北京市',"
                + "city:'北京市',area:'东城区',jiedao:'',addrdetail:'长安街1号',isdefault:'1'}", JsonObject.class);
        shop.of(shop.addresses, uid).add(a);
        return a;
    }

    private JsonObject order(String productId, String state) {
        String cartId = shop.addCart(uid, productId, 1).get("id").getAsString();
        JsonObject o = shop.addOrder(uid, cartId, "a1");
        // o is the backend's own order object: setting the state here skips payment, and later
        // assertions read state changes from it.
        o.addProperty("state", state);
        return o;
    }

    private MyOrderActivity open(String from) {
        return start(MyOrderActivity.class, new Intent().putExtra("from", from));
    }

    private static NestFullListView page(MyOrderActivity a, int position) {
        // android:switcher:<pager id>:<position> is the tag format FragmentPagerAdapter gives its
        // pages, so this finds a tab's fragment only once the pager has created it.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myorder_viewpager + ":" + position);
        return (NestFullListView) f.getView().findViewById(R.id.nestFullListView);
    }

    @Test
    public void unpaidTabListsTheOrdersAndCancelDropsOne() {
        address(shop, uid);
        order("3", "dfu");
        order("6", "dfu");
        order("1", "yjs");
        MyOrderActivity a = open("1");
        // from = 1 opens on the unpaid tab.
        assertEquals(0, ((CustomViewPager) a.findViewById(R.id.myorder_viewpager)).getCurrentItem());
        NestFullListView list = page(a, 0);
        // Only the two dfu orders appear; the yjs one is not listed here.
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.btn_order_cancel).performClick();
        waitFor(() -> "取消订单成功".equals(toast()) && list.getChildCount() == 1);
        // After one cancel the backend holds two of the three orders, so cancelling removes the
        // order rather than changing its state.
        assertEquals(2, shop.of(shop.orders, uid).size());
        list.getChildAt(0).findViewById(R.id.btn_order_cancel).performClick();
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void payingStaysUnpaidUntilTheBillingAnswersPaid() {
        address(shop, uid);
        JsonObject o = order("3", "dfu");
        MyOrderActivity a = open("1");
        NestFullListView list = page(a, 0);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btn_order_pay).performClick();
        OrderDetailDisposeActivity pay = follow(a, OrderDetailDisposeActivity.class);
        // On the payment screen the confirm-receipt button is hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.btn_order_sh).getVisibility());

        click(pay, R.id.btn_order_pay);
        // While billing does not report paid, the order stays dfu, a toast says payment is
        // unfinished, and the orders screen behind is finished.
        waitFor(() -> a.isFinishing());
        assertEquals("支付未完成", toast());
        assertEquals("dfu", o.get("state").getAsString());

        // Once billing reports paid, the same tap moves the order to dsh and closes the payment
        // screen.
        Billing.setPaid(true);
        click(pay, R.id.btn_order_pay);
        waitForToast("支付成功");
        assertEquals("dsh", o.get("state").getAsString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void toReceiveTabConfirmsReceiptAndTheAllTabListsReceivedOrders() {
        address(shop, uid);
        JsonObject o = order("3", "dsh");
        order("6", "dfu");
        MyOrderActivity a = open("2");
        NestFullListView delivered = page(a, 1);
        waitFor(() -> delivered.getChildCount() == 1);
        delivered.getChildAt(0).findViewById(R.id.btn_order_sh).performClick();
        // Confirming receipt moves the order to yjs and off the dsh page.
        waitFor(() -> "订单成功".equals(toast()) && delivered.getChildCount() == 0);
        assertEquals("yjs", o.get("state").getAsString());

        ((RadioGroup) a.findViewById(R.id.order_radio_group)).check(R.id.radio_button_all);
        NestFullListView all = page(a, 2);
        // The all tab shows one row, although the backend holds both the yjs and the dfu order.
        waitFor(() -> all.getChildCount() == 1);
        all.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        // A row tap opens the detail with from = 3 and the order itself; for a received order
        // neither pay nor receipt is offered.
        assertEquals(3, detail.getIntExtra("from", 0));
        assertEquals(o.get("order_no").getAsString(), ((Order_Info_Entity) detail.getSerializableExtra("order")).getOrder_no());
        OrderDetailDisposeActivity d = start(OrderDetailDisposeActivity.class, detail);
        assertEquals(View.GONE, d.findViewById(R.id.btn_order_pay).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_order_sh).getVisibility());
    }
}
