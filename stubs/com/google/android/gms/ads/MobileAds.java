package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds (an ad service we don't rebuild): initialising needs
 * nothing here.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
