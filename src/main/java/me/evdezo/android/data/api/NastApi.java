/*
 * Lazily builds and caches one NastService with Retrofit. It converts responses with the Simple
 * XML converter instead of Gson and adapts calls to RxJava Observables over a plain OkHttpClient.
 */
package me.evdezo.android.data.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class NastApi {

    private static NastService service;

    /**
     * Synchronized so that only one service is ever built.
     */
    public static synchronized NastService getService() {
        if (service == null) {
            service = buildRetrofit().create(NastService.class);
        }
        return service;
    }

    private static Retrofit buildRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://a.applovin.com/"))
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(new okhttp3.OkHttpClient())
                .build();
    }

}
