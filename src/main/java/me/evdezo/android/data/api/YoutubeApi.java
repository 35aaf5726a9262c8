package me.evdezo.android.data.api;

import me.evdezo.android.data.model.json.YoutubeSearchResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Every parameter is supplied by the caller, including the API key, which goes as a query
 * parameter. maxResults is a primitive int, so it is always sent.
 */
public interface YoutubeApi {

    /**
     * @param apiKey      API key
     * @param part        resource parts
     * @param type        resource type
     * @param safeSearch  safe search setting
     * @param maxResults  maxResults
     * @param q           search keyword
     */
    @GET("search")
    Observable<YoutubeSearchResponse> searchVideos(
            @Query("key") String apiKey,
            @Query("part") String part,
            @Query("type") String type,
            @Query("safeSearch") String safeSearch,
            @Query("maxResults") int maxResults,
            @Query("q") String q);
}
