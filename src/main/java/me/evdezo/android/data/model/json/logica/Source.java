package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a media item's "sources" list.
 */
public class Source {

    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

}
