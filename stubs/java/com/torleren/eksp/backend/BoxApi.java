// Stands in for the backend's pill-box pages: family members (list, add with a head image) and the home banners.
package com.torleren.eksp.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BoxApi {
    private final Backend backend;
    /** User id -> the id of the user whose family it joined. */
    public final Map<String, String> familyOf = new HashMap<>();

    private BoxApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        BoxApi api = b.keep(new BoxApi(b));
        b.on("Get_User_Relation", api::family);
        b.on("User_Relation_Add", api::addMember);
        // the home banners of stubs/data/box.json: picture and link
        b.on("HomeTopPicSelect", r -> Backend.rows(Backend.list(b.data("box").getAsJsonArray("banners")), "no banner"));
        b.pictures(b.data("box"));
    }

    private String familyRoot(String id) {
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
            if (familyRoot(uid).equals(familyRoot(id))) {
                list.add(uid.equals(id) ? 0 : list.size(), u);
            }
        }
        return Backend.ok(list);
    }

    /** isok 1 added, 2 the phone has an account already, 0 refused. The member signs in with a password of its own. */
    private synchronized Object addMember(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        String tel = r.param("tel");
        String name = r.param("nick_name");
        if (backend.user(r.param("pid")) == null || !AccountApi.isPhone(tel) || name == null || name.isEmpty()) {
            m.put("isok", "0");
            return m;
        }
        if (backend.userByPhone(tel) != null) {
            m.put("isok", "2");
            return m;
        }
        // it signs in with a password of its own, never told here
        JsonObject u = backend.api(AccountApi.class).newUser(tel, UUID.randomUUID().toString());
        String id = u.get("id").getAsString();
        u.addProperty("nickname", name);
        u.addProperty("truename", name);
        u.addProperty("sex", r.param("sex"));
        u.addProperty("birthday", r.param("birthday"));
        u.addProperty("detailaddress", r.param("address"));
        u.addProperty("remarks", r.param("diagnostion"));
        byte[] img = r.file("img");
        if (img != null && img.length > 0) {
            backend.headImage(u, img, r.param("suffix"));
        }
        familyOf.put(id, familyRoot(r.param("pid")));
        m.put("isok", "1");
        return m;
    }
}
