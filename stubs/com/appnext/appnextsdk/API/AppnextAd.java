package com.appnext.appnextsdk.API;

/**
 * Stand-in for Appnext's AppnextAd (an ad service we don't rebuild): one ad made from the values a
 * test gives.
 */
public class AppnextAd {

    private static AppnextAd handedAd;

    private final String bannerID;
    private final String campaignID;
    private final String imageURL;
    private final String wideImageURL;
    private final String adTitle;
    private final String categories;
    private final String adDescription;
    private final String storeRating;
    private final String storeDownloads;

    public AppnextAd(String bannerID, String campaignID, String imageURL, String wideImageURL, String adTitle,
                     String categories, String adDescription, String storeRating, String storeDownloads) {
        this.bannerID = bannerID;
        this.campaignID = campaignID;
        this.imageURL = imageURL;
        this.wideImageURL = wideImageURL;
        this.adTitle = adTitle;
        this.categories = categories;
        this.adDescription = adDescription;
        this.storeRating = storeRating;
        this.storeDownloads = storeDownloads;
    }

    /** Hands the ad that the next load answers with. */
    public static synchronized void handAd(AppnextAd ad) {
        handedAd = ad;
    }

    static synchronized AppnextAd takeHandedAd() {
        AppnextAd ad = handedAd;
        handedAd = null;
        return ad;
    }

    public String getBannerID() {
        return bannerID;
    }

    public String getCampaignID() {
        return campaignID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getWideImageURL() {
        return wideImageURL;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getCategories() {
        return categories;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getStoreRating() {
        return storeRating;
    }

    public String getStoreDownloads() {
        return storeDownloads;
    }
}
