package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for Yandex Mobile Ads' NativeAdEventListener (an ad service we don't rebuild).
 */
public interface NativeAdEventListener {

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
