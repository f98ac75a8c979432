/*
 * Keeps an app-install ad's given values for its getters to return, with exactly one image;
 * destroy does nothing, unlike the SDK's, which frees the ad's resources.
 */
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' NativeAppInstallAd (an ad service we don't rebuild): an
 * app-install ad made from the values a test gives and hands to AdLoader.handAd.
 */
public class NativeAppInstallAd extends NativeAd {

    private final String headline;
    private final String body;
    private final Image icon;
    private final List<Image> images;
    private final Double starRating;
    private final String store;
    private final String callToAction;

    public NativeAppInstallAd(String headline, String body, String iconUrl, String imageUrl, Double starRating, String store, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.icon = new Image(iconUrl);
        this.images = Collections.singletonList(new Image(imageUrl));
        this.starRating = starRating;
        this.store = store;
        this.callToAction = callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public Double getStarRating() {
        return starRating;
    }

    public CharSequence getStore() {
        return store;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
