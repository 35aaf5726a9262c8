/*
 * Final fallback in the chain that AdManager drives. deliverFallback turns a placement id into an
 * Ad that is handed straight to the callback. createAdMobView later inflates a NativeExpressAdView
 * for that Ad, loads the actual ad into it, and logs clicks to analytics.
 */
package me.evdezo.android.utils.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.utils.AnalyticsTracker;

public class AdMobAdLoader {

    private static AdMobAdLoader instance = null;
    /**
     * Set by AdManager.init; while it is null, deliverFallback delivers nothing.
     */
    private AdManager.AdCallback callback;

    static synchronized AdMobAdLoader getInstance() {
        if (instance == null) {
            instance = new AdMobAdLoader();
        }
        return instance;
    }

    private AdMobAdLoader() {
    }

    void setCallback(AdManager.AdCallback callback) {
        this.callback = callback;
    }

    void deliverFallback(String placementId) {
        if (callback != null) {
            switch (placementId) {
                case "CarouselInFeed":
                    // AdMob has no carousel ad
                    callback.onAdFailed(placementId);
                    break;
                case "HomeRecommendInFeed":
                case "TalkInFeed":
                default:
                    // No network request happens here: the Ad is built from the id alone and
                    // cached at once, and AdMob content loads only when createAdMobView runs.
                    callback.onAdLoaded(new Ad(placementId));
                    break;
            }
        }
    }

    public static View createAdMobView(final Context context, Ad ad, Integer topicId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        NativeExpressAdView adView;
        String placementId = ad.getPlacementId();
        // CarouselInFeed and unknown ids get the talk layout; only HomeRecommendInFeed has its
        // own.
        switch (placementId) {
            case "HomeRecommendInFeed":
                adView = (NativeExpressAdView) inflater.inflate(R.layout.ad_admob_home_recommend, null, false);
                break;
            case "TalkInFeed":
            default:
                adView = (NativeExpressAdView) inflater.inflate(R.layout.ad_admob_talk, null, false);
                break;
        }
        // The two listed test devices receive test ads rather than live ones.
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("9cca14eec9014bde914ec47984970140")
                .addTestDevice("834E35B5764E1317DF765994E95CB856");
        // With a topic id, the topic's web address goes out as the request's content URL; without
        // one, the request carries none.
        if (topicId != null) {
            builder.setContentUrl(context.getString(R.string.url_evdezo_web_topic, topicId));
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The captured placementId makes the listener report the placement this view was
                // built for.
                AnalyticsTracker.getInstance().trackAdClick(placementId, AdManager.getPlacementType(placementId), "admob");
            }
        });
        adView.loadAd(builder.build());
        return adView;
    }

}
