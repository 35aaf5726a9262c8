/*
 * Declares the GET v1/Image search call, which takes an Authorization header and sends keyword,
 * response format and adult filter as query parameters; the format parameter's name is literally
 * $format.
 */
package me.evdezo.android.data.api;

import me.evdezo.android.data.model.json.bing.BingSearchResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface BingSearchService {

    @GET("v1/Image")
    rx.Observable<BingSearchResponse> search(
            @Header("Authorization") String auth,
            @Query("Query") String keyword,
            @Query("$format") String format,
            @Query("Adult") String adult
    );

}
