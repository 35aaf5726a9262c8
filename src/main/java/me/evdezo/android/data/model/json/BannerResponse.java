/*
 * Gson model wrapping the banner list found under resources.banners; getBanners returns null when
 * that key is absent.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class BannerResponse {

    private Resources resources;

    public Resources getResources() {
        return resources;
    }

    public class Resources {

        List<Banner> banners;

        public List<Banner> getBanners() {
            return banners;
        }
    }
}
