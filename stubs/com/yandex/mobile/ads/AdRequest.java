package com.yandex.mobile.ads;

import android.location.Location;

import java.util.List;

/**
 * Stand-in for Yandex Mobile Ads' AdRequest (an ad service we don't rebuild): a request built by
 * its Builder. The stand-in serves no targeted ads, so the targeting the Builder takes goes
 * nowhere.
 */
public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder withLocation(Location location) {
            return this;
        }

        public Builder withContextQuery(String contextQuery) {
            return this;
        }

        public Builder withContextTags(List<String> contextTags) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
