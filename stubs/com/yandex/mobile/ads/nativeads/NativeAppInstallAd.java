package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for Yandex Mobile Ads' NativeAppInstallAd (an ad service we don't rebuild): an
 * app-install ad made from the assets a test gives and hands to NativeGenericAd.handAd.
 */
public class NativeAppInstallAd extends NativeGenericAd {

    public NativeAppInstallAd(NativeAdAssets adAssets) {
        super(adAssets);
    }

    public void bindAppInstallAd(NativeAppInstallAdView view) throws NativeAdException {
        bind(view);
    }
}
