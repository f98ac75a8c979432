package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.nativead.ATNativeAdCollection;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;

/**
 * Stand-in for Leadbolt's AppTracker (the Leadbolt SDK, which we don't have). Plain:
 * loadNativeAds answers the native listener on the main thread with the ad handed beforehand by
 * {@link com.apptracker.android.nativead.ATNativeAd#handAd}, or with onAdsFailed when none was
 * handed. Session and targeting are taken and unused.
 */
public final class AppTracker {

    private static ATNativeListener nativeListener;

    private AppTracker() {
    }

    public static void setNativeListener(ATNativeListener listener) {
        nativeListener = listener;
    }

    public static void startSession(Context context, String apiKey) {
    }

    public static void setAgeRange(String ageRange) {
    }

    public static void setGender(String gender) {
    }

    public static void loadNativeAds(ATNativeAdOptions options) {
        final ATNativeListener listener = nativeListener;
        final ATNativeAdCollection collection = ATNativeAdCollection.takeHanded(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (collection != null) {
                    listener.onAdsLoaded(collection);
                } else {
                    listener.onAdsFailed("No ads");
                }
            }
        });
    }
}
