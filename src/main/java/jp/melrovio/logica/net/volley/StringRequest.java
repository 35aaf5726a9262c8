package jp.melrovio.logica.net.volley;

import java.io.UnsupportedEncodingException;

import jp.melrovio.logica.net.volley.NetworkRequest;
import jp.melrovio.logica.net.volley.NetworkResponse;
import jp.melrovio.logica.net.volley.Response;

/**
 * A canned request for getting the response body as a {@link String}.
 */
public class StringRequest extends NetworkRequest<String> {
    private final Response.ResponseListener<String> listener;

    /**
     * Creates a new request with the given method.
     *
     * @param method the request method to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(int method, String url, Response.ResponseListener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
	protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decode the body with the charset named in the response headers, so non-default
            // encodings arrive intact.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If that charset name is not supported, fall back to the platform default charset
            // instead of failing the request.
            parsed = new String(response.data);
        }
        // The cache entry is derived from the same response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
