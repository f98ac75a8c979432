package com.yandex.mobile.ads;

/**
 * Stand-in for Yandex Mobile Ads' AdRequestError (an ad service we don't rebuild): why a load
 * failed.
 */
public class AdRequestError {

    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
