/*
 * An OkHttp interceptor that attaches the Referer value fixed at construction to each request it
 * passes on.
 */
package me.evdezo.android.data.api;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

public class RefererInterceptor implements Interceptor {

    private final String referer;

    public RefererInterceptor(String referer) {
        this.referer = referer;
    }

    // Adds the Referer header to the request when one is configured
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // A null or empty referer leaves the request untouched. addHeader appends, so any Referer
        // already present is kept next to the new one.
        if (!TextUtils.isEmpty(referer)) {
            request = request.newBuilder()
                    .addHeader("Referer", referer)
                    .build();
        }
        return chain.proceed(request);
    }
}
