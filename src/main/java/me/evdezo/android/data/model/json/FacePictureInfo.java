/*
 * Serializable Gson model of a face picture: its url and two int colors, color and icon_color,
 * each 0 when absent from the JSON.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacePictureInfo implements Serializable {

    private String url;
    private int color;
    @SerializedName("icon_color")
    private int iconColor;

    public String getUrl() {
        return url;
    }

    public int getColor() {
        return color;
    }

    public int getIconColor() {
        return iconColor;
    }
}
