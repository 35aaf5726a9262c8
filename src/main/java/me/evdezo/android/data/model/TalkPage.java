/*
 * Holds paging metadata together with a list of unconverted JsonTalk objects, both set once at
 * construction and returned as stored.
 */
package me.evdezo.android.data.model;

import java.util.List;

import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.data.model.json.Meta;

public class TalkPage {
    private final Meta.Paging paging;
    private final List<JsonTalk> talks;

    public TalkPage(Meta.Paging paging, List<JsonTalk> talks) {
        this.paging = paging;
        this.talks = talks;
    }

    public List<JsonTalk> getTalks() {
        return talks;
    }
}
