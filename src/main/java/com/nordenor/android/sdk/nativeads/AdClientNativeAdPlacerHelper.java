package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.nordenor.android.sdk.type.ParamsType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Places ads into a list. "Original" positions count only content items; "adjusted" positions
 * count content and ads together. Ads are taken from the ad source and placed lazily around the
 * visible range.
 */
public class AdClientNativeAdPlacerHelper {
    public static final int CONTENT_VIEW_TYPE = 0;
    /**
     * Negative, so it never equals CONTENT_VIEW_TYPE.
     */
    public static final int DEFAULT_AD_VIEW_TYPE = -666;
    /**
     * Ads are also placed this many positions past the visible end, so they are ready before
     * scrolling reaches them.
     */
    static final int MAX_VISIBLE_RANGE_AHEAD = 6;
    /**
     * Caps the placement range: a start of 20 with an end of 500 gives a rangeEnd of 120.
     */
    static final int WHOLE_RANGE_SIZE = 100;
    private final Activity activity;

    private final AdSource adSource;
    private final PositioningSource positioningSource;

    @NonNull
    private final VisibilityTracker visibilityTracker;

    /**
     * Weak keys, and weak values in adToView, so views the list has dropped are not kept alive by
     * this bookkeeping. Ads stay strongly held as keys of adToView until they are unbound.
     */
    private final WeakHashMap<View, WeakReference<AdClientNativeAd>> viewToAd;
    private final WeakHashMap<View, Integer> viewToPosition;
    private final HashMap<AdClientNativeAd, WeakReference<View>> adToView;

    @NonNull
    private AdClientNativeAdLoadedListener adLoadedListener;

    /**
     * loadAds resets all three flags. Positioning is applied only after both the positioning
     * source and the ad source have reported.
     */
    private boolean positioningLoaded; // Positioning properly loads
    private boolean hasPendingPositioning; //Positioning response has arrived
    private boolean adSourceLoaded; // We've attempted to load ads

    @NonNull
    private PositioningState positioning;
    @NonNull
    private PositioningState pendingPositioning;

    //posts pending ad updates
    private final Handler handler;
    private final Runnable updateRunnable;
    private boolean updatePending;

    private int rangeStart;
    private int rangeEnd;
    private int adCount;

    /**
     * Creates a helper for placing and managing native ads in an adapter-pattern-based list.
     *
     * @param activity           an activity
     * @param settings           positioning settings
     */
    public AdClientNativeAdPlacerHelper(@NonNull Activity activity,
                                        @NonNull AdClientNativeAdPositioning.ClientPositioning settings) {
        this(activity, new AdSource(), new ClientPositioningAdapter(settings));
    }

