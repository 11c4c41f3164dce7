// Stands in for the backend's pill-box pages: family members (list, add with a head image) and the home banners.
package com.torleren.eksp.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoxApi {
    /** The fields of a user that the family list shows; absent ones are sent empty. */
    private static final String[] FIELDS = {"nickname", "headimg", "truename", "sex", "birthday", "macaddress",
            "medicine", "detailaddress", "remarks"};

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** User id -> the id of the user whose family it joined. */
    public final Map<String, String> familyOf = new HashMap<>();
    public final Map<String, byte[]> headImages = new HashMap<>();
    private int nextImage = 1;

    private BoxApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        BoxApi api = b.keep(new BoxApi(b));
        b.on("Get_User_Relation", api::family);
        b.on("User_Relation_Add", api::addMember);
        b.on("HomeTopPicSelect", api::banners);
        for (JsonElement e : b.data("box").getAsJsonArray("banners")) {
            String file = e.getAsJsonObject().get("file").getAsString();
            b.on(file, r -> Files.readAllBytes(new File(new File(Backend.DIR, "data"), file).toPath()));
        }
    }

    private String family(String id) {
        String root = familyOf.get(id);
        return root == null ? id : root;
    }

    /** The user and the rest of the family, the user first. */
    private synchronized Object family(Request r) {
        String id = r.param("id");
        if (backend.user(id) == null) {
            return Backend.fail("no such user");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : backend.users.values()) {
            String uid = u.get("id").getAsString();
            if (family(uid).equals(family(id))) {
                JsonObject item = u.deepCopy();
                for (String f : FIELDS) {
                    if (!item.has(f) || item.get(f).isJsonNull()) {
                        item.addProperty(f, "");
                    }
                }
                list.add(uid.equals(id) ? 0 : list.size(), item);
            }
        }
        return Backend.ok(list);
    }

    /** isok 1 added, 2 the phone has an account already, 0 refused. The member signs in with a password of its own. */
    private synchronized Object addMember(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        String tel = r.param("tel");
        String name = r.param("nick_name");
        if (backend.user(r.param("pid")) == null || tel == null || !tel.matches("1\\d{10}") || name == null
                || name.isEmpty()) {
            m.put("isok", "0");
            return m;
        }
        if (backend.userByPhone(tel) != null) {
            m.put("isok", "2");
            return m;
        }
        JsonObject u = backend.addUser(tel);
        String id = u.get("id").getAsString();
        u.addProperty("password", String.valueOf(100000 + random.nextInt(900000)));
        u.addProperty("nickname", name);
        u.addProperty("truename", name);
        u.addProperty("sex", r.param("sex"));
        u.addProperty("birthday", r.param("birthday"));
        u.addProperty("detailaddress", r.param("address"));
        u.addProperty("remarks", r.param("diagnostion"));
        byte[] img = r.file("img");
        if (img != null && img.length > 0) {
            String file = id + "_" + nextImage++ + "." + r.param("suffix");
            headImages.put(file, img);
            backend.on(file, q -> img);
            u.addProperty("headimg", "http://medbox.example//upload/head/" + file);
        }
        familyOf.put(id, family(r.param("pid")));
        m.put("isok", "1");
        return m;
    }

    /** The home banners of stubs/data/box.json: picture and link. */
    private Object banners(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : backend.data("box").getAsJsonArray("banners")) {
            JsonObject item = new JsonObject();
            item.addProperty("imgurl", "http://pillbox.example//upload/banner/" + e.getAsJsonObject().get("file").getAsString());
            item.add("link_url", e.getAsJsonObject().get("link_url"));
            list.add(item);
        }
        return list.isEmpty() ? Backend.fail("no banner") : Backend.ok(list);
    }
}
