// Stand-in for the servers the app talks to (its REST backend, the status file, image and video search, the
// playback API, S3/Cognito and the ad server): one local HTTP server on 127.0.0.1 with in-memory state.
package evdezo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One local server answers for every remote host. The host name is taken from the first path
 * segment, so a request for api.topictalk.example/v1/x arrives as /api.topictalk.example/v1/x. A
 * POST to /__reset swaps in a fresh instance seeded again from seed.json.
 */
public class StubServer {
    static final Gson GSON = new Gson();

    /** One request: the original host, the path below it, the query and form values, the body. */
    public static class Req {
        public String method, host, path, body;
        public byte[] bytes;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();

        public String q(String name) {
            return query.get(name);
        }

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        }
    }

    /** An answer: status, content type and body. */
    public static class Res {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Res json(int status, JsonElement json) {
            return new Res(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private State state;
    private final String base;
    private final AppApi app;
    private final SearchApi search;
    private final AwsApi aws;
    private final PlaybackApi playback;
    private final ParseApi parse;
    private final AdApi ad;

    StubServer(String base) {
        this.base = base;
        state = State.seeded(base);
        app = new AppApi(state);
        search = new SearchApi(state);
        aws = new AwsApi(state);
        playback = new PlaybackApi(state);
        parse = new ParseApi(state);
        ad = new AdApi(state);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free one) with the seed data; returns the port. */
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer[] stub = {new StubServer("http://127.0.0.1:" + server.getAddress().getPort())};
        server.createContext("/", ex -> {
            if ("POST".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/__reset")) {
                synchronized (stub) {
                    stub[0] = new StubServer(stub[0].base);
                }
            }
            StubServer current;
            synchronized (stub) {
                current = stub[0];
            }
            current.handle(ex);
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = route(read(ex));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, error("server_error", String.valueOf(e)));
        }
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (res.status == 204 || "HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(res.status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(res.body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawPath();
        int slash = raw.indexOf('/', 1);
        r.host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
        r.path = slash < 0 ? "/" : URLDecoder.decode(raw.substring(slash), "UTF-8");
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            r.bytes = b.toByteArray();
        }
        r.body = new String(r.bytes, StandardCharsets.UTF_8);
        parseQuery(ex.getRequestURI().getRawQuery(), r.query);
        if (String.valueOf(r.headers.get("content-type")).startsWith("application/x-www-form-urlencoded")) {
            parseQuery(r.body, r.query);
        }
        return r;
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    Res route(Req r) throws Exception {
        synchronized (state) {
            if (r.host.equals("__user")) return state.control(r.q("status"), "true".equals(r.q("expire")));
            if (r.host.equals("__reset")) return Res.json(200, State.obj("reset", true));
            if (r.host.equals("__status")) state.alive = !"false".equals(r.q("alive"));
            if (r.host.equals("__ads")) return Res.json(200, State.obj("ads", state.ads = !"false".equals(r.q("on"))));
            if (r.host.equals("__wowow")) return playback.campaign(r);
            if (r.host.equals("__stats")) return Res.json(200, state.beacons);
            if (AwsApi.isCognito(r)) return aws.cognito(r);
            if (AwsApi.isS3Put(r)) return aws.put(r);
            switch (r.host) {
                case "api.topictalk.example":
                    return app.handle(r);
                case "topictalk.example":
                case "__status":
                    return Res.json(200, state.status());
                case "www.googleapis.com":
                case "api.datamarket.azure.com":
                case "api.cognitive.microsoft.com":
                    return search.handle(r);
                case "playback-api.example":
                case "api":
                    if (r.host.equals("api")) r.path = "/api" + r.path;
                    return playback.handle(r);
                case "stats-collector.example":
                case "media.example":
                    return playback.handle(r);
                case "a.applovin.com":
                    return ad.handle(r);
                case "__peek":
                    return Res.json(200, state.peek(r.q("user")));
                default:
                    if (ParseApi.isParse(r)) return parse.handle(r);
                    Res stored = "GET".equals(r.method) || "HEAD".equals(r.method) ? aws.get(r) : null;
                    if (stored != null) return stored;
                    // A GET or HEAD for any *.png address with nothing stored gets a picture made
                    // from its name instead of a 404, so every image address in the seed loads.
                    if (r.path.endsWith(".png") && ("GET".equals(r.method) || "HEAD".equals(r.method))) return new Res(200, "image/png", png(r.host + r.path));
                    return Res.json(404, error("not_found", r.host + r.path));
            }
        }
    }

    /** A small picture for any *.png address: a colour picked from the name, with a lighter band. */
    static byte[] png(String name) throws IOException {
        int w = 96, h = 96, rgb = 0xFF000000 | (name.hashCode() & 0x7F7F7F) + 0x303030;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, y > h / 3 && y < 2 * h / 3 ? rgb | 0x404040 : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
