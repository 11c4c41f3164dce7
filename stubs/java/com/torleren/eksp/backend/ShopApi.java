// Stands in for the backend's shop pages: products, banners and coupons from stubs/data/shop.json; carts, orders, addresses and coupons kept per user.
package com.torleren.eksp.backend;

import static com.torleren.eksp.backend.Backend.find;
import static com.torleren.eksp.backend.Backend.now;
import static com.torleren.eksp.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopApi {
    static final int PRODUCT_PAGE = 6, COUPON_PAGE = 5;
    private final Backend backend;
    private final JsonObject data;
    /** Per user id: cart rows, orders (state "dfu" unpaid, "dsh" paid awaiting receipt, "yjs" received), addresses, coupons held. */
    public final Map<String, List<JsonObject>> carts = new HashMap<>(), orders = new HashMap<>(),
            addresses = new HashMap<>(), coupons = new HashMap<>();
    private int nextId = 1;

    private ShopApi(Backend backend) {
        this.backend = backend;
        this.data = backend.data("shop");
    }

    static void register(Backend b) {
        ShopApi api = b.keep(new ShopApi(b));
        b.on("shop_toppic", r -> Backend.ok(api.list("banners")));
        b.on("shop_home_top_product", r -> api.top());
        b.on("shop_home_product_list", api::products);
        b.on("shop_product", api::product);
        b.on("shop_cart_add", api::cartFromPlans);
        b.on("shop_cart_list", r -> some(api.of(api.carts, r.param("userid"))));
        b.on("shop_mgr", api::manage);
        for (String state : new String[]{"dfu", "dsh", "yjs"}) {
            b.on("shop_order_list_" + state, r -> api.ordersIn(r.param("userid"), state));
        }
        b.on("shop_user_addr_add", api::saveAddress);
        b.on("shop_user_addr_list", r -> some(api.of(api.addresses, r.param("userid"))));
        b.on("shop_user_addr_del", api::deleteAddress);
        b.on("shop_user_addr_setdefault", api::setDefault);
        b.on("CouponSelect", r -> some(Backend.page(api.list("coupons"), "ordernumber", r.param("minid"), COUPON_PAGE)));
        b.on("getMyCoupon", r -> some(Backend.page(api.of(api.coupons, r.param("uid")), "ordernumber", r.param("minid"), COUPON_PAGE)));
        b.on("getCouponInfo", r -> one(find(api.list("coupons"), r.param("id"))));
        b.pictures(api.data);
    }

    /** Gives the user one coupon of the data file (createtime now, qty 1). */
    public synchronized void giveCoupon(String uid, String couponId) {
        JsonObject c = find(list("coupons"), couponId).deepCopy();
        c.addProperty("createtime", now());
        c.addProperty("qty", "1");
        of(coupons, uid).add(c);
    }

    public synchronized List<JsonObject> of(Map<String, List<JsonObject>> store, String uid) {
        return store.computeIfAbsent(String.valueOf(uid), k -> new ArrayList<>());
    }

    private List<JsonObject> list(String key) {
        return Backend.list(data.getAsJsonArray(key));
    }

    private static Map<String, Object> some(List<JsonObject> rows) {
        return Backend.rows(rows, "none");
    }

    private Object top() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : data.getAsJsonArray("top")) {
            out.add(find(list("products"), id.getAsString()));
        }
        return Backend.ok(out);
    }

    private Object products(Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : list("products")) {
            if (text(p, "productname").contains(keyword)) {
                hits.add(p);
            }
        }
        return some(Backend.page(hits, "id", r.param("minid"), PRODUCT_PAGE));
    }

    private Object product(Request r) {
        return one(find(list("products"), r.param("id")));
    }

    private static Map<String, Object> one(JsonObject o) {
        return o == null ? Backend.fail("none") : Backend.ok(o);
    }

    /** 一键购药: puts the products named in the user's medication plans into the cart; isok 0 when none matches. */
    private synchronized Object cartFromPlans(Request r) {
        String uid = r.param("userid");
        int added = 0;
        for (JsonObject plan : backend.api(SyncApi.class).items("MedicationPlanAddSync", uid)) {
            for (JsonObject p : list("products")) {
                String name = text(plan, "med_name");
                if (!name.isEmpty() && text(p, "productname").contains(name)) {
                    addCart(uid, p, 1, text(p, "saleprice"));
                    added++;
                }
            }
        }
        return added == 0 ? Backend.fail("未找到对应商品") : Backend.ok(of(carts, uid));
    }

    /** Puts num of the product into the user's cart at the data file's sale price. */
    public synchronized JsonObject addCart(String uid, String productId, int num) {
        JsonObject p = find(list("products"), productId);
        return addCart(uid, p, num, text(p, "saleprice"));
    }

    private JsonObject addCart(String uid, JsonObject product, int num, String price) {
        for (JsonObject row : of(carts, uid)) {
            if (text(row, "productid").equals(text(product, "id"))) {
                row.addProperty("productnum", String.valueOf(Integer.parseInt(text(row, "productnum")) + num));
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(nextId++));
        row.addProperty("productid", text(product, "id"));
        for (String k : new String[]{"productname", "productpic", "spec", "factory", "zhunzi"}) {
            row.addProperty(k, text(product, k));
        }
        row.addProperty("saleprice", price);
        row.addProperty("productnum", String.valueOf(num));
        of(carts, uid).add(row);
        return row;
    }

    /** The row with this id in any user's list of the store, and that list. */
    private Object[] owner(Map<String, List<JsonObject>> store, String id) {
        for (List<JsonObject> rows : store.values()) {
            JsonObject o = find(rows, id);
            if (o != null) {
                return new Object[]{rows, o};
            }
        }
        return null;
    }

    private synchronized Object manage(Request r) {
        String act = String.valueOf(r.param("myact"));
        switch (act) {
            case "addCart": {
                String uid = r.param("userid"), num = r.param("productnum");
                JsonObject product = find(list("products"), r.param("productid"));
                if (backend.user(uid) == null || product == null || num == null || !num.matches("[1-9][0-9]*")) {
                    return Backend.fail("addCart");
                }
                return Backend.ok(addCart(uid, product, Integer.parseInt(num), r.param("totalprice")));
            }
            case "modifyNum":
            case "remove": {
                Object[] found = owner(carts, r.param("cartId"));
                if (found == null) {
                    return Backend.fail(act);
                }
                if (act.equals("remove")) {
                    ((List<?>) found[0]).remove(found[1]);
                } else if (String.valueOf(r.param("newNum")).matches("[1-9][0-9]*")) {
                    ((JsonObject) found[1]).addProperty("productnum", r.param("newNum"));
                } else {
                    return Backend.fail(act);
                }
                return Backend.ok(found[1]);
            }
            case "addOrder": {
                JsonObject order = addOrder(r.param("userid"), String.valueOf(r.param("cartIds")), r.param("addrid"));
                return order == null ? Backend.fail(act) : Backend.ok(order);
            }
            case "order_canel":
                return moveOrder(r.param("order_id"), "dfu", null);
            case "pay":
                return moveOrder(r.param("order_id"), "dfu", "dsh");
            case "shouhuo":
                return moveOrder(r.param("order_id"), "dsh", "yjs");
            default:
                return Backend.fail("myact?");
        }
    }

    /** 下单: the user's cart rows cartIds ("1,2") to an unpaid order shipped to address addrid; null when none fits. */
    public synchronized JsonObject addOrder(String uid, String cartIds, String addrid) {
        List<JsonObject> cart = of(carts, uid);
        JsonObject address = find(of(addresses, uid), addrid);
        JsonArray goods = new JsonArray();
        List<JsonObject> taken = new ArrayList<>();
        double amount = 0;
        for (String id : cartIds.split(",")) {
            JsonObject row = find(cart, id);
            if (row == null) {
                continue;
            }
            JsonObject g = new JsonObject();
            g.addProperty("goods_title", text(row, "productname"));
            g.addProperty("quantity", text(row, "productnum"));
            g.addProperty("productpic", text(row, "productpic"));
            g.addProperty("real_price", text(row, "saleprice"));
            goods.add(g);
            taken.add(row);
            amount += Double.parseDouble(text(row, "saleprice")) * Integer.parseInt(text(row, "productnum"));
        }
        if (address == null || taken.isEmpty()) {
            return null;
        }
        cart.removeAll(taken);
        JsonObject order = new JsonObject();
        String id = String.valueOf(nextId++);
        order.addProperty("id", id);
        order.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        order.addProperty("order_amount", String.format(java.util.Locale.ROOT, "%.2f", amount));
        order.addProperty("state", "dfu");
        order.add("address", address.deepCopy());
        order.add("order_goods", goods);
        of(orders, uid).add(order);
        return order;
    }

    /** An order in state from goes to state to (null: cancelled, dropped). */
    private Object moveOrder(String id, String from, String to) {
        Object[] found = owner(orders, id);
        if (found == null || !text((JsonObject) found[1], "state").equals(from)) {
            return Backend.fail("order state");
        }
        if (to == null) {
            ((List<?>) found[0]).remove(found[1]);
        } else {
            ((JsonObject) found[1]).addProperty("state", to);
        }
        return Backend.ok(found[1]);
    }

    private synchronized Object ordersIn(String uid, String state) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : of(orders, uid)) {
            if (text(o, "state").equals(state)) {
                out.add(o);
            }
        }
        return some(out);
    }

    /** id "" adds an address (the first one becomes the default), else edits that one. */
    private synchronized Object saveAddress(Request r) {
        String uid = r.param("userid");
        List<JsonObject> mine = of(addresses, uid);
        String id = r.param("id");
        JsonObject a = id == null || id.isEmpty() ? new JsonObject() : find(mine, id);
        if (backend.user(uid) == null || a == null) {
            return Backend.fail("address");
        }
        String[][] fields = {{"contractperson", "name"}, {"tel", "tel"}, {"province", "province"}, {"city", "city"},
                {"area", "area"}, {"addrdetail", "addrdetail"}};
        for (String[] f : fields) {
            if (r.param(f[1]) == null || r.param(f[1]).isEmpty()) {
                return Backend.fail(f[1] + "?");
            }
        }
        for (String[] f : fields) {
            a.addProperty(f[0], r.param(f[1]));
        }
        if (!a.has("id")) {
            a.addProperty("id", String.valueOf(nextId++));
            a.addProperty("jiedao", "");
            a.addProperty("isdefault", mine.isEmpty() ? "1" : "0");
            mine.add(a);
        }
        return Backend.ok(a);
    }

    private synchronized Object deleteAddress(Request r) {
        Object[] found = owner(addresses, r.param("id"));
        if (found == null) {
            return Backend.fail("address");
        }
        ((List<?>) found[0]).remove(found[1]);
        return Backend.ok(null);
    }

    private synchronized Object setDefault(Request r) {
        List<JsonObject> mine = of(addresses, r.param("userid"));
        if (find(mine, r.param("id")) == null) {
            return Backend.fail("address");
        }
        for (JsonObject a : mine) {
            a.addProperty("isdefault", text(a, "id").equals(r.param("id")) ? "1" : "0");
        }
        return Backend.ok(null);
    }
}
