package com.yandex.mobile.ads.nativeads;

import android.graphics.Bitmap;

/**
 * Stand-in for Yandex Mobile Ads' NativeAdImage (an ad service we don't rebuild): an image the
 * SDK has already downloaded, as a bitmap.
 */
public class NativeAdImage {

    private final Bitmap bitmap;

    public NativeAdImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
