/*
 * Declares the playback endpoints: an auth exchange for an int id, a resume point lookup, a
 * playback auth for a product and stream hash, and a history write. The first three return RxJava
 * Observables. addHistory returns a plain Call, so the caller must execute or enqueue it for the
 * request to be sent.
 */
package me.evdezo.android.data.api;

import me.evdezo.android.data.model.json.JsonResumePoint;
import me.evdezo.android.data.model.json.logica.JsonLogicaAuth;
import me.evdezo.android.data.model.json.logica.JsonVcmsMedia;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlaybackService {

    /**
     * This path starts with a slash, so Retrofit resolves it from the host root and ignores any
     * path in the base URL; the resume point and history paths do not do this.
     */
    @FormUrlEncoded
    @POST("/api/v1/wol/users/auth")
    rx.Observable<JsonLogicaAuth> authWol(@Field("wol_id") int wolId);

    @GET("api/v1/playback/resume_point")
    rx.Observable<JsonResumePoint> getResumePoint(
            @Header("Authorization") String auth,
            @Header("x-user-id") int accountId,
            @Query("user_id") int tryUserId,
            @Query("meta_id") int tryProductId
    );

    @FormUrlEncoded
    @POST("/api/v1/playback/auth")
    rx.Observable<JsonVcmsMedia> authPlayback(
            @Header("Authorization") String auth,
            @Header("x-user-id") int tryUserId,
            @Field("meta_id") int tryProductId,
            @Field("vuid") String streamHash
    );

    @FormUrlEncoded
    @POST("api/v1/users/histories/add")
    Call<Object> addHistory(
            @Header("Authorization") String auth,
            @Header("x-user-id") int tryUserId,
            @Field("user_id") int accountId,
            @Field("meta_id") int metaId,
            @Field("user_device_id") String deviceId,
            @Field("psid") String publicStreamId,
            @Field("resume_point") long resumePoint,
            @Field("reach_to_end_flag") int reachToEndFlag
    );

}
