package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Stand-in for Google Mobile Ads' native AdLoader (an ad service we don't rebuild). A load answers,
 * on the main thread, with the ad handed beforehand by {@link #handAd(NativeAd)}: an app-install
 * ad or a content ad reaches its listener, and the ad's clicks reach the AdListener. With no ad
 * handed, the AdListener gets onAdFailedToLoad(3), "no fill".
 */
public class AdLoader {

    private static NativeAd handedAd;

    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Hands the ad that the next load answers with. */
    public static synchronized void handAd(NativeAd ad) {
        handedAd = ad;
    }

    private static synchronized NativeAd takeHandedAd() {
        NativeAd ad = handedAd;
        handedAd = null;
        return ad;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored here and only the handed ad is served, whereas the SDK fetches an
        // ad for the request.
        final NativeAd ad = takeHandedAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    builder.adListener.onAdFailedToLoad(3);
                    return;
                }
                ad.setAdListener(builder.adListener);
                if (ad instanceof NativeContentAd) {
                    builder.contentAdListener.onContentAdLoaded((NativeContentAd) ad);
                } else {
                    builder.appInstallAdListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                }
            }
        });
    }

    public static class Builder {

        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener;
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;
        private AdListener adListener = new AdListener();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallAdListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
