/*
 * Converts the "items" array of a search response into ImageRequest objects, one per item, and
 * returns an empty list when the array is absent. Each item decides for itself how much metadata
 * to pass on.
 */
package me.evdezo.android.data.model.json.google;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.model.json.ImageRequest;

public class GoogleSearchResponse {

    @SerializedName("items")
    private List<GoogleImageItem> googleImageItems;

    public List<ImageRequest> getImageRequests() {
        List<ImageRequest> imageRequests = new ArrayList<>();

        if (googleImageItems != null) {
            for (GoogleImageItem item : googleImageItems){
                imageRequests.add(item.getImageRequest());
            }
        }

        return imageRequests;
    }

    public class GoogleImageItem {
        private String link;
        private String title;
        private String displayLink;
        private String snippet;

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        public String getDisplayLink() {
            return displayLink;
        }

        public String getSnippet() {
            return snippet;
        }

        /**
         * Without both title and displayLink, only the link is forwarded and the other three
         * arguments are null.
         */
        public ImageRequest getImageRequest() {
            if (title == null || displayLink == null) {
                return new ImageRequest(link, null, null, null);
            }

            // the snippet is kept as attribution only when it names a source (出典)
            String attribution = null;
            if (snippet != null && snippet.contains("\u51fa\u5178")) {
                attribution = snippet;
            }

            // displayLink takes the second slot, which the Bing and Azure mappings fill with a
            // full page URL.
            return new ImageRequest(link, displayLink, title, attribution);
        }
    }
}
