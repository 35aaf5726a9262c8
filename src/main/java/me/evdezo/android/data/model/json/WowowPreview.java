/*
 * Preview state made of an active flag and a list of Topic records.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WowowPreview {
    private boolean active;

    /**
     * Starts as an empty list, so when the topics key is absent, getTopics returns an empty list
     * rather than null.
     */
    @SerializedName("topics")
    private List<Topic> topics = new ArrayList<Topic>();

    public boolean isActive() {
        return active;
    }

    public List<Topic> getTopics() {
        return topics;
    }

}
