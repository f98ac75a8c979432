package com.nordenor.android.sdk.type;

/**
 * Kind of ad asked from the ad server; its name is what goes into the ADTYPE parameter.
 */
public enum AdType {
    /**
     * name() goes into the request as it is, e.g. adtype=NATIVE_AD, so a rename changes the
     * request.
     */
    INTERSTITIAL,
    NATIVE_AD
}
