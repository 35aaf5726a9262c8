package me.evdezo.android.data.api;

import c.ab;

import java.io.IOException;

public class ContentTypeInterceptor implements c.t {

    private final String contentType;

    public ContentTypeInterceptor(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public ab a(c.t.a_2 chain) throws IOException {
        // Unlike the other interceptors, this one does no emptiness check. The header is set for
        // every request that passes through.
        return chain.a(
                chain.a().e()
                        .b("Content-Type", contentType)
                        .a()
        );
    }

}
