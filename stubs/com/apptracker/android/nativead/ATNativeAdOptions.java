package com.apptracker.android.nativead;

/**
 * Stand-in for Leadbolt's native request options (the Leadbolt SDK, which we don't have): the
 * wanted image size, which the stand-in doesn't use.
 */
public class ATNativeAdOptions {

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }
}
