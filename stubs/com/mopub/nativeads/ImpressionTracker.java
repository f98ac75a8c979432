/*
 * Records an ad's impression on the first pre-draw pass in which its tracked view is shown, then
 * stops watching that view.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MoPub's impression tracker (MoPub's SDK is a library we don't rebuild): an ad's
 * impression is recorded the first time its view is drawn while shown.
 */
public class ImpressionTracker {

    private final Map<View, ViewTreeObserver.OnPreDrawListener> listeners = new HashMap<>();

    public ImpressionTracker(Context context) {
    }

    public void addView(final View view, final StaticNativeAd ad) {
        removeView(view);
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.isShown()) {
                    removeView(view);
                    ad.recordImpression(view);
                }
                return true;
            }
        };
        listeners.put(view, listener);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public void removeView(View view) {
        ViewTreeObserver.OnPreDrawListener listener = listeners.remove(view);
        if (listener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(listener);
        }
    }

    public void destroy() {
        for (View view : new ArrayList<>(listeners.keySet())) {
            removeView(view);
        }
    }
}
