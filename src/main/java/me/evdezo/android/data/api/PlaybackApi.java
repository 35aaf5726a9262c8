/*
 * Lazily builds and caches one PlaybackService with Retrofit, Gson conversion and RxJava call
 * adaptation. The client comes from a fresh OkHttpClient builder with no interceptors, so no auth,
 * version or platform header is added here; the service methods take Authorization as a parameter
 * instead.
 */
package me.evdezo.android.data.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlaybackApi {

    private static PlaybackService service;

    public static synchronized PlaybackService getService() {
        if (service == null) {
            service = buildRetrofit().create(PlaybackService.class);
        }
        return service;
    }

    private static Retrofit buildRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://playback-api.example/"))
                .addConverterFactory(GsonConverterFactory.create(new com.google.gson.Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildClient())
                .build();
    }

    private static okhttp3.OkHttpClient buildClient() {
        return new okhttp3.OkHttpClient().newBuilder().build();
    }

}
