// Stands in for the backend's sign-in of the users a calling app hands over (app_User_Login) and for the app's update file.
package com.torleren.eksp.backend;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StartApi {
    private static final String[] PROFILE = {"truename", "nickname", "headimg", "sex", "birthday", "email"};
    private final Backend backend;
    /** The calling app's user ("appKey/uuid") -> the account made for it. */
    public final Map<String, String> identities = new HashMap<>();

    private StartApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        StartApi api = b.keep(new StartApi(b));
        b.on("app_User_Login", api::login);
        // the update file Version names
        b.on("EKSP.apk", r -> Files.readAllBytes(Backend.DIR.toPath().resolve("data/EKSP.apk")));
    }

    /**
     * Only a calling app known by its appKey (stubs/data/start.json) may hand over a user, named by its uuid there:
     * a known one gets its account, a new one an account made from the profile it hands over.
     */
    private synchronized Object login(Request r) {
        String appKey = r.param("appKey");
        String uuid = r.param("uuid");
        if (appKey == null || uuid == null || uuid.isEmpty() || !backend.data("start").getAsJsonObject("apps").has(appKey)) {
            return Backend.fail("无效的应用或用户");
        }
        JsonObject u = backend.user(identities.get(appKey + "/" + uuid));
        if (u == null) {
            // it signs in through its app, never with a password
            u = backend.api(AccountApi.class).newUser(r.param("phone"), UUID.randomUUID().toString());
            for (String f : PROFILE) {
                if (r.param(f) != null) {
                    u.addProperty(f, r.param(f));
                }
            }
            identities.put(appKey + "/" + uuid, u.get("id").getAsString());
        }
        return Backend.ok(u);
    }
}
