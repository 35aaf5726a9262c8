/*
 * Gson model of one notification as the server sends it. InformationItem reads its type, time,
 * talk, topic and relation lists to build a row. Snake_case keys are mapped with SerializedName
 * and the other fields by name.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class JsonInformation {

    private int id;

    /**
     * Decides how InformationItem picks the talk and the user; like_to_my_talk and
     * follow_to_my_topic are handled apart from all other values.
     */
    private String type;

    @SerializedName("updated_at")
    private Date updatedAt;

    private boolean read;

    private int count;

    private JsonTag tag;

    private JsonTalk talk;

    private JsonTopic topic;

    private JsonUser user;

    /**
     * The relation lists stay null when their keys are missing; InformationItem checks
     * relationUsers and relationTalks for null before using them.
     */
    @SerializedName("relation_users")
    private List<JsonUser> relationUsers;

    @SerializedName("relation_talks")
    private List<JsonTalk> relationTalks;

    @SerializedName("relation_topics")
    private List<JsonTopic> relationTopics;

    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public JsonTag getTag() {
        return tag;
    }

    public JsonTalk getTalk() {
        return talk;
    }

    public JsonTopic getTopic() {
        return topic;
    }

    public JsonUser getUser() {
        return user;
    }

    public List<JsonUser> getRelationUsers() {
        return relationUsers;
    }

    public List<JsonTalk> getRelationTalks() {
        return relationTalks;
    }
}
