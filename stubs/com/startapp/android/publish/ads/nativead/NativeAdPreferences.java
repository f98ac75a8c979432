package com.startapp.android.publish.ads.nativead;

/**
 * Stand-in for StartApp's NativeAdPreferences (an ad service we don't rebuild): a load answers with
 * the one ad handed, so the number asked for goes nowhere.
 */
public class NativeAdPreferences {

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }
}
