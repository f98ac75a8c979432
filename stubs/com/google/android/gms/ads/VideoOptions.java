package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' VideoOptions (an ad service we don't rebuild); the stand-in
 * serves no video, so the options are only built.
 */
public class VideoOptions {

    VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
