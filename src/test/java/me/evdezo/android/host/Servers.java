package me.evdezo.android.host;

import evdezo.stub.StubServer;
import me.evdezo.android.data.api.ServerSetting;

/** Starts the server replacement once per JVM and points the app at it through the server setting. */
public final class Servers {
    public static synchronized String start() {
        String url = System.getProperty(ServerSetting.PROPERTY);
        if (url == null) {
            try {
                url = "http://127.0.0.1:" + StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(ServerSetting.PROPERTY, url);
        }
        return url;
    }

    /** Calls the app's REST backend as the signed-in user (token); returns the answer's JSON. */
    public static com.google.gson.JsonObject call(String method, String path, String json, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(start() + "/api.topictalk.example/api/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Auth-Token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) throw new IllegalStateException(method + " " + path + ": " + c.getResponseCode());
            return new com.google.gson.JsonParser().parse(new java.io.InputStreamReader(c.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A GET to the server replacement, e.g. its control address "__wowow?active=true"; returns the body. */
    public static String get(String path) {
        try (java.io.InputStream in = new java.net.URL(start() + "/" + path).openStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the server back to its seed state. */
    public static void reset() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(start() + "/__reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IllegalStateException("reset: " + c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
