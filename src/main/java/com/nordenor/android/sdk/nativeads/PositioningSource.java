/*
 * Declares how ad positions are obtained: loadPositions hands the positioning to its listener's
 * onLoad, which the client adapter calls at once.
 */
package com.nordenor.android.sdk.nativeads;

import android.support.annotation.NonNull;

import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

/**
 * Tells where ads go in a list.
 */
interface PositioningSource {
    interface Listener {
        void onLoad(@NonNull AdClientNativeAdPositioning.ClientPositioning positioning);
    }

    /**
     * The client positioning adapter ignores params and reports its fixed positioning.
     */
    void loadPositions(HashMap<ParamsType, Object> params, @NonNull Listener listener);
}
