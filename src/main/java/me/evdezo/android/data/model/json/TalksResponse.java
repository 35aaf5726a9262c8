/*
 * Gson target for a list-of-talks reply, with meta alongside a resources wrapper whose talks list
 * stays null if the key is absent.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class TalksResponse {

    public class Resources {
        private List<JsonTalk> talks;

        public List<JsonTalk> getTalks() {
            return talks;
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
