/*
 * Tests PositioningState built from a ClientPositioning with fixed positions and a repeating
 * interval. The tests check how next ad positions, adjusted and original counts, and removals
 * follow from which ads have been placed. ad() makes an ad bound only to the application context,
 * enough to be placed and destroyed.
 */
package com.nordenor.android.sdk.nativeads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PositioningStateTest {

    /**
     * Fixed positions are added in the order given before the interval is set; state(0, 4) returns
     * -1 after 4, so an interval of 0 adds no repeating positions.
     */
    private PositioningState state(int interval, int... fixed) {
        AdClientNativeAdPositioning.ClientPositioning positioning = new AdClientNativeAdPositioning.ClientPositioning();
        for (int position : fixed) {
            positioning.addFixedPosition(position);
        }
        return PositioningState.fromPositioning(positioning.setRepeatingInterval(interval));
    }

    private AdClientNativeAd ad() {
        return new AdClientNativeAd(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anUnplacedAdTakesNoRowUntilTheAdsBeforeItArePlaced() {
        PositioningState state = state(5, 1);
        // Ads at 1 and 6 when both are placed; with 1 empty the second waits at 5 and takes no row.
        assertEquals(1, state.getNextAdPosition(0));
        assertEquals(5, state.getNextAdPosition(1));
        // Item 2 stays at row 2 because no ad has been placed before it yet.
        assertEquals(2, state.getAdjustedPosition(2));
        // Without fixed positions the first ad is the interval-th row.
        assertEquals(2, state(3).getNextAdPosition(-1));
        assertEquals(-1, state(0, 4).getNextAdPosition(4));
    }

    @Test
    public void countsLeaveOutAdsAfterTheLastItem() {
        PositioningState state = state(0, 1, 3);
        state.placeAd(1, ad());
        state.placeAd(3, ad());
        // Ads sit at rows 1 and 3; 2 items plus the ad at 1 make 3 rows, and 3 rows minus that ad
        // give 2 items back.
        assertEquals(3, state.getAdjustedCount(2));
        assertEquals(2, state.getOriginalCount(3));
        assertEquals(0, state.getAdjustedCount(0));
    }

    @Test
    public void removedAdsWaitAgainAndRemovingAnItemKeepsTheAdBeforeIt() {
        PositioningState state = state(0, 1, 3);
        AdClientNativeAd first = ad();
        state.placeAd(1, first);
        state.placeAd(3, ad());
        // After item 1 is removed, the ad at 3 moves up to 2, while the ad at 1 stays.
        state.removeItem(1);
        assertArrayEquals(new int[]{1, 2}, state.getAdPositions());
        // Only the ad at row 1 falls in the range, as the returned count of 1 shows, and removing
        // it destroys it.
        assertEquals(1, state.removeAdsInRange(0, 2));
        assertTrue(first.isDestroyed());
        // The freed position waits behind the ad still placed before the same item.
        assertArrayEquals(new int[]{1}, state.getAdPositions());
        assertEquals(2, state.getNextAdPosition(0));
    }
}
