// Stands for image search (Google Custom Search, Bing DataMarket, Bing Cognitive v5) and YouTube Data API v3 search, over the seed images and videos.
package evdezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import evdezo.stub.StubServer.Req;
import evdezo.stub.StubServer.Res;

import static evdezo.stub.State.obj;

class SearchApi {
    private final State s;

    SearchApi(State s) {
        this.s = s;
    }

    Res handle(Req r) {
        switch (r.host + r.path) {
            case "www.googleapis.com/customsearch/v1":
                if (!keyOf("google_custom_search", "key").equals(r.q("key")) || !keyOf("google_custom_search", "cx").equals(r.q("cx"))) return denied();
                JsonArray g = new JsonArray();
                // Every match is returned and num and start are ignored, whereas Custom Search
                // returns at most ten items per request.
                for (JsonObject i : find("images", r.q("q"))) g.add(obj("link", i.get("url"), "title", i.get("title"), "displayLink", host(i), "snippet", i.get("title")));
                return Res.json(200, obj("kind", "customsearch#search", "items", g));
            case "api.datamarket.azure.com/Bing/Search/v1/Image":
                String key = keyOf("bing_search_api", "key");
                if (!("Basic " + Base64.getEncoder().encodeToString((key + ":" + key).getBytes(StandardCharsets.UTF_8))).equals(r.headers.get("authorization"))) return denied();
                JsonArray b = new JsonArray();
                for (JsonObject i : find("images", unquote(r.q("Query")))) b.add(obj("title", i.get("title"), "MediaUrl", i.get("url"), "SourceUrl", i.get("source")));
                return Res.json(200, obj("d", obj("results", b)));
            case "api.cognitive.microsoft.com/bing/v5.0/images/search":
                if (!keyOf("azure_search_api", "key").equals(r.headers.get("ocp-apim-subscription-key"))) return denied();
                JsonArray a = new JsonArray();
                int count = r.q("count") == null ? 35 : Integer.parseInt(r.q("count"));
                for (JsonObject i : find("images", unquote(r.q("q")))) {
                    if (a.size() >= count) break;
                    a.add(obj("name", i.get("title"), "contentUrl", bingLink(i.get("url").getAsString()), "thumbnailUrl", i.get("url"),
                            "hostPageUrl", bingLink(i.get("source").getAsString())));
                }
                return Res.json(200, obj("_type", "Images", "value", a));
            case "www.googleapis.com/youtube/v3/search":
                boolean known = false;
                for (JsonElement k : s.seed.getAsJsonArray("youtube_api_key")) known |= k.getAsString().equals(r.q("key"));
                if (!known) return denied();
                JsonArray y = new JsonArray();
                int max = r.q("maxResults") == null ? 5 : Integer.parseInt(r.q("maxResults"));
                for (JsonObject v : find("videos", r.q("q"))) {
                    if (y.size() >= max) break;
                    String id = v.get("id").getAsString();
                    JsonObject thumbs = obj("default", thumb(id, "default"), "medium", thumb(id, "medium"), "high", thumb(id, "high"));
                    y.add(obj("kind", "youtube#searchResult", "etag", "\"" + id + "\"", "id", obj("kind", "youtube#video", "videoId", id),
                            "snippet", obj("title", v.get("title"), "description", v.get("description"), "thumbnails", thumbs)));
                }
                // The response carries no pageInfo or nextPageToken and pageToken is ignored,
                // unlike YouTube Data API v3 search, which pages its results.
                return Res.json(200, obj("kind", "youtube#searchListResponse", "etag", "\"stub\"", "items", y));
            default:
                return AppApi.err(404, "not_found");
        }
    }

    static Res denied() {
        return Res.json(403, obj("error", obj("code", 403, "message", "invalid key")));
    }

    String keyOf(String kind, String field) {
        for (JsonElement e : s.seed.getAsJsonArray("image_server")) {
            JsonObject o = e.getAsJsonObject();
            if (kind.equals(o.get("kind").getAsString()) && o.has(field)) return o.get(field).getAsString();
        }
        return "";
    }

    static String unquote(String q) {
        return q == null ? null : q.replaceAll("^'|'$", "");
    }

    static String host(JsonObject image) {
        return java.net.URI.create(image.get("source").getAsString()).getHost();
    }

    String bingLink(String url) {
        try {
            return s.base + "/www.bing.com/cr?r=" + URLEncoder.encode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject thumb(String videoId, String size) {
        return obj("url", s.base + "/static.example/yt/" + videoId + "_" + size + ".png");
    }

    /** Seed items one of whose words is in the query, or that hold a query word in their title; best match first. */
    List<JsonObject> find(String list, String query) {
        List<JsonObject> hits = new ArrayList<>();
        String q = query == null ? "" : query.toLowerCase();
        String[] parts = q.split("[\\s　]+");
        for (JsonElement e : s.seed.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            boolean hit = false;
            for (JsonElement w : o.getAsJsonArray("words")) hit |= !q.isEmpty() && q.contains(w.getAsString().toLowerCase());
            for (String p : parts) hit |= !p.isEmpty() && o.get("title").getAsString().toLowerCase().contains(p);
            if (hit) hits.add(o);
        }
        return hits;
    }
}
