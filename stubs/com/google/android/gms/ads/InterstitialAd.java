package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service we don't rebuild); the app only
 * names the type.
 */
public class InterstitialAd {
}
