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