    @SuppressWarnings("NullAway")
    private AdClientNativeAdPlacerHelper(@NonNull final Activity activity,
                                         @NonNull AdSource adSource,
                                         @NonNull PositioningSource positioningSource) {
        if (activity == null) {
            throw new NullPointerException("activity is not allowed to be null");
        }

        if (adSource == null) {
            throw new NullPointerException("adSource is not allowed to be null");
        }

        if (positioningSource == null) {
            throw new NullPointerException("positioningSource is not allowed to be null");
        }

        this.activity = activity;
        this.positioningSource = positioningSource;
        this.adSource = adSource;

        // Never null, so listener calls need no null check.
        this.adLoadedListener = AdClientNativeAdPlacerHelper.EMPTY_LISTENER;
        this.positioning = PositioningState.empty();

        this.viewToAd = new WeakHashMap<>();
        this.viewToPosition = new WeakHashMap<>();
        this.adToView = new HashMap<>();

        //Visibility tracker init
        this.visibilityTracker = new VisibilityTracker(activity);
        this.visibilityTracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews, List<View> invisibleViews) {
                AdClientNativeAdPlacerHelper.this.onViewsVisible(visibleViews);
            }
        });

        //update init
        this.handler = new Handler();
        // updatePending stays true while updateAds runs, so scheduleUpdate calls made during the
        // update are dropped rather than posted again.
        this.updateRunnable = new Runnable() {
            public void run() {
                if (!AdClientNativeAdPlacerHelper.this.updatePending) {
                    //nothing to update
                    return;
                }

                AdClientNativeAdPlacerHelper.this.updateAds();
                AdClientNativeAdPlacerHelper.this.updatePending = false;
            }
        };

        //range init
        this.rangeStart = 0;
        this.rangeEnd = 0;
    }

    //dummy ad loaded listener used when no listener is set
    private static final AdClientNativeAdLoadedListener EMPTY_LISTENER                    = new AdClientNativeAdLoadedListener() {
        public void onAdLoaded(int position) {
            // Do nothing
        }

        public void onAdRemoved(int position) {
            // Do nothing
        }
    };

    //on ad loaded/removed setter
    public void setAdLoadedListener(@Nullable AdClientNativeAdLoadedListener listener) {
        this.adLoadedListener = listener == null ? EMPTY_LISTENER : listener;
    }

    /**
     * Instructs the placer helper to setup and get ready to render all the
     * native ads associated with the Activity passed into the constructor.
     *
     * @param params custom parameters for the ad request
     * @param renderer AdClientNativeRenderer for rendering the ad views
     */
    public void loadAds(HashMap<ParamsType,Object> params, AdClientNativeAdRenderer renderer) {
        // Reset so that a new load waits again for both positioning and ads.
        this.positioningLoaded = false;
        this.hasPendingPositioning = false;
        this.adSourceLoaded = false;

        this.adSource.setRenderer(renderer);

        positioningSource.loadPositions(params, new PositioningSource.Listener(){
            @Override
            public void onLoad(@NonNull AdClientNativeAdPositioning.ClientPositioning positioning) {
                AdClientNativeAdPlacerHelper.this.onPositioningReady(positioning);
            }
        });

        // The listener is set before loadAds so that an immediate availability callback is not
        // missed.
        this.adSource.setListener(new AdSource.Listener() {
            @Override
            public void onAdsAvailable() {
                onAdSourceReady();
            }
        });
        this.adSource.loadAds(activity, params);
    }

    /**
     * Visible views with no recorded position are skipped. The range spans the smallest to the
     * largest recorded position.
     */
    private void onViewsVisible(@NonNull List<View> visibleViews) {
        // Create a range of visible positions
        int visibleStartPosition = Integer.MAX_VALUE;
        int visibleEndPosition = 0;
        for (View view : visibleViews) {
            Integer position = this.viewToPosition.get(view);
            if (position == null) {
                continue;
            }

            visibleStartPosition = Math.min(position.intValue(), visibleStartPosition);
            visibleEndPosition = Math.max(position.intValue(), visibleEndPosition);
        }

        // Plus 1 because placeAdsInRange() takes an exclusive end position
        int endPos = visibleEndPosition + 1;

        this.placeAdsInRange(visibleStartPosition, endPos);
    }

    //when positioning response has arrived
    private void onPositioningReady(@NonNull AdClientNativeAdPositioning.ClientPositioning positioning) {
        PositioningState newPositioning = PositioningState.fromPositioning(positioning);

        // If ads are already available, the positioning is applied at once. Otherwise it waits in
        // pendingPositioning until onAdSourceReady.
        if (this.adSourceLoaded) {
            this.applyPositioning(newPositioning);
        } else {
            this.pendingPositioning = newPositioning;
        }

        this.hasPendingPositioning = true;
    }

    //when the ad source has ads available
    private void onAdSourceReady() {
        // Positioning may arrive before or after the ad source is ready,
        // so a pending positioning is applied here if it has already arrived
        if (this.positioningLoaded) {
            // Positioning is already applied, so a new batch of ads only needs another placement
            // pass.
            this.scheduleUpdate();
        } else {
            if (this.hasPendingPositioning) {
                this.applyPositioning(pendingPositioning);
            }
            // Set last so that a positioning arriving later is applied immediately in
            // onPositioningReady.
            this.adSourceLoaded = true;
        }
    }

    private void applyPositioning(PositioningState newPositioning) {
        // Ads placed under the old positioning are removed before it is replaced.
        // positioningLoaded is set only after the first placement pass.
        this.removeAdsInRange(0, this.adCount);
        this.positioning = newPositioning;
        this.updateAds();
        this.positioningLoaded = true;
    }

    public void placeAdsInRange(int visibleStartPosition, int visibleEndPosition) {
        this.rangeStart = visibleStartPosition;
        this.rangeEnd = Math.min(visibleEndPosition, visibleStartPosition + WHOLE_RANGE_SIZE);
        this.scheduleUpdate();
    }

    public boolean isAd(int position) {
        return this.positioning.isAd(position);
    }

    public boolean isAdPosition(int position) {
        return this.positioning.isAdPosition(position);
    }

    public AdClientNativeAdRenderer getRenderer() {
        return this.adSource.getRenderer();
    }

    //removes all placed ads and clears the ad source
    public void clearAds() {
        this.removeAdsInRange(0, this.adCount);
        this.adSource.clear();
    }

    public void resume(Context context) {
        this.positioning.resume(context);
    }

    public void pause() {
        this.positioning.pause();
    }

    public void destroy() {
        this.handler.removeMessages(0);
        this.adSource.clear();
        this.positioning.destroy();
        this.visibilityTracker.destroy();
    }

    @Nullable
    public Object getAdData(int position) {
        return this.positioning.getAd(position);
    }

    /**
     * Returns an ad view for a position, binding a native ad's assets to that view.
     *
     * A recycled view may be passed in to be reused.
     */
    @SuppressWarnings("NullAway")
    @Nullable
    public View getAdView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        // Returns null when no ad is at the position, or when the given or created view is not an
        // AdClientNativeAdView.
        AdClientNativeAd ad = this.positioning.getAd(position);
        if (ad != null) {
            if (convertView == null) {
                convertView = ad.createAdView(this.activity, parent);
            }

            if (convertView instanceof AdClientNativeAdView) {
                this.bindAdView(ad, convertView);
                return convertView;
            }
        }

        return null;
    }

    public void bindAdView(@NonNull AdClientNativeAd ad, @NonNull View adView) {
        WeakReference<View> adViewRef = adToView.get(ad);
        View recycledView = adViewRef != null ? adViewRef.get() : null;

        // The ad is already bound to this very view, so nothing is rebound or re-rendered.
        if (adView.equals(recycledView)) {
            return;
        }

        // Detaches the ad from its previous view and this view from its previous ad, so each ad
        // and each view stays linked to at most one counterpart.
        this.unbindView(recycledView);
        this.unbindView(adView);
        this.bindView(ad, adView);

        ad.render((AdClientNativeAdView) adView);
    }

    /**
     * Tracks a view at the given position for visibility, so that ads
     * are placed around the visible range.
     */
    public void addView(View view, int position) {
        this.viewToPosition.put(view, position);
        this.visibilityTracker.addView(view, 0);
    }

    /**
     * Takes original positions and converts them to adjusted ones, and returns the count reported
     * by the positioning state. rangeStart moves down by one for each removed ad before it, so it
     * keeps pointing at the same item.
     */
    public int removeAdsInRange(int startPosition, int endPosition) {
        int[] positions = this.positioning.getAdPositions();
        int adjustedStartPosition = this.positioning.getAdjustedPosition(startPosition);
        int adjustedEndPosition = this.positioning.getAdjustedPosition(endPosition);
        ArrayList<Integer> removedAdPositions = new ArrayList<>();

        // Walks from the last ad down, so onAdRemoved reports positions highest first. Removing
        // each in turn then does not shift positions still to be reported.
        for (int i = positions.length - 1; i >= 0; i--) {
            int adPosition = positions[i];
            if (adPosition >= adjustedStartPosition && adPosition < adjustedEndPosition) {
                removedAdPositions.add(Integer.valueOf(adPosition));

                if (adPosition < this.rangeStart) {
                    this.rangeStart--;
                }

                this.adCount--;
            }
        }

        int removedCount = this.positioning.removeAdsInRange(adjustedStartPosition, adjustedEndPosition);

        for (int i = 0; i < removedAdPositions.size(); i++) {
            int position = removedAdPositions.get(i).intValue();
            this.adLoadedListener.onAdRemoved(position);
        }

        return removedCount;
    }

    public int getAdViewTypeCount() {
        return this.adSource.getViewTypeCount();
    }

    /**
     * Returns the view type for the given position:
     * CONTENT_VIEW_TYPE for a developer-supplied view,
     * DEFAULT_AD_VIEW_TYPE for an ad.
     */
    public int getAdViewType(int position) {
        AdClientNativeAd ad = this.positioning.getAd(position);
        return ad == null ? CONTENT_VIEW_TYPE : DEFAULT_AD_VIEW_TYPE;
    }

    public int getOriginalPosition(int position) {
        return this.positioning.getOriginalPosition(position);
    }

    public int getAdjustedPosition(int position) {
        return this.positioning.getAdjustedPosition(position);
    }

    //number of non-ad items for an item count that includes ads
    public int getOriginalCount(int adjustedCount) {
        return this.positioning.getOriginalCount(adjustedCount);
    }

    //when there are ads in list(gridView for example) add up the count of ads and  the non-ad items
    public int getAdjustedCount(int originalCount) {
        return this.positioning.getAdjustedCount(originalCount);
    }

    public void setItemCount(int originalCount) {
        // adCount holds the adjusted count (content plus ads) and bounds where canPlaceRange may
        // place ads.
        this.adCount = this.positioning.getAdjustedCount(originalCount);
        // Before positioning is applied, only the count is recorded; applyPositioning runs the
        // first pass.
        if (this.positioningLoaded) {
            this.scheduleUpdate();
        }
    }

    public void insertItem(int originalPosition) {
        this.positioning.insertItem(originalPosition);
    }

    public void removeItem(int originalPosition) {
        this.positioning.removeItem(originalPosition);
    }

    public void moveItem(int originalFromPosition, int originalToPosition) {
        this.positioning.moveItem(originalFromPosition, originalToPosition);
    }

    /**
     * Coalesces calls: however many arrive before the runnable runs, only one updateAds follows.
     */
    private void scheduleUpdate() {
        if (this.updatePending) {
            return;
        }
        this.updatePending = true;
        this.handler.post(this.updateRunnable);
    }

    private void updateAds() {
        // Update both the visible range and ahead range.
        if (!this.canPlaceRange(this.rangeStart, this.rangeEnd)) {
            return;
        }
        // The ahead range is filled only when the visible range got all its ads. An empty ad
        // source stops both.
        this.canPlaceRange(this.rangeEnd, this.rangeEnd + MAX_VISIBLE_RANGE_AHEAD);
    }

    private boolean canPlaceRange(int startPosition, int endPosition) {
        int i = startPosition;
        // Jumps from one ad position to the next; -1 means there is no further ad position, and
        // adCount bounds the list. Each placed ad pushes content down by one, so the last position
        // grows by one: a range of 0..9 with an ad placed at 3 ends at 10.
        for (int lastPosition = endPosition-1; i <= lastPosition && i != -1 && i < this.adCount; i = this.positioning.getNextAdPosition(i)) {
            if (this.positioning.isAdPosition(i)) {
                if (!this.placeAdAt(i)) {
                    return false;
                }
                lastPosition++;
            }
        }

        return true;
    }

    //places the next available ad at the given position
    private boolean placeAdAt(int position) {
        // Returns false when the ad source has no ad ready, which ends the current placement pass.
        AdClientNativeAd ad = this.adSource.dequeueAd();
        if (ad == null) {
            return false;
        }

        this.positioning.placeAd(position, ad);
        // adCount now includes the new ad.
        this.adCount++;
        this.adLoadedListener.onAdLoaded(position);
        return true;
    }

    //detaches the ad bound to the view, if any
    private void unbindView(@Nullable View view) {
        if (view == null) {
            return;
        }

        AdClientNativeAd ad = this.viewToAd.get(view) != null ? this.viewToAd.get(view).get() : null;
        if (ad != null) {
            ad.clear(view);
            this.viewToAd.remove(view);
            this.adToView.remove(ad);
        }
    }

    //links the native ad and the view to each other
    private void bindView(@NonNull AdClientNativeAd ad, @NonNull View view) {
        // Only an AdClientNativeAdView learns its ad; the links below are stored for any view.
        if (view instanceof AdClientNativeAdView) {
            ((AdClientNativeAdView) view).setNativeAd(ad);
        }

        this.adToView.put(ad, new WeakReference(view));
        this.viewToAd.put(view, new WeakReference(ad));
    }
}
