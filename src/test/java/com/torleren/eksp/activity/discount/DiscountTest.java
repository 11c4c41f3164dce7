/*
 * Checks the discount tab, the user's coupon screens and the WeChat registration receiver against
 * the shop backend replacement. The list helper unwraps the pull-to-refresh wrapper so tests click
 * and count the inner ListView, whose header views shift every row position. Each test starts with
 * the user logged in by the base class.
 */
package com.torleren.eksp.activity.discount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.view.CustomViewPager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DiscountTest extends ShopTestCase {

    private static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    @Test
    public void discountTabListsOffersAndOpensOne() {
        FragmentDiscount tab = new FragmentDiscount();
        FragmentActivity host = show(tab);
        ListView list = list(tab.getView(), R.id.discount_listview);
        waitFor(() -> count(list) == 5);
        assertEquals("示例药房会员日10元券", textOf(row(list, 0), R.id.tv_discount_2));

        // The first offer sits after the header views, so getHeaderViewsCount is its position.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Discount_detail_Activity offer = follow(host, Discount_detail_Activity.class);
        waitFor(() -> "示例药房会员日10元券".equals(textOf(offer, R.id.tv_discount_detail_title)));
        assertEquals("每月会员日可用", textOf(offer, R.id.tv_discount_detail_remarks).trim());

        // The mall button opens the shop web page at a fixed URL. While logged in, the coupon
        // button opens the user's coupons.
        tab.getView().findViewById(R.id.btn_sc).performClick();
        ShoppingActivity mall = follow(host, ShoppingActivity.class);
        assertEquals("http://mall.example/shop/index_39.aspx",
                shadowOf((WebView) mall.findViewById(R.id.pw_zcys)).getLastLoadedUrl());
        tab.getView().findViewById(R.id.btn_yhj).performClick();
        started(host, MycunponActivity.class);

        // Removing the stored user info logs the user out, so the same button now shows a login
        // toast and opens LoginActivity.
        Share.remove(ShareKeys.USER_INFO);
        tab.getView().findViewById(R.id.btn_yhj).performClick();
        assertEquals("请先登录", toast());
        started(host, LoginActivity.class);
    }

    @Test
    public void myCouponsListTheUsersCouponsAndOpenTheirDetail() {
        shop.giveCoupon(uid, "1003");
        shop.giveCoupon(uid, "1005");
        // This coupon belongs to another user, so a list of two shows that only this user's
        // coupons load. Coupon 1005 is listed first.
        shop.giveCoupon("99", "1001");
        MycunponActivity a = start(MycunponActivity.class);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, and this tag
        // finds the first page's fragment.
        Fragment all = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mycunpon_viewpager + ":0");
        ListView list = list(all.getView(), R.id.cunpon_listview);
        waitFor(() -> count(list) == 2);
        assertEquals("1005", textOf(row(list, 0), R.id.tv_discount_cunpon));

        ((RadioGroup) a.findViewById(R.id.cunpon_radio_group)).check(R.id.radio_button_used);
        assertEquals(1, ((CustomViewPager) a.findViewById(R.id.mycunpon_viewpager)).getCurrentItem());

        // Header count plus one is the second row, coupon 1003, whose detail then loads.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        MyCunponDetailActivity detail = follow(a, MyCunponDetailActivity.class);
        waitFor(() -> "示例药房血压计8折券".equals(textOf(detail, R.id.tv_cunpon_detail)));
        assertEquals("1003", textOf(detail, R.id.tv_detail_cunpon));
        assertEquals("示例药房血压计旗下所有门店,", textOf(detail, R.id.tv_discount_detail_range));
        assertEquals("购买血压计可用", textOf(detail, R.id.tv_discount_detail_instruction).trim());
    }

    @Test
    public void weChatRegistrationReceiverRunsOnItsBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The manifest must register AppRegister for this action. Calling onReceive directly only
        // checks that it runs without throwing.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(refresh, 0);
        assertEquals(AppRegister.class.getName(), receivers.get(0).activityInfo.name);
        new AppRegister().onReceive(app, refresh);
    }
}
