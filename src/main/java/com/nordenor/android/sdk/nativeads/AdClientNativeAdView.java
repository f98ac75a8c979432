/*
 * Wraps an ad's content view in a FrameLayout and runs a background thread that decides when the
 * ad counts as seen and when it may refresh. Attaching, drawing, becoming visible, resuming and
 * refresh requests all try to start that thread. Detaching, hiding, pausing and destroying stop
 * it, and the lock ensures the field names at most one checker. The checker waits until at least
 * half the view has been on screen for more than a second, marks the ad viewed and asks it to
 * track the impression. After that it advances the ad's refresh timer each second the view is
 * refreshable, and it runs a pending refresh once it can.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.util.AdClientLog;

public class AdClientNativeAdView extends FrameLayout {
    /**
     * Guards creation, interruption and clearing of visibilityChecker, which both the UI thread
     * and the checker thread itself change.
     */
    private final Object lock = new Object();

    private View contentView;
    private AdClientNativeAd nativeAd;
    private VisibilityChecker visibilityChecker;
    private boolean attached;

    /**
     * Set by startRefresh or by a switch between having and not having a support view;
     * setCurrentSupportView consumes it and rebuilds the child hierarchy.
     */
    private boolean needsRelayout;
    private ViewGroup supportView;
    /**
     * Set when a refresh was asked for while the view was not refreshable; the checker runs that
     * refresh later, once the view becomes refreshable.
     */
    private boolean refreshPending;

    public AdClientNativeAdView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        addView(this.contentView);

    }

    /**
     * @param nativeAd - ad to track
     */
    public void setNativeAd(AdClientNativeAd nativeAd) {
        this.nativeAd = nativeAd;

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        AdClientLog.d("AdClientSDKNativeAdView", "dispatchDraw");
        // Called on every draw, so startVisibilityCheck has to ignore calls while a live checker
        // exists.
        if (nativeAd != null)
            startVisibilityCheck();
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        AdClientLog.d("AdClientSDKNativeAdView", "onAttachedToWindow");
        super.onAttachedToWindow();
        attached = true;
        if (nativeAd != null)
            startVisibilityCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdClientLog.d("AdClientSDKNativeAdView", "onDetachedFromWindow");
        stopVisibilityCheck();
        attached = false;
    }

    private void startVisibilityCheck() {
        synchronized (lock) {
            AdClientLog.d("AdClientSDKNativeAdView", "trying to startCheckViewState");
            if (attached && nativeAd != null && !nativeAd.isDestroyed() && !nativeAd.isPaused() && !nativeAd.isRefreshStopped()) {
                // A new checker starts only when none is held or the held one has been
                // interrupted, so repeated calls from drawing do not spawn extra threads.
                if (visibilityChecker == null || visibilityChecker.isInterrupted()) {
                    visibilityChecker = new VisibilityChecker();
                    visibilityChecker.start();
                    AdClientLog.d("AdClientSDKNativeAdView", "startCheckViewState");
                }
            }
        }
    }

    protected void stopVisibilityCheck() {
        synchronized (lock) {
            if (visibilityChecker != null) {
                // The interrupt ends the checker at its next loop check, or wakes it from sleep so
                // that it exits; clearing the field right away lets the next start build a new
                // thread.
                if (!visibilityChecker.isInterrupted())
                    visibilityChecker.interrupt();
                visibilityChecker = null;
                AdClientLog.d("AdClientSDKNativeAdView", "stopCheckViewState");
            }
        }
    }

    /**
     * Refresh the ad if it is currently visible, otherwise mark the refresh as pending
     */
    public void refreshIfVisible() {
        // Refreshable means the ad exists and is neither destroyed nor paused, the view is
        // attached, and at least half of it is on screen.
        if (isRefreshable()) {
            startRefresh();
        } else {
            refreshPending = true;
        }
    }

    /**
     * Start the visibility check, should be called when
     * refresh is requested
     */
    public void onRefreshRequested() {
        startVisibilityCheck();
    }

    void onResume() {
        AdClientLog.d("AdClientSDKNativeAdView", "onResume");
        startVisibilityCheck();
    }

    void onPause() {

        AdClientLog.d("AdClientSDKNativeAdView", "onPause");
        stopVisibilityCheck();
    }

    void onDestroy() {
        AdClientLog.d("AdClientSDKNativeAdView", "onDestroy");
        stopVisibilityCheck();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE)
            startVisibilityCheck();
        else
            stopVisibilityCheck();
    }


    public View getContentView() {
        return contentView;
    }

    public void setCurrentSupportView(ViewGroup adSupportView) {
        // A relayout is needed only on a switch between no support view and some support view;
        // swapping one support view for another keeps the current children unless startRefresh
        // already set the flag.
        if (supportView != null && adSupportView == null) {
            needsRelayout = true;
        } else if (supportView == null && adSupportView != null) {
            needsRelayout = true;
        }

        this.supportView = adSupportView;

        if (needsRelayout) {
            needsRelayout = false;
            // The content view is detached from whichever parent holds it, because a view must
            // have no parent before it can be added again.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);

            }
            if (this.getChildCount() > 0) {
                removeAllViews();
            }
            if (supportView != null) {
                // With a support view the chain is this view, then the support view, then the
                // content view; without one, the content sits directly in this view.
                supportView.addView(contentView);
                addView(supportView);
            } else {
                addView(contentView);
            }
        }

    }

    private boolean isViewable(int minVisiblePercentage, String what) {

        Rect parentRect = new Rect();
        boolean parentIsVisible = getParent() != null ? ((View) getParent()).getGlobalVisibleRect(parentRect) : false;

        if (getParent() != null && ((View) getParent()).getVisibility() == View.VISIBLE && this.getVisibility() == View.VISIBLE && parentIsVisible) {
            Rect visibleRect = new Rect();
            boolean visible = this.getGlobalVisibleRect(visibleRect);
            if (visible) {
                int totalViewArea = this.getWidth() * this.getHeight();
                int visibleArea = visibleRect.width() * visibleRect.height();
                // Example: a 100 by 200 view whose visible rect is 100 by 120 gives 12000 times
                // 100 divided by 20000, or 60 percent, which passes a 50 percent threshold.
                int visiblePercentage = (visibleArea * 100) / totalViewArea;
                visible = visiblePercentage >= minVisiblePercentage;
            }
            return visible;
        } else {
            return false;
        }
    }

    private void trackImpression() {

        if (nativeAd != null && !nativeAd.isDestroyed() && nativeAd.isViewed() && !nativeAd.isImpressionTracked()) {
            nativeAd.trackImpression(this);
        }
    }

    private void startRefresh() {
        // Cleared first so the checker does not start a second refresh for the same request.
        refreshPending = false;
        // Trigger a rebind when the ad refresh occurs by marking the view as requiring layout.
        needsRelayout = true;

        // After re-rendering, the stop and start give the refreshed ad a new checker and interrupt
        // the checker that may have called this method.
        nativeAd.postRunnable(getContext(), new Runnable() {
            @Override
            public void run() {
                refreshAd();
                stopVisibilityCheck();
                startVisibilityCheck();
            }
        });
    }

    private void refreshAd() {
        nativeAd.render(this);
    }

    private boolean isRefreshable() {
        return nativeAd != null && !nativeAd.isDestroyed() && !nativeAd.isPaused() && attached && isViewable(50, "REFR");
    }

    private class VisibilityChecker extends Thread {

        /**
         * Consecutive viewable time for the impression, added in 200 ms steps and reset to zero
         * whenever the view drops below the threshold.
         */
        private long elapsedMillis;

        @Override
        public void run() {

            while (!Thread.currentThread().isInterrupted()
                    && attached
                    && nativeAd != null
                    && !nativeAd.isDestroyed()
                    && !nativeAd.isPaused()
                    && !nativeAd.isRefreshStopped()
                    ) {

                if (nativeAd.isImpressionTracked()) {
                    // A zero refresh interval ends the thread once the impression is tracked.
                    if (nativeAd.getRefreshInterval() != 0 && !nativeAd.isRefreshStopped()) {
                        if (refreshPending) {
                            // A pending refresh runs without delay when the view is refreshable;
                            // otherwise the check repeats every 200 ms.
                            if (isRefreshable()) {
                                startRefresh();
                            } else
                                try {
                                    sleep(200);
                                } catch (InterruptedException e) {
                                    stopSelf();
                                    return;
                                }
                        } else {

                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                stopSelf();
                                return;
                            }
                            //refresh ad request
                            if (isRefreshable()) {
                                // The refresh timer advances only for seconds in which the view
                                // was refreshable, so time spent hidden does not count toward a
                                // refresh.
                                nativeAd.advanceRefreshTimer(getContext(), 1000);
                            }
                        }
                    } else {
                        stopSelf();
                        return;
                    }
                } else if (nativeAd.isTrackingFinished()) {
                    stopSelf();
                    return;
                } else {
                    if (nativeAd.isViewed()) {
                        // Tracking is not requested again while an earlier request is in progress;
                        // the loop keeps polling every second until the ad reports the impression
                        // tracked.
                        if (!nativeAd.isImpressionInProgress()) {
                            trackImpression();
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            stopSelf();
                            return;
                        }
                        continue;
                    } else if (isViewable(50, "IMPR")) {
                        elapsedMillis += 200;
                        // Six viewable ticks in a row are needed: after five the total is 1000,
                        // which is not greater than 1000, and the sixth makes it 1200.
                        if (elapsedMillis > 1000) {
                            nativeAd.setViewed(true);
                        }
                    } else {
                        elapsedMillis = 0;
                    }

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        stopSelf();
                        return;
                    }
                }
            }

            stopSelf();

        }

        /**
         * Sets its own interrupt flag and clears the field while it still holds this thread, so the
         * next start creates a fresh thread and a checker started since then keeps running.
         */
        private void stopSelf() {
            AdClientLog.d("AdClientSDKNativeAdView", "stopSelf");
            Thread.currentThread().interrupt();
            synchronized (lock) {
                if (visibilityChecker == this) {
                    stopVisibilityCheck();
                }
            }

        }

    }
}
