/*
 * Gson model for a media payload: the "media" object, a "tracking" flag and the "log_params"
 * object. tracking is a Boolean wrapper, so an absent key reads as null rather than false, and
 * unboxing it then throws.
 */
package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

public class JsonVcmsMedia {

    @SerializedName("media")
    private Media media;
    @SerializedName("tracking")
    private Boolean tracking;
    @SerializedName("log_params")
    private LogParams logParams;

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Boolean getTracking() {
        return tracking;
    }

    public void setTracking(Boolean tracking) {
        this.tracking = tracking;
    }

    public LogParams getLogParams() {
        return logParams;
    }

    public void setLogParams(LogParams logParams) {
        this.logParams = logParams;
    }

}
