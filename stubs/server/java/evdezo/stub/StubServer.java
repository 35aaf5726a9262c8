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

        public Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Res json(int status, JsonElement json) {
            return new Res(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final State state;

    StubServer(State state) {
        this.state = state;
    }

    /** Starts the server on 127.0.0.1 (port 0: any free one) with the seed data; returns the port. */
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(State.seeded());
        server.createContext("/", stub::handle);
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
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, error("server_error", String.valueOf(e)));
        }
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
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

    Res route(Req r) {
        synchronized (state) {
            switch (r.host) {
                case "topictalk.example":
                    return Res.json(200, state.status());
                default:
                    return Res.json(404, error("not_found", r.host + r.path));
            }
        }
    }
}
