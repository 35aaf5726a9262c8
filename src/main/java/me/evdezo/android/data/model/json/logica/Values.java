/*
 * Gson model for Media's "values" object, holding only the string read from the key "laurl".
 */
package me.evdezo.android.data.model.json.logica;

import com.google.gson.annotations.SerializedName;

public class Values {

    @SerializedName("laurl")
    private String laurl;

    public String getLaurl() {
        return laurl;
    }

    public void setLaurl(String laurl) {
        this.laurl = laurl;
    }

}
