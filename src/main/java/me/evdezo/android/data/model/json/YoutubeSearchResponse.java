/*
 * Gson target for a YouTube search result page; only the video items have a getter.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class YoutubeSearchResponse {
    private String kind;
    private String etag;
    private String nextPageToken;
    private List<YoutubeVideoItem> items;

    public List<YoutubeVideoItem> getVideoItems() {
        return this.items;
    }
}
