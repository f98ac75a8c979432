package com.nordenor.android.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

/**
 * Where AdClientNativeAdPlacerHelper puts ads in a list.
 */
public class AdClientNativeAdPositioning {

    /**
     * Ad positions set by the caller: fixed positions, then, after the last of them, one ad every
     * repeating interval. Positions count content and ads together, as the list shows them, e.g.
     * fixed position 1 with interval 5 puts ads at 1, 6, 11, 16 and so on.
     */
    public static class ClientPositioning {
        /**
         * Order and repeats do not matter here; PositioningState.fromPositioning sorts these and
         * drops duplicates.
         */
        private final List<Integer> fixedPositions = new ArrayList<>();
        /**
         * 0 until set, which adds no repeating ads.
         */
        private int repeatingInterval;

        public ClientPositioning addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }

        /**
         * @param interval at least 2 (an ad and one content item); a smaller one repeats nothing.
         *                 With no fixed position the first ad goes at interval - 1.
         */
        public ClientPositioning setRepeatingInterval(int interval) {
            repeatingInterval = interval;
            return this;
        }

        List<Integer> getFixedPositions() {
            return fixedPositions;
        }

        int getRepeatingInterval() {
            return repeatingInterval;
        }
    }
}
