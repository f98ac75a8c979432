package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import standin.OnScreen;

/**
 * Stand-in for InMobi's native ad (the InMobi ads SDK, which we don't have). Plain: load() answers
 * on the main thread with the ad content handed beforehand by {@link #handAd(String)} (a JSON
 * string), or with onAdLoadFailed when none was handed. Clicking through
 * reportAdClickAndOpenLandingPage reaches onUserLeftApplication; the impression reaches
 * onAdImpressed once the view bound to the ad is on screen.
 */
public class InMobiNative {

    private static String handedContent;
    private static final Map<View, InMobiNative> bound = new WeakHashMap<>();

    private final NativeAdListener listener;
    private NativeAdEventsListener eventsListener;
    private Object adContent;

    /**
     * The activity and placement id are ignored here, whereas the SDK loads ads for the placement
     * id given.
     */
    public InMobiNative(Activity activity, long placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    /** The next load answers with this content; a load after that fails again. */
    public static synchronized void handAd(String adContent) {
        handedContent = adContent;
    }

    private static synchronized String takeHanded() {
        String content = handedContent;
        handedContent = null;
        return content;
    }

    public void load() {
        final String content = takeHanded();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    adContent = content;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                } else {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("No fill"));
                }
            }
        });
    }

    public Object getAdContent() {
        return adContent;
    }

    public static void bind(final View view, final InMobiNative ad) {
        bound.put(view, ad);
        OnScreen.whenShown(view, new Runnable() {
            @Override
            public void run() {
                if (bound.get(view) == ad && ad.eventsListener != null) {
                    ad.eventsListener.onAdImpressed(ad);
                }
            }
        });
    }

    public static void unbind(View view) {
        bound.remove(view);
    }

    public void setNativeAdEventListener(NativeAdEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void reportAdClickAndOpenLandingPage(Map<String, String> extras) {
        listener.onUserLeftApplication(this);
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    public interface NativeAdEventsListener {
        void onAdImpressed(InMobiNative ad);
    }
}
