// In-memory state of the server stand-in (users, topics, talks, tags, notifications, uploads...), seeded from seed.json.
package evdezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * All state lives in these maps and is rebuilt from seed.json on each start and on each reset, so
 * nothing persists between runs. Seeded times are set from each entry's minAgo relative to load
 * time: a topic with minAgo 30 always shows as 30 minutes old when the server starts.
 */
public class State {
    static class User {
        int id;
        String clientId, password, name = "", face, status = "alive", pushToken;
        Set<Integer> followTopics = new LinkedHashSet<>(), categories = new LinkedHashSet<>(), likedTalks = new LinkedHashSet<>();
        Map<Integer, Long> followedAt = new HashMap<>();
        Map<Integer, Integer> tagLoves = new LinkedHashMap<>();
        Set<Integer> silentPush = new LinkedHashSet<>(), reportedTopics = new LinkedHashSet<>(), reportedTalks = new LinkedHashSet<>();
    }

    static class Topic {
        int id, userId, categoryId;
        String title, description, picture, srcTitle, srcUrl, srcDesc, status = "alive";
        JsonElement frame;
        List<Integer> tagIds = new ArrayList<>();
        long createdAt, updatedAt, lastTalkedAt;
    }

    static class Talk {
        int id, topicId, userId, replyTo;
        Integer attachedTopicId;
        String text, picture, video, videoSeconds, srcTitle, srcUrl, srcDesc, status = "alive";
        JsonElement frame;
        long createdAt;
        Set<Integer> likedBy = new LinkedHashSet<>();

        boolean isAlive() {
            return "alive".equals(status);
        }
    }

    static class Tag {
        int id;
        String name, kind;
    }

    static class Notice {
        int id, userId, actorId, topicId, talkId;
        String type;
        long at;
        boolean read;
    }

    static class Migration {
        String id, password;
        int userId;
        long issuedAt, expiredAt, activatedAt;
    }

    final String base;
    JsonObject seed;
    boolean alive = true;
    boolean ads = true;
    int nextId = 10001;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final Map<Integer, Talk> talks = new LinkedHashMap<>();
    final Map<Integer, Tag> tags = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Migration> migrations = new HashMap<>();
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();
    final Map<String, JsonObject> parseObjects = new LinkedHashMap<>();
    final Map<String, String> identities = new HashMap<>();
    final Map<String, Long> resumePoints = new HashMap<>();
    final Map<String, Integer> adEvents = new HashMap<>();
    boolean wowowActive;
    final Set<Integer> wowowWinners = new LinkedHashSet<>();
    /** The member ids that the app API's WOWOW auth gave winners: the playback API's logins. */
    final Set<String> wowowMembers = new LinkedHashSet<>();
    final JsonArray beacons = new JsonArray();

    State(String base) {
        this.base = base;
    }

    /** Reads seed.json, with each "/static.example/..." address turned into one on this server. */
    static State seeded(String base) {
        State s = new State(base);
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            String text = new String(b.toByteArray(), StandardCharsets.UTF_8).replace("\"/static.example/", "\"" + base + "/static.example/");
            s.seed = new JsonParser().parse(text).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        s.load();
        return s;
    }

