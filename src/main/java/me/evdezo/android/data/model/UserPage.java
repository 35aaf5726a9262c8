/*
 * Pairs paging metadata with one page of raw JsonUser objects; both are set once and returned
 * unchanged.
 */
package me.evdezo.android.data.model;

import java.util.List;

import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.Meta;

public class UserPage {
    private final Meta.Paging paging;
    private final List<JsonUser> users;

    public UserPage(Meta.Paging paging, List<JsonUser> users) {
        this.paging = paging;
        this.users = users;
    }

    public Meta.Paging getPaging() {
        return paging;
    }

    public List<JsonUser> getUsers() {
        return users;
    }
}
