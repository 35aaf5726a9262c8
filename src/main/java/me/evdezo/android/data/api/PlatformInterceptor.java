package me.evdezo.android.data.api;

import android.text.TextUtils;

import c.ab;
import c.z;

import java.io.IOException;

public class PlatformInterceptor implements c.t {

    private final String platform;

    public PlatformInterceptor(String platform) {
        this.platform = platform;
    }

    @Override
    public ab a(c.t.a_2 chain) throws IOException {
        z request = chain.a();
        // A null or empty platform sends the request unchanged, with no X-Platform header.
        if (!TextUtils.isEmpty(platform)) {
            request = request.e()
                    .b("X-Platform", platform)
                    .a();
        }
        return chain.a(request);
    }

}
