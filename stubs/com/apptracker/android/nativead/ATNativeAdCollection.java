package com.apptracker.android.nativead;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Leadbolt's loaded native ads (the Leadbolt SDK, which we don't have): the one ad
 * handed with {@link ATNativeAd#handAd}.
 */
public class ATNativeAdCollection {

    private final List<ATNativeAd> ads;

    private ATNativeAdCollection(ATNativeAd ad) {
        ads = Collections.singletonList(ad);
    }

    /**
     * For the stand-in's AppTracker: the handed ad, now reporting its clicks to this listener, or
     * null when none was handed.
     */
    public static ATNativeAdCollection takeHanded(ATNativeListener listener) {
        ATNativeAd ad = ATNativeAd.takeHanded();
        if (ad == null) {
            return null;
        }
        ad.listener = listener;
        return new ATNativeAdCollection(ad);
    }

    public List getAds() {
        return ads;
    }
}
