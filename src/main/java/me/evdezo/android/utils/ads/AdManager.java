/*
 * Coordinates in-feed ads for three placement ids across three loader singletons, and keeps at
 * most one ready ad per placement. init gives each loader a callback and then asks the Facebook
 * loader for every placement. A Facebook failure falls through to NAST or AdMob, a NAST failure
 * falls through to AdMob, and every loader's success lands in cacheAd. Callers read that cache
 * with hasAd or requestAd, build a view with createAdView, and report impressions and clicks
 * through trackImpression, trackViewImpression and openAd. init must run before any request,
 * because until then the loaders hold no callback or context.
 */
package me.evdezo.android.utils.ads;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import me.evdezo.android.data.model.Ad;
import me.evdezo.android.utils.AnalyticsTracker;

public class AdManager {

    /**
     * Lets the loaders hand results back; init gives each loader its own instance, and each of
     * those stores successes through cacheAd.
     */
    interface AdCallback {
        void onAdLoaded(Ad ad);
        void onAdFailed(String placementId);
    }

    private static AdManager instance = null;
    /**
     * These are the ids that preloadAll requests and destroyAds walks; an id must also appear in
     * the switches of cacheAd and getStoredAd to be stored or read back.
     */
    private final List<String> feedPlacements = Arrays.asList("HomeRecommendInFeed", "TalkInFeed", "CarouselInFeed");

    /**
     * One slot per placement, filled by cacheAd and read by getStoredAd; each stays null until a
     * loader succeeds for that placement.
     */
    private Ad homeAd;
    private Ad carouselAd;
    private Ad talkAd;

    /**
     * Lazily creates the single manager; it is synchronized so two threads calling at once get the
     * same instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    public void init(Application application) {
        FacebookAdLoader.getInstance().init(application, new AdCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                cacheAd(ad);
            }

            @Override
            public void onAdFailed(String placementId) {
                // fall back to NAST half of the time and always for CarouselInFeed, otherwise to AdMob
                if (Math.random() < 0.5 || TextUtils.equals("CarouselInFeed", placementId)) {
                    // Reached when Math.random() falls below 0.5 (say 0.3) or the placement is
                    // CarouselInFeed; a draw of 0.7 for TalkInFeed takes the AdMob branch instead.
                    NastAdLoader.getInstance().fetchNast(placementId);
                } else {
                    AdMobAdLoader.getInstance().deliverFallback(placementId);
                }
            }
        });
        NastAdLoader.getInstance().init(application, new AdCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                cacheAd(ad);
            }

            @Override
            public void onAdFailed(String placementId) {
                // A NAST failure, including one reached through the Facebook fallback above, ends
                // at AdMob, which reports failure again for CarouselInFeed.
                AdMobAdLoader.getInstance().deliverFallback(placementId);
            }
        });
        // AdMob is the last step of the chain, so its failure callback does nothing and the
        // placement stays empty until the next preload.
        AdMobAdLoader.getInstance().setCallback(new AdCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                cacheAd(ad);
            }

            @Override
            public void onAdFailed(String placementId) {
            }
        });
        // Starts one Facebook request per placement only after all three callbacks are set, so an
        // early failure already has somewhere to fall back to.
        preloadAll();
    }

    private void preloadAll() {
        for (String placementId : feedPlacements) {
            preloadPlacement(placementId);
        }
    }

    private void preloadPlacement(String placementId) {
        FacebookAdLoader.getInstance().loadAd(placementId);
    }

    /**
     * Always false for unknown ids.
     */
    public boolean hasAd(String placementId) {
        return getStoredAd(placementId) != null;
    }

    /**
     * Starts a fresh load and returns what is cached right now, so the result is the previous ad
     * (or null); the new ad replaces it later through cacheAd.
     */
    public Ad requestAd(String placementId) {
        preloadPlacement(placementId);
        return getStoredAd(placementId);
    }

    /**
     * Counts an ad once: the isShown flag guards both the analytics event and, for "applovin" ads,
     * the NAST impression ping, and it is set afterwards so repeat calls for the same ad do
     * nothing.
     */
    public void trackImpression(Ad ad) {
        if (!ad.isShown()) {
            switch (ad.getNetwork()) {
                case "applovin":
                    NastAdLoader.getInstance().fireImpression(ad);
                    break;
                default:
                    break;
            }
            AnalyticsTracker.getInstance().trackAdImpression(ad.getPlacementId(), getPlacementType(ad.getPlacementId()), ad.getNetwork());
            ad.setShown(true);
        }
    }

    /**
     * Unlike trackImpression, this sends the view event on every call with no shown check.
     */
    public void trackViewImpression(Ad ad) {
        AnalyticsTracker.getInstance().trackAdViewImpression(ad.getPlacementId(), getPlacementType(ad.getPlacementId()), ad.getNetwork());
    }

    /**
     * Only "applovin" ads are opened here, through NastAdLoader.openLink; for any other network
     * this does nothing.
     */
    public void openAd(Context context, Ad ad) {
        switch (ad.getNetwork()) {
            case "applovin":
                NastAdLoader.getInstance().openLink(context, ad);
                break;
            default:
                break;
        }
    }

    /**
     * Destroys the cached ads but leaves the fields pointing at them.
     */
    public void destroyAds() {
        for (String placementId : feedPlacements) {
            Ad ad = getStoredAd(placementId);
            if (ad != null) {
                ad.destroyAd();
            }
        }
    }

    /**
     * A newer ad replaces the stored one for its placement without destroying it.
     */
    public void cacheAd(Ad ad) {
        // prefetch the ad image
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().prefetchToDiskCache(com.facebook.imagepipeline.request.ImageRequest.fromUri(ad.getImageUrl()), new Object());
        // Ids outside the three known placements are prefetched but not stored.
        switch (ad.getPlacementId()) {
            case "HomeRecommendInFeed":
                homeAd = ad;
                break;
            case "TalkInFeed":
                talkAd = ad;
                break;
            case "CarouselInFeed":
                carouselAd = ad;
                break;
        }
    }

    private Ad getStoredAd(String placementId) {
        Ad ad = null;
        switch (placementId) {
            case "HomeRecommendInFeed":
                ad = homeAd;
                break;
            case "TalkInFeed":
                ad = talkAd;
                break;
            case "CarouselInFeed":
                ad = carouselAd;
                break;
        }
        return ad;
    }

    /**
     * HomeRecommendInFeed gives 4, TalkInFeed and CarouselInFeed give 2, and any other id gives 3,
     * so the initial 2 is always overwritten; placementId must not be null, because switching on a
     * null String throws NullPointerException.
     */
    public static int getPlacementType(String placementId) {
        int type = 2;
        switch (placementId) {
            case "HomeRecommendInFeed":
                type = 4;
                break;
            case "TalkInFeed":
                type = 2;
                break;
            case "CarouselInFeed":
                type = 2;
                break;
            default:
                type = 3;
                break;
        }
        return type;
    }

    /**
     * Picks the view builder from ad.getNetwork(); any network other than "admob", "facebook" or
     * "applovin" returns null, so callers must check.
     */
    public static View createAdView(Context context, Ad ad, Integer topicId) {
        View adView = null;
        switch (ad.getNetwork()) {
            case "admob":
                adView = AdMobAdLoader.createAdMobView(context, ad, topicId);
                break;
            case "facebook":
                adView = FacebookAdLoader.createFacebookView(context, ad);
                break;
            case "applovin":
                adView = NastAdLoader.createNastView(context, ad);
                break;
        }
        return adView;
    }

}
