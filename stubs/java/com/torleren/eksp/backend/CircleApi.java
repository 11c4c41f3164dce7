// Stands in for the backend's circle and knowledge pages: posts, replies and collections kept in memory; courses from stubs/data/circle.json.
package com.torleren.eksp.backend;

import static com.torleren.eksp.backend.Backend.find;
import static com.torleren.eksp.backend.Backend.now;
import static com.torleren.eksp.backend.Backend.number;
import static com.torleren.eksp.backend.Backend.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CircleApi {
    static final int PAGE = 10;
    private final Backend backend;
    private final JsonObject data;
    /** Posts by id, in the order sent; replies in the order sent. */
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final List<JsonObject> replies = new ArrayList<>();
    /** Per user id: collected post ids; collected course id -> its ordernumber (the n-th collection). */
    private final Map<String, List<String>> postCollections = new HashMap<>();
    private final Map<String, Map<String, Integer>> courseCollections = new HashMap<>();
    private int nextPost = 1, nextReply = 1, nextCollect = 1;

    private CircleApi(Backend backend) {
        this.backend = backend;
        this.data = backend.data("circle");
    }

    static void register(Backend b) {
        CircleApi api = b.keep(new CircleApi(b));
        b.on("CircleList", r -> api.postPage(p -> true, r.param("minid")));
        b.on("MyCircleList", r -> api.postPage(p -> text(p, "uid").equals(r.param("id")), r.param("minid")));
        b.on("MyReplyCircleList", r -> api.postPage(p -> api.repliedBy(r.param("id"), text(p, "id")), r.param("minid")));
        b.on("MyCollectCircleList", r -> api.postPage(p -> api.collected(r.param("uid")).contains(text(p, "id")), r.param("minid")));
        b.on("CircleView", api::view);
        b.on("CircleContentAdd", r -> api.addPost(r.param("uid"), r.param("content")));
        b.on("AnswerCirclePaste", api::reply);
        b.on("AnswerPaste", api::reply);
        b.on("CircleCollect", r -> answer(api.collectPost(r.param("uid"), r.param("circleid"), true)));
        b.on("DeletePraiseCircle", r -> answer(api.collectPost(r.param("uid"), r.param("circleid"), false)));
        b.on("CourseTypeList", r -> Backend.ok(api.list("types")));
        b.on("CourseListSelect", api::courses);
        b.on("CourseContent", api::course);
        b.on("CourseCollect", r -> answer(api.collectCourse(r.param("uid"), r.param("courseid"), true)));
        b.on("DeletePraiseCourse", r -> answer(api.collectCourse(r.param("uid"), r.param("courseid"), false)));
        b.on("MyCollectCourseList", api::collectedCourses);
    }

    /** A new post by this user: {"status":"1","id":...}; unknown user or empty text: status 0. */
    public synchronized Map<String, Object> addPost(String uid, String content) {
        JsonObject user = backend.user(uid);
        if (user == null || content == null || content.isEmpty()) {
            return Backend.fail("发布失败");
        }
        JsonObject p = new JsonObject();
        String id = String.valueOf(nextPost++);
        p.addProperty("id", id);
        p.addProperty("uid", uid);
        p.addProperty("content", content);
        p.addProperty("createtime", now());
        p.addProperty("spreadnum", "0");
        posts.put(id, p);
        Map<String, Object> m = Backend.ok(null);
        m.put("id", id);
        return m;
    }

    /** One page of the posts that pass, newest first, after the post minid (none: from the newest); an empty page is status 0. */
    private synchronized Map<String, Object> postPage(Predicate<JsonObject> f, String minid) {
        List<JsonObject> passed = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (f.test(p)) {
                passed.add(p);
            }
        }
        List<JsonObject> page = Backend.page(passed, "id", minid, PAGE);
        page.replaceAll(p -> shown(p, null, "imageurl"));
        return Backend.rows(page, "没有数据");
    }

    /** The post as the app reads it: the writer's nickname and picture, counts, and issc for uid. */
    private JsonObject shown(JsonObject p, String uid, String pictureKey) {
        JsonObject o = p.deepCopy();
        o.addProperty("nickname", ofUser(p, "nickname"));
        o.addProperty(pictureKey, ofUser(p, "headimg"));
        int replyqty = 0, scqty = 0;
        for (JsonObject r : replies) {
            replyqty += text(r, "circleid").equals(text(p, "id")) ? 1 : 0;
        }
        for (List<String> c : postCollections.values()) {
            scqty += c.contains(text(p, "id")) ? 1 : 0;
        }
        o.addProperty("replyqty", String.valueOf(replyqty));
        o.addProperty("scqty", String.valueOf(scqty));
        o.addProperty("issc", uid != null && collected(uid).contains(text(p, "id")) ? "1" : "0");
        return o;
    }

    /** info[0] is the post, reply the page of its replies after reply minid, oldest first; a first page counts a view. */
    private synchronized Object view(Request r) {
        JsonObject p = posts.get(r.param("id"));
        if (p == null) {
            return Backend.fail("没有此帖");
        }
        String minid = r.param("minid");
        if (minid == null) {
            p.addProperty("spreadnum", String.valueOf(number(text(p, "spreadnum")) + 1));
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject reply : replies) {
            if (text(reply, "circleid").equals(text(p, "id")) && (minid == null || number(text(reply, "id")) > number(minid))
                    && page.size() < PAGE) {
                JsonObject o = reply.deepCopy();
                o.addProperty("nickname", ofUser(reply, "nickname"));
                o.addProperty("imgUrl", ofUser(reply, "headimg"));
                page.add(o);
            }
        }
        Map<String, Object> m = Backend.ok(shown(p, r.param("uid"), "imgurl"));
        m.put("reply", page);
        return m;
    }

    private Object reply(Request r) {
        return addReply(r.param("circleid"), r.param("userid"), r.param("content"), r.param("replyid"), r.param("createtime"))
                ? Backend.ok(null) : Backend.fail("发送失败");
    }

    /** A reply to the post (to null or "0") or to one of its replies (to = that reply's id); false when refused. */
    public synchronized boolean addReply(String circleid, String uid, String content, String to, String time) {
        JsonObject p = posts.get(circleid);
        if (p == null || backend.user(uid) == null || content == null || content.trim().isEmpty()) {
            return false;
        }
        JsonObject reply = new JsonObject();
        if (to != null && !to.equals("0")) {
            JsonObject target = find(replies, to);
            if (target == null || !text(target, "circleid").equals(circleid)) {
                return false;
            }
            reply.addProperty("replyId", to);
            reply.addProperty("replyNickname", ofUser(target, "nickname"));
            reply.addProperty("replyContent", text(target, "content"));
        }
        reply.addProperty("id", String.valueOf(nextReply++));
        reply.addProperty("circleid", circleid);
        reply.addProperty("uid", uid);
        reply.addProperty("content", content);
        reply.addProperty("createTime", time == null ? now() : time);
        replies.add(reply);
        return true;
    }

    private synchronized boolean repliedBy(String uid, String circleid) {
        for (JsonObject r : replies) {
            if (text(r, "uid").equals(String.valueOf(uid)) && text(r, "circleid").equals(circleid)) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<String> collected(String uid) {
        return postCollections.computeIfAbsent(String.valueOf(uid), k -> new ArrayList<>());
    }

    /** Collects (or drops) a post for a known user; false for an unknown user or post, or dropping one not collected. */
    public synchronized boolean collectPost(String uid, String id, boolean add) {
        if (backend.user(uid) == null || !posts.containsKey(id)) {
            return false;
        }
        List<String> c = collected(uid);
        if (add && !c.contains(id)) {
            c.add(id);
        }
        return add || c.remove(id);
    }

    /** A field of the user who wrote the post or reply, "" when there is none. */
    private String ofUser(JsonObject row, String key) {
        JsonObject writer = backend.user(text(row, "uid"));
        return writer == null ? "" : text(writer, key);
    }

    private List<JsonObject> list(String key) {
        return Backend.list(data.getAsJsonArray(key));
    }

    /** Courses of a type (typeid) and/or with keyword in title or text, newest first, one page after minid. */
    private Object courses(Request r) {
        String keyword = r.param("keyword"), typeid = r.param("typeid"), minid = r.param("minid");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : list("courses")) {
            if ((typeid == null || text(c, "typeid").equals(typeid))
                    && (keyword == null || text(c, "title").contains(keyword) || text(c, "remarks").contains(keyword))) {
                hits.add(c);
            }
        }
        return Backend.rows(Backend.page(hits, "id", minid, PAGE), "没有数据");
    }

    private synchronized Object course(Request r) {
        JsonObject c = find(list("courses"), r.param("id"));
        if (c == null) {
            return Backend.fail("没有此内容");
        }
        JsonObject o = c.deepCopy();
        String uid = r.param("uid");
        o.addProperty("issc", uid != null && courseCollection(uid).containsKey(text(c, "id")) ? "1" : "0");
        return Backend.ok(o);
    }

    public synchronized Map<String, Integer> courseCollection(String uid) {
        return courseCollections.computeIfAbsent(String.valueOf(uid), k -> new LinkedHashMap<>());
    }

    /** Collects (or drops) a course for a known user, the n-th collection getting ordernumber n; false as collectPost. */
    public synchronized boolean collectCourse(String uid, String id, boolean add) {
        if (backend.user(uid) == null || find(list("courses"), id) == null) {
            return false;
        }
        Map<String, Integer> c = courseCollection(uid);
        if (add && !c.containsKey(id)) {
            c.put(id, nextCollect++);
        }
        return add || c.remove(id) != null;
    }

    /** The user's collected courses, last collected first, one page below ordernumber minid. */
    private synchronized Object collectedCourses(Request r) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, Integer> e : courseCollection(r.param("uid")).entrySet()) {
            JsonObject o = find(list("courses"), e.getKey()).deepCopy();
            o.addProperty("ordernumber", String.valueOf(e.getValue()));
            all.add(o);
        }
        return Backend.rows(Backend.page(all, "ordernumber", r.param("minid"), PAGE), "没有数据");
    }

    private static Map<String, Object> answer(boolean done) {
        return done ? Backend.ok(null) : Backend.fail("操作失败");
    }
}
