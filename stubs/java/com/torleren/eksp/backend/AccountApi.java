// Stands in for the backend's account pages: sign-in, registration and its SMS codes, passwords, security questions, profile, head and case images, version.
package com.torleren.eksp.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountApi {
    /** The fields of a user the app may change through UserFixUserInfo (its para, lower-cased). */
    private static final List<String> FIXABLE = Arrays.asList("nickname", "truename", "sex", "birthday", "email",
            "detailaddress", "phone", "medicine", "macaddress");

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();
    /** Security questions by their id: id, uid, question, answer. */
    public final Map<String, JsonObject> questions = new LinkedHashMap<>();
    /** Case images by user id (personal info page). */
    public final Map<String, List<byte[]>> caseImages = new HashMap<>();
    private int nextId = 1;

    private AccountApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend b) {
        AccountApi api = b.keep(new AccountApi(b));
        b.on("UserLogin", api::login);
        b.on("UserInfoByPhone", api::infoByPhone);
        b.on("VerificationCode", r -> api.code(r, false));
        b.on("UpdateVerificationCode", r -> api.code(r, true));
        b.on("UserRegsiter", api::register);
        b.on("UpdateUserPassWord", api::password);
        b.on("CreateSecurity", api::createSecurity);
        b.on("GetSecurityList", api::securityList);
        b.on("ValidateSecurity", api::validateSecurity);
        b.on("UserFinishedInfo", api::finishedInfo);
        b.on("UserFixUserInfo", api::fix);
        b.on("UserHeadImage", api::headImage);
        b.on("ClientCaseAndroid", api::caseImage);
        b.on("Version", r -> {
            Map<String, Object> m = Backend.ok(null);
            m.put("infos", Collections.singletonList(b.data("account").get("version")));
            return m;
        });
    }

    /** A new account with this phone and password. */
    public synchronized JsonObject newUser(String phone, String password) {
        JsonObject u = backend.addUser(phone);
        u.addProperty("password", password);
        return u;
    }

    static boolean isPhone(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    private synchronized Object login(Request r) {
        JsonObject u = backend.userByPhone(r.param("tel"));
        if (u == null || !u.has("password") || !u.get("password").getAsString().equals(r.param("password"))) {
            return Backend.fail("用户名或密码错误");
        }
        return Backend.ok(u);
    }

    /** value: the true name, empty until the personal info is filled in. */
    private synchronized Object infoByPhone(Request r) {
        JsonObject u = backend.userByPhone(r.param("phone"));
        if (u == null) {
            return Backend.fail("no such user");
        }
        JsonObject v = new JsonObject();
        v.addProperty("value", Backend.text(u, "truename"));
        return Backend.ok(v);
    }

    /** isok 2: the phone is taken (registering, changing phone) or unknown (forgotten password). */
    private synchronized Object code(Request r, boolean registered) {
        String tel = r.param("tel");
        Map<String, Object> m = new LinkedHashMap<>();
        if (!isPhone(tel)) {
            m.put("isok", "0");
        } else if ((backend.userByPhone(tel) != null) != registered) {
            m.put("isok", "2");
        } else {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(tel, code);
            m.put("isok", "1");
            m.put("tel", tel);
            m.put("code", code);
            m.put("date", Backend.now());
        }
        return m;
    }

    private synchronized Object register(Request r) {
        String tel = r.param("tel");
        String password = r.param("password");
        if (!isPhone(tel) || password == null || password.isEmpty() || backend.userByPhone(tel) != null) {
            return Backend.fail("提交失败");
        }
        return Backend.ok(newUser(tel, password));
    }

    private synchronized Object password(Request r) {
        JsonObject u = backend.userByPhone(r.param("phone"));
        String password = r.param("password");
        if (u == null || password == null || password.isEmpty()) {
            return Backend.fail("修改失败");
        }
        u.addProperty("password", password);
        return Backend.ok(null);
    }

    private synchronized Object createSecurity(Request r) {
        String question = r.param("question");
        String answer = r.param("answer");
        if (backend.user(r.param("uid")) == null || question == null || question.isEmpty()
                || answer == null || answer.isEmpty()) {
            return Backend.fail("提交失败");
        }
        JsonObject q = new JsonObject();
        q.addProperty("id", String.valueOf(nextId++));
        q.addProperty("uid", r.param("uid"));
        q.addProperty("question", question);
        q.addProperty("answer", answer);
        questions.put(q.get("id").getAsString(), q);
        return Backend.ok(null);
    }

    /** The user's questions, without their answers. */
    private synchronized Object securityList(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : questions.values()) {
            if (q.get("uid").getAsString().equals(r.param("uid"))) {
                JsonObject item = new JsonObject();
                item.add("id", q.get("id"));
                item.add("question", q.get("question"));
                list.add(item);
            }
        }
        return Backend.rows(list, "没有密保问题");
    }

    private synchronized Object validateSecurity(Request r) {
        JsonObject q = r.param("id") == null ? null : questions.get(r.param("id"));
        if (q == null || !q.get("answer").getAsString().equals(r.param("answer"))) {
            return Backend.fail("密保答案不正确");
        }
        return Backend.ok(null);
    }

    private synchronized Object finishedInfo(Request r) {
        JsonObject u = backend.user(r.param("id"));
        if (u == null) {
            return Backend.fail("修改失败");
        }
        String[][] fields = {{"name", "truename"}, {"sex", "sex"}, {"birthday", "birthday"},
                {"cardid", "cardid"}, {"address", "detailaddress"}, {"remarks", "remarks"}};
        for (String[] f : fields) {
            if (r.param(f[0]) != null) {
                u.addProperty(f[1], r.param(f[0]));
            }
        }
        return Backend.ok(null);
    }

    /**
     * para names one field (or several, comma-separated, with as many comma-separated values) of the user "id".
     */
    private synchronized Object fix(Request r) {
        JsonObject u = backend.user(r.param("id"));
        String para = r.param("para");
        String value = r.param("value");
        if (u == null || para == null || value == null) {
            return Backend.fail("提交失败");
        }
        String[] keys = para.toLowerCase().split(",");
        String[] values = keys.length == 1 ? new String[]{value} : value.split(",", -1);
        if (values.length != keys.length) {
            return Backend.fail("提交失败");
        }
        for (int i = 0; i < keys.length; i++) {
            JsonObject other = "phone".equals(keys[i]) ? backend.userByPhone(values[i]) : null;
            if (!FIXABLE.contains(keys[i]) || other != null && other != u
                    || "phone".equals(keys[i]) && !isPhone(values[i])) {
                return Backend.fail("提交失败");
            }
        }
        for (int i = 0; i < keys.length; i++) {
            u.addProperty(keys[i], values[i]);
        }
        return Backend.ok(null);
    }

    /** Keeps the picture and serves it back under its own name; url is relative to the host, as the app joins it. */
    private synchronized Object headImage(Request r) {
        JsonObject u = backend.user(r.param("uid"));
        byte[] img = r.file("img");
        if (u == null || img == null || img.length == 0) {
            return Backend.fail("头像上传失败");
        }
        Map<String, Object> m = Backend.ok(null);
        m.put("url", backend.headImage(u, img, r.param("suffix")));
        return m;
    }

    private synchronized Object caseImage(Request r) {
        byte[] img = r.file("img");
        if (backend.user(r.param("uid")) == null || img == null || img.length == 0) {
            return Backend.fail("上传失败");
        }
        caseImages.computeIfAbsent(r.param("uid"), k -> new ArrayList<>()).add(img);
        return Backend.ok(null);
    }
}
