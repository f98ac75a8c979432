package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for MoPub's ad with fixed assets (MoPub's SDK is a library we don't rebuild): texts,
 * image URLs, and the click destination. It has no privacy information
 * icon unless a subclass returns one. Preparing, clearing, destroying, impressions and clicks do
 * nothing unless a subclass (a network's custom event) overrides them.
 */
public abstract class StaticNativeAd extends BaseNativeAd {

    private String title;
    private String text;
    private String callToAction;
    private Double starRating;
    private String iconImageUrl;
    private String mainImageUrl;
    private String clickDestinationUrl;

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getClickDestinationUrl() {
        return clickDestinationUrl;
    }

    public void setClickDestinationUrl(String clickDestinationUrl) {
        this.clickDestinationUrl = clickDestinationUrl;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    /** The stand-in fires no impression trackers. */
    public void addImpressionTracker(String url) {
    }
}
