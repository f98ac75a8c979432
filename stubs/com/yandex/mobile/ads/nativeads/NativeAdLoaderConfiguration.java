package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for Yandex Mobile Ads' NativeAdLoaderConfiguration (an ad service we don't rebuild): the
 * stand-in serves whatever ad it was handed, so the block id and image sizes are only built.
 */
public class NativeAdLoaderConfiguration {

    NativeAdLoaderConfiguration() {
    }

    public static class Builder {

        public Builder(String blockId, boolean flag) {
        }

        public Builder setImageSizes(String... imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration();
        }
    }
}
