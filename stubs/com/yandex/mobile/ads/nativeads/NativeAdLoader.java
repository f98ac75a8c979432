package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

/**
 * Stand-in for Yandex Mobile Ads' NativeAdLoader (an ad service we don't rebuild). A load answers,
 * on the main thread, with the ad handed beforehand by NativeGenericAd.handAd: an app-install ad
 * or a content ad reaches its callback; with no ad handed, onAdFailedToLoad gets the error
 * "No fill".
 */
public class NativeAdLoader {

    private OnLoadListener onLoadListener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void loadAd(AdRequest adRequest) {
        final NativeGenericAd ad = NativeGenericAd.takeHandedAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad instanceof NativeContentAd) {
                    onLoadListener.onContentAdLoaded((NativeContentAd) ad);
                } else if (ad instanceof NativeAppInstallAd) {
                    onLoadListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else {
                    onLoadListener.onAdFailedToLoad(new AdRequestError("No fill"));
                }
            }
        });
    }

    public interface OnLoadListener {

        void onAdFailedToLoad(AdRequestError error);

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);
    }
}
