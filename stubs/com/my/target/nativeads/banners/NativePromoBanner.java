package com.my.target.nativeads.banners;

import com.my.target.nativeads.models.ImageData;

/**
 * Stand-in for MyTarget's native banner (the MyTarget SDK, which we don't have): the values handed
 * with {@link com.my.target.nativeads.NativeAd#handAd}. It leads to a web page (navigation type
 * "web"); the values not handed are null, or 0.
 */
public class NativePromoBanner {

    private final String title;
    private final String description;
    private final ImageData icon;
    private final ImageData image;

    /** For the stand-in's NativeAd.handAd. */
    public NativePromoBanner(String title, String description, String iconUrl, String imageUrl) {
        this.title = title;
        this.description = description;
        this.icon = iconUrl == null ? null : new ImageData(iconUrl);
        this.image = imageUrl == null ? null : new ImageData(imageUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAgeRestrictions() {
        return null;
    }

    public String getDisclaimer() {
        return null;
    }

    public String getAdvertisingLabel() {
        return null;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getImage() {
        return image;
    }

    public String getCtaText() {
        return null;
    }

    public String getNavigationType() {
        return "web";
    }

    public float getRating() {
        return 0;
    }

    public int getVotes() {
        return 0;
    }

    public String getCategory() {
        return null;
    }

    public String getSubcategory() {
        return null;
    }

    public String getDomain() {
        return null;
    }
}
