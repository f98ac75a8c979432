package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for Appnext's AppnextAPI (an ad service we don't rebuild). A load answers, on the main
 * thread, with the ad handed beforehand by AppnextAd.handAd, as a list of one; with no ad handed,
 * onError("No Ads"). A click on an ad is taken as opening the store: the OnAdOpened listener hears
 * storeOpened. Impressions and privacy clicks go nowhere.
 */
public class AppnextAPI {

    private AppnextAdListener adListener;
    private OnAdOpened onAdOpened;

    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAds(AppnextAdRequest request) {
        final AppnextAd ad = AppnextAd.takeHandedAd();
        final AppnextAdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onError("No Ads");
                } else {
                    ArrayList<AppnextAd> ads = new ArrayList<>();
                    ads.add(ad);
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }

    public void finish() {
    }

    public void setOnAdOpenedListener(OnAdOpened onAdOpened) {
        this.onAdOpened = onAdOpened;
    }

    public void adClicked(AppnextAd ad) {
        if (onAdOpened != null) {
            onAdOpened.storeOpened();
        }
    }

    public void privacyClicked(AppnextAd ad) {
    }

    public void adImpression(AppnextAd ad) {
    }

    public interface AppnextAdListener {

        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    public interface OnAdOpened {

        void storeOpened();

        void onError(String error);
    }
}
