/*
 * First stage of the loading chain that AdManager drives. init starts the Facebook SDK and keeps
 * the application context and the callback. Each loadAd call maps an app placement id to a
 * Facebook placement id and requests one native ad. A loaded NativeAd is wrapped in an Ad and
 * passed to the callback, while an error goes to onAdFailed, which AdManager routes to the other
 * loaders. createFacebookView later builds the matching row view and hands it to the ad.
 */
package me.evdezo.android.utils.ads;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.FacebookSdk;

import me.evdezo.android.data.model.Ad;
import me.evdezo.android.utils.AnalyticsTracker;

class FacebookAdLoader {

    private static FacebookAdLoader instance = null;

    public static synchronized FacebookAdLoader getInstance() {
        if (instance == null) {
            instance = new FacebookAdLoader();
        }
        return instance;
    }

    private FacebookAdLoader() {
    }

    /**
     * The application context stored by init; loadAd needs it, so init must run first.
     */
    private Context context;
    private AdManager.AdCallback callback;

    void init(Application application, AdManager.AdCallback adCallback) {
        callback = adCallback;
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application, "YOUR_FACEBOOK_APP_ID");
        context = application;
    }

    void loadAd(final String placementId) {
        NativeAd nativeAd = new NativeAd(context, getPlacementId(placementId));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // The failed native ad is destroyed after the callback; this path caches nothing
                // for the placement.
                if (callback != null) {
                    callback.onAdFailed(placementId);
                }
                ad.destroy();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // A loaded ad that is not a NativeAd gets neither callback, so that placement gets
                // no fallback either.
                if (ad instanceof NativeAd) {
                    Ad fbAd = new Ad((NativeAd) ad, placementId);
                    if (callback != null) {
                        callback.onAdLoaded(fbAd);
                    }
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                AnalyticsTracker.getInstance().trackAdClick(placementId, AdManager.getPlacementType(placementId), "facebook");
            }
        });
        nativeAd.setImpressionListener(new com.facebook.ads.ImpressionListener() {
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                // SDK-reported impressions go to their own analytics event, separate from
                // AdManager.trackImpression.
                AnalyticsTracker.getInstance().trackFbAdImpression(placementId);
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Maps the app's placement id to the Facebook one; unknown ids share the home placement.
     */
    private String getPlacementId(String placementId) {
        String fbPlacementId;
        switch (placementId) {
            case "HomeRecommendInFeed":
                fbPlacementId = "YOUR_FACEBOOK_HOME_PLACEMENT_ID";
                break;
            case "TalkInFeed":
                fbPlacementId = "YOUR_FACEBOOK_TALK_PLACEMENT_ID";
                break;
            case "CarouselInFeed":
                fbPlacementId = "YOUR_FACEBOOK_CAROUSEL_PLACEMENT_ID";
                break;
            default:
                fbPlacementId = "YOUR_FACEBOOK_HOME_PLACEMENT_ID";
                break;
        }
        return fbPlacementId;
    }

    public static View createFacebookView(Context context, Ad ad) {
        ViewGroup adView;
        // The default label sits with CarouselInFeed, so any unknown placement gets a carousel
        // view; TalkInFeed still matches its own case even though it comes after default.
        switch (ad.getPlacementId()) {
            case "HomeRecommendInFeed":
                CommonHomeAdView homeAdView = new CommonHomeAdView(context);
                homeAdView.setAd(ad);
                adView = homeAdView;
                break;
            case "CarouselInFeed":
            default:
                CommonCarouselAdView carouselAdView = new CommonCarouselAdView(context);
                carouselAdView.setAd(ad);
                adView = carouselAdView;
                break;
            case "TalkInFeed":
                CommonTalkAdView talkAdView = new CommonTalkAdView(context);
                talkAdView.setAd(ad);
                adView = talkAdView;
                break;
        }
        // Hands the built row to the ad; createNastView skips this step.
        ad.registerView(adView);
        return adView;
    }

}
