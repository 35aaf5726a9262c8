package me.evdezo.android.data.api;

import android.net.Uri;

/**
 * The server setting: when the system property "evdezo.server" holds an address (http://127.0.0.1:8080), every
 * client sends its requests there instead, with the original host kept as the first path segment.
 */
public class ServerSetting {
    public static final String PROPERTY = "evdezo.server";

    public static String url(String defaultUrl) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return defaultUrl;
        }
        Uri uri = Uri.parse(defaultUrl.trim());
        return server.replaceAll("/+$", "") + "/" + uri.getHost() + uri.getEncodedPath();
    }
}
