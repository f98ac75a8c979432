package com.apptracker.android.nativead;

/**
 * Stand-in for Leadbolt's native request options (the Leadbolt SDK, which we don't have): the
 * wanted image size, which the stand-in doesn't use.
 */
public class ATNativeAdOptions {

    private int width;
    private int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
