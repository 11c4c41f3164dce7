// Stands in for the backend's sync pages: what ServiceLocationUpload sends, kept per user, and what DownRecordSync reads back.
package com.torleren.eksp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncApi {
    private final Backend backend;
    /** Upload page name -> user id -> the items as sent. */
    private final Map<String, Map<String, List<JsonObject>>> stored = new HashMap<>();

    private SyncApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        SyncApi api = b.keep(new SyncApi(b));
        for (String page : new String[]{"MedicationPlanAddSync", "MedicationRecordAdd", "UserBMI", "UserBloodFat",
                "UserRenalFunc", "UserHypertension", "UserCardiovascular", "UserSaltIntake", "MedicationMan"}) {
            b.on(page, r -> api.upload(page, r));
        }
        b.on("PlanSelect", api::plan);
        b.on("MedicationRecordSelect", r -> Backend.ok(api.since("MedicationRecordAdd", r)));
        b.on("MedicationManSelect", r -> Backend.ok(api.since("MedicationMan", r)));
    }

    /** What the user sent to this upload page (a live list; empty when nothing). */
    public synchronized List<JsonObject> items(String page, String uid) {
        return stored.computeIfAbsent(page, k -> new HashMap<>()).computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** list: one item (an object) or several (an array); uid at the top or in each item. */
    private synchronized Object upload(String page, Request r) {
        String list = r.param("list");
        if (list == null) {
            return Backend.fail("list?");
        }
        JsonElement sent = JsonParser.parseString(list);
        JsonArray array = new JsonArray();
        if (sent.isJsonArray()) {
            array = sent.getAsJsonArray();
        } else {
            array.add(sent);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("uid") && r.param("uid") != null) {
                item.addProperty("uid", r.param("uid"));
            }
            if (!item.has("uid") || backend.user(item.get("uid").getAsString()) == null) {
                return Backend.fail("no such user");
            }
            items.add(item);
        }
        if (page.equals("MedicationMan") && !items.isEmpty()) {
            // the whole medicine cabinet comes each time
            items(page, items.get(0).get("uid").getAsString()).clear();
        }
        for (JsonObject item : items) {
            items(page, item.get("uid").getAsString()).add(item);
        }
        return Backend.ok(null);
    }

    /** The user's items of an upload page whose stamp is later than the stamp asked (all when none). */
    private synchronized List<JsonObject> since(String page, Request r) {
        long after = number(r.param("stamp"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items(page, String.valueOf(r.param("uid")))) {
            if (number(string(item, "stamp")) > after) {
                out.add(item);
            }
        }
        return out;
    }

    /** The user's latest plan (the last uploaded plan uuid, rows not deleted), in PlanSelect's fields. */
    private synchronized Object plan(Request r) {
        List<JsonObject> rows = items("MedicationPlanAddSync", String.valueOf(r.param("uid")));
        String uuid = null;
        for (JsonObject row : rows) {
            if (!"1".equals(string(row, "statues"))) {
                uuid = string(row, "med_id");
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (uuid != null && uuid.equals(string(row, "med_id")) && !"1".equals(string(row, "statues"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", string(row, "local_id"));
                o.addProperty("medicine_id", string(row, "local_id"));
                o.addProperty("medicinename", string(row, "med_name"));
                o.addProperty("take_time", String.valueOf(string(row, "take_time")).replace(" / ", ","));
                o.addProperty("uid", string(row, "uid"));
                o.addProperty("createtime", string(row, "createtime"));
                o.addProperty("usedqty", string(row, "usedqty"));
                o.addProperty("unit", string(row, "unit"));
                o.addProperty("med_position", string(row, "med_position"));
                o.addProperty("med_id", uuid);
                out.add(o);
            }
        }
        return out.isEmpty() ? Backend.fail("没有服药计划") : Backend.ok(out);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }
}
