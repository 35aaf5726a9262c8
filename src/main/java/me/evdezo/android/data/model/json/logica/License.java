/*
 * Gson model for one entry of Media's "license_info" list, holding its type and license_url
 * strings.
 */
package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

public class License {

    private String type;
    @SerializedName("license_url")
    private String licenseUrl;

    public String getType() {
        return type;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

}
