/*
 * Serializable Gson model of one banner, with snake_case JSON keys mapped through SerializedName.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {

    private String kind;
    @SerializedName("service_url")
    private String serviceUrl;
    @SerializedName("content_url")
    private String contentUrl;
    /**
     * Boxed so that a missing content_height stays null rather than 0.
     */
    @SerializedName("content_height")
    private Integer contentHeight;

    public String getKind() {
        return kind;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Integer getContentHeight() {
        return contentHeight;
    }
}
