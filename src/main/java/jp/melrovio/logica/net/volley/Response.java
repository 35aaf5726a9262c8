/*
 * Wraps a parsed result together with its cache entry and is built only through success; the two
 * listener interfaces define the callbacks that receive a result or a RequestError.
 */
package jp.melrovio.logica.net.volley;

/** The parsed result of a request. */
public class Response<T> {
    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }

    public final T result;
    public final HttpHeaderParser.CacheEntry cacheEntry;

    /**
     * Private, so the static success factory is the only way to build an instance.
     */
    private Response(T result, HttpHeaderParser.CacheEntry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    public static <T> Response<T> success(T result, HttpHeaderParser.CacheEntry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }
}
