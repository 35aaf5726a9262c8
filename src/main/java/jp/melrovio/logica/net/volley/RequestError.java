package jp.melrovio.logica.net.volley;

/** A failed request: a transport error, or a response outside 2xx. */
public class RequestError extends Exception {
    public final NetworkResponse networkResponse;

    public RequestError(NetworkResponse response) {
        networkResponse = response;
    }

    public RequestError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
