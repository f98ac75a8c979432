package com.avocarrot.sdk.nativeassets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.avocarrot.sdk.mediation.ResponseStatus;
import com.avocarrot.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.avocarrot.sdk.nativeassets.model.NativeAssets;

import java.util.ArrayList;
import java.util.List;

import standin.OnScreen;

/**
 * Stand-in for Avocarrot's native ad (the Avocarrot SDK, which we don't have). Plain: reloadAd()
 * answers on the main thread with the assets handed beforehand by {@link #handAd}, or with
 * onAdFailed(NO_FILL) when none were handed. A click on a view registered for clicks reaches
 * onAdClicked; once the view registered for the impression is on screen, onAdOpened.
 */
public class NativeAssetsAd {

    private static NativeAssets handed;

    private final NativeAssetsAdCallback callback;
    private final List<View> clickViews = new ArrayList<>();
    private View impressionView;

    NativeAssetsAd(NativeAssetsAdCallback callback) {
        this.callback = callback;
    }

    /**
     * The next load answers with these assets (no AdChoices, no rating); a load after that fails
     * again.
     */
    public static synchronized void handAd(String title, String text, String iconUrl, String imageUrl) {
        handed = new NativeAssets(title, text, iconUrl, imageUrl);
    }

    private static synchronized NativeAssets takeHanded() {
        NativeAssets assets = handed;
        handed = null;
        return assets;
    }

    public void reloadAd() {
        final NativeAssets assets = takeHanded();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (assets != null) {
                    callback.onAdLoaded(NativeAssetsAd.this, assets);
                } else {
                    callback.onAdFailed(NativeAssetsAd.this, ResponseStatus.NO_FILL);
                }
            }
        });
    }

    /** The stand-in's ads have no AdChoices, so this view gets nothing to open. */
    public void registerAdChoiceViewForClick(View view) {
    }

    public void registerViewsForClick(List<View> views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            clickViews.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAdClicked(NativeAssetsAd.this);
                }
            });
        }
    }

    public void registerViewForImpression(final View view) {
        impressionView = view;
        OnScreen.whenShown(view, new Runnable() {
            @Override
            public void run() {
                if (impressionView == view) {
                    callback.onAdOpened(NativeAssetsAd.this);
                }
            }
        });
    }

    public void unregisterViews() {
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews.clear();
        impressionView = null;
    }
}
