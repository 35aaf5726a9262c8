/*
 * Holds the token read from the JSON key "token".
 */
package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

public class JsonLogicaAuth {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

}
