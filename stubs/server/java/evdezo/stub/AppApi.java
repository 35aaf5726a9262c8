// Stands for the app's REST backend (EvdezoApi, https://api.topictalk.example/api/): accounts, topics, talks, tags, notifications.
package evdezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import evdezo.stub.State.Migration;
import evdezo.stub.State.Notice;
import evdezo.stub.State.Tag;
import evdezo.stub.State.Talk;
import evdezo.stub.State.Topic;
import evdezo.stub.State.User;
import evdezo.stub.StubServer.Req;
import evdezo.stub.StubServer.Res;

import static evdezo.stub.State.arr;
import static evdezo.stub.State.date;
import static evdezo.stub.State.obj;

class AppApi {
    static final String SIGNATURE_KEY = "YOUR_AUTH_SIGNATURE_KEY";
    static final int PAGE = 20;
    static final int[] LEVELS = {0, 5, 15, 30, 50, 80, 120, 200};
    static final String[] LABELS = {"はじめまして", "ビギナー", "なかよし", "常連", "熱心", "エキスパート", "マスター", "レジェンド"};
    static final Set<String> OPEN = new LinkedHashSet<>(Arrays.asList("POST users", "POST token", "GET client_settings", "GET release_notes",
            "GET analysis/parse", "GET analysis/parse_with_check", "GET user_migrations/#", "PUT user_migrations/#"));

    private final State s;
    private User me;
    private Req r;
    private final List<Integer> ids = new ArrayList<>();

    AppApi(State s) {
        this.s = s;
    }

    static Res err(int status, String code) {
        return Res.json(status, StubServer.error(code, code.replace('_', ' ')));
    }

