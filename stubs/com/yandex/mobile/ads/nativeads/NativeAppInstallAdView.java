package com.yandex.mobile.ads.nativeads;

import android.content.Context;

/**
 * Stand-in for Yandex Mobile Ads' NativeAppInstallAdView (an ad service we don't rebuild): the view
 * an app-install ad binds to, see NativeAdView.
 */
public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }
}
