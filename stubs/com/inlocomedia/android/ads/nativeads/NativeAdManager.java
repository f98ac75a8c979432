package com.inlocomedia.android.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inlocomedia.android.ads.AdError;
import com.inlocomedia.android.ads.AdRequest;

/**
 * Stand-in for In Loco Media's native ad requests (the In Loco Media ads SDK, which we don't
 * have). Plain: a request answers on the main thread with the ad handed beforehand by
 * {@link NativeAdResponse#handAd}, or with onAdError(NO_FILL) when none was handed.
 */
public final class NativeAdManager {

    private NativeAdManager() {
    }

    public static void requestAd(Context context, AdRequest request, final RequestListener listener) {
        final NativeAdResponse response = NativeAdResponse.takeHanded();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    listener.onAdReceived(response);
                } else {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public interface RequestListener {
        void onAdReceived(NativeAdResponse response);

        void onAdError(AdError error);
    }
}
