/*
 * Gson model for a metadata record; LogParams carries a meta_id of the same name. Each field maps
 * one snake_case key. Getters and setters only read and write fields, with no checks or
 * conversion.
 */
package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

public class Meta {

    /**
     * Integer fields stay null when their key is absent or JSON null, so read them as Integer or
     * check for null before unboxing to int.
     */
    @SerializedName("meta_id")
    private Integer metaId;
    @SerializedName("ref_id")
    private String refId;
    @SerializedName("name")
    private String name;
    @SerializedName("name_ruby")
    private String nameRuby;
    @SerializedName("type")
    private String type;
    @SerializedName("meta_schema_id")
    private Integer metaSchemaId;
    @SerializedName("header")
    private String header;
    @SerializedName("description")
    private String description;
    /**
     * thumbnail_url and thumbnail_copyright are typed Object, so Gson may store a String, a
     * Double, a List or a Map here. A URL string comes back as a String, but a number such as 3
     * comes back as 3.0.
     */
    @SerializedName("thumbnail_url")
    private Object thumbnailUrl;
    @SerializedName("thumbnail_copyright")
    private Object thumbnailCopyright;
    @SerializedName("push_rank")
    private Integer pushRank;
    @SerializedName("build/intermediates/exploded-aar/com.squareup.leakcanary/leakcanary-android/1.3.1/res/values")
    private Object values;
    @SerializedName("rights_control_type")
    private Integer rightsControlType;
    /**
     * duration is an Object too: a JSON 90 becomes the Double 90.0, while a string "90" stays a
     * String. Code that needs a number must handle both.
     */
    @SerializedName("duration")
    private Object duration;
    @SerializedName("publish_status")
    private Integer publishStatus;
    /**
     * Both delivery window fields are Objects rather than Strings. Either one may be null when its
     * key is missing or JSON null.
     */
    @SerializedName("delivery_start_at")
    private Object deliveryStartAt;
    @SerializedName("delivery_end_at")
    private Object deliveryEndAt;
    /**
     * Of the publish window, only the start is typed String. publish_end_at stays Object and needs
     * a type check before use.
     */
    @SerializedName("publish_start_at")
    private String publishStartAt;
    @SerializedName("publish_end_at")
    private Object publishEndAt;

    /**
     * Setters let callers change a deserialized record in place. No field depends on another, so
     * nothing else needs updating after a set.
     */
    public Integer getMetaId() {
        return metaId;
    }

    public void setMetaId(Integer metaId) {
        this.metaId = metaId;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameRuby() {
        return nameRuby;
    }

    public void setNameRuby(String nameRuby) {
        this.nameRuby = nameRuby;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getMetaSchemaId() {
        return metaSchemaId;
    }

    public void setMetaSchemaId(Integer metaSchemaId) {
        this.metaSchemaId = metaSchemaId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(Object thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Object getThumbnailCopyright() {
        return thumbnailCopyright;
    }

    public void setThumbnailCopyright(Object thumbnailCopyright) {
        this.thumbnailCopyright = thumbnailCopyright;
    }

    public Integer getPushRank() {
        return pushRank;
    }

    public void setPushRank(Integer pushRank) {
        this.pushRank = pushRank;
    }

    public Object getValues() {
        return values;
    }

    public void setValues(Object values) {
        this.values = values;
    }

    public Integer getRightsControlType() {
        return rightsControlType;
    }

    public void setRightsControlType(Integer rightsControlType) {
        this.rightsControlType = rightsControlType;
    }

    public Object getDuration() {
        return duration;
    }

    public void setDuration(Object duration) {
        this.duration = duration;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Integer publishStatus) {
        this.publishStatus = publishStatus;
    }

    public Object getDeliveryStartAt() {
        return deliveryStartAt;
    }

    public void setDeliveryStartAt(Object deliveryStartAt) {
        this.deliveryStartAt = deliveryStartAt;
    }

    public Object getDeliveryEndAt() {
        return deliveryEndAt;
    }

    public void setDeliveryEndAt(Object deliveryEndAt) {
        this.deliveryEndAt = deliveryEndAt;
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
}
