/*
 * Serializable Gson model of one image service setting: a kind, a key and a cx value, each null
 * when absent.
 */
package me.evdezo.android.data.model.json;

import java.io.Serializable;

public class ImageServerSetting implements Serializable {
    private String kind;
    private String key;
    private String cx;

    public String getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    public String getCx() {
        return cx;
    }
}
