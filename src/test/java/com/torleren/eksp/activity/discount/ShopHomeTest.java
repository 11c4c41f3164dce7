/*
 * Exercises the shop home fragment, one-tap buying, the product detail page, product search and
 * the hot-word page against the backend replacement. Lists load asynchronously, so each test waits
 * on adapter counts or toasts before asserting. Paging is driven by pull-to-refresh on the home
 * screen and by repeated searches with the same keyword on the search screen.
 */
package com.torleren.eksp.activity.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.order.ShoppingCartActivity;
import com.torleren.eksp.backend.SyncApi;
import com.torleren.eksp.bannerview.ViewFlow;
import com.torleren.eksp.entity.Shop_home_top_product;
import com.torleren.eksp.pulltorefresh.PullToRefreshScrollView;
import com.torleren.eksp.view.FlowLayout;

import java.util.List;

import org.junit.Test;

public class ShopHomeTest extends ShopTestCase {

    @Test
    public void homeShowsBannerTopProductsAndPagesTheList() {
        ShoppingActivity2 home = new ShoppingActivity2();
        FragmentActivity activity = show(home);
        View v = home.getView();
        ListView list = (ListView) v.findViewById(R.id.grdv_medicine);
        ViewFlow banner = (ViewFlow) v.findViewById(R.id.viewflow);
        // The banner, the product list and the top products load separately. Waiting for the third
        // title's text covers the top block.
        waitFor(() -> list.getAdapter() != null && banner.getAdapter() != null && !textOf(v, R.id.tv_title_3).isEmpty());
        assertEquals("电子血压计", textOf(v, R.id.tv_title_1));
        assertEquals("现价：199.00元", textOf(v, R.id.tv_price_1));
        assertEquals(3, list.getAdapter().getCount());

        PullToRefreshScrollView scroll = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        // Each refresh loads a further page of three, so 3 becomes 6. The next page is empty,
        // which keeps 6 rows and shows the no-more toast.
        scroll.setRefreshing(true);
        waitFor(() -> list.getAdapter().getCount() == 6);
        scroll.setRefreshing(true);
        waitForToast("没有找到更多内容");
        assertEquals(6, list.getAdapter().getCount());

        // The first top product passes itself with id 12 in the info extra. The second item of the
        // list's last row passes the product with id 1.
        v.findViewById(R.id.ll_1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("12", ((Shop_home_top_product) detail.getSerializableExtra("info")).getId());
        row(list, 5).findViewById(R.id.ll_item_2).performClick();
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", ((Shop_home_top_product) detail.getSerializableExtra("info")).getId());
    }

    @Test
    public void oneTapBuyPutsThePlannedMedicinesIntoTheCart() {
        ShoppingActivity2 home = new ShoppingActivity2();
        FragmentActivity activity = show(home);
        // Before any medication plan exists, one-tap buy finds no product.
        home.getView().findViewById(R.id.rl_yjgy).performClick();
        waitForToast("未找到对应商品");

        JsonObject plan = new JsonObject();
        plan.addProperty("med_name", "二甲双胍片");
        // A plan entry naming a medicine is seeded through the sync API. The next tap matches it
        // to product 4, adds that to the cart and opens the cart.
        backend.api(SyncApi.class).items("MedicationPlanAddSync", uid).add(plan);
        home.getView().findViewById(R.id.rl_yjgy).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        started(activity, ShoppingCartActivity.class);
        assertEquals("4", shop.of(shop.carts, uid).get(0).get("productid").getAsString());
    }

    @Test
    public void productDetailKeepsQuantityWithin1To99AndAddsToCart() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes. Only id, name and
        // price are set here; the page loads the rest, such as standard and market price.
        Shop_home_top_product product = new Gson().fromJson(
                "{id:'3',productname:'硝苯地平缓释片',saleprice:'9.90'}", Shop_home_top_product.class);
        MedicineInfoActivity a = start(MedicineInfoActivity.class, new Intent().putExtra("info", product));
        TextView num = (TextView) a.findViewById(R.id.tv_num);
        waitFor(() -> "10mg*30片".equals(textOf(a, R.id.tv_medicine_detail_standard)));
        assertEquals("市场价：¥12.00", textOf(a, R.id.tv_medicine_detail_marketprice));
        // Reducing at 1 keeps 1, and 120 adds stop at 99, so the quantity stays within 1 to 99.
        click(a, R.id.tv_reduce);
        assertEquals("1", num.getText().toString());
        for (int i = 0; i < 120; i++) {
            click(a, R.id.tv_add);
        }
        assertEquals("99", num.getText().toString());

        // The cart row carries the clamped quantity and the product's sale price.
        click(a, R.id.btn_confirm_and_pay);
        waitForToast("加入购物车成功");
        List<JsonObject> cart = shop.of(shop.carts, uid);
        assertEquals(1, cart.size());
        assertEquals("99", cart.get(0).get("productnum").getAsString());
        assertEquals("9.90", cart.get(0).get("saleprice").getAsString());
    }

    @Test
    public void searchPagesOnTheSameKeywordAndStartsOverOnANewOne() {
        ShoppingFoundActivity a = start(ShoppingFoundActivity.class);
        ListView list = (ListView) a.findViewById(R.id.grdv_medicine);
        TextView keyword = (TextView) a.findViewById(R.id.filter_edit);
        View search = a.findViewById(R.id.tv_found);
        // An empty keyword lists the first page of three. Searching again with the same keyword
        // appends the next page, six rows in all.
        search.performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        search.performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);

        // A new keyword starts over with its one match. A keyword with no match shows a toast and
        // empties the list.
        keyword.setText("颗粒");
        search.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("感冒灵颗粒", textOf(row(list, 0), R.id.text_title_2));

        keyword.setText("没有的药");
        search.performClick();
        waitForToast("没有找到相关药品");
        assertEquals(0, list.getCount());
    }

    @Test
    public void searchStartsOverWhenTheFieldChangedWhileItLoaded() {
        ShoppingFoundActivity a = start(ShoppingFoundActivity.class);
        ListView list = (ListView) a.findViewById(R.id.grdv_medicine);
        TextView keyword = (TextView) a.findViewById(R.id.filter_edit);
        View search = a.findViewById(R.id.tv_found);
        // The keyword changes while the first search is still loading. That load still lands as
        // three rows, and the next click counts as a new keyword, giving one row instead of
        // appending.
        search.performClick();
        keyword.setText("颗粒");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        search.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("感冒灵颗粒", textOf(row(list, 0), R.id.text_title_2));
    }

    @Test
    public void hotWordPageShowsItsTags() {
        Search_Activity a = start(Search_Activity.class);
        FlowLayout tags = (FlowLayout) a.findViewById(R.id.flowlayout);
        // All twelve hot words are laid out as child views of the flow layout.
        assertEquals(12, tags.getChildCount());
        assertNotNull(((TextView) tags.getChildAt(0)).getText());
    }
}
