package net.pubnative.sdk.core.request;

import android.view.View;

import standin.OnScreen;

/**
 * Stand-in for Pubnative's loaded ad (the Pubnative SDK, which we don't have): the ad a test hands
 * with {@link #handAd}, served by the next request. While tracked, a click on the tracked view
 * reaches the listener's onPNAdClick and, once that view is on screen, onPNAdImpression.
 */
public class PNAdModel {

    private static PNAdModel handed;

    /** The handed values, read by the stand-in's PubnativeHelper. */
    public final String title;
    public final String description;
    public final String iconUrl;
    public final String bannerUrl;
    private Listener listener;
    private View trackedView;

    private PNAdModel(String title, String description, String iconUrl, String bannerUrl) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
    }

    /** The next request answers with this ad; a request after that fails again. */
    public static synchronized void handAd(String title, String description, String iconUrl, String bannerUrl) {
        handed = new PNAdModel(title, description, iconUrl, bannerUrl);
    }

    static synchronized PNAdModel takeHanded() {
        PNAdModel model = handed;
        handed = null;
        return model;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** For the stand-in's PubnativeHelper. */
    public void startTracking(final View view) {
        trackedView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPNAdClick(PNAdModel.this);
                }
            }
        });
        OnScreen.whenShown(view, new Runnable() {
            @Override
            public void run() {
                if (trackedView == view && listener != null) {
                    listener.onPNAdImpression(PNAdModel.this);
                }
            }
        });
    }

    /** For the stand-in's PubnativeHelper. */
    public void stopTracking() {
        if (trackedView != null) {
            trackedView.setOnClickListener(null);
            trackedView = null;
        }
    }

    public interface Listener {
        void onPNAdImpression(PNAdModel model);

        void onPNAdClick(PNAdModel model);
    }
}
