/*
 * Gson target for a reply whose only exposed value is a token string nested inside resources.
 */
package me.evdezo.android.data.model.json;

public class TokenResponse {

    public class Resources {
        private String token;

        public String getToken() {
            return token;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
