package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

/**
 * Stand-in for MoPub's ad request targeting (MoPub's SDK is a library we don't rebuild). The
 * stand-in MoPubNative answers whatever the targeting, so it keeps nothing.
 */
public class RequestParameters {

    public enum NativeAdAsset {
        TITLE,
        TEXT,
        CALL_TO_ACTION_TEXT,
        MAIN_IMAGE,
        ICON_IMAGE,
        STAR_RATING
    }

    public static class Builder {

        public Builder location(Location location) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
