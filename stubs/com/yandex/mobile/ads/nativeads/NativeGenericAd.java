package com.yandex.mobile.ads.nativeads;

import android.view.View;

/**
 * Stand-in for Yandex Mobile Ads' native ad base type (an ad service we don't rebuild): it holds
 * the assets a test gives, and once bound to its ad view it takes a click on any of the view's
 * asset views and reports it to its event listener as opened and left application, as the SDK does
 * when it opens the ad's target.
 */
public abstract class NativeGenericAd {

    private static NativeGenericAd handedAd;

    private final NativeAdAssets adAssets;
    private NativeAdEventListener adEventListener;

    NativeGenericAd(NativeAdAssets adAssets) {
        this.adAssets = adAssets;
    }

    /** Hands the ad that the next load answers with. */
    public static synchronized void handAd(NativeGenericAd ad) {
        handedAd = ad;
    }

    static synchronized NativeGenericAd takeHandedAd() {
        NativeGenericAd ad = handedAd;
        handedAd = null;
        return ad;
    }

    public NativeAdAssets getAdAssets() {
        return adAssets;
    }

    public void setAdEventListener(NativeAdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    /**
     * Never throws here although it is declared; the SDK throws when the view lacks required asset
     * views.
     */
    void bind(NativeAdView adView) throws NativeAdException {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEventListener != null) {
                    adEventListener.onAdOpened();
                    adEventListener.onAdLeftApplication();
                }
            }
        };
        for (View view : adView.getAssetViews()) {
            view.setOnClickListener(click);
        }
    }
}
