/*
 * Builds and caches one Retrofit-backed EvdezoApi. The first getService call creates it from a
 * Gson converter with a fixed date pattern, an RxJava call adapter and an OkHttp client whose
 * interceptors add the user agent, a client version and, when a token is stored, auth. The token
 * is read only while the client is built, so the cached service keeps that token until
 * clearService drops the instance and the next getService rebuilds it.
 */
package me.evdezo.android.data.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.evdezo.android.data.model.cache.SessionManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared EvdezoApi for the whole process.
 */
public class ApiClient {

    private static final String baseUrl = "https://api.topictalk.example/api/";

    private static final String userAgent = "Android/" + Build.VERSION.RELEASE;

    private static EvdezoApi service = null;

    /**
     * Call this after the stored token changes. It shares the class lock with getService, so a
     * clear cannot interleave with a build that is in progress.
     */
    public static synchronized void clearService() {
        service = null;
    }

    public static synchronized EvdezoApi getService(Context context) {
        if (service == null) {
            Retrofit retrofit = createRetrofit(context);
            service = retrofit.create(EvdezoApi.class);
        }
        return service;
    }

    private static Retrofit createRetrofit(Context context) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(gson);
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.url(baseUrl))
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(createHttpClient(context))
                .build();
    }

    /**
     * OkHttp runs application interceptors in the order they are added, so the user agent and
     * version interceptors come before any auth interceptor.
     */
    private static okhttp3.OkHttpClient createHttpClient(Context context) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient()
                .newBuilder()
                .addInterceptor(new UserAgentInterceptor(userAgent))
                .addInterceptor(new ClientVersionInterceptor("4.2.5"));

        // Only authenticate requests when a token is stored
        String token = SessionManager.getInstance(context).getAuthToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addInterceptor(new AuthInterceptor(token));
        }

        return builder.build();
    }
}
