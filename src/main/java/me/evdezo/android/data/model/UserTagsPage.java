/*
 * Pairs paging metadata with a list of UserTags entries; both are set once at construction and
 * returned as stored.
 */
package me.evdezo.android.data.model;

import java.util.List;

import me.evdezo.android.data.model.json.Meta;

public class UserTagsPage {
    private final Meta.Paging paging;
    private final List<UserTags> userTags;

    public UserTagsPage(Meta.Paging paging, List<UserTags> userTags) {
        this.paging = paging;
        this.userTags = userTags;
    }

    public Meta.Paging getPaging() {
        return paging;
    }

    public List<UserTags> getUserTags() {
        return userTags;
    }
}
