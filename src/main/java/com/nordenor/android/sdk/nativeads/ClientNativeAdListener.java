package com.nordenor.android.sdk.nativeads;

/**
 * Callbacks of a native ad. The boolean tells whether the callback runs synchronously on the UI
 * thread (AdClientNativeAd.isCallbackSynchronous).
 */
public interface ClientNativeAdListener {

    /**
     * The ad's impression was counted.
     */
    void onReceivedAd(AdClientNativeAd nativeAd, boolean shouldInvokeCallbackSynchronous);

    /**
     * AdSource destroys the ad it is loading on this callback and starts no next load until an ad
     * is taken.
     */
    void onFailedToReceiveAd(AdClientNativeAd nativeAd, boolean shouldInvokeCallbackSynchronous);

    void onClickedAd(AdClientNativeAd nativeAd, boolean shouldInvokeCallbackSynchronous);

    /**
     * The network loaded the ad; isAdLoaded() is true from now on.
     */
    void onLoadingAd(AdClientNativeAd nativeAd, String url, boolean shouldInvokeCallbackSynchronous);
}
