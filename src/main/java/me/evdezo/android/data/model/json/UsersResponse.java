/*
 * Gson target for a user-list reply, pairing meta with the users list held inside resources.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class UsersResponse {

    public class Resources {
        private List<JsonUser> users;

        public List<JsonUser> getUsers() {
            return users;
        }
    }

    private Meta meta;
    private Resources resources;

    public Meta getMeta() {
        return meta;
    }

    public Resources getResources() {
        return resources;
    }
}
