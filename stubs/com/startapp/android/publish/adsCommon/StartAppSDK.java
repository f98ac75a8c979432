package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/**
 * Stand-in for StartApp's SDK entry point (an ad service we don't rebuild): initialising needs
 * nothing here.
 */
public class StartAppSDK {

    public static void init(Activity activity, String developerId, SDKAdPreferences preferences, boolean returnAds) {
    }
}
