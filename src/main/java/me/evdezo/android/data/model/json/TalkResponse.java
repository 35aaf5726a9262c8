/*
 * Gson target for a single-talk reply, with meta beside resources and the talk itself nested
 * inside resources.
 */
package me.evdezo.android.data.model.json;

public class TalkResponse {

    public class Resources {
        private JsonTalk talk;

        public JsonTalk getTalk() {
            return talk;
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
