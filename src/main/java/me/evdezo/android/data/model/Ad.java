/*
 * Puts a native ad from one of three networks into one shape, so the rest of the app can read
 * headline, images, call-to-action text and links without caring where the ad came from. Each
 * constructor sets the network string ("facebook", "applovin" or "admob") and fills in only what
 * that source offers. Fields it does not set stay null or zero. The network string later decides
 * whether destroyAd and registerView do anything, since they act only on the Facebook NativeAd.
 * The shown and visible flags start false and are only stored here for callers to flip.
 */
package me.evdezo.android.data.model;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.NativeAd;

import me.evdezo.android.data.model.json.Nast;

public class Ad {
    private boolean shown = false;
    private boolean visible = false;
    private String placementId;
    private String network;
    private String imageUrl;
    private String iconUrl;
    private String videoUrl;
    private String headline;
    private String body;
    private String ctaText;
    private float starRating;
    private String linkUrl;
    private NativeAd nativeAd;
    private String impressionUrl;
    private String completionUrl;

    /**
     * Copies the Facebook ad's cover image, icon, texts and link, and keeps the NativeAd so it can
     * later be registered and destroyed; videoUrl is set to null and the tracker URLs stay unset.
     */
    public Ad(NativeAd nativeAd, String placementId) {
        this.placementId = placementId;
        this.network = "facebook";
        this.imageUrl = nativeAd.getAdCoverImage().getUrl();
        this.iconUrl = nativeAd.getAdIcon().getUrl();
        this.videoUrl = null;
        this.headline = nativeAd.getAdTitle();
        this.body = nativeAd.getAdBody();
        this.ctaText = nativeAd.getAdCallToAction();
        // A missing star rating becomes 0 instead of failing on getValue().
        this.starRating = nativeAd.getAdStarRating() != null ? (float) nativeAd.getAdStarRating().getValue() : 0;
        this.linkUrl = nativeAd.getAdChoicesLinkUrl();
        this.nativeAd = nativeAd;
    }

    /**
     * Built from a Nast object and tagged "applovin"; it is the only source that fills the
     * impression and completion URLs, and nativeAd stays null, so destroyAd and registerView do
     * nothing for it.
     */
    public Ad(Nast nast, String placementId) {
        this.placementId = placementId;
        this.network = "applovin";
        this.imageUrl = nast.getMainImageUrl();
        this.iconUrl = nast.getIconImageUrl();
        this.videoUrl = nast.getVideoUrl();
        this.headline = nast.getHeadlineText();
        this.body = nast.getMainText();
        this.ctaText = nast.getCtaText();
        this.starRating = nast.getStarRating();
        this.linkUrl = nast.getClickActionUrl();
        this.impressionUrl = nast.getImpTrackerUrl();
        this.completionUrl = nast.getCompletionTrackerUrl();
    }

    /**
     * Only the placement and network are set, so every content getter returns null for this kind
     * of ad.
     */
    public Ad(String placementId) {
        this.placementId = placementId;
        this.network = "admob";
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNetwork() {
        return network;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getCompletionUrl() {
        return completionUrl;
    }

    /**
     * Does nothing for non-Facebook ads, so it can be called on any Ad.
     */
    public void destroyAd() {
        if (TextUtils.equals(network, "facebook") && nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Passes the view to the Facebook NativeAd so it can handle interaction; ignored for other
     * networks.
     */
    public void registerView(View view) {
        if (TextUtils.equals(network, "facebook") && nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
        }
    }
}
