package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MobVista's native ad handler (the MobVista SDK, which we don't have). Plain: load()
 * answers on the main thread with the ad handed beforehand by {@link Campaign#handAd}, or with
 * onAdLoadError when none was handed. A click on a registered view (the clickable views, or the
 * ad view when there are none) reaches onAdClick.
 */
public class MvNativeHandler {

    private NativeListener.NativeAdListener listener;
    private final List<View> clickViews = new ArrayList<>();

    /**
     * The properties and context are ignored here, so the unit id has no effect, whereas the SDK
     * loads ads for that unit.
     */
    public MvNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final Campaign campaign = Campaign.takeHanded();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (campaign != null) {
                    listener.onAdLoaded(Collections.singletonList(campaign), 0);
                } else {
                    listener.onAdLoadError("No fill");
                }
            }
        });
    }

    public void registerView(View view, List<View> views, final Campaign campaign) {
        for (View clickView : views != null && !views.isEmpty() ? views : Collections.singletonList(view)) {
            clickViews.add(clickView);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick(campaign);
                }
            });
        }
    }

    public void release() {
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews.clear();
    }
}
