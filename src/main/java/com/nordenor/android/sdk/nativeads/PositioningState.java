package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Where ads go in a list and which are placed. Every ad is kept by its original position: the
 * number of content items before it, i.e. the ad sits just before that content item. Its
 * adjusted position adds the placed ads before it, so a position that has no ad yet takes no row
 * and content items keep their rows until an ad is placed in front of them.
 */
class PositioningState {
    /**
     * Repeating positions stop after this many ads, so the list of positions stays finite.
     */
    static final int MAX_ADS = 200;

    // Both sorted by original position; placedAds runs parallel to placedPositions.
    private final List<Integer> adPositions = new ArrayList<>();
    /**
     * Sorted ascending, and only ever inserted into at sorted indexes or shifted, which keeps that
     * order.
     */
    private final List<Integer> placedPositions = new ArrayList<>();
    private final List<AdClientNativeAd> placedAds = new ArrayList<>();

    /**
     * No position waits for an ad, so isAdPosition is always false and no ad is ever placed.
     */
    static PositioningState empty() {
        return new PositioningState();
    }

    /**
     * The caller's positions count content and ads, as if every ad before them were placed, so the
     * n-th ad (from 0) sits before content item position - n.
     */
    static PositioningState fromPositioning(@NonNull AdClientNativeAdPositioning.ClientPositioning positioning) {
        PositioningState state = new PositioningState();
        int last = -1;
        // The TreeSet sorts and drops duplicates; the subtraction below needs ascending order.
        // E.g. fixed 3 and 0 give originals 0 and 2.
        for (int position : new TreeSet<>(positioning.getFixedPositions())) {
            // Earlier ads are not content, so they are taken off. E.g. fixed 1 and 3 give
            // originals 1 and 2; fixed 1 and 2 both give 1, two ads before one item.
            state.adPositions.add(position - state.adPositions.size());
            last = position;
        }
        int interval = positioning.getRepeatingInterval();
        // An interval of 1 or less would leave no content between ads, so it repeats nothing.
        if (interval > 1) {
            // With no fixed position last is -1, so interval 3 gives originals 2, 4, 6. The loop
            // stops at MAX_ADS ads in all, fixed ones included.
            for (int position = last + interval; state.adPositions.size() < MAX_ADS; position += interval) {
                state.adPositions.add(position - state.adPositions.size());
            }
        }
        return state;
    }

    // The number of placed ads before content item originalPosition.
    private int placedBefore(int originalPosition, boolean inclusive) {
        int count = 0;
        // Stops at the first placed ad that does not count; this relies on placedPositions being
        // sorted.
        while (count < placedPositions.size()
                && (placedPositions.get(count) < originalPosition
                || inclusive && placedPositions.get(count) == originalPosition)) {
            count++;
        }
        return count;
    }

    private int placedIndex(int position) {
        for (int i = 0; i < placedPositions.size(); i++) {
            // The i-th placed ad has i placed ads before it, so its row is its original position
            // plus i.
            if (placedPositions.get(i) + i == position) {
                return i;
            }
        }
        return -1;
    }

    // Adjusted position of the i-th position still waiting for an ad; placed ads at the same
    // original position come before it.
    private int adPosition(int i) {
        // Inclusive, so a waiting position comes after placed ads at the same original position.
        // E.g. one ad placed at original 1 (row 1) puts a waiting original 1 at row 2.
        return adPositions.get(i) + placedBefore(adPositions.get(i), true);
    }

    boolean isAd(int position) {
        return placedIndex(position) != -1;
    }

