/*
 * Declares the GET customsearch/v1 call, returning an RxJava Observable. num is a boxed Integer so
 * that callers can pass null, and Retrofit leaves a null query value out of the URL.
 */
package me.evdezo.android.data.api;

import me.evdezo.android.data.model.json.google.GoogleSearchResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleSearchService {

    @GET("customsearch/v1")
    rx.Observable<GoogleSearchResponse> search(
            @Query("key") String key,
            @Query("cx") String cx,
            @Query("searchType") String searchType,
            @Query("num") Integer num,
            @Query("q") String keyword
    );

}
