/*
 * Adds an X-Platform header with the configured platform string to each OkHttp request. It skips
 * the header when that string is null or empty, then hands the request to the next link in the
 * chain.
 */
package me.evdezo.android.data.api;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;

public class PlatformInterceptor implements okhttp3.Interceptor {

    private final String platform;

    public PlatformInterceptor(String platform) {
        this.platform = platform;
    }

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(platform)) {
            request = request.newBuilder()
                    .addHeader("X-Platform", platform)
                    .build();
        }
        return chain.proceed(request);
    }

}