    Res handle(Req req) {
        r = req;
        ids.clear();
        String path = r.path.replaceFirst("^/api/", "");
        String migration = path.startsWith("user_migrations/") ? path.substring("user_migrations/".length()) : null;
        StringBuilder key = new StringBuilder(r.method).append(' ');
        for (String seg : path.split("/")) {
            if (key.charAt(key.length() - 1) != ' ') key.append('/');
            if (seg.matches("\\d+") && migration == null) ids.add(Integer.valueOf(seg));
            key.append(seg.matches("\\d+") || (migration != null && seg.equals(migration)) ? "#" : seg);
        }
        String k = key.toString();
        Integer uid = s.tokens.get(r.headers.get("x-auth-token"));
        me = uid == null ? null : s.users.get(uid);
        if (me == null && !OPEN.contains(k)) return err(401, "token_expired");
        if (me != null && !"alive".equals(me.status) && !k.equals("GET users/me") && !k.equals("POST users/#/launch")) return err(403, "user_" + me.status);
        int id = ids.isEmpty() ? 0 : ids.get(0);
        switch (k) {
            case "POST users": return createUser();
            case "POST token": return createToken();
            case "GET users/me": return ok(obj("user", s.userJson(me)));
            case "PATCH users/me":
                if (r.q("name") != null) me.name = r.q("name");
                if (r.q("face_picture_url") != null) me.face = r.q("face_picture_url");
                return ok(obj("user", s.userJson(me)));
            case "POST users/#/launch": return ok(new JsonObject());
            case "GET users/#/wowow_preview/auth": return wowowAuth(id);
            case "GET users/#/sync_point": return syncPoint(s.users.get(id));
            case "GET users/#/achievement": return achievement(s.users.get(id));
            case "GET users/me/achievement": return achievement(me);
            case "GET users/me/love_point": return ok(obj("love_point", obj("all_liked_count", s.likedCount(me), "all_like_count", s.likeCount(me), "all_post_count", s.postCount(me))));
            case "GET users/#/talks": return userTalks(id);
            case "GET users/#/follow_tags": return s.users.containsKey(id) ? followedTags(s.users.get(id)) : err(404, "not_found");
            case "GET users/me/follow_tags": return followedTags(me);
            case "PUT users/me/follow_tags/#":
                if (!s.tags.containsKey(id)) return err(404, "not_found");
                me.tagLoves.put(id, r.q("love_point") == null ? 0 : Integer.parseInt(r.q("love_point")));
                return ok(obj("tag", s.tagJson(s.tags.get(id), me)));
            case "DELETE users/me/follow_tags/#": me.tagLoves.remove(id); return ok(new JsonObject());
            case "GET users/#/follow_topics": return followedTopicsOf(id);
            case "GET users/me/follow_topics": return myFollowedTopics();
            case "GET users/me/follow_topics/last_talked_ids": return lastTalked();
            case "PUT users/me/follow_topics/#": return followTopic(id, true);
            case "DELETE users/me/follow_topics/#": return followTopic(id, false);
            case "GET users/me/categories": return categories();
            case "PUT users/me/follow_categories/#":
                if (!s.tags.containsKey(id) || !"category".equals(s.tags.get(id).kind)) return err(404, "not_found");
                me.categories.add(id);
                return ok(new JsonObject());
            case "DELETE users/me/follow_categories/#": me.categories.remove((Integer) id); return ok(new JsonObject());
            case "GET users/me/categories/#/topics": return topicIds(filter(t -> t.categoryId == id), true);
            case "GET users/me/timeline": return timeline();
            case "GET users/me/topics/recommend": return topicIds(filter(t -> t.userId != me.id && !me.followTopics.contains(t.id)), true);
            case "GET users/me/topics": return topicPage(s.sorted(filter(t -> t.userId == me.id), bool("sort_action_updated_at")));
            case "POST users/me/topics": return createTopic();
            case "PATCH users/me/topics/#": return updateTopic(s.topics.get(id));
            case "DELETE users/me/topics/#": return deleteTopic(s.topics.get(id));
            case "GET users/me/push_settings": return pushSettings();
            case "PUT users/me/push_settings/#": me.silentPush.add(id); return pushSettings();
            case "DELETE users/me/push_settings/#": me.silentPush.remove(id); return pushSettings();
            case "POST users/me/notification_token": me.pushToken = r.q("notification_token"); return ok(new JsonObject());
            case "GET users/me/notifications": return notifications();
            case "PUT users/me/liked_talks/#": return likeTalk(s.talks.get(id), true);
            case "DELETE users/me/liked_talks/#": return likeTalk(s.talks.get(id), false);
            case "POST user_migrations": return createMigration();
            case "GET user_migrations/#": return getMigration(migration, false);
            case "PUT user_migrations/#": return getMigration(migration, true);
            case "GET topics/ids": return topicsByIds();
            case "GET topics/search": return topicPage(search(r.q("text")));
            case "GET topics/similar_topics": return topicPage(search(r.q("text")));
            case "GET topics/#": return s.topics.containsKey(id) ? ok(obj("topic", s.topicJson(s.topics.get(id), me))) : err(404, "not_found");
            case "GET topics/#/timeline_talks": return timelineTalks(id);
            case "GET topics/#/related_topics": return relatedTopics(s.topics.get(id));
            case "GET topics/#/followed_users": return followers(id);
            case "POST topics/#/talks": return postTalk(s.topics.get(id), null);
            case "POST talks/#/replies": return s.talks.containsKey(id) ? postTalk(s.topics.get(s.talks.get(id).topicId), s.talks.get(id)) : err(404, "not_found");
            case "DELETE talks/#": return deleteTalk(s.talks.get(id));
            case "GET talks": return talks();
            case "POST topics/#/report": if (!s.topics.containsKey(id)) return err(404, "not_found"); me.reportedTopics.add(id); return ok(new JsonObject());
            case "POST talks/#/report": if (!s.talks.containsKey(id)) return err(404, "not_found"); me.reportedTalks.add(id); return ok(new JsonObject());
            case "GET tags": return tags();
            case "GET tags/#": return s.tags.containsKey(id) ? ok(obj("tag", s.tagJson(s.tags.get(id), me))) : err(404, "not_found");
            case "GET tags/#/topics": return topicPage(s.sorted(filter(t -> s.hasTag(t, id)), bool("sort_action_updated_at")));
            case "GET banners": return banners();
            case "GET release_notes": return ok(obj("release_note", s.seed.getAsJsonObject("release_note")));
            case "GET client_settings": return settings();
            case "GET analysis/parse": return Res.json(200, arr(parse(r.q("text"))));
            case "GET analysis/parse_with_check": return parseWithCheck();
            default: return err(404, "not_found");
        }
    }

