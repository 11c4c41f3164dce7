/*
 * Drives the shop's address screens against the backend replacement and checks both what each
 * screen shows and what lands in the logged-in user's address list. The add helper seeds addresses
 * straight into that list and returns the stored object, so later asserts read in-place edits off
 * it. The tests cover field checks and the region picker on the add form, setting a default,
 * editing and deleting from the list, repeated edits of an address whose street is stored apart,
 * and drilling from province to city to town.
 */
package com.torleren.eksp.activity.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.order.AddressListActivity;
import com.torleren.eksp.activity.order.CityListActivity;
import com.torleren.eksp.activity.order.TownListActivity;
import com.torleren.eksp.entity.Order_Address_Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends ShopTestCase {

    /**
     * Builds an address with a fixed phone, a Zhejiang/Hangzhou/Xihu region, an empty jiedao field
     * and a detail line, and appends it to the user's list. The returned object is the stored one,
     * which is why later asserts on it see changes the screens make.
     */
    private JsonObject add(String id, String name, String isdefault) {
        JsonObject a = new JsonObject();
        for (String[] kv : new String[][]{{"id", id}, {"contractperson", name}, {"tel", "13900000000"}, {"province", "浙江省"},
                {"city", "杭州市"}, {"area", "西湖区"}, {"jiedao", ""}, {"addrdetail", "文三路1号"}, {"isdefault", isdefault}}) {
            a.addProperty(kv[0], kv[1]);
        }
        shop.of(shop.addresses, uid).add(a);
        return a;
    }

    @Test
    public void addingStopsAtAnEmptyFieldAndTakesTheRegionFromThePicker() {
        ShoppingAddressActivity a = start(ShoppingAddressActivity.class);
        // Each submit stops at the first missing field, in the order name, region, detail, each
        // with its own toast.
        click(a, R.id.button_submit);
        assertEquals("请填写收货人姓名", toast());
        type(a, R.id.shipinng_address_name, "张三");
        type(a, R.id.shipinng_address_phone, "13800000001");
        click(a, R.id.button_submit);
        assertEquals("请填写收货地区", toast());

        // The region comes only from the picker dialog. Pressing its confirm button, found by its
        // text, without scrolling takes the picker's starting values into the zone field.
        click(a, R.id.rl_zone);
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertEquals("北京市北京市东城区", textOf(a, R.id.shipinng_address_zone));
        click(a, R.id.button_submit);
        assertEquals("请填写详细地址", toast());
        type(a, R.id.shipinng_address_detail, "长安街1号");
        click(a, R.id.button_submit);
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
        JsonObject saved = shop.of(shop.addresses, uid).get(0);
        assertEquals("张三|北京市|北京市|东城区|长安街1号|1", saved.get("contractperson").getAsString() + "|"
                + saved.get("province").getAsString() + "|" + saved.get("city").getAsString() + "|"
                + saved.get("area").getAsString() + "|" + saved.get("addrdetail").getAsString() + "|"
                + saved.get("isdefault").getAsString());
    }

    @Test
    public void addressListSetsTheDefaultEditsAndDeletes() {
        JsonObject first = add("a1", "张三", "1");
        JsonObject second = add("a2", "李四", "0");
        ShoppingAddressListActivity a = start(ShoppingAddressListActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_address);
        // The list loads asynchronously, so the test waits until both seeded rows are in the
        // adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Making the second row default clears the flag on the first, so only one address is
        // default afterwards.
        row(list, 1).findViewById(R.id.tv_default).performClick();
        // the list is read again after the change
        waitFor(() -> "1".equals(((Order_Address_Entity) list.getAdapter().getItem(1)).getIsdefault()));
        assertEquals("修改成功", toast());
        assertEquals("0", first.get("isdefault").getAsString());
        assertEquals("1", second.get("isdefault").getAsString());

        // Edit passes the row's entity in the address extra, and the editor opens prefilled from
        // it.
        row(list, 0).findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("a1", ((Order_Address_Entity) edit.getSerializableExtra("address")).getId());
        ShoppingAddressActivity editor = start(ShoppingAddressActivity.class, edit);
        assertEquals("张三", textOf(editor, R.id.shipinng_address_name));
        type(editor, R.id.shipinng_address_name, "王五");
        click(editor, R.id.button_submit);
        waitForToast("提交成功");
        assertEquals("王五", first.get("contractperson").getAsString());
        // Saving an edit changes the stored object in place rather than adding a third address.
        assertEquals(2, shop.of(shop.addresses, uid).size());

        row(list, 1).findViewById(R.id.iv_dele).performClick();
        waitForToast("删除成功");
        assertEquals(1, list.getAdapter().getCount());
        List<JsonObject> left = shop.of(shop.addresses, uid);
        assertEquals("a1", left.get(0).get("id").getAsString());

        // The header's right text opens the editor with no address extra, which is the form for a
        // new address.
        click(a, R.id.head_right_text);
        assertNull(shadowOf(a).getNextStartedActivity().getSerializableExtra("address"));
    }

    @Test
    public void editingAnAddressTwiceKeepsItsStreetOnce() {
        // Unlike add's default, the street is seeded in jiedao and kept out of the detail line.
        JsonObject home = add("a1", "张三", "1");
        home.addProperty("jiedao", "文三路");
        home.addProperty("addrdetail", "1号");
        ActivityController<ShoppingAddressListActivity> c = Robolectric.buildActivity(ShoppingAddressListActivity.class).setup();
        ShoppingAddressListActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.lv_address);
        // Two rounds: first the stored detail is 1号 with the street apart, then after one save it
        // is 文三路1号. Either way the list shows the street once, the editor shows it once, and
        // saving does not prepend it again.
        for (String stored : new String[]{"1号", "文三路1号"}) {
            waitFor(() -> list.getAdapter().getCount() == 1
                    && stored.equals(((Order_Address_Entity) list.getAdapter().getItem(0)).getAddrdetail()));
            assertEquals("浙江省杭州市西湖区文三路1号", textOf(row(list, 0), R.id.tv_order_detail_address));
            row(list, 0).findViewById(R.id.tv_edit).performClick();
            ShoppingAddressActivity editor = start(ShoppingAddressActivity.class, shadowOf(a).getNextStartedActivity());
            assertEquals("文三路1号", textOf(editor, R.id.shipinng_address_detail));
            click(editor, R.id.button_submit);
            waitFor(editor::isFinishing);
            assertEquals("文三路1号", home.get("addrdetail").getAsString());
            // The list is paused and resumed between rounds, and the next round's wait then
            // expects the saved detail in the adapter.
            c.pause().resume();
        }
    }

    @Test
    public void regionPickGoesDownFromProvinceToTowns() {
        // Three provinces are listed. Picking position 2 opens its cities, the first city opens
        // its towns, and the first town is checked by name.
        AddressListActivity provinces = start(AddressListActivity.class);
        ListView list = (ListView) provinces.findViewById(R.id.list_province);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        CityListActivity cities = follow(provinces, CityListActivity.class);
        list = (ListView) cities.findViewById(R.id.list_province);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        TownListActivity towns = follow(cities, TownListActivity.class);
        list = (ListView) towns.findViewById(R.id.list_province);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("越秀区", textOf(row(list, 0), R.id.tv_province));
    }
}
