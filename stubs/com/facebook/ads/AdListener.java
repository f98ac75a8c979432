package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdListener: the events of one ad, on the UI
 * thread.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
