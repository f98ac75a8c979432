package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for MoPub's base of the ads a network loads (MoPub's SDK is a library we don't rebuild).
 * The ad reports its own impression and click to the NativeAd that wraps it, if any.
 */
public abstract class BaseNativeAd {

    /** The NativeAd that MoPubNative wrapped this ad in. */
    NativeAd nativeAd;

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected final void notifyAdImpressed() {
        if (nativeAd != null) {
            nativeAd.recordImpression(null);
        }
    }

    protected final void notifyAdClicked() {
        if (nativeAd != null) {
            nativeAd.handleClick(null);
        }
    }
}
