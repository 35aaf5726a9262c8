/*
 * Gson model of a notification list response, with meta alongside resources.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class InformationResponse {

    private Meta meta;
    private Resources resources;

    public Meta getMeta() {
        return meta;
    }

    public Resources getResources() {
        return resources;
    }

    public class Resources {
        /**
         * Gson fills this list by field name from the notifications key, and getInformation
         * returns it.
         */
        private List<JsonInformation> notifications;

        public List<JsonInformation> getInformation() {
            return notifications;
        }
    }
}
