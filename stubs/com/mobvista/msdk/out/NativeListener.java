package com.mobvista.msdk.out;

import java.util.List;

/**
 * Stand-in for MobVista's native listeners (the MobVista SDK, which we don't have).
 */
public class NativeListener {

    public interface NativeAdListener {
        void onAdLoadError(String message);

        void onAdLoaded(List<Campaign> campaigns, int extra);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdClick(Campaign campaign);
    }
}
