package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports which tracked views are on screen. Whenever the activity's window is about to draw, one
 * check is posted to the main thread; it tells the listener the visible and the invisible views.
 */
class VisibilityTracker {
    interface Listener {
        void onVisibilityChanged(@NonNull List<View> visibleViews, List<View> invisibleViews);
    }

    /**
     * Held weakly so the tracker does not keep the activity's window alive.
     */
    private final WeakReference<View> rootView;
    // Weak keys, so views the list has dropped are not kept; the value is the minimum percent.
    private final WeakHashMap<View, Integer> trackedViews = new WeakHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Rect is reused for every check; the check runs only on the main looper, so the checks
     * never share it at the same time.
     */
    private final Rect visibleRect = new Rect();
    private Listener listener;
    private boolean checkPending;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the views are measured, so a draw during or after the listener call
            // can post the next check.
            checkPending = false;
            List<View> visibleViews = new ArrayList<>();
            List<View> invisibleViews = new ArrayList<>();
            for (Map.Entry<View, Integer> entry : trackedViews.entrySet()) {
                if (isVisible(entry.getKey(), entry.getValue())) {
                    visibleViews.add(entry.getKey());
                } else {
                    invisibleViews.add(entry.getKey());
                }
            }
            if (listener != null) {
                listener.onVisibilityChanged(visibleViews, invisibleViews);
            }
        }
    };

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Many pre-draw passes before the posted check runs still post only one check. With no
            // tracked views, nothing is posted.
            if (!checkPending && !trackedViews.isEmpty()) {
                checkPending = true;
                handler.post(checkRunnable);
            }
            // True lets the frame draw; false would cancel it.
            return true;
        }
    };

    VisibilityTracker(@NonNull Activity activity) {
        View root = activity.getWindow().getDecorView();
        this.rootView = new WeakReference<>(root);
        root.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Tracks a view; it counts as visible when at least minPercent of its area is on screen
     * (with 0, any part of it).
     */
    void addView(@NonNull View view, int minPercent) {
        trackedViews.put(view, minPercent);
    }

    void destroy() {
        handler.removeCallbacks(checkRunnable);
        trackedViews.clear();
        listener = null;
        View root = rootView.get();
        // A dead observer throws on removal, so the listener is removed only from a live one.
        if (root != null && root.getViewTreeObserver().isAlive()) {
            root.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    private boolean isVisible(View view, int minPercent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        // Done in long, so width times height, and later times 100, cannot overflow int.
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        long area = (long) view.getWidth() * view.getHeight();
        // Zero-size views never count, even with minPercent 0. For example, a 100x100 view with
        // 60x100 on screen gives 6000*100 = 600000 against 50*10000 = 500000, so it is visible at
        // 50.
        return area > 0 && visibleArea * 100 >= (long) minPercent * area;
    }
}
