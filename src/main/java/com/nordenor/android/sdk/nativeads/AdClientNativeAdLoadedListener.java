package com.nordenor.android.sdk.nativeads;

/**
 * Told by AdClientNativeAdPlacerHelper when an ad is placed into the list or taken out of it, so
 * the caller can refresh its list. Positions are adjusted ones (content and ads).
 */
public interface AdClientNativeAdLoadedListener {
    /**
     * Rows at and after this position move down by one.
     */
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
