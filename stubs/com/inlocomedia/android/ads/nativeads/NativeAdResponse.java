package com.inlocomedia.android.ads.nativeads;

import android.content.Context;

/**
 * Stand-in for In Loco Media's native ad (the In Loco Media ads SDK, which we don't have): the ad
 * a test hands with {@link #handAd}, served by the next request. The fields not handed are null
 * (0 for the rating); performClick counts the click as handled.
 */
public class NativeAdResponse {

    private static NativeAdResponse handed;

    private final String title;
    private final String description;
    private final String iconUrl;
    private final String mainImageUrl;

    private NativeAdResponse(String title, String description, String iconUrl, String mainImageUrl) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.mainImageUrl = mainImageUrl;
    }

    /** The next request answers with this ad; a request after that fails again. */
    public static synchronized void handAd(String title, String description, String iconUrl, String mainImageUrl) {
        handed = new NativeAdResponse(title, description, iconUrl, mainImageUrl);
    }

    static synchronized NativeAdResponse takeHanded() {
        NativeAdResponse response = handed;
        handed = null;
        return response;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getHighlightText() {
        return null;
    }

    public String getDescription() {
        return description;
    }

    public float getRating() {
        return 0;
    }

    public String getCallToAction() {
        return null;
    }

    public boolean performClick(Context context) {
        return true;
    }

    public void registerImpression(Context context) {
    }
}
