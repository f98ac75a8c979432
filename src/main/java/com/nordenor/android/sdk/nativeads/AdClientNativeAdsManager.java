/*
 * Creates native ads from one fixed context, parameter map and renderer, and tracks each ad
 * through its lifecycle. Each load builds a new AdClientNativeAd and wraps the caller's listener.
 * The ad is put in pendingAds before loading. The wrapper moves it to loadedAds once onLoadingAd
 * sees it loaded, or destroys and drops it on failure. pause and resume reach only loaded ads,
 * while destroy reaches both lists. Copy-on-write lists let these loops run while callbacks add or
 * remove ads.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdClientNativeAdsManager {
    private Context context;
    private HashMap<ParamsType, Object> params;
    private AdClientNativeAdRenderer renderer;
    /**
     * Ads whose onLoadingAd reported isAdLoaded; each appears at most once because of the contains
     * check below.
     */
    private CopyOnWriteArrayList<AdClientNativeAd> loadedAds;
    /**
     * Ads from the moment load is called until they load or fail.
     */
    private CopyOnWriteArrayList<AdClientNativeAd> pendingAds;

    public AdClientNativeAdsManager(@NonNull Context context, HashMap<ParamsType, Object> params, AdClientNativeAdRenderer renderer) {
        this.context = context;
        this.params = params;
        this.renderer = renderer;
        this.loadedAds = new CopyOnWriteArrayList<>();
        this.pendingAds = new CopyOnWriteArrayList<>();
    }

    public void loadNativeAd(ClientNativeAdListener listener) {
        requestAd(context, params, renderer, listener);
    }

    private void requestAd(@NonNull final Context context,
                           final HashMap<ParamsType, Object> params,
                           final AdClientNativeAdRenderer renderer, @NonNull final ClientNativeAdListener listener) {
        // Wraps the caller's listener so the lists are updated before each event is forwarded.
        final ClientNativeAdListener handledListener = new ClientNativeAdListener() {
            @Override
            public void onReceivedAd(AdClientNativeAd nativeAd, boolean shouldInvokeCallbackSynchronous) {
                if (listener != null) {
                    listener.onReceivedAd(nativeAd, shouldInvokeCallbackSynchronous);
                }
            }

            @Override
            public void onFailedToReceiveAd(AdClientNativeAd nativeAd, boolean shouldInvokeCallbackSynchronous) {
                // Also runs for ads rejected by the checks below, which were never added to
                // pendingAds, so remove simply finds nothing there.
                nativeAd.destroy();
                pendingAds.remove(nativeAd);
                if (listener != null) {
                    listener.onFailedToReceiveAd(nativeAd, shouldInvokeCallbackSynchronous);
                }
            }

            @Override
            public void onClickedAd(AdClientNativeAd nativeAd, boolean shouldInvokeCallbackSynchronous) {
                if (listener != null) {
                    listener.onClickedAd(nativeAd, shouldInvokeCallbackSynchronous);
                }
            }

            @Override
            public void onLoadingAd(AdClientNativeAd nativeAd, String url, boolean shouldInvokeCallbackSynchronous) {
                // An onLoadingAd for an ad that is not yet loaded only forwards the event. A
                // repeated call for a loaded ad is not added to loadedAds twice.
                if (nativeAd.isAdLoaded()) {
                    pendingAds.remove(nativeAd);
                    if (!loadedAds.contains(nativeAd)) {
                        loadedAds.add(nativeAd);
                    }
                }
                if (listener != null) {
                    listener.onLoadingAd(nativeAd, url, shouldInvokeCallbackSynchronous);
                }
            }
        };

        // Created before validation so every failure path has an ad to pass to the listener and
        // destroy.
        AdClientNativeAd nativeAd = new AdClientNativeAd(context);

        if (context == null) {
            AdClientLog.e("AdClientSDK", "context is not allowed to be null", null);
            // Passes false instead of asking isCallbackSynchronous, which takes the context
            // checked just above.
            handledListener.onFailedToReceiveAd(nativeAd, false);
            return;
        }

        if (params == null) {
            AdClientLog.e("AdClientSDK", "configuration is not allowed to be null", null);
            handledListener.onFailedToReceiveAd(nativeAd, AdClientNativeAd.isCallbackSynchronous(context));
            return;
        }
        if (renderer == null) {
            AdClientLog.e("AdClientSDK", "renderer is not allowed to be null", null);
            handledListener.onFailedToReceiveAd(nativeAd, AdClientNativeAd.isCallbackSynchronous(context));
            return;
        }

        // Configuration, renderer and listener must all be set before load, so that callbacks
        // raised during loading reach handledListener.
        nativeAd.setConfiguration(context, params);
        nativeAd.setRenderer(renderer);
        nativeAd.setClientNativeAdListener(handledListener);

        // Added before load so that a failure or load reported during load can already remove it
        // from pendingAds.
        pendingAds.add(nativeAd);
        nativeAd.load(context);
    }

    /**
     * Pending ads are not resumed; an ad joins loadedAds only after it has loaded.
     */
    public void resume(Context currentContext) {
        for (AdClientNativeAd ad : loadedAds) {
            if (ad != null && !ad.isDestroyed()) {
                ad.resume(currentContext);
            }
        }
    }

    public void pause() {
        for (AdClientNativeAd ad : loadedAds) {
            if (ad != null && !ad.isDestroyed()) {
                ad.pause();
            }
        }
    }

    /**
     * Ads already destroyed are skipped, so a second call does not destroy them again. The lists
     * are not emptied, so the ads stay referenced here.
     */
    public void destroy() {
        for (AdClientNativeAd ad : pendingAds) {
            if (ad != null && !ad.isDestroyed()) {
                ad.destroy();
            }
        }
        for (AdClientNativeAd ad : loadedAds) {
            if (ad != null && !ad.isDestroyed()) {
                ad.destroy();
            }
        }
    }
}
