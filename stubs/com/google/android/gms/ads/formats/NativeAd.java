package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads' native ad base type (an ad service we don't rebuild): it takes a
 * click on a view its ad view registered and reports it to the loader's AdListener as opened and
 * left application, as the SDK does when it opens the ad's target.
 */
public abstract class NativeAd {

    private AdListener adListener;

    /** Stand-in only: the AdLoader that delivers the ad gives it its AdListener. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    /** An image asset, given by its URL. */
    public static class Image {

        private final Uri uri;

        Image(String url) {
            uri = Uri.parse(url);
        }

        public Uri getUri() {
            return uri;
        }
    }
}
