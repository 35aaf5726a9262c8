/*
 * Gson model for the "media" object of a media payload: ids, name, publish window and status, DRM
 * type, license list, playable sources and a Values holder. Getters and setters are plain field
 * access. The exception is licenses, which has only a getter and so is set only by
 * deserialization.
 */
package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Media {

    @SerializedName("media_id")
    private Integer mediaId;
    @SerializedName("name")
    private String name;
    /**
     * Object-typed fields accept any JSON shape, and Gson fills them with a String, a Double, a
     * List or a Map. An integer 5 therefore arrives as 5.0 and an array as a List, so callers must
     * check the type before casting.
     */
    @SerializedName("thumbnail_image_url")
    private Object thumbnailImageUrl;
    @SerializedName("thumbnail_gif_url")
    private Object thumbnailGifUrl;
    @SerializedName("thumbnail_tile_urls")
    private Object thumbnailTileUrls;
    /**
     * publish_start_at is typed String and can be used as text directly. publish_end_at below is
     * an Object and needs the type check noted above.
     */
    @SerializedName("publish_start_at")
    private String publishStartAt;
    @SerializedName("publish_end_at")
    private Object publishEndAt;
    @SerializedName("publish_status")
    private Integer publishStatus;
    /**
     * Integer and Boolean wrappers stay null when their key is absent.
     */
    @SerializedName("drm_type")
    private Integer drmType;
    @SerializedName("allow_direct_access_flg")
    private Boolean allowDirectAccessFlg;
    @SerializedName("license_info")
    private List<License> licenses;
    /**
     * Left null when "sources" is missing, and getSources returns that null rather than an empty
     * list.
     */
    @SerializedName("sources")
    private List<Source> sources = null;
    @SerializedName("values")
    private Values values;

    public Integer getMediaId() {
        return mediaId;
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(Object thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public Object getThumbnailGifUrl() {
        return thumbnailGifUrl;
    }

    public void setThumbnailGifUrl(Object thumbnailGifUrl) {
        this.thumbnailGifUrl = thumbnailGifUrl;
    }

    public Object getThumbnailTileUrls() {
        return thumbnailTileUrls;
    }

    public void setThumbnailTileUrls(Object thumbnailTileUrls) {
        this.thumbnailTileUrls = thumbnailTileUrls;
    }

    public String getPublishStartAt() {
        return publishStartAt;
    }

    public void setPublishStartAt(String publishStartAt) {
        this.publishStartAt = publishStartAt;
    }

    public Object getPublishEndAt() {
        return publishEndAt;
    }

    public void setPublishEndAt(Object publishEndAt) {
        this.publishEndAt = publishEndAt;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Integer publishStatus) {
        this.publishStatus = publishStatus;
    }

    public Integer getDrmType() {
        return drmType;
    }

    public void setDrmType(Integer drmType) {
        this.drmType = drmType;
    }

    public Boolean getAllowDirectAccessFlg() {
        return allowDirectAccessFlg;
    }

    public void setAllowDirectAccessFlg(Boolean allowDirectAccessFlg) {
        this.allowDirectAccessFlg = allowDirectAccessFlg;
    }

    public List<Source> getSources() {
        return sources;
    }

    public void setSources(List<Source> sources) {
        this.sources = sources;
    }

    public Values getValues() {
        return values;
    }

    public void setValues(Values values) {
        this.values = values;
    }

    public List<License> getLicenses() {
        return licenses;
    }

}
