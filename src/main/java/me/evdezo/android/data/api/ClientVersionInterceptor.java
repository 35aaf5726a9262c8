package me.evdezo.android.data.api;

import android.text.TextUtils;

import c.ab;
import c.z;

import java.io.IOException;

/**
 * Sending X-Client-Version header in http requests
 */
public class ClientVersionInterceptor implements c.t {

    private final String clientVersion;

    public ClientVersionInterceptor(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public ab a(c.t.a_2 chain) throws IOException {
        z request = chain.a();
        // A null or empty version sends the request unchanged, with no X-Client-Version header.
        if (!TextUtils.isEmpty(clientVersion)) {
            request = request.e()
                    .b("X-Client-Version", clientVersion)
                    .a();
        }
        return chain.a(request);
    }

}
