package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for MoPub's custom event (MoPub's SDK is a library we don't rebuild): a network's
 * plug-in that MoPub loads by class name and asks for an ad with the extras of the ad unit.
 */
public abstract class CustomEventNative {

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    public interface CustomEventNativeListener {

        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
