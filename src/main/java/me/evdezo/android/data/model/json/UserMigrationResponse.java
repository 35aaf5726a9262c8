/*
 * Gson target for a user-migration reply. meta sits beside resources, which holds both a token and
 * the user_migration object, each read through its own getter.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class UserMigrationResponse {

    public class Resources {
        private String token;

        @SerializedName("user_migration")
        private JsonUserMigration userMigration;

        public JsonUserMigration getUserMigration() {
            return userMigration;
        }

        public String getToken() {
            return token;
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
