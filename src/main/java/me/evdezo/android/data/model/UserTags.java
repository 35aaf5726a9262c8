/*
 * Links a User to a list of JsonTag objects; the user is fixed, while setTags can replace the
 * list.
 */
package me.evdezo.android.data.model;

import java.util.List;

import me.evdezo.android.data.model.json.JsonTag;

public class UserTags {
    private final User user;
    private List<JsonTag> tags;

    public UserTags(User user, List<JsonTag> tags) {
        this.user = user;
        this.tags = tags;
    }

    public User getUser() {
        return user;
    }

    public List<JsonTag> getTags() {
        return tags;
    }

    public void setTags(List<JsonTag> tags) {
        this.tags = tags;
    }
}
