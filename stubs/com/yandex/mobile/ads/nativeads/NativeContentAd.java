package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for Yandex Mobile Ads' NativeContentAd (an ad service we don't rebuild): a content ad
 * made from the assets a test gives and hands to NativeGenericAd.handAd.
 */
public class NativeContentAd extends NativeGenericAd {

    public NativeContentAd(NativeAdAssets adAssets) {
        super(adAssets);
    }

    public void bindContentAd(NativeContentAdView view) throws NativeAdException {
        bind(view);
    }
}
