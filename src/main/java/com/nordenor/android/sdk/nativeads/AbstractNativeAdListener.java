package com.nordenor.android.sdk.nativeads;

import android.content.Context;

import com.nordenor.android.sdk.type.AdNetworkType;

/**
 * Carries an adapter's events back to its AdClientNativeAd, which passes them on to the
 * ClientNativeAdListener.
 */
public abstract class AbstractNativeAdListener {

    private final AdNetworkType network;

    public AbstractNativeAdListener(AdNetworkType network) {
        this.network = network;
    }

    /**
     * The network loaded the ad and the adapter has added its assets.
     */
    public void onLoadedAd(Context context, AdClientNativeAd nativeAd, boolean loaded) {
        // The loaded flag is not passed on; the ad is marked loaded either way.
        nativeAd.onAdapterLoaded(context, network);
    }

    /**
     * @param message may be null
     */
    public void onFailedToReceiveAd(Context context, AdClientNativeAd nativeAd, String message) {
        // The reason names the network, as in "FACEBOOK: no fill". A null message gives "FACEBOOK:
        // null".
        nativeAd.onAdapterFailed(context, network + ": " + message);
    }

    public void onFailedToReceiveAd(Context context, AdClientNativeAd nativeAd) {
        onFailedToReceiveAd(context, nativeAd, null);
    }

    public void onClickedAd(Context context, AdClientNativeAd nativeAd) {
        nativeAd.onAdapterClicked(context);
    }

    /**
     * The impression was counted.
     */
    public void onReceivedAd(Context context, AdClientNativeAd nativeAd) {
        // onAdapterImpression counts once per loaded ad. A later call for the same ad only clears
        // impressionInProgress.
        nativeAd.onAdapterImpression(context);
    }
}
