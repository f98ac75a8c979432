package com.apptracker.android.nativead;

/**
 * Stand-in for Leadbolt's native ad listener (the Leadbolt SDK, which we don't have).
 */
public interface ATNativeListener {
    void onAdsFailed(String error);

    void onAdsLoaded(ATNativeAdCollection collection);

    void onAdClicked(ATNativeAd ad);
}