    // Index of the position waiting for an ad at this adjusted position, or -1.
    private int waitingIndex(int position) {
        for (int i = 0; i < adPositions.size(); i++) {
            if (adPosition(i) == position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether an ad should be placed at this position (one not yet placed).
     */
    boolean isAdPosition(int position) {
        return waitingIndex(position) != -1;
    }

    /**
     * The first position after the given one where an ad should be placed, or -1 when none.
     */
    int getNextAdPosition(int position) {
        // adPositions is sorted and adPosition never decreases along it, so the first larger one
        // is the nearest.
        for (int i = 0; i < adPositions.size(); i++) {
            if (adPosition(i) > position) {
                return adPosition(i);
            }
        }
        return -1;
    }

    @Nullable
    AdClientNativeAd getAd(int position) {
        int i = placedIndex(position);
        return i == -1 ? null : placedAds.get(i);
    }

    /**
     * Adjusted positions of the placed ads, ascending.
     */
    int[] getAdPositions() {
        int[] positions = new int[placedPositions.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = placedPositions.get(i) + i;
        }
        return positions;
    }

    int getAdjustedPosition(int originalPosition) {
        // Inclusive, because ads at the same original position sit before the item. E.g. with an
        // ad placed at original 2, item 2 shows at row 3.
        return originalPosition + placedBefore(originalPosition, true);
    }

    /**
     * -1 for a position that holds an ad.
     */
    int getOriginalPosition(int position) {
        // E.g. with one ad at row 1, row 3 is item 3 - 1 = 2.
        return isAd(position) ? -1 : position - adsBefore(position);
    }

    int getOriginalCount(int adjustedCount) {
        // E.g. 5 rows with an ad at row 1 hold 4 content items.
        return adjustedCount - adsBefore(adjustedCount);
    }

    // The number of placed ads at adjusted positions before the given one.
    private int adsBefore(int position) {
        int ads = 0;
        // Adjusted positions of placed ads ascend, so the count stops at the first one at or after
        // the position.
        while (ads < placedPositions.size() && placedPositions.get(ads) + ads < position) {
            ads++;
        }
        return ads;
    }

    // Ads after the last content item are not counted, so an empty list shows no ad.
    int getAdjustedCount(int originalCount) {
        // E.g. 3 items with ads placed at originals 1 and 3 give 3 + 1 = 4 rows.
        return originalCount + placedBefore(originalCount, false);
    }

    void placeAd(int position, AdClientNativeAd ad) {
        int i = waitingIndex(position);
        // When no ad waits at the position, nothing changes and the ad is not kept.
        if (i != -1) {
            int originalPosition = adPositions.remove(i);
            // Inclusive, so it goes after placed ads at the same original position, the order
            // adPosition assumes; both lists stay sorted and parallel.
            int index = placedBefore(originalPosition, true);
            placedPositions.add(index, originalPosition);
            placedAds.add(index, ad);
        }
    }

    /**
     * Takes out and destroys the placed ads in [startPosition, endPosition); their positions wait
     * for ads again. Returns how many were removed.
     */
    int removeAdsInRange(int startPosition, int endPosition) {
        int removed = 0;
        // Walks backwards so a removal shifts only entries already visited; the rows of the ones
        // still to check, original + i, stay as they were.
        for (int i = placedPositions.size() - 1; i >= 0; i--) {
            int position = placedPositions.get(i) + i;
            if (position >= startPosition && position < endPosition) {
                int originalPosition = placedPositions.remove(i);
                // Placed ads are destroyed here; the caller must not use them afterwards.
                placedAds.remove(i).destroy();
                int index = 0;
                // Goes after waiting positions with the same original, keeping adPositions sorted.
                while (index < adPositions.size() && adPositions.get(index) <= originalPosition) {
                    index++;
                }
                adPositions.add(index, originalPosition);
                removed++;
            }
        }
        return removed;
    }

    /**
     * A content item was inserted at originalPosition: the ads at or after it move down by one.
     */
    void insertItem(int originalPosition) {
        // An ad at originalPosition moves with the old item, so the new item goes before that ad.
        shift(adPositions, originalPosition, 1);
        shift(placedPositions, originalPosition, 1);
    }

    /**
     * The content item at originalPosition was removed: ads after it move up; the ad before it
     * stays, now before the next item.
     */
    void removeItem(int originalPosition) {
        // E.g. ads at originals 2 and 3, item 2 removed: both end at 2, next to each other before
        // the new item 2.
        shift(adPositions, originalPosition + 1, -1);
        shift(placedPositions, originalPosition + 1, -1);
    }

    void moveItem(int originalFromPosition, int originalToPosition) {
        // Removal comes first, so originalToPosition counts the list without the moved item.
        removeItem(originalFromPosition);
        insertItem(originalToPosition);
    }

    private static void shift(List<Integer> positions, int from, int by) {
        for (int i = 0; i < positions.size(); i++) {
            // All values at or above from move by the same amount, so the list stays sorted; a -1
            // shift can make values equal but never reorders them.
            if (positions.get(i) >= from) {
                positions.set(i, positions.get(i) + by);
            }
        }
    }

    void resume(Context context) {
        // Only placed ads exist as objects; waiting positions have no ad.
        for (AdClientNativeAd ad : placedAds) {
            ad.resume(context);
        }
    }

    void pause() {
        for (AdClientNativeAd ad : placedAds) {
            ad.pause();
        }
    }

    void destroy() {
        for (AdClientNativeAd ad : placedAds) {
            ad.destroy();
        }
    }
}
