/*
 * Declares a single GET ad request whose XML response is parsed into a Nast object. Key, package,
 * platform, format, size, device fields, accepted types, placement and an int dnt flag all go in
 * as query parameters.
 */
package me.evdezo.android.data.api;

import me.evdezo.android.data.model.json.Nast;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NastService {

    @GET("ad")
    rx.Observable<Nast> getAd(
            @Query("sdk_key") String key,
            @Query("package_name") String pkgName,
            @Query("platform") String devicePlatform,
            @Query("format") String format,
            @Query("size") String size,
            @Query("idfa") String idfa,
            @Query("model") String model,
            @Query("brand") String brand,
            @Query("os") String os,
            @Query("device_ip") String deviceIp,
            @Query("accept") String accept,
            @Query("placement") String placement,
            @Query("dnt") int mayoDnt
    );

}
