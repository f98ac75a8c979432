package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAd. A plain ad service: loadAd() answers,
 * on the UI thread, with the ad handed beforehand by handAd (each hand serves one load), or with
 * onError when none was handed. Like the SDK, a click on a view registered for interaction opens
 * the ad's click URL and reports onAdClicked, and the impression is logged once the registered
 * view has been shown for a second.
 */
public class NativeAd implements Ad {

    private static String[] handed;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String[] ad;
    private List<View> registeredViews = Collections.emptyList();
    private boolean impressionLogged;

    /**
     * The placement ID is ignored here; the SDK requests ads for that placement.
     */
    public NativeAd(Context context, String placementId) {
        this.context = context;
    }

    /**
     * Hands the ad that the next load answers with; its images are URLs the test serves.
     */
    public static synchronized void handAd(String title, String body, String callToAction, String iconUrl, String coverImageUrl, String clickUrl) {
        handed = new String[]{title, body, callToAction, iconUrl, coverImageUrl, clickUrl};
    }

    private static synchronized String[] takeHanded() {
        String[] ad = handed;
        handed = null;
        return ad;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final String[] next = takeHanded();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (next == null) {
                    adListener.onError(NativeAd.this, new AdError("No fill"));
                } else {
                    ad = next;
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(final View view, List<View> clickableViews) {
        registeredViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad[5]));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    adListener.onAdClicked(NativeAd.this);
                }
            });
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!impressionLogged && ad != null && view.isShown()) {
                    impressionLogged = true;
                    adListener.onLoggingImpression(NativeAd.this);
                }
            }
        }, 1000);
    }

    public void unregisterView() {
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(null);
        }
        registeredViews = Collections.emptyList();
    }

    public void destroy() {
        unregisterView();
        ad = null;
    }

    public String getAdTitle() {
        return ad[0];
    }

    public String getAdSubtitle() {
        // Always null here, as is the social context below; the SDK gives the loaded ad's value
        // when it has one.
        return null;
    }

    public String getAdBody() {
        return ad[1];
    }

    public String getAdCallToAction() {
        return ad[2];
    }

    public String getAdSocialContext() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public Image getAdIcon() {
        return new Image(ad[3]);
    }

    public Image getAdCoverImage() {
        return new Image(ad[4]);
    }

    /**
     * Handed ads have no ad choices link.
     */
    public String getAdChoicesLinkUrl() {
        return null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    /**
     * An image of the ad; its size is not known to the stand-in, so 0.
     */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }

    /**
     * The SDK's rating carries the ad's value and its scale; this one always gives 0 for both.
     */
    public static class Rating {
        public double getValue() {
            return 0;
        }

        public double getScale() {
            return 0;
        }
    }
}
