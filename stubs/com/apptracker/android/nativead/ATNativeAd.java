package com.apptracker.android.nativead;

import android.view.View;

/**
 * Stand-in for Leadbolt's native ad (the Leadbolt SDK, which we don't have): the ad a test hands
 * with {@link #handAd}, served by the next load; the call to action is null. A click on the view
 * registered for interaction reaches the listener's onAdClicked.
 */
public class ATNativeAd {

    private static ATNativeAd handed;

    private final String title;
    private final String description;
    private final String iconUrl;
    private final String mediaUrl;
    ATNativeListener listener;
    private View registeredView;

    private ATNativeAd(String title, String description, String iconUrl, String mediaUrl) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.mediaUrl = mediaUrl;
    }

    /** The next load answers with this ad; a load after that fails again. */
    public static synchronized void handAd(String title, String description, String iconUrl, String mediaUrl) {
        handed = new ATNativeAd(title, description, iconUrl, mediaUrl);
    }

    static synchronized ATNativeAd takeHanded() {
        ATNativeAd ad = handed;
        handed = null;
        return ad;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(ATNativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
