// Stands in for the backend's sync pages: what ServiceLocationUpload sends, kept per user, and what DownRecordSync reads back.
package com.torleren.eksp.backend;

import static com.torleren.eksp.backend.Backend.number;
import static com.torleren.eksp.backend.Backend.text;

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
            if (number(text(item, "stamp")) > after) {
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
            if (!"1".equals(text(row, "statues"))) {
                uuid = text(row, "med_id");
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (uuid != null && uuid.equals(text(row, "med_id")) && !"1".equals(text(row, "statues"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", text(row, "local_id"));
                o.addProperty("medicine_id", text(row, "local_id"));
                o.addProperty("medicinename", text(row, "med_name"));
                o.addProperty("take_time", text(row, "take_time").replace(" / ", ","));
                o.addProperty("uid", text(row, "uid"));
                o.addProperty("createtime", text(row, "createtime"));
                o.addProperty("usedqty", text(row, "usedqty"));
                o.addProperty("unit", text(row, "unit"));
                o.addProperty("med_position", text(row, "med_position"));
                o.addProperty("med_id", uuid);
                out.add(o);
            }
        }
        return Backend.rows(out, "没有服药计划");
    }
}
