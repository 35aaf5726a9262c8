package me.evdezo.android.data.model;

import java.util.List;

import me.evdezo.android.data.model.json.ImageRequest;

/**
 * Result of one image search: the words searched, the NG words removed from the query, and the
 * images found.
 */
public class SearchResult {
    private final String words;
    private final String ngWords;
    private final List<ImageRequest> images;

    public SearchResult(String words, String ngWords, List<ImageRequest> images) {
        this.words = words;
        this.ngWords = ngWords;
        this.images = images;
    }

    public String getNgWords() {
        return ngWords;
    }

    public List<ImageRequest> getImages() {
        return images;
    }
}
