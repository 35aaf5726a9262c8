package me.evdezo.android.data.model.json;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class WowowPreview {
    private boolean active;

    /**
     * Starts as an empty list rather than null.
     */
    @c_2(a = "topics")
    private List<Topic> topics = new ArrayList<Topic>();

    public boolean isActive() {
        return active;
    }

    public List<Topic> getTopics() {
        return topics;
    }

}
