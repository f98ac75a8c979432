package com.nordenor.android.sdk.nativeads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views of a native ad view by the binder's keys and ids.
 */
public class AdClientNativeAdRenderer {

    private final AdClientNativeAdBinder binder;
    private ClientNativeAdImageListener imageListener;

    public AdClientNativeAdRenderer(AdClientNativeAdBinder binder) {
        this.binder = binder;
    }

    public void setClientNativeAdImageListener(ClientNativeAdImageListener imageListener) {
        this.imageListener = imageListener;
    }

    ClientNativeAdImageListener getClientNativeAdImageListener() {
        return imageListener;
    }

    AdClientNativeAdBinder getBinder() {
        return binder;
    }

    /**
     * @return the view bound to the key, or null when the key is not bound or the view is missing
     */
    public View getViewByKey(AdClientNativeAdView adView, String key) {
        Integer id = binder.getViewId(key);
        return id != null ? adView.findViewById(id) : null;
    }

    /**
     * @return the binder's clickable views that the ad view has
     */
    public List<View> getClickableViews(AdClientNativeAdView adView) {
        List<View> views = new ArrayList<View>();
        // Ids with no view in this ad view are skipped, so one binder works with layouts that lack
        // some clickable views.
        for (Integer id : binder.getClickableItems()) {
            View view = adView.findViewById(id);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    public void setOnClickListener(AdClientNativeAdView adView, View.OnClickListener listener) {
        for (View view : getClickableViews(adView)) {
            // Replaces any click listener the view already had; views outside the clickable list
            // keep their own.
            view.setOnClickListener(listener);
        }
    }
}
