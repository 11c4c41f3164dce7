// Stands in for the backend's health page: a medicine looked up by its bar code (medicine cabinet and plan editor).
package com.torleren.eksp.backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class HealthApi {

    static void register(Backend b) {
        final JsonObject medicines = b.data("health").getAsJsonObject("medicines");
        b.on("GetInfoByCode", new Endpoint() {
            @Override
            public Object serve(Request r) {
                String code = r.param("medcode");
                if (code == null || !medicines.has(code)) {
                    return Backend.fail("没有找到该药品");
                }
                Map<String, Object> reply = new HashMap<String, Object>();
                reply.put("status", "1");
                for (Map.Entry<String, com.google.gson.JsonElement> e : medicines.getAsJsonObject(code).entrySet()) {
                    reply.put(e.getKey(), e.getValue().getAsString());
                }
                return reply;
            }
        });
    }
}
