package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MoPub's native ad loader (MoPub's SDK is a library we don't rebuild). A request is
 * answered, on the main thread, with the ad handed by handAd (the next request takes it) when a
 * registered renderer supports it, and with NETWORK_NO_FILL otherwise; after destroy, not at all.
 */
public class MoPubNative {

    private static BaseNativeAd handedAd;

    private MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    /**
     * The ad unit id is ignored here, unlike MoPub, which requests ads for that unit.
     */
    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    /** Hands the ad that the next request answers with. */
    public static synchronized void handAd(BaseNativeAd ad) {
        handedAd = ad;
    }

    private static synchronized BaseNativeAd takeAd() {
        BaseNativeAd ad = handedAd;
        handedAd = null;
        return ad;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest(RequestParameters requestParameters) {
        final BaseNativeAd ad = takeAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                for (MoPubAdRenderer renderer : renderers) {
                    if (ad != null && renderer.supports(ad)) {
                        listener.onNativeLoad(new NativeAd(ad));
                        return;
                    }
                }
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    /** Ends the request: its answer, if still to come, is dropped. */
    public void destroy() {
        listener = null;
    }

    public interface MoPubNativeNetworkListener {

        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
