package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.nordenor.android.sdk.type.ParamsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads native ads one after another with the caller's configuration and renderer and keeps up to
 * QUEUE_SIZE loaded ones for the placer. Taking an ad starts the next load; a failed load stops
 * loading until an ad is taken or loadAds is called again. Callbacks are handled on the UI thread.
 */
class AdSource {
    interface Listener {
        void onAdsAvailable();
    }

    /**
     * A load starts only while fewer than this many ads are queued, so queued ads plus the one
     * loading never exceed it.
     */
    static final int QUEUE_SIZE = 3;

    private final List<AdClientNativeAd> queue = new ArrayList<>();
    private AdClientNativeAdRenderer renderer;
    private Listener listener;
    private Activity activity;
    private HashMap<ParamsType, Object> params;
    // The ad being loaded, or null; callbacks of any other ad are ignored.
    @Nullable
    private AdClientNativeAd loadingAd;

    void setRenderer(AdClientNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    AdClientNativeAdRenderer getRenderer() {
        return renderer;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ads already queued are reported at once.
     */
    void loadAds(Activity activity, HashMap<ParamsType, Object> params) {
        // Kept because later loads, started from dequeueAd and onLoadingAd, reuse this activity
        // and these params.
        this.activity = activity;
        this.params = params;
        if (!queue.isEmpty()) {
            // setListener must be called first, here and before any ad finishes loading.
            listener.onAdsAvailable();
        }
        // Does nothing while a load runs or the queue is full, so calling loadAds again never
        // starts a second load.
        loadNextAd();
    }

    // Each ad shows in one view type.
    int getViewTypeCount() {
        return 1;
    }

    @Nullable
    AdClientNativeAd dequeueAd() {
        if (queue.isEmpty()) {
            return null;
        }
        // Oldest loaded ad first.
        AdClientNativeAd ad = queue.remove(0);
        // Taking an ad frees a slot; this is also what restarts loading after a failed load.
        loadNextAd();
        return ad;
    }

    /**
     * Destroys the queued ads and the one being loaded.
     */
    void clear() {
        for (AdClientNativeAd ad : queue) {
            ad.destroy();
        }
        queue.clear();
        if (loadingAd != null) {
            loadingAd.destroy();
            // With loadingAd cleared, late callbacks of the destroyed ad fail the ad == loadingAd
            // check, so it is never queued.
            loadingAd = null;
        }
    }

    private void loadNextAd() {
        if (loadingAd != null || queue.size() >= QUEUE_SIZE) {
            return;
        }
        AdClientNativeAd nativeAd = new AdClientNativeAd(activity);
        loadingAd = nativeAd;
        nativeAd.setConfiguration(activity, params);
        nativeAd.setRenderer(renderer);
        nativeAd.setClientNativeAdListener(new ClientNativeAdListener() {
            @Override
            public void onReceivedAd(AdClientNativeAd ad, boolean shouldInvokeCallbackSynchronous) {
            }

            @Override
            public void onFailedToReceiveAd(final AdClientNativeAd ad, boolean shouldInvokeCallbackSynchronous) {
                // Queue and loadingAd are only changed on the UI thread.
                AdClientNativeAd.executeOnUiThread(activity, new Runnable() {
                    public void run() {
                        if (ad == loadingAd) {
                            // No next load starts here; loading stays stopped until dequeueAd or
                            // loadAds.
                            loadingAd = null;
                            ad.destroy();
                        }
                    }
                });
            }

            @Override
            public void onClickedAd(AdClientNativeAd ad, boolean shouldInvokeCallbackSynchronous) {
            }

            // Loading callbacks can come before the ad is loaded, or again later; only the first
            // one reporting isAdLoaded() queues it.
            @Override
            public void onLoadingAd(final AdClientNativeAd ad, String url, boolean shouldInvokeCallbackSynchronous) {
                AdClientNativeAd.executeOnUiThread(activity, new Runnable() {
                    public void run() {
                        if (ad == loadingAd && ad.isAdLoaded()) {
                            loadingAd = null;
                            // Queued before the listener is told, so onAdsAvailable can dequeue it
                            // at once.
                            queue.add(ad);
                            listener.onAdsAvailable();
                            // Keeps loading until the queue holds QUEUE_SIZE ads.
                            loadNextAd();
                        }
                    }
                });
            }
        });
        nativeAd.load(activity);
    }
}
