package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * Stand-in for StartApp's StartAppNativeAd (an ad service we don't rebuild). A load answers, on the
 * main thread, with the ad handed beforehand by {@link #handAd(NativeAdDetails)}: onReceiveAd, and
 * getNativeAds() then holds that ad; with no ad handed, onFailedToReceiveAd.
 */
public class StartAppNativeAd extends Ad {

    private static NativeAdDetails handedAd;

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    /** Hands the ad that the next load answers with. */
    public static synchronized void handAd(NativeAdDetails ad) {
        handedAd = ad;
    }

    public void loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        final NativeAdDetails ad;
        synchronized (StartAppNativeAd.class) {
            ad = handedAd;
            handedAd = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onFailedToReceiveAd(StartAppNativeAd.this);
                } else {
                    nativeAds.add(ad);
                    listener.onReceiveAd(StartAppNativeAd.this);
                }
            }
        });
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
