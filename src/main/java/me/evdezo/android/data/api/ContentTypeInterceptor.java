/*
 * Adds a Content-Type header with the configured value to every request and passes the rebuilt
 * request down the OkHttp chain.
 */
package me.evdezo.android.data.api;

import okhttp3.Response;

import java.io.IOException;

public class ContentTypeInterceptor implements okhttp3.Interceptor {

    private final String contentType;

    public ContentTypeInterceptor(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        // Unlike the token, version and platform interceptors, this one adds its header on every
        // request without checking the value first.
        return chain.proceed(
                chain.request().newBuilder()
                        .addHeader("Content-Type", contentType)
                        .build()
        );
    }

}
