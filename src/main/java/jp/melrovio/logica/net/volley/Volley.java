/*
 * Builds a RequestQueue, falling back to a new HurlStack when the given stack is null.
 */
package jp.melrovio.logica.net.volley;

import android.content.Context;

public class Volley {
    public static RequestQueue newRequestQueue(Context context, HurlStack stack, int threadPoolSize) {
        return new RequestQueue(stack == null ? new HurlStack() : stack, threadPoolSize);
    }
}
