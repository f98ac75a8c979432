/*
 * Keeps a content ad's given values for its getters to return, with exactly one image; destroy
 * does nothing, unlike the SDK's, which frees the ad's resources.
 */
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' NativeContentAd (an ad service we don't rebuild): a content ad
 * made from the values a test gives and hands to AdLoader.handAd.
 */
public class NativeContentAd extends NativeAd {

    private final String headline;
    private final String body;
    private final Image logo;
    private final List<Image> images;
    private final String advertiser;
    private final String callToAction;

    public NativeContentAd(String headline, String body, String logoUrl, String imageUrl, String advertiser, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.logo = new Image(logoUrl);
        this.images = Collections.singletonList(new Image(imageUrl));
        this.advertiser = advertiser;
        this.callToAction = callToAction;
    }

    public Image getLogo() {
        return logo;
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

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public void destroy() {
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
