/*
 * Lazily builds and caches one Retrofit-backed AzureSearchService that decodes JSON with Gson and
 * returns RxJava Observables. Its OkHttp client adds a multipart/form-data Content-Type header to
 * every request through ContentTypeInterceptor.
 */
package me.evdezo.android.data.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AzureSearchApi {

    private static AzureSearchService service;

    /**
     * Synchronized so that concurrent first calls build only one service, and every later call
     * returns the cached instance.
     */
    public static synchronized AzureSearchService getService() {
        if (service == null) {
            service = buildRetrofit().create(AzureSearchService.class);
        }
        return service;
    }

    private static Retrofit buildRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://api.cognitive.microsoft.com/bing/v5.0/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildClient())
                .build();
    }

    private static okhttp3.OkHttpClient buildClient() {
        return new okhttp3.OkHttpClient().newBuilder()
                .addInterceptor(new ContentTypeInterceptor("multipart/form-data"))
                .build();
    }

}
