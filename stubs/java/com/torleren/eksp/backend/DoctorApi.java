// Stands in for the backend's doctor pages: doctors and hospitals from stubs/data/doctors.json; follows, doctor chats and diagnostic results kept per user.
package com.torleren.eksp.backend;

import static com.torleren.eksp.backend.Backend.find;
import static com.torleren.eksp.backend.Backend.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoctorApi {
    static final int PAGE = 10;
    private final List<JsonObject> doctors, hospitals;
    /** Per user id: the ids of the doctors followed. */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** Chat messages {ansfrom, ansto, context, imgurl}, oldest first; images by id. */
    public final List<JsonObject> messages = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    /** Per user id: diagnostic results {id, createtime, result}. */
    public final Map<String, List<JsonObject>> diagnoses = new HashMap<>();
    private int nextDiagnosisId = 1;

    private DoctorApi(Backend backend) {
        JsonObject data = backend.data("doctors");
        doctors = Backend.list(data.getAsJsonArray("doctors"));
        hospitals = Backend.list(data.getAsJsonArray("hospitals"));
    }

    static void register(Backend b) {
        DoctorApi api = b.keep(new DoctorApi(b));
        b.on("DoctorUserSelect", api::select);
        b.on("HospitalSelect", api::hospitals);
        b.on("DoctorOperate", api::operate);
        b.on("CheckDocByLogin", api::myDoctors);
        b.on("GetUserAnsDoc", api::chat);
        b.on("UserAnsDoc", api::send);
        b.on("AnsDocImage", r -> api.image(Integer.parseInt(r.param("id"))));
        b.on("GetDiagnostion", api::diagnoses);
        b.on("UserDiagnostion", api::addDiagnosis);
        b.on("UserDiagnostionEdit", api::editDiagnosis);
    }

    /** A doctor's answer in the chat with a user, as the doctor's side would send it. */
    public synchronized void reply(String doctorId, String userId, String text) {
        message(doctorId, userId, text, "");
    }

    /** Keyword (name, hospital or department), or filters (empty: any); ordernumber highest first, minid gives the page below. */
    private synchronized Object select(Request r) {
        String keyword = r.param("keyword");
        Set<String> followed = followed(r.param("pid"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject d : doctors) {
            JsonObject h = hospital(text(d, "hospitalname"));
            boolean match = keyword != null
                    ? keyword.isEmpty() || text(d, "truename").contains(keyword)
                    || text(d, "hospitalname").contains(keyword) || text(d, "deptname").contains(keyword)
                    : is(r.param("hospital"), text(d, "hospitalname")) && is(r.param("deptname"), text(d, "deptname"))
                    && is(r.param("province"), text(h, "province")) && is(r.param("city"), text(h, "city"));
            if (match) {
                JsonObject o = d.deepCopy();
                o.addProperty("isgz", followed.contains(text(d, "id")) ? "1" : "0");
                hits.add(o);
            }
        }
        return Backend.rows(Backend.page(hits, "ordernumber", r.param("minid"), PAGE), "没有找到数据");
    }

    private synchronized Object hospitals(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : hospitals) {
            if (is(r.param("pname"), text(h, "province")) && is(r.param("cname"), text(h, "city"))) {
                out.add(h);
            }
        }
        return Backend.rows(out, "没有找到医院");
    }

    /** status is the follow state the app holds: "0" follows the doctor, "1" stops following. */
    private synchronized Object operate(Request r) {
        String did = r.param("did"), status = r.param("status");
        if (r.param("pid") == null || find(doctors, did) == null) {
            return failure("医生不存在");
        }
        Set<String> followed = followed(r.param("pid"));
        if ("0".equals(status)) {
            followed.add(did);
        } else if ("1".equals(status)) {
            followed.remove(did);
        } else {
            return failure("参数错误");
        }
        return Backend.ok(null);
    }

    private synchronized Object myDoctors(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : followed(r.param("pid"))) {
            JsonObject d = find(doctors, id), o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("truename", text(d, "truename"));
            o.addProperty("trueName", text(d, "truename"));
            o.addProperty("doctorTitle", text(d, "doctortitle"));
            o.addProperty("hospitalName", text(d, "hospitalname"));
            o.addProperty("deptName", text(d, "deptname"));
            o.addProperty("isGz", "1");
            out.add(o);
        }
        return Backend.rows(out, "没有绑定医生");
    }

    /** The messages between user ansfrom and doctor ansto, both ways. */
    private synchronized Object chat(Request r) {
        String user = r.param("ansfrom"), doctor = r.param("ansto");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages) {
            String from = text(m, "ansfrom"), to = text(m, "ansto");
            if (from.equals(user) && to.equals(doctor) || from.equals(doctor) && to.equals(user)) {
                out.add(m);
            }
        }
        return Backend.ok(out);
    }

    /** A text (content) or an image (multipart part img) from ansfrom to ansto. */
    private synchronized Object send(Request r) {
        String from = r.param("ansfrom"), to = r.param("ansto");
        byte[] img = r.file("img");
        if (from == null || to == null || img == null && r.param("content") == null) {
            return failure("参数错误");
        }
        String url = "";
        if (img != null) {
            images.add(img);
            url = "http://service.example//app/AnsDocImage.ashx?id=" + (images.size() - 1);
        }
        message(from, to, img != null ? "" : r.param("content"), url);
        return Backend.ok(null);
    }

    private synchronized Object image(int id) {
        return images.get(id);
    }

    private synchronized Object diagnoses(Request r) {
        return Backend.rows(rows(r.param("uid")), "没有诊断结果");
    }

    private synchronized Object addDiagnosis(Request r) {
        if (r.param("uid") == null || empty(r.param("result")) || empty(r.param("createtime"))) {
            return failure("参数错误");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(nextDiagnosisId++));
        o.addProperty("createtime", r.param("createtime"));
        o.addProperty("result", r.param("result"));
        rows(r.param("uid")).add(o);
        return Backend.ok(null);
    }

    private synchronized Object editDiagnosis(Request r) {
        for (List<JsonObject> rows : diagnoses.values()) {
            for (JsonObject o : rows) {
                if (text(o, "id").equals(r.param("id")) && !empty(r.param("result")) && !empty(r.param("createtime"))) {
                    o.addProperty("createtime", r.param("createtime"));
                    o.addProperty("result", r.param("result"));
                    return Backend.ok(null);
                }
            }
        }
        return failure("修改失败");
    }

    private void message(String from, String to, String text, String imgurl) {
        JsonObject m = new JsonObject();
        m.addProperty("ansfrom", from);
        m.addProperty("ansto", to);
        m.addProperty("context", text);
        m.addProperty("imgurl", imgurl);
        messages.add(m);
    }

    private JsonObject hospital(String name) {
        for (JsonObject h : hospitals) {
            if (text(h, "hospitalname").equals(name)) {
                return h;
            }
        }
        return new JsonObject();
    }

    /** The callers show errmsg when isok is 0. */
    private static Map<String, Object> failure(String msg) {
        Map<String, Object> m = Backend.fail(msg);
        m.put("errmsg", msg);
        return m;
    }

    private List<JsonObject> rows(String uid) {
        return diagnoses.computeIfAbsent(String.valueOf(uid), k -> new ArrayList<>());
    }

    private Set<String> followed(String uid) {
        return follows.computeIfAbsent(String.valueOf(uid), k -> new LinkedHashSet<>());
    }

    /** An empty filter matches anything. */
    private static boolean is(String filter, String value) {
        return empty(filter) || filter.equals(value);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