    private void load() {
        long now = System.currentTimeMillis();
        wowowActive = seed.getAsJsonObject("wowow_preview").get("active").getAsBoolean();
        for (JsonElement e : seed.getAsJsonArray("categories")) tag(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsString(), "category");
        for (JsonElement e : seed.getAsJsonArray("tags")) tag(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsString(), "normal");
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            Topic t = StubServer.GSON.fromJson(e, Topic.class);
            // Topic times come from minAgo at load time rather than being fixed dates, so the
            // seeded feed always looks recent whenever the tests run.
            t.createdAt = t.updatedAt = t.lastTalkedAt = now - e.getAsJsonObject().get("minAgo").getAsLong() * 60000;
            topics.put(t.id, t);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = StubServer.GSON.fromJson(e, User.class);
            for (JsonElement c : seed.getAsJsonArray("default_categories")) u.categories.add(c.getAsInt());
            for (int id : u.followTopics) u.followedAt.put(id, topics.get(id).createdAt + 60000);
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("talks")) {
            Talk t = StubServer.GSON.fromJson(e, Talk.class);
            t.createdAt = now - e.getAsJsonObject().get("minAgo").getAsLong() * 60000;
            for (int id : t.likedBy) users.get(id).likedTalks.add(t.id);
            talks.put(t.id, t);
            Topic topic = topics.get(t.topicId);
            topic.lastTalkedAt = topic.updatedAt = Math.max(topic.lastTalkedAt, t.createdAt);
        }
    }

    Tag tag(int id, String name, String kind) {
        Tag t = new Tag();
        t.id = id;
        t.name = name;
        t.kind = kind;
        tags.put(id, t);
        return t;
    }

    Tag tagNamed(String name) {
        for (Tag t : tags.values()) if (t.name.equals(name)) return t;
        return tag(nextId++, name, "normal");
    }

    User newUser(int id, String clientId, String password) {
        User u = new User();
        u.id = id;
        u.clientId = clientId;
        u.password = password;
        for (JsonElement c : seed.getAsJsonArray("default_categories")) u.categories.add(c.getAsInt());
        users.put(id, u);
        return u;
    }

    void follow(User u, int topicId, long at) {
        u.followTopics.add(topicId);
        u.followedAt.put(topicId, at);
    }

    /** Control address __user: sets the newest user's status (banned, deleted...) and/or expires its tokens. */
    StubServer.Res control(String status, boolean expire) {
        User u = null;
        for (User each : users.values()) if (u == null || each.id > u.id) u = each;
        int id = u.id;
        if (status != null) u.status = status;
        if (expire) tokens.values().removeIf(v -> v == id);
        return StubServer.Res.json(200, userJson(u));
    }

    String newToken(User u) {
        String token = "tok-" + java.util.UUID.randomUUID();
        tokens.put(token, u.id);
        return token;
    }

    void notify(int userId, int actorId, String type, int topicId, int talkId) {
        if (userId == actorId || !users.containsKey(userId)) return;
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.userId = userId;
        n.actorId = actorId;
        n.type = type;
        n.topicId = topicId;
        n.talkId = talkId;
        n.at = System.currentTimeMillis();
        notices.add(n);
    }

    // ---- counts ----
    int likedCount(User u) {
        int n = 0;
        for (Talk t : talks.values()) if (t.userId == u.id && t.isAlive()) n += t.likedBy.size();
        for (Topic t : topics.values()) if (t.userId == u.id && alive(t)) for (User f : followers(t.id)) if (f.id != u.id) n++;
        return n;
    }

    int postCount(User u) {
        int n = 0;
        for (Talk t : talks.values()) if (t.userId == u.id && t.isAlive()) n++;
        for (Topic t : topics.values()) if (t.userId == u.id && alive(t)) n++;
        return n;
    }

    int likeCount(User u) {
        return u.likedTalks.size() + u.followTopics.size() + u.tagLoves.size();
    }

    List<User> followers(int topicId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.followTopics.contains(topicId)) list.add(u);
        return list;
    }

    boolean alive(Topic t) {
        return t != null && "alive".equals(t.status);
    }

    List<Integer> recentTopicIds(int tagId) {
        List<Integer> ids = new ArrayList<>();
        for (Topic t : sorted(topics.values(), true)) if (alive(t) && hasTag(t, tagId) && ids.size() < 3) ids.add(t.id);
        return ids;
    }

    boolean hasTag(Topic t, int tagId) {
        return t.categoryId == tagId || t.tagIds.contains(tagId);
    }

    /** Topics newest first, by last activity or by creation. */
    List<Topic> sorted(Collection<Topic> in, boolean byActivity) {
        List<Topic> list = new ArrayList<>(in);
        list.sort((a, b) -> Long.compare(byActivity ? b.updatedAt : b.createdAt, byActivity ? a.updatedAt : a.createdAt));
        return list;
    }

    // ---- JSON views, as the app's model classes read them ----
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(new Date(millis));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object v : items) a.add(v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        return a;
    }

    JsonObject userJson(User u) {
        if (u == null) return null;
        List<Integer> recent = new ArrayList<>();
        for (Topic t : sorted(topics.values(), false)) if (t.userId == u.id && alive(t) && recent.size() < 3) recent.add(t.id);
        List<Integer> recentFollow = new ArrayList<>(u.followTopics);
        java.util.Collections.reverse(recentFollow);
        return obj("id", u.id, "name", u.name, "face_picture_url", u.face, "all_liked_count", likedCount(u), "status", u.status,
                "follow_topics_count", u.followTopics.size(), "follow_tags_count", u.tagLoves.size(), "recent_topic_ids", arr(recent),
                "recent_follow_topic_ids", arr(recentFollow.subList(0, Math.min(3, recentFollow.size()))));
    }

    JsonObject tagJson(Tag t, User viewer) {
        int topicsCount = 0, followed = 0, viewerTopics = 0;
        for (Topic topic : topics.values()) if (alive(topic) && hasTag(topic, t.id)) {
            topicsCount++;
            if (viewer != null && viewer.followTopics.contains(topic.id)) viewerTopics++;
        }
        for (User u : users.values()) if (u.tagLoves.containsKey(t.id)) followed++;
        Integer love = viewer == null ? null : viewer.tagLoves.get(t.id);
        return obj("id", t.id, "name", t.name, "topics_count", topicsCount, "followed_count", followed, "love_point", love == null ? 0 : love,
                "followed", love != null, "recent_topic_ids", arr(recentTopicIds(t.id)), "follow_topics_count", viewerTopics, "kind", t.kind);
    }

    JsonObject categoryJson(int id, User viewer) {
        Tag t = tags.get(id);
        return t == null ? null : obj("id", id, "name", t.name, "followed", viewer != null && viewer.categories.contains(id));
    }

    JsonObject topicJson(Topic t, User viewer) {
        if (t == null) return null;
        int talkCount = 0;
        for (Talk k : talks.values()) if (k.topicId == t.id && k.isAlive()) talkCount++;
        JsonArray tagList = new JsonArray();
        if (tags.containsKey(t.categoryId)) tagList.add(tagJson(tags.get(t.categoryId), viewer));
        for (int id : t.tagIds) if (tags.containsKey(id)) tagList.add(tagJson(tags.get(id), viewer));
        Long followedAt = viewer == null ? null : viewer.followedAt.get(t.id);
        return obj("id", t.id, "title", t.title, "description", t.description, "title_picture_url", t.picture,
                "title_picture_source_title", t.srcTitle, "title_picture_source_url", t.srcUrl, "title_picture_source_description", t.srcDesc,
                "title_picture_frame", t.frame, "created_at", date(t.createdAt), "updated_at", date(t.updatedAt),
                "last_talked_at", date(t.lastTalkedAt), "last_followed_at", followedAt == null ? null : date(followedAt),
                "followed_count", followers(t.id).size(), "talks_count", talkCount, "status", t.status,
                "followed", viewer != null && viewer.followTopics.contains(t.id), "user", userJson(users.get(t.userId)),
                "tags", tagList, "category", categoryJson(t.categoryId, viewer), "video_url", preview(t.id) == null ? null
                        : base + "/media.example/" + preview(t.id).get("logica_meta_id") + "/manifest.mpd");
    }

    /** The WOWOW preview entry of a topic (its meta id, period and stream length), or null. */
    JsonObject preview(int topicId) {
        for (JsonElement e : seed.getAsJsonObject("wowow_preview").getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("id").getAsInt() == topicId) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject talkJson(Talk t, User viewer, boolean withReplies) {
        JsonArray replies = new JsonArray();
        if (withReplies) for (Talk r : talks.values()) if (r.replyTo == t.id && r.isAlive()) replies.add(talkJson(r, viewer, false));
        return obj("id", t.id, "text", t.text, "picture_url", t.picture, "video_url", t.video, "video_seconds", t.videoSeconds,
                "picture_frame", t.frame, "picture_source_title", t.srcTitle, "picture_source_url", t.srcUrl,
                "picture_source_description", t.srcDesc, "created_at", date(t.createdAt), "status", t.status,
                "user", userJson(users.get(t.userId)), "user_id", t.userId, "replies", replies, "liked_user_ids", arr(t.likedBy),
                "attached_topic", t.attachedTopicId == null ? null : topicJson(topics.get(t.attachedTopicId), viewer),
                "topic_ids", arr(java.util.Collections.singletonList(t.topicId)), "kind", t.videoSeconds != null ? "video" : "normal");
    }

    JsonObject postedTalkJson(Talk t) {
        return obj("id", t.id, "text", t.text, "picture_url", t.picture, "video_url", t.video, "attached_topic_id", t.attachedTopicId,
                "liked_user_ids", arr(t.likedBy), "reply_to_talk_id", t.replyTo, "created_at", date(t.createdAt), "status", t.status,
                "picture_source_title", t.srcTitle, "picture_source_url", t.srcUrl, "picture_source_description", t.srcDesc,
                "user_id", t.userId, "topic_id", t.topicId, "picture_frame", t.frame);
    }

    /** For tests: what the server stored for a user (push token) and the ad trackers it was called on. */
    JsonObject peek(String userId) {
        User u = userId == null ? null : users.get(Integer.valueOf(userId));
        return obj("push_token", u == null ? null : u.pushToken, "ad_events", StubServer.GSON.toJsonTree(adEvents));
    }

    JsonObject status() {
        return obj("status", obj("alive", alive, "dialog", seed.getAsJsonObject("downtime")));
    }
}
