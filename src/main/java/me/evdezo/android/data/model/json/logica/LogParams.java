/*
 * Gson model for the "log_params" object of a media payload, with five Integer ids read from their
 * snake_case keys.
 */
package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

public class LogParams {

    /**
     * Every field is an Integer wrapper, so an absent key stays null and assigning it to an int
     * throws NullPointerException. Each value must fit in a Java int for Gson to read it.
     */
    @SerializedName("media_id")
    private Integer mediaId;
    @SerializedName("dc")
    private Integer dc;
    @SerializedName("uid")
    private Integer uid;
    @SerializedName("udid")
    private Integer udid;
    @SerializedName("meta_id")
    private Integer metaId;

    public Integer getMediaId() {
        return mediaId;
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public Integer getDc() {
        return dc;
    }

    public void setDc(Integer dc) {
        this.dc = dc;
    }

    public Integer getUdid() {
        return udid;
    }

    public void setUdid(Integer udid) {
        this.udid = udid;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getMetaId() {
        return metaId;
    }

    public void setMetaId(Integer metaId) {
        this.metaId = metaId;
    }

}
