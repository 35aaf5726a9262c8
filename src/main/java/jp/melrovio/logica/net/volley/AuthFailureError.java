/*
 * A RequestError carrying its cause; getParams and getBody may throw it.
 */
package jp.melrovio.logica.net.volley;

public class AuthFailureError extends RequestError {
    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
