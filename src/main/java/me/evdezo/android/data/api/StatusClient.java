/*
 * Lazily builds and caches one StatusApi on the first getService call. It uses default Gson and a
 * bare OkHttp client with no interceptors, so status requests carry no user agent or auth headers.
 * There is no clear method, so the instance lasts for the whole process.
 */
package me.evdezo.android.data.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class StatusClient {

    private static final String baseUrl = "http://topictalk.example/status/staging/ ";

    private static StatusApi service = null;

    public static synchronized StatusApi getService() {
        if (service == null) {
            Retrofit retrofit = createRetrofit();
            service = retrofit.create(StatusApi.class);
        }
        return service;
    }

    private static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(new okhttp3.OkHttpClient())
                .build();
    }
}
