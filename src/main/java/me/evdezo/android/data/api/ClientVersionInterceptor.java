/*
 * Adds an X-Client-Version header with the configured version string to each request going through
 * the OkHttp chain, and passes the request on untouched when that string is null or empty.
 */
package me.evdezo.android.data.api;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;

/**
 * Sending X-Client-Version header in http requests
 */
public class ClientVersionInterceptor implements okhttp3.Interceptor {

    private final String clientVersion;

    public ClientVersionInterceptor(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(clientVersion)) {
            // Requests are immutable, so a copy is built with the header added, and that copy is
            // the one that proceeds.
            request = request.newBuilder()
                    .addHeader("X-Client-Version", clientVersion)
                    .build();
        }
        return chain.proceed(request);
    }

}
