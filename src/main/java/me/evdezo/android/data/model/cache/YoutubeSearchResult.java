/*
 * Holds a search query and its label together with the YoutubeSearchResponse it produced, all set
 * once in the constructor. The label has no getter here, so only the query and the response can be
 * read back.
 */
package me.evdezo.android.data.model.cache;

import me.evdezo.android.data.model.json.YoutubeSearchResponse;

public class YoutubeSearchResult {
    private String label;
    private String query;
    private YoutubeSearchResponse response;

    public YoutubeSearchResult(String label, String query, YoutubeSearchResponse response) {
        this.label = label;
        this.query = query;
        this.response = response;
    }

    public String getQuery() {
        return query;
    }

    public YoutubeSearchResponse getResponse() {
        return response;
    }
}
