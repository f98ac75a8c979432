package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for StartApp's StartAppAd (an ad service we don't rebuild): the stand-in shows no splash
 * ad, so there is nothing to disable.
 */
public class StartAppAd {

    public static void disableSplash() {
    }
}
