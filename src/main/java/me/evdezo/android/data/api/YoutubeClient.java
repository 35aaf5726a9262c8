/*
 * Lazily builds and caches one YoutubeApi on the first getService call, with YoutubeApi paths
 * resolved against the YouTube Data API base URL passed through ServerSetting.url. The cached
 * instance is never cleared.
 */
package me.evdezo.android.data.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class YoutubeClient {

    private static final String baseUrl = "https://www.googleapis.com/youtube/v3/";

    private static YoutubeApi service = null;

    public static synchronized YoutubeApi getService() {
        if (service == null) {
            Retrofit retrofit = createRetrofit();
            service = retrofit.create(YoutubeApi.class);
        }
        return service;
    }

    private static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(createHttpClient())
                .build();
    }

    /**
     * Each request leaves with the fixed Referer header added by RefererInterceptor. No other
     * interceptors are installed, so no user agent or auth headers are added.
     */
    private static okhttp3.OkHttpClient createHttpClient() {
        return new okhttp3.OkHttpClient()
                .newBuilder()
                .addInterceptor(new RefererInterceptor("http://ios.topictalk.example"))
                .build();
    }
}
