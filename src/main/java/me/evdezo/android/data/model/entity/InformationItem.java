/*
 * Flattens one JsonInformation notification into the type, time, talk, topic and user that a row
 * shows, choosing each by notification type. The constructor picks the talk first and then derives
 * the topic and the user from it, so the order of the two switches matters.
 */
package me.evdezo.android.data.model.entity;

import java.io.Serializable;
import java.util.Date;

import me.evdezo.android.data.model.json.JsonInformation;
import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.JsonUser;

public class InformationItem implements Serializable {
    private String type;
    private Date updatedAt;
    private JsonTalk talk;
    private JsonTopic topic;
    private JsonUser user;

    /**
     * appUserId is used to skip the viewer's own talks among the relation talks. A null type
     * throws NullPointerException in the string switch.
     */
    public InformationItem(JsonInformation json, int appUserId) {
        this.type = json.getType();
        this.updatedAt = json.getUpdatedAt();

        switch (type) {
            case "like_to_my_talk":
                this.talk = json.getTalk();
                break;
            case "follow_to_my_topic":
                this.talk = null;
                break;
            default:
                //ご自分も含まれているため、他人が含まれていれば使う
                if (json.getRelationTalks() != null) {
                    // The first talk whose author is someone else is taken. If every talk is the
                    // viewer's own or has no user, talk stays null.
                    for (JsonTalk candidate : json.getRelationTalks()) {
                        if (candidate.getUser() != null) {
                            if (candidate.getUser().getId() != appUserId) {
                                this.talk = candidate;
                                break;
                            }
                        }
                    }
                }
                break;
        }

        // The notification's own topic wins, and the chosen talk's topic is used only when that is
        // absent.
        this.topic = (json.getTopic() == null && talk != null) ? talk.getTopic() : json.getTopic();

        switch (type) {
            case "follow_to_my_topic":
            case "like_to_my_talk":
                // These two types show the first relation user, or null when the list is missing
                // or empty. Other types take the chosen talk's author.
                this.user = (json.getRelationUsers() != null && json.getRelationUsers().size() > 0) ? json.getRelationUsers().get(0) : null;
                break;
            default:
                this.user = talk != null ? talk.getUser() : null;
                break;
        }
    }

    public String getType() {
        return type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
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
}
