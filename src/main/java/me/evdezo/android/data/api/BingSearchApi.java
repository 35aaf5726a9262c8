/*
 * Lazily builds and caches one BingSearchService through Retrofit, with Gson decoding and RxJava
 * call adaptation, over a plain OkHttpClient that has no interceptors.
 */
package me.evdezo.android.data.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BingSearchApi {

    private static BingSearchService service;

    /**
     * Lazy init under a lock: the first caller builds the service, and every later caller gets
     * that same instance.
     */
    public static synchronized BingSearchService getService() {
        if (service == null) {
            service = buildRetrofit().create(BingSearchService.class);
        }
        return service;
    }

    private static Retrofit buildRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://api.datamarket.azure.com/Bing/Search/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(new okhttp3.OkHttpClient())
                .build();
    }

}
