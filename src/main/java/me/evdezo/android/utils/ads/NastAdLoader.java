/*
 * Second stage of the loading chain that AdManager drives; it fetches native ads over HTTP through
 * NastApi and RxJava. init stores the callback and reads the advertising id and limit-tracking
 * flag on an io thread, keeping them for later requests. fetchNast requests one ad for a placement
 * and passes the wrapped result, or a failure, to the callback. fireImpression and openLink later
 * ping the ad's tracking URLs in the background, and openLink also opens the ad's link through an
 * ACTION_VIEW intent. Every subscription goes into one CompositeSubscription, and fetch and lookup
 * results arrive on the main thread.
 */
package me.evdezo.android.utils.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import rx.Subscriber;
import rx.Subscription;

import java.io.IOException;

import me.evdezo.android.data.api.NastApi;
import me.evdezo.android.data.model.Ad;
import me.evdezo.android.data.model.json.Nast;
import me.evdezo.android.utils.AppUtils;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

class NastAdLoader {

    private static NastAdLoader instance = null;

    private NastAdLoader() {
    }

    static synchronized NastAdLoader getInstance() {
        if (instance == null) {
            instance = new NastAdLoader();
        }
        return instance;
    }

    private AdManager.AdCallback callback;
    /**
     * Holds the subscriptions started by init, fetchNast, fireImpression and fireCompletion.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * advertisingId stays null and limitAdTracking stays false until init's lookup delivers, and
     * they remain so if that lookup fails.
     */
    private String advertisingId;
    private boolean limitAdTracking;

    void init(final Application application, AdManager.AdCallback callback) {
        this.callback = callback;
        Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<AdvertisingIdClient.Info>() {
            @Override
            public void call(Subscriber<? super AdvertisingIdClient.Info> subscriber) {
                try {
                    // getAdvertisingIdInfo blocks, which is why this runs on the io scheduler;
                    // each of the three checked exceptions becomes onError.
                    subscriber.onNext(AdvertisingIdClient.getAdvertisingIdInfo(application));
                } catch (IOException | com.google.android.gms.common.GooglePlayServicesNotAvailableException | com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Observer<AdvertisingIdClient.Info>() {
            @Override
            public void onNext(AdvertisingIdClient.Info info) {
                advertisingId = info.getId();
                limitAdTracking = info.isLimitAdTrackingEnabled();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup is only reported; later fetches then send a null advertising id
                // and a limit flag of 0.
                ErrorHandler.reportError(e);
            }
        });
        subscriptions.add(subscription);
    }

    void fetchNast(final String placementId) {
        // advertisingId and limitAdTracking are read at call time, so a fetch made before init's
        // lookup finishes sends null and 0; a true limitAdTracking is sent as 1.
        Subscription subscription = NastApi.getService().getAd("YOUR_APPLOVIN_SDK_KEY",
                "me.evdezo.android",
                "android",
                "nast",
                "NATIVE",
                advertisingId,
                Build.DEVICE,
                Build.BRAND,
                "4.2.5",
                AppUtils.getAppInfo(),
                "video",
                placementId,
                limitAdTracking ? 1 : 0
        ).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Observer<Nast>() {
            @Override
            public void onNext(Nast nast) {
                if (callback != null) {
                    // A null result counts as failure, which AdManager routes on to AdMob.
                    if (nast != null) {
                        callback.onAdLoaded(new Ad(nast, placementId));
                    } else {
                        callback.onAdFailed(placementId);
                    }
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Network or parse errors also reach onAdFailed before being reported, so the
                // chain still moves on to AdMob.
                if (callback != null) {
                    callback.onAdFailed(placementId);
                }
                ErrorHandler.reportError(e);
            }
        });
        subscriptions.add(subscription);
    }

    void fireImpression(Ad ad) {
        // The map runs on the io scheduler, which keeps httpGet's blocking call off the main
        // thread; the returned response is not used.
        Subscription subscription = rx.Observable.just(ad.getImpressionUrl()).map(new rx.functions.Func1<String, Response>() {
            @Override
            public Response call(String url) {
                return NastAdLoader.this.httpGet(url);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
        subscriptions.add(subscription);
    }

    void openLink(Context context, Ad ad) {
        // With no link URL nothing happens: no click event, no completion ping and no activity.
        if (ad.getLinkUrl() != null) {
            AnalyticsTracker.getInstance().trackAdClick(ad.getPlacementId(), AdManager.getPlacementType(ad.getPlacementId()), ad.getNetwork());
            // The completion ping is queued before the activity starts and then runs in the
            // background on its own.
            fireCompletion(ad);
            Uri uri = Uri.parse(ad.getLinkUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    private void fireCompletion(Ad ad) {
        Subscription subscription = rx.Observable.just(ad.getCompletionUrl()).map(new rx.functions.Func1<String, Response>() {
            @Override
            public Response call(String url) {
                return NastAdLoader.this.httpGet(url);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
        subscriptions.add(subscription);
    }

    /**
     * Returns null for a null URL or on an IOException; otherwise it returns the response with its
     * body already closed, so only status and headers remain readable.
     */
    private Response httpGet(String url) {
        Response response = null;
        if (url != null) {
            Request request = new Request.Builder().url(url).get().build();
            try {
                OkHttpClient client = new OkHttpClient();
                response = client.newCall(request).execute();
                response.body().close();
            } catch (IOException e) {
                /* no op */
            }
        }
        return response;
    }

    /**
     * Same placement-to-view mapping as FacebookAdLoader.createFacebookView, with unknown ids also
     * getting a carousel view, but the row is not handed to the ad.
     */
    public static View createNastView(Context context, Ad ad) {
        ViewGroup adView;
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
        return adView;
    }

}