    // ---- shapes ----
    static Res ok(JsonObject resources) {
        return paged(resources, 0);
    }

    static Res paged(JsonObject resources, int next) {
        return Res.json(200, obj("resources", resources, "meta", obj("paging", obj("next_page_id", next))));
    }

    boolean bool(String name) {
        return "true".equals(r.q(name));
    }

    List<Integer> csv(String name) {
        List<Integer> out = new ArrayList<>();
        for (String id : String.valueOf(r.q(name)).split(",")) if (id.trim().matches("\\d+")) out.add(Integer.valueOf(id.trim()));
        return out;
    }

    /** One page of a list; page_id counts from 1, next_page_id is 0 on the last page. */
    <T> Res page(List<T> all, String name, java.util.function.Function<T, JsonElement> view, JsonObject extra) {
        int p = r.q("page_id") == null ? 1 : Math.max(1, Integer.parseInt(r.q("page_id")));
        JsonArray items = new JsonArray();
        for (int i = (p - 1) * PAGE; i < Math.min(all.size(), p * PAGE); i++) items.add(view.apply(all.get(i)));
        JsonObject res = extra == null ? new JsonObject() : extra;
        res.add(name, items);
        return paged(res, all.size() > p * PAGE ? p + 1 : 0);
    }

    Res topicPage(List<Topic> list) {
        return page(list, "topics", t -> s.topicJson(t, me), null);
    }

