/*
 * Answers each load from the banner a test handed with handAd, taken by one load only, instead of
 * requesting one; onShow waits for the registered view to appear on screen.
 */
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.ads.CustomParams;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.ArrayList;
import java.util.List;

import standin.OnScreen;

/**
 * Stand-in for MyTarget's native ad (the MyTarget SDK, which we don't have). Plain: load() answers
 * on the main thread with the banner handed beforehand by {@link #handAd}, or with onNoAd when none
 * was handed. A click on a registered view reaches onClick; once the registered ad view is on
 * screen, onShow.
 */
public class NativeAd {

    private static NativePromoBanner handed;

    private final CustomParams customParams = new CustomParams();
    private NativeAdListener listener;
    private NativePromoBanner banner;
    private View registeredView;
    private final List<View> clickViews = new ArrayList<>();

    /**
     * The slot id and context are ignored, as no request is sent.
     */
    public NativeAd(int slotId, Context context) {
    }

    /** The next load answers with this banner; a load after that fails again. */
    public static synchronized void handAd(String title, String description, String iconUrl, String imageUrl) {
        handed = new NativePromoBanner(title, description, iconUrl, imageUrl);
    }

    private static synchronized NativePromoBanner takeHanded() {
        NativePromoBanner promoBanner = handed;
        handed = null;
        return promoBanner;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /**
     * Both auto-load settings are ignored here; nothing is downloaded.
     */
    public void setAutoLoadImages(boolean autoLoad) {
    }

    public void setAutoLoadVideo(boolean autoLoad) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final NativePromoBanner promoBanner = takeHanded();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (promoBanner != null) {
                    banner = promoBanner;
                    listener.onLoad(NativeAd.this);
                } else {
                    listener.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(final View view, List<View> views) {
        registeredView = view;
        if (views != null) {
            for (View clickView : views) {
                clickViews.add(clickView);
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(NativeAd.this);
                    }
                });
            }
        }
        OnScreen.whenShown(view, new Runnable() {
            @Override
            public void run() {
                if (registeredView == view) {
                    listener.onShow(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews.clear();
        registeredView = null;
    }

    public interface NativeAdListener {
        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);

        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);
    }
}
