package me.evdezo.android.data.api;

import android.text.TextUtils;

import c.ab;
import c.z;

import java.io.IOException;

/**
 * Sending X-Auth-Token header in http requests
 */
public class AuthInterceptor implements c.t {

    private final String token;

    public AuthInterceptor(String token) {
        this.token = token;
    }

    @Override
    public ab a(c.t.a_2 chain) throws IOException {
        z request = chain.a();
        // A null or empty token sends the request unchanged, with no X-Auth-Token header.
        if (!TextUtils.isEmpty(token)) {
            request = request.e()
                    .b("X-Auth-Token", token)
                    .a();
        }
        return chain.a(request);
    }

}
