/*
 * Base class for a request. It carries the method code, URL and error listener, and turns subclass
 * params into the form body HurlStack sends. Parsing and delivering the result are left to
 * subclasses.
 */
package jp.melrovio.logica.net.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** A request for the RequestQueue; method codes as in Volley (0 GET, 1 POST, 2 PUT, 3 DELETE...). */
public abstract class NetworkRequest<T> {
    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public NetworkRequest(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /** The params form-encoded, or null without params. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // No params, or an empty map, means no body, so HurlStack sends none.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined by & in the map's iteration order: {a="x y", b="1"} gives
                // a=x+y&b=1.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached in practice.
            throw new RuntimeException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(RequestError error) {
        // Without a listener, the error is dropped.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
