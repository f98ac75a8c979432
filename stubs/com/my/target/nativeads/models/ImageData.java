package com.my.target.nativeads.models;

/**
 * Stand-in for a MyTarget ad image (the MyTarget SDK, which we don't have): its URL, of unknown
 * size.
 */
public class ImageData {

    private final String url;

    /** For the stand-in's NativeAd.handAd. */
    public ImageData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
