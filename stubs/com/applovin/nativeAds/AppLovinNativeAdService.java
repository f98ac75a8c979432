package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Stand-in for AppLovin's native ad service (an ad service we don't rebuild). A load answers, on
 * the main thread, with the ad handed beforehand by AppLovinNativeAd.handAd, as a list of one; with
 * no ad handed, onNativeAdsFailedToLoad(204), "no fill".
 */
public class AppLovinNativeAdService {

    /**
     * The count is ignored, so one ad at most comes back, unlike the SDK, which can load up to
     * that many.
     */
    public void loadNativeAds(int count, final AppLovinNativeAdLoadListener listener) {
        final AppLovinNativeAd ad = AppLovinNativeAd.takeHandedAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onNativeAdsFailedToLoad(204);
                } else {
                    listener.onNativeAdsLoaded(Collections.singletonList(ad));
                }
            }
        });
    }
}
