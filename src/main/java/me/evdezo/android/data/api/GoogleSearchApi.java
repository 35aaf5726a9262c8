/*
 * Lazily creates one Retrofit GoogleSearchService aimed at the Google APIs host, or at the
 * ServerSetting override, using Gson conversion and RxJava call adapters.
 */
package me.evdezo.android.data.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoogleSearchApi {

    private static GoogleSearchService service;

    /**
     * Synchronized so concurrent first calls build the service only once; later calls return the
     * cached instance.
     */
    public static synchronized GoogleSearchService getService() {
        if (service == null) {
            service = buildRetrofit().create(GoogleSearchService.class);
        }
        return service;
    }

    private static Retrofit buildRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://www.googleapis.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(new okhttp3.OkHttpClient())
                .build();
    }

}
