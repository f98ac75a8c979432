package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for MoPub's loaded native ad (MoPub's SDK is a library we don't rebuild): it wraps the
 * network's ad and tells its event listener of the ad's impression (once) and of each click.
 * handleClick and recordImpression are declared on this class itself, as callers reach them by
 * reflection.
 */
public class NativeAd {

    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;
    private boolean impressionRecorded;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.nativeAd = this;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void destroy() {
        baseNativeAd.destroy();
        eventListener = null;
    }

    void recordImpression(View view) {
        if (impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        if (eventListener != null) {
            eventListener.onImpression(view);
        }
    }

    void handleClick(View view) {
        if (eventListener != null) {
            eventListener.onClick(view);
        }
    }

    public interface MoPubNativeEventListener {

        void onImpression(View view);

        void onClick(View view);
    }
}
