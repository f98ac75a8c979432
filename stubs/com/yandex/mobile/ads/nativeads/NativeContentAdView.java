package com.yandex.mobile.ads.nativeads;

import android.content.Context;

/**
 * Stand-in for Yandex Mobile Ads' NativeContentAdView (an ad service we don't rebuild): the view a
 * content ad binds to, see NativeAdView.
 */
public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }
}
