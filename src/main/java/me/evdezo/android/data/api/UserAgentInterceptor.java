/*
 * Sets the configured User-Agent header on every request that passes through the OkHttp chain.
 */
package me.evdezo.android.data.api;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Sending User-Agent header in http requests
 */
public class UserAgentInterceptor implements okhttp3.Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // A null or empty user agent leaves the request exactly as it came in.
        if (!TextUtils.isEmpty(userAgent)) {
            // header() replaces any User-Agent already present rather than adding a second one.
            request = request.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
        }
        return chain.proceed(request);
    }

}
