/*
 * Declares one endpoint, a GET of status.json sent with Cache-Control: no-store, so no cache may
 * keep the response.
 */
package me.evdezo.android.data.api;

import me.evdezo.android.data.model.json.EvdezoStatus;

import retrofit2.http.GET;
import retrofit2.http.Headers;

import rx.Observable;

public interface StatusApi {
    @GET("status.json")
    @Headers("Cache-Control: no-store")
    Observable<EvdezoStatus> getStatus();
}
