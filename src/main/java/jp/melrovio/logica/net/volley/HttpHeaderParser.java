/*
 * Reads a response's headers: the charset from Content-Type, and an ETag and expiry time for
 * caching.
 */
package jp.melrovio.logica.net.volley;

import java.util.Map;

public class HttpHeaderParser {
    /**
     * ttl is an absolute time in milliseconds; 0 means no caching.
     */
    public static class CacheEntry {
        public String etag;
        public long ttl;
        public Map<String, String> responseHeaders;
    }

    /** The charset of the Content-Type header, ISO-8859-1 when none is named. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            // "text/html; charset=UTF-8" splits into "text/html" and "charset=UTF-8", which gives
            // "UTF-8".
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "ISO-8859-1";
    }

    public static CacheEntry parseCacheHeaders(NetworkResponse response) {
        CacheEntry entry = new CacheEntry();
        entry.responseHeaders = response.headers;
        entry.etag = response.headers.get("ETag");
        long now = System.currentTimeMillis();
        String cacheControl = response.headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    try {
                        // max-age=60 read at time T gives T + 60000. An unparsable value leaves
                        // ttl at 0.
                        entry.ttl = now + Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException e) {
                        // no ttl
                    }
                } else if (token.equals("no-cache") || token.equals("no-store")) {
                    // no-cache or no-store forces 0 and stops the scan, overriding any max-age
                    // seen earlier in the header.
                    entry.ttl = 0;
                    break;
                }
            }
        }
        return entry;
    }
}
