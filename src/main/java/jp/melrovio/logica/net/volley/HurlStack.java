/*
 * Runs one request synchronously over HttpURLConnection. It sets the timeouts and method, writes a
 * form body for the methods that carry one, and reads the status, headers and whole body into
 * memory. The connection is disconnected whatever happens.
 */
package jp.melrovio.logica.net.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Performs a request over HttpURLConnection. */
public class HurlStack {
    private static final int TIMEOUT_MS = 10000;
    /**
     * Indexed by the request's method code, 0 GET to 7 PATCH; a code outside 0–7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    public NetworkResponse performRequest(NetworkRequest<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            int method = request.getMethod();
            connection.setRequestMethod(METHODS[method]);
            // Only POST (1), PUT (2) and PATCH (7) send a body.
            byte[] body = method == 1 || method == 2 || method == 7 ? request.getBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                // Matches the UTF-8 form encoding that NetworkRequest.getBody produces.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int statusCode = connection.getResponseCode();
            // getResponseCode returns -1 when the response is not valid HTTP.
            if (statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // Keys are case-insensitive, so "etag" finds an "ETag" header. Only the first value of
            // each header is kept.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes with a null key and is skipped.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in;
            // Error statuses make getInputStream throw, so the body is read from the error stream
            // instead. That stream may be null, which gives an empty body.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            return new NetworkResponse(statusCode, data.toByteArray(), headers);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Subclasses can override this to supply a differently configured connection.
     */
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
