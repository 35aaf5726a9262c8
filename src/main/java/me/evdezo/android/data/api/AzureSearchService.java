/*
 * Declares the GET images/search call as an RxJava Observable. The subscription key goes in a
 * header, and the keyword, result count, size and safe-search level go in as query parameters.
 */
package me.evdezo.android.data.api;

import me.evdezo.android.data.model.json.azure.AzureSearchResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface AzureSearchService {

    @GET("images/search")
    rx.Observable<AzureSearchResponse> search(
            @Header("Ocp-Apim-Subscription-Key") String key,
            @Query("q") String keyword,
            @Query("count") int count,
            @Query("size") String size,
            @Query("safeSearch") String safeSearch
    );

}
