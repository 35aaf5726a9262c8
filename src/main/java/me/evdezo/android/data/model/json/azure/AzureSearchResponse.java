/*
 * Turns a search response whose items arrive under the JSON key "value" into ImageRequest objects.
 * getImageRequests walks each BingImageItem and calls its getImageRequest. That call pulls the
 * image and page addresses out of the "r" query parameter of contentUrl and hostPageUrl, and
 * passes thumbnailUrl and the name along unchanged. A missing item list gives an empty list, never
 * null.
 */
package me.evdezo.android.data.model.json.azure;

import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.error.ServiceException;

public class AzureSearchResponse {
    @SerializedName("value")
    List<BingImageItem> items;

    public List<ImageRequest> getImageRequests() {
        List<ImageRequest> imageRequests = new ArrayList<>();

        if (items != null) {
            for (BingImageItem item : items){
                imageRequests.add(item.getImageRequest());
            }
        }

        return imageRequests;
    }

    public class BingImageItem {

        private final static String BING_URL_PARAMETER_KEY = "r";
        private final static String HTTP = "http";

        @SerializedName("name")
        String imageName;

        String contentUrl;
        String thumbnailUrl;
        String hostPageUrl;

        public ImageRequest getImageRequest() {
            return new ImageRequest(getContentUrl(), getImageSourceUrl(), imageName, null, thumbnailUrl);
        }

        /**
         * Reads the decoded "r" parameter from contentUrl. A value that is empty or lacks "http"
         * is logged to Crashlytics as a non-fatal ServiceException and returned either way, so the
         * request can carry a null or non-http content URL.
         */
        private String getContentUrl() {
            Uri imageUrl = Uri.parse(contentUrl);
            String url = imageUrl.getQueryParameter(BING_URL_PARAMETER_KEY);

            if (TextUtils.isEmpty(url) || !url.contains(HTTP)) {
                Crashlytics.logException(new ServiceException("error occurred! bing contentUrl is nothing!!!"));
            }
            return url;
        }

        /**
         * Same extraction for the host page, but here an empty or non-http value becomes null. An
         * "https" value passes because it contains "http".
         */
        private String getImageSourceUrl() {
            Uri sourceUri = Uri.parse(hostPageUrl);
            String url = sourceUri.getQueryParameter(BING_URL_PARAMETER_KEY);

            if (TextUtils.isEmpty(url) || !url.contains(HTTP)) {
                return null;
            }

            return url;
        }
    }
}
