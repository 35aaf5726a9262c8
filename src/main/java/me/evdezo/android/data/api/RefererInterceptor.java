package me.evdezo.android.data.api;

import android.text.TextUtils;

import c.ab;
import c.t;
import c.z;

import java.io.IOException;

/**
 * Adds a fixed Referer header to every request that passes through it.
 */
public class RefererInterceptor implements t {

    private final String referer;

    public RefererInterceptor(String referer) {
        this.referer = referer;
    }

    // Adds the Referer header to the request when one is configured
    @Override
    public ab a(t.a_2 chain) throws IOException {
        z request = chain.a();
        // A null or empty referer leaves the request unchanged.
        if (!TextUtils.isEmpty(referer)) {
            request = request.e()
                    .b("Referer", referer)
                    .a();
        }
        return chain.a(request);
    }
}
