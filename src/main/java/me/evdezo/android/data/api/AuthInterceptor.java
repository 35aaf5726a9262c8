/*
 * Adds an X-Auth-Token header with the stored token to each outgoing OkHttp request, and sends the
 * request unchanged when the token is null or empty.
 */
package me.evdezo.android.data.api;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;

/**
 * Sending X-Auth-Token header in http requests
 */
public class AuthInterceptor implements okhttp3.Interceptor {

    private final String token;

    public AuthInterceptor(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // TextUtils.isEmpty covers both null and empty, so a blank header value is never sent.
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder()
                    .addHeader("X-Auth-Token", token)
                    .build();
        }
        return chain.proceed(request);
    }

}
