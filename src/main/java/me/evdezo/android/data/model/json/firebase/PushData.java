/*
 * Copies a flat string map of push payload keys into typed fields once, in the constructor, and
 * the getters only read them back. Missing keys leave strings null, ints 0 and isManual false.
 */
package me.evdezo.android.data.model.json.firebase;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class PushData implements Serializable {

    private String alert;
    private String innerAlert;
    private int badge;
    private String category;
    private int topicId;
    private int talkId;
    private String sound;
    private String url;
    private boolean isManual;
    private String searchKeyword;
    private String type;
    private String pushId;

    public PushData(Map<String, String> data) {
        this.alert = data.get("alert");
        this.innerAlert = data.get("inner_alert");

        // Numeric keys go through Integer.parseInt, which throws NumberFormatException for values
        // such as "" or "3a". One bad value therefore aborts the whole construction.
        if (data.get("badge") != null) {
            this.badge = Integer.parseInt(data.get("badge"));
        }
        if (data.get("topic_id") != null) {
            this.topicId = Integer.parseInt(data.get("topic_id"));
        }
        if (data.get("talk_id") != null) {
            this.talkId = Integer.parseInt(data.get("talk_id"));
        }

        this.sound = data.get("sound");
        this.url = data.get("url");
        this.category = data.get("category");
        // Only the text "true", in any letter case, gives true; "1" or "yes" give false.
        this.isManual = data.get("is_manual") != null && Boolean.parseBoolean(data.get("is_manual"));
        this.searchKeyword = data.get("search_keyword");
        this.type = data.get("type");
        this.pushId = data.get("push_id");
    }

    public String getAlert() {
        return this.alert;
    }

    /**
     * Falls back to alert when inner_alert is null or empty.
     */
    public String getInnerAlert() {
        return !TextUtils.isEmpty(this.innerAlert) ? this.innerAlert : this.alert;
    }

    /**
     * Only a badge of exactly 1 counts: "2" parses to 2 and gives false.
     */
    public boolean hasBadge() {
        return this.badge == 1;
    }

    public String getCategory() {
        return category;
    }

    public int getTopicId() {
        return this.topicId;
    }

    public int getTalkId() {
        return this.talkId;
    }

    public String getSound() {
        return this.sound;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isManual() {
        return this.isManual;
    }

    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    public String getType() {
        return this.type;
    }

    /**
     * An empty string counts as no alert, the same as null.
     */
    public boolean hasAlert() {
        return !TextUtils.isEmpty(this.alert);
    }

    public String getPushId() {
        return this.pushId;
    }
}
