/*
 * Gson target for a preview authorization reply; the single object it exposes is read from
 * resources under its annotated snake_case key.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class WowowAuthResponse {

    public class Resources {
        @SerializedName("wowow_preview_auth")
        private JsonWowowPreviewAuth wowowPreviewAuth;

        public JsonWowowPreviewAuth getWowowPreviewAuth() {
            return wowowPreviewAuth;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
