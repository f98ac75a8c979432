package com.startapp.android.publish.ads.nativead;

import android.content.Context;

/**
 * Stand-in for StartApp's NativeAdDetails (an ad service we don't rebuild): one native ad made from
 * the values a test gives. The stand-in keeps no statistics, so the click and the impression it is
 * sent go nowhere.
 */
public class NativeAdDetails {

    private final String imageUrl;
    private final String secondaryImageUrl;
    private final String title;
    private final String category;
    private final String description;
    private final float rating;

    public NativeAdDetails(String imageUrl, String secondaryImageUrl, String title, String category, String description, float rating) {
        this.imageUrl = imageUrl;
        this.secondaryImageUrl = secondaryImageUrl;
        this.title = title;
        this.category = category;
        this.description = description;
        this.rating = rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSecondaryImageUrl() {
        return secondaryImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public float getRating() {
        return rating;
    }

    public CampaignAction getCampaignAction() {
        return CampaignAction.OPEN_MARKET;
    }

    public void sendClick(Context context) {
    }

    public void sendImpression(Context context) {
    }

    /** What a click on the ad does; the stand-in's ads open the store. */
    public enum CampaignAction {
        OPEN_MARKET
    }
}