    List<Topic> filter(java.util.function.Predicate<Topic> p) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : s.topics.values()) if (s.alive(t) && p.test(t)) list.add(t);
        return list;
    }

    Res topicIds(List<Topic> list, boolean byActivity) {
        List<Integer> out = new ArrayList<>();
        for (Topic t : s.sorted(list, byActivity)) out.add(t.id);
        return ok(obj("topic_ids", arr(out)));
    }

    // ---- accounts ----
    boolean signed() {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNATURE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] d = mac.doFinal((r.q("client_id") + r.q("password") + r.q("nonce")).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            return hex.toString().equals(r.headers.get("x-auth-signature"));
        } catch (Exception e) {
            return false;
        }
    }

    User byClient(String clientId) {
        for (User u : s.users.values()) if (u.clientId.equals(clientId)) return u;
        return null;
    }

    Res createUser() {
        if (r.q("client_id") == null || r.q("password") == null || !signed()) return err(400, "invalid_signature");
        if (byClient(r.q("client_id")) != null) return err(409, "already_exists");
        return ok(obj("user", s.userJson(s.newUser(s.nextId++, r.q("client_id"), r.q("password")))));
    }

    Res createToken() {
        User u = byClient(String.valueOf(r.q("client_id")));
        if (!signed()) return err(400, "invalid_signature");
        if (u == null || !u.password.equals(r.q("password"))) return err(401, "invalid_credentials");
        return ok(obj("token", s.newToken(u)));
    }

    Res createMigration() {
        String id = r.q("migration_id"), pass = r.q("migration_password");
        if (id == null || !id.matches("[a-z0-9]{6,20}") || pass == null || !pass.matches("[a-z0-9]{8,20}")) return err(400, "invalid_parameter");
        Migration m = s.migrations.get(id);
        if (m != null && m.userId != me.id && m.activatedAt == 0 && m.expiredAt > System.currentTimeMillis()) return err(409, "already_exists");
        m = new Migration();
        m.id = id;
        m.password = pass;
        m.userId = me.id;
        m.issuedAt = System.currentTimeMillis();
        m.expiredAt = m.issuedAt + 7L * 24 * 3600 * 1000;
        s.migrations.put(id, m);
        return ok(obj("user_migration", migrationJson(m)));
    }

    Res getMigration(String id, boolean take) {
        Migration m = s.migrations.get(id);
        if (m == null || !m.password.equals(r.q("migration_password")) || m.activatedAt != 0 || m.expiredAt < System.currentTimeMillis()) return err(404, "not_found");
        if (!take) return ok(obj("user_migration", migrationJson(m)));
        if (r.q("client_id") == null || r.q("password") == null) return err(400, "invalid_parameter");
        User old = byClient(r.q("client_id"));
        User u = s.users.get(m.userId);
        if (old != null && old != u) old.clientId = "moved-" + old.id + "-" + old.clientId;
        u.clientId = r.q("client_id");
        u.password = r.q("password");
        m.activatedAt = System.currentTimeMillis();
        s.tokens.values().removeIf(v -> v == u.id);
        return ok(obj("token", s.newToken(u), "user_migration", migrationJson(m)));
    }

    JsonObject migrationJson(Migration m) {
        return obj("id", m.id, "password", m.password, "issued_at", date(m.issuedAt), "expired_at", date(m.expiredAt),
                "activated_at", m.activatedAt == 0 ? null : date(m.activatedAt), "user", s.userJson(s.users.get(m.userId)));
    }

    Res wowowAuth(int userId) {
        boolean auth = userId == me.id && s.wowowActive && s.wowowWinners.contains(userId);
        String member = auth ? String.valueOf(900000 + userId) : null;
        if (auth) s.wowowMembers.add(member);
        List<Integer> topicIds = new ArrayList<>();
        for (JsonElement t : s.seed.getAsJsonObject("wowow_preview").getAsJsonArray("topics")) topicIds.add(t.getAsJsonObject().get("id").getAsInt());
        return ok(obj("wowow_preview_auth", obj("user_id", userId, "member_id", member,
                "vcms_user_id", auth ? 700000 + userId : 0, "topic_ids", auth ? arr(topicIds) : null, "auth", auth)));
    }

    // ---- points ----
    Res syncPoint(User u) {
        if (u == null) return err(404, "not_found");
        int n = 0;
        for (int t : u.followTopics) if (me.followTopics.contains(t)) n += 2;
        for (int t : u.tagLoves.keySet()) if (me.tagLoves.containsKey(t)) n += 3;
        return ok(obj("sync_point", u == me ? 0 : n, "level", Math.min(5, n / 4)));
    }

    Res achievement(User u) {
        if (u == null) return err(404, "not_found");
        int point = s.likedCount(u) + s.likeCount(u) + s.postCount(u), level = 0;
        while (level + 1 < LEVELS.length && LEVELS[level + 1] <= point) level++;
        Tag best = null;
        for (Integer t : u.tagLoves.keySet()) {
            Tag tag = s.tags.get(t);
            if (tag != null && !"category".equals(tag.kind) && (best == null || u.tagLoves.get(t) > u.tagLoves.get(best.id))) best = tag;
        }
        JsonObject tag = best == null ? null : s.tagJson(best, u);
        int next = Math.min(level + 1, LEVELS.length - 1);
        return ok(obj("result", obj("current", obj("level", level + 1, "label", LABELS[level], "point", LEVELS[level], "tag", tag),
                "next", obj("level", next + 1, "label", LABELS[next], "point", LEVELS[next], "tag", tag))));
    }

    // ---- tags, categories ----
    Res followedTags(User u) {
        List<Tag> list = new ArrayList<>();
        for (int id : u.tagLoves.keySet()) if (s.tags.containsKey(id)) list.add(s.tags.get(id));
        list.sort((a, b) -> u.tagLoves.get(b.id) - u.tagLoves.get(a.id));
        JsonArray out = new JsonArray();
        for (Tag t : list) {
            JsonObject j = s.tagJson(t, me);
            j.addProperty("love_point", u.tagLoves.get(t.id));
            out.add(j);
        }
        return ok(obj("tags", out));
    }

    Res tags() {
        List<Tag> list = new ArrayList<>();
        if (r.q("tag_ids") != null) {
            for (int id : csv("tag_ids")) if (s.tags.containsKey(id)) list.add(s.tags.get(id));
        } else {
            String prefix = r.q("prefix");
            for (Tag t : s.tags.values()) if (prefix == null || (!prefix.isEmpty() && t.name.toLowerCase().contains(prefix.toLowerCase()))) list.add(t);
            if (prefix != null) list.sort((a, b) -> Boolean.compare(!a.name.startsWith(prefix), !b.name.startsWith(prefix)));
            else if (bool("sort_score")) list.sort((a, b) -> score(b) - score(a));
        }
        return page(list, "tags", t -> s.tagJson(t, me), null);
    }

    int score(Tag t) {
        JsonObject j = s.tagJson(t, null);
        return j.get("topics_count").getAsInt() + 2 * j.get("followed_count").getAsInt();
    }

    Res categories() {
        JsonArray out = new JsonArray();
        for (JsonElement c : s.seed.getAsJsonArray("categories")) out.add(s.categoryJson(c.getAsJsonArray().get(0).getAsInt(), me));
        return ok(obj("categories", out));
    }

    // ---- topics ----
    Res topicsByIds() {
        JsonArray out = new JsonArray();
        for (int id : csv("topic_ids")) if (s.topics.containsKey(id)) out.add(s.topicJson(s.topics.get(id), me));
        return ok(obj("topics", out));
    }

    Res timeline() {
        List<Topic> list = s.sorted(filter(t -> true), true);
        if ("popular".equals(r.q("kind"))) list.sort((a, b) -> popularity(b) - popularity(a));
        List<Integer> out = new ArrayList<>();
        for (Topic t : list) out.add(t.id);
        return ok(obj("topic_ids", arr(out)));
    }

    int popularity(Topic t) {
        JsonObject j = s.topicJson(t, null);
        return j.get("followed_count").getAsInt() * 2 + j.get("talks_count").getAsInt();
    }

    Res followedTopicsOf(int userId) {
        User u = s.users.get(userId);
        if (u == null) return err(404, "not_found");
        boolean with = bool("with_me_too"), without = bool("without_me_too");
        List<Topic> list = s.sorted(filter(t -> u.followTopics.contains(t.id) && (!with || me.followTopics.contains(t.id))
                && (!without || !me.followTopics.contains(t.id))), bool("sort_action_updated_at"));
        return topicPage(list);
    }

    Res myFollowedTopics() {
        Integer tag = r.q("tag_id") == null ? null : Integer.valueOf(r.q("tag_id"));
        boolean noOwn = bool("without_owner_topics");
        List<Topic> list = filter(t -> me.followTopics.contains(t.id) && (tag == null || s.hasTag(t, tag)) && (!noOwn || t.userId != me.id));
        if (bool("sort_action_updated_at")) list = s.sorted(list, true);
        else list.sort((a, b) -> Long.compare(me.followedAt.get(b.id), me.followedAt.get(a.id)));
        return topicPage(list);
    }

    Res lastTalked() {
        JsonArray out = new JsonArray();
        List<Topic> list = filter(t -> me.followTopics.contains(t.id));
        list.sort((a, b) -> Long.compare(b.lastTalkedAt, a.lastTalkedAt));
        for (Topic t : list) out.add(obj("id", t.id, "last_talked_at", date(t.lastTalkedAt)));
        return ok(obj("follow_topic_ids", out));
    }

    Res followTopic(int id, boolean on) {
        Topic t = s.topics.get(id);
        if (!s.alive(t)) return err(404, "not_found");
        if (on && !me.followTopics.contains(id)) {
            s.follow(me, id, System.currentTimeMillis());
            s.notify(t.userId, me.id, "follow_to_my_topic", id, 0);
        } else if (!on) {
            me.followTopics.remove(id);
            me.followedAt.remove(id);
        }
        return ok(obj("topic", s.topicJson(t, me)));
    }

    List<Topic> search(String text) {
        List<String> words = new ArrayList<>();
        for (String w : (text == null ? "" : text).toLowerCase().split("[\\s　]+")) if (!w.isEmpty()) words.add(w);
        if (words.isEmpty()) return new ArrayList<>();
        return s.sorted(filter(t -> {
            StringBuilder hay = new StringBuilder(t.title + " " + t.description);
            for (int id : t.tagIds) hay.append(' ').append(s.tags.get(id).name);
            for (String w : words) if (!hay.toString().toLowerCase().contains(w)) return false;
            return true;
        }), true);
    }

    Res relatedTopics(Topic topic) {
        if (topic == null) return err(404, "not_found");
        List<Topic> list = filter(t -> t.id != topic.id && (t.categoryId == topic.categoryId || !Collections.disjoint(t.tagIds, topic.tagIds)));
        list.sort((a, b) -> Integer.compare(shared(b, topic), shared(a, topic)));
        return topicPage(list);
    }

    int shared(Topic a, Topic b) {
        int n = a.categoryId == b.categoryId ? 1 : 0;
        for (int t : a.tagIds) if (b.tagIds.contains(t)) n += 2;
        return n;
    }

    Res followers(int topicId) {
        if (!s.topics.containsKey(topicId)) return err(404, "not_found");
        List<User> list = s.followers(topicId);
        list.sort((a, b) -> Long.compare(b.followedAt.get(topicId), a.followedAt.get(topicId)));
        return page(list, "users", s::userJson, null);
    }

    Res createTopic() {
        JsonObject b = r.json().getAsJsonObject("topic");
        if (b == null || !b.has("title") || b.get("title").getAsString().trim().isEmpty()) return err(400, "invalid_parameter");
        Topic t = new Topic();
        t.id = s.nextId++;
        t.userId = me.id;
        t.title = b.get("title").getAsString();
        t.description = str(b, "description");
        t.picture = str(b, "title_picture_url");
        t.srcTitle = str(b, "title_picture_source_title");
        t.srcUrl = str(b, "title_picture_source_url");
        t.srcDesc = str(b, "title_picture_source_description");
        t.frame = frame(b.get("title_picture_frame"));
        t.categoryId = b.has("category_id") ? b.get("category_id").getAsInt() : 28697;
        setTags(t, b.getAsJsonArray("tags"));
        t.createdAt = t.updatedAt = t.lastTalkedAt = System.currentTimeMillis();
        s.topics.put(t.id, t);
        s.follow(me, t.id, t.createdAt);
        return ok(obj("topic", s.topicJson(t, me)));
    }

    void setTags(Topic t, JsonArray names) {
        t.tagIds.clear();
        if (names != null) for (JsonElement n : names) {
            String name = n.getAsString().trim();
            Tag tag = name.isEmpty() ? null : s.tagNamed(name);
            if (tag != null && !"category".equals(tag.kind) && !t.tagIds.contains(tag.id)) t.tagIds.add(tag.id);
        }
    }

    Res updateTopic(Topic t) {
        if (!s.alive(t)) return err(404, "not_found");
        JsonObject b = r.json().getAsJsonObject("topic");
        if (b != null && b.has("tags")) setTags(t, b.getAsJsonArray("tags"));
        t.updatedAt = System.currentTimeMillis();
        return ok(obj("topic", s.topicJson(t, me)));
    }

    Res deleteTopic(Topic t) {
        if (!s.alive(t)) return err(404, "not_found");
        if (t.userId != me.id) return err(403, "forbidden");
        t.status = "deleted";
        return ok(new JsonObject());
    }

    // ---- talks ----
    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** A PictureFrameRequest (image_size w/h) as the PictureFrame the app reads (image_size x/y). */
    static JsonElement frame(JsonElement in) {
        if (in == null || !in.isJsonObject()) return null;
        JsonObject f = in.getAsJsonObject(), size = f.getAsJsonObject("image_size");
        return obj("x", f.get("x"), "y", f.get("y"), "w", f.get("w"), "h", f.get("h"),
                "image_size", size == null ? null : obj("x", size.get("w"), "y", size.get("h")));
    }

    Res postTalk(Topic topic, Talk parent) {
        if (!s.alive(topic)) return err(404, "not_found");
        JsonObject b = r.json().getAsJsonObject("talk");
        if (b == null) return err(400, "invalid_parameter");
        Talk t = new Talk();
        t.text = str(b, "text");
        t.picture = str(b, "picture_url");
        t.video = str(b, "video_url");
        t.videoSeconds = str(b, "video_seconds");
        t.srcTitle = str(b, "picture_source_title");
        t.srcUrl = str(b, "picture_source_url");
        t.srcDesc = str(b, "picture_source_description");
        t.frame = frame(b.get("picture_frame"));
        t.attachedTopicId = b.has("attached_topic_id") && !b.get("attached_topic_id").isJsonNull() ? b.get("attached_topic_id").getAsInt() : null;
        if ((t.text == null || t.text.isEmpty()) && t.picture == null && t.video == null && t.attachedTopicId == null) return err(400, "empty_talk");
        if (t.text != null && t.text.codePointCount(0, t.text.length()) > 140) return err(400, "too_long");
        t.id = s.nextId++;
        t.topicId = topic.id;
        t.userId = me.id;
        t.replyTo = parent == null ? 0 : parent.id;
        t.createdAt = topic.updatedAt = topic.lastTalkedAt = System.currentTimeMillis();
        Set<Integer> told = new LinkedHashSet<>();
        told.add(me.id);
        if (parent != null) {
            for (Talk o : s.talks.values()) if (o.id == parent.id || o.replyTo == parent.id) tell(told, o.userId, "new_talk_in_talked_thread", t);
        }
        tell(told, topic.userId, "new_talk_in_my_topic", t);
        if (parent == null) {
            for (Talk o : s.talks.values()) if (o.topicId == topic.id) tell(told, o.userId, "new_talk_in_talked_topic", t);
            for (User u : s.followers(topic.id)) tell(told, u.id, "new_talk_in_follow_topic", t);
        }
        s.talks.put(t.id, t);
        return ok(obj("talk", s.talkJson(t, me, true)));
    }

    void tell(Set<Integer> told, int userId, String type, Talk t) {
        if (told.add(userId)) s.notify(userId, me.id, type, t.topicId, t.id);
    }

    Res deleteTalk(Talk t) {
        if (t == null || !t.isAlive()) return err(404, "not_found");
        if (t.userId != me.id) return err(403, "forbidden");
        t.status = "deleted";
        return ok(new JsonObject());
    }

    Res likeTalk(Talk t, boolean on) {
        if (t == null || !t.isAlive()) return err(404, "not_found");
        if (on && t.likedBy.add(me.id)) s.notify(t.userId, me.id, "like_to_my_talk", t.topicId, t.id);
        if (!on) t.likedBy.remove(me.id);
        if (on) me.likedTalks.add(t.id); else me.likedTalks.remove(t.id);
        return ok(obj("talk", s.talkJson(t, me, false)));
    }

    Res timelineTalks(int topicId) {
        if (!s.topics.containsKey(topicId)) return err(404, "not_found");
        List<Talk> list = new ArrayList<>();
        for (Talk t : s.talks.values()) if (t.topicId == topicId && t.replyTo == 0 && t.isAlive()) list.add(t);
        list.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        List<Integer> out = new ArrayList<>();
        for (Talk t : list) out.add(t.id);
        return ok(obj("talk_ids", arr(out)));
    }

    Res talks() {
        JsonArray out = new JsonArray();
        for (int id : csv("talk_ids")) if (s.talks.containsKey(id)) out.add(s.talkJson(s.talks.get(id), me, true));
        return ok(obj("talks", out));
    }

    Res userTalks(int userId) {
        if (!s.users.containsKey(userId)) return err(404, "not_found");
        List<Talk> list = new ArrayList<>();
        for (Talk t : s.talks.values()) if (t.userId == userId && t.isAlive()) list.add(t);
        list.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        Set<Integer> topicIds = new LinkedHashSet<>(), attached = new LinkedHashSet<>();
        for (Talk t : list) {
            topicIds.add(t.topicId);
            if (t.attachedTopicId != null) attached.add(t.attachedTopicId);
        }
        JsonArray belonged = new JsonArray(), attachedOut = new JsonArray();
        for (int id : topicIds) belonged.add(s.topicJson(s.topics.get(id), me));
        for (int id : attached) if (s.topics.containsKey(id)) attachedOut.add(s.topicJson(s.topics.get(id), me));
        JsonObject extra = obj("posted_user", arr(Collections.singletonList(s.userJson(s.users.get(userId)))), "belonged_topics", belonged, "attached_topics", attachedOut);
        return page(list, "talks", s::postedTalkJson, extra);
    }

    // ---- notifications, settings ----
    Res notifications() {
        List<String> types = Arrays.asList(String.valueOf(r.q("types")).split(","));
        List<Notice> list = new ArrayList<>();
        for (Notice n : s.notices) if (n.userId == me.id && (r.q("types") == null || types.contains(n.type))) list.add(n);
        Collections.reverse(list);
        Res res = page(list, "notifications", n -> {
            Talk talk = s.talks.get(n.talkId);
            return obj("id", n.id, "type", n.type, "updated_at", date(n.at), "read", n.read, "count", 1, "user", s.userJson(s.users.get(n.actorId)),
                    "topic", s.topicJson(s.topics.get(n.topicId), me), "talk", talk == null ? null : s.talkJson(talk, me, false),
                    "relation_users", arr(Collections.singletonList(s.userJson(s.users.get(n.actorId)))),
                    "relation_talks", talk == null ? null : arr(Collections.singletonList(s.talkJson(talk, me, false))));
        }, null);
        for (Notice n : list) n.read = true;
        return res;
    }

    Res pushSettings() {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("push_settings")) {
            JsonObject o = e.getAsJsonObject();
            out.add(obj("id", o.get("id"), "name", o.get("name"), "description", o.get("description"), "silent", me.silentPush.contains(o.get("id").getAsInt())));
        }
        return ok(obj("push_settings", out));
    }

    Res banners() {
        JsonArray out = new JsonArray();
        for (JsonElement b : s.seed.getAsJsonArray("banners")) if (String.valueOf(b.getAsJsonObject().get("topic_id")).equals(r.q("topic_id"))) out.add(b);
        return ok(obj("banners", out));
    }

    Res settings() {
        JsonObject w = s.seed.getAsJsonObject("wowow_preview");
        JsonArray topics = new JsonArray();
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        for (JsonElement e : w.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            topics.add(obj("id", t.get("id"), "logica_meta_id", t.get("logica_meta_id"), "start_dt", date(now + t.get("start_days").getAsLong() * day),
                    "end_dt", date(now + t.get("end_days").getAsLong() * day)));
        }
        return ok(obj("settings", obj("topic_suffix", s.seed.get("topic_suffix"), "face_picture_infos", s.seed.get("face_picture_infos"),
                "youtube_api_key", s.seed.get("youtube_api_key"), "image_server", s.seed.get("image_server"),
                "wowow_preview", obj("active", s.wowowActive, "topics", topics))));
    }

    /** Words of a text: its space-separated parts plus the known tag names inside them. */
    List<String> parse(String text) {
        Set<String> words = new LinkedHashSet<>();
        for (String w : (text == null ? "" : text).split("[\\s　、。,.!！?？「」()（）・]+")) {
            if (w.isEmpty()) continue;
            words.add(w);
            for (Tag t : s.tags.values()) if (!t.name.equals(w) && w.contains(t.name)) words.add(t.name);
        }
        return new ArrayList<>(words);
    }

    Res parseWithCheck() {
        List<String> words = new ArrayList<>(), ng = new ArrayList<>();
        for (String w : parse(r.q("text"))) {
            boolean bad = false;
            for (JsonElement n : s.seed.getAsJsonArray("ng_words")) bad |= w.contains(n.getAsString());
            (bad ? ng : words).add(w);
        }
        return ok(obj("result", obj("words", arr(words), "ng_words", arr(ng), "has_ng_words", !ng.isEmpty(), "reason", ng.isEmpty() ? null : "ng_word")));
    }
}
