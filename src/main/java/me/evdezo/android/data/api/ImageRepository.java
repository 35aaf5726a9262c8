/*
 * Runs a blocking image search against one of three search services, chosen by the kind string of
 * an ImageServerSetting, and returns the hits as a list of ImageRequest. A lazily created
 * singleton holds the three Retrofit services, which the constructor fetches once from their Api
 * holders. getImageRequests waits on the calling thread until the first response arrives, so it
 * blocks whichever thread calls it.
 */
package me.evdezo.android.data.api;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.data.model.json.ImageServerSetting;
import me.evdezo.android.data.model.json.azure.AzureSearchResponse;
import me.evdezo.android.data.model.json.bing.BingSearchResponse;
import me.evdezo.android.data.model.json.google.GoogleSearchResponse;

public class ImageRepository {

    private static ImageRepository instance = null;

    private GoogleSearchService googleService;
    private AzureSearchService azureService;
    private BingSearchService bingService;

    private ImageRepository() {
        googleService = GoogleSearchApi.getService();
        azureService = AzureSearchApi.getService();
        bingService = BingSearchApi.getService();
    }

    /**
     * Synchronized so that the three services are looked up only once, even when several threads
     * ask at the same time.
     */
    public static synchronized ImageRepository getInstance() {
        if (instance == null) {
            instance = new ImageRepository();
        }
        return instance;
    }

    /**
     * An unknown kind returns a new empty list, not null. An error from the request is rethrown by
     * toBlocking().first() on the calling thread.
     */
    public List<ImageRequest> getImageRequests(ImageServerSetting setting, String imageQuery) {
        List<ImageRequest> imageRequests;
        switch (setting.getKind()) {
            case "google_custom_search":

                // Passing null for num leaves that parameter out of the request.
                GoogleSearchResponse googleSearchResponse =
                        googleService.search(
                                setting.getKey(),
                                setting.getCx(),
                                "image",
                                null,
                                imageQuery
                        ).toBlocking().first();

                imageRequests = googleSearchResponse.getImageRequests();
                break;

            case "azure_search_api":

                // The query is wrapped in single quotes, and the request asks for 50 large,
                // strictly filtered results; for the query cat, the q parameter is 'cat'.
                AzureSearchResponse azureSearchResponse =
                        azureService.search(
                                setting.getKey(),
                                "'" + imageQuery + "'",
                                50,
                                "Large",
                                "Strict"
                        ).toBlocking().first();

                imageRequests = azureSearchResponse.getImageRequests();
                break;

            case "bing_search_api":

                // This service uses HTTP Basic auth built from the key, along with a quoted query
                // and a quoted strict adult filter.
                BingSearchResponse bingSearchResponse =
                        bingService.search(
                                buildAuthHeader(setting.getKey()),
                                "'" + imageQuery + "'",
                                "json",
                                "'Strict'"
                        ).toBlocking().first();

                imageRequests = bingSearchResponse.getImageRequests();
                break;

            default:
                imageRequests = new ArrayList<>();
                break;
        }
        return imageRequests;
    }

    /**
     * Uses the key as both user name and password; for key abc, the value is Basic followed by the
     * Base64 of abc:abc. NO_WRAP keeps the encoded value on one line, as a header value needs.
     */
    private String buildAuthHeader(String key) {
        return "Basic " + Base64.encodeToString((key + ":" + key).getBytes(), Base64.NO_WRAP);
    }

}
