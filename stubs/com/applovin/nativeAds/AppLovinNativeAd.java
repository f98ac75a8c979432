package com.applovin.nativeAds;

import android.content.Context;

/**
 * Stand-in for AppLovin's AppLovinNativeAd (an ad service we don't rebuild): one native ad made
 * from the values a test gives. Launching its click target opens nothing here.
 */
public class AppLovinNativeAd {

    private static AppLovinNativeAd handedAd;

    private final String iconUrl;
    private final String imageUrl;
    private final String title;
    private final String captionText;
    private final String descriptionText;
    private final float starRating;
    private final String ctaText;
    private final String clickUrl;
    private final String impressionTrackingUrl;

    public AppLovinNativeAd(String iconUrl, String imageUrl, String title, String captionText, String descriptionText,
                            float starRating, String ctaText, String clickUrl, String impressionTrackingUrl) {
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.captionText = captionText;
        this.descriptionText = descriptionText;
        this.starRating = starRating;
        this.ctaText = ctaText;
        this.clickUrl = clickUrl;
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    /** Hands the ad that the next load answers with. */
    public static synchronized void handAd(AppLovinNativeAd ad) {
        handedAd = ad;
    }

    static synchronized AppLovinNativeAd takeHandedAd() {
        AppLovinNativeAd ad = handedAd;
        handedAd = null;
        return ad;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCaptionText() {
        return captionText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public float getStarRating() {
        return starRating;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    /**
     * This stub's launchClickTarget ignores the context and opens nothing, unlike the AppLovin
     * SDK, where it opens the ad's click destination for the user.
     */
    public void launchClickTarget(Context context) {
    }
}
