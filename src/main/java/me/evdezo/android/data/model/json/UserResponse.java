/*
 * Gson target that unwraps a single JsonUser from resources.
 */
package me.evdezo.android.data.model.json;

public class UserResponse {

    public class Resources {
        private JsonUser user;

        public JsonUser getUser() {
            return user;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
