/*
 * Maps a response nested under "d" and then "results" into ImageRequest objects, one per item. An
 * absent "d" gives an empty list here, and an absent "results" gives one through
 * Data.getBingImageItems.
 */
package me.evdezo.android.data.model.json.bing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.model.json.ImageRequest;

public class BingSearchResponse {

    @SerializedName("d")
    private Data data;

    public List<ImageRequest> getImageRequests() {
        List<ImageRequest> imageRequests = new ArrayList<>();

        if (data != null) {
            for (BingImageItem item : data.getBingImageItems()){
                imageRequests.add(item.getImageRequest());
            }
        }

        return imageRequests;
    }

    public class Data {

        @SerializedName("results")
        private List<BingImageItem> bingImageItems;

        public List<BingImageItem> getBingImageItems() {
            return bingImageItems == null ? new ArrayList<>() : bingImageItems;
        }
    }

    public class BingImageItem {

        private String title;

        @SerializedName("MediaUrl")
        private String mediaUrl;
        @SerializedName("SourceUrl")
        private String sourceUrl;

        /**
         * Title and SourceUrl are kept only as a pair: if either is null, both are dropped and
         * only the media URL survives. The fourth argument is always null in this mapping.
         */
        public ImageRequest getImageRequest() {
            if (title == null || sourceUrl == null) {
                return new ImageRequest(mediaUrl, null, null, null);
            }

            return new ImageRequest(mediaUrl, sourceUrl, title, null);
        }
    }
}
