/*
 * Wraps a Meta, which is the type from the json package and not the logica one, and a Resources
 * that holds the ParsedWords result. Any level is null when it was not filled.
 */
package me.evdezo.android.data.model.json.google;

import me.evdezo.android.data.model.json.Meta;
import me.evdezo.android.data.model.json.ParsedWords;

public class ParsedWordsResponse {

    private Meta meta;
    private Resources resources;

    public Meta getMeta() {
        return meta;
    }

    public Resources getResources() {
        return resources;
    }

    public class Resources {
        private ParsedWords result;

        public ParsedWords getResult() {
            return result;
        }
    }
}
